/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. Makes new
 * contents in a temporary file and opens the files stored in the Drive folder.
 */
package com.google.android.gms.drive;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

/**
 * Contents of files in the Drive folder.
 */
public class DriveResourceClient {

    private final Context mContext;

    DriveResourceClient(Context context) {
        mContext = context;
    }

    /**
     * New, empty contents, written into a temporary file in the cache dir.
     */
    public Task<DriveContents> createContents() {
        return Tasks.call(() -> new DriveContents(File.createTempFile("contents", null, mContext.getCacheDir()),
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE));
    }

    /**
     * The contents of a stored file, opened in the given ParcelFileDescriptor mode.
     */
    public Task<DriveContents> openFile(final DriveFile file, final int mode) {
        return Tasks.call(() -> new DriveContents(new File(Drive.getFolder(mContext), file.mDriveId.mName), mode));
    }

    /**
     * Closes the contents without changing the file.
     */
    public Task<Void> discardContents(final DriveContents contents) {
        return Tasks.call(() -> {
            contents.close();
            return null;
        });
    }
}
