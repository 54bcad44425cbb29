/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. The title and
 * MIME type a new file is stored under.
 */
package com.google.android.gms.drive;

/**
 * Title and MIME type of a file to create.
 */
public class MetadataChangeSet {

    final String mTitle;
    final String mMimeType;

    MetadataChangeSet(String title, String mimeType) {
        mTitle = title;
        mMimeType = mimeType;
    }

    public static class Builder {

        private String mTitle;
        private String mMimeType;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(mTitle, mMimeType);
        }
    }
}
