/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. Gives the
 * intent senders that start the stand-in file creator and file picker activities.
 */
package com.google.android.gms.drive;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Starts the activities that store a file in, and pick a file from, the Drive folder.
 */
public class DriveClient {

    private final Activity mActivity;

    DriveClient(Activity activity) {
        mActivity = activity;
    }

    /**
     * Closes the initial contents, whose file CreateFileActivity then stores under the initial
     * title and MIME type.
     */
    public Task<IntentSender> newCreateFileActivityIntentSender(final CreateFileActivityOptions options) {
        return Tasks.call(() -> {
            options.mContents.close();
            Intent intent = new Intent(mActivity, CreateFileActivity.class)
                    .putExtra(CreateFileActivity.EXTRA_CONTENTS, options.mContents.mFile.getAbsolutePath())
                    .putExtra(CreateFileActivity.EXTRA_TITLE, options.mMetadata.mTitle)
                    .putExtra(CreateFileActivity.EXTRA_MIME_TYPE, options.mMetadata.mMimeType);
            return PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    .getIntentSender();
        });
    }

    /**
     * OpenFileActivity lists the stored files that match the selection filter.
     */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(mActivity, OpenFileActivity.class)
                .putExtra(OpenFileActivity.EXTRA_TITLE, options.mTitle)
                .putExtra(OpenFileActivity.EXTRA_FILTER_FIELD, options.mFilter.getField())
                .putExtra(OpenFileActivity.EXTRA_FILTER_VALUE, options.mFilter.getValue());
        return Tasks.forResult(PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                .getIntentSender());
    }
}
