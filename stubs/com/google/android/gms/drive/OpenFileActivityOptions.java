/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. Which stored
 * files OpenFileActivity offers, and under what title.
 */
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;

/**
 * The picker that DriveClient.newOpenFileActivityIntentSender starts.
 */
public class OpenFileActivityOptions {

    /**
     * Result intent extra of OpenFileActivity: the DriveId of the picked file.
     */
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    final Filter mFilter;
    final String mTitle;

    OpenFileActivityOptions(Filter filter, String title) {
        mFilter = filter;
        mTitle = title;
    }

    public static class Builder {

        private Filter mFilter;
        private String mTitle;

        public Builder setSelectionFilter(Filter filter) {
            mFilter = filter;
            return this;
        }

        public Builder setActivityTitle(String title) {
            mTitle = title;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(mFilter, mTitle);
        }
    }
}
