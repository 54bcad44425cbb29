/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. What
 * CreateFileActivity stores: the contents and their title and MIME type.
 */
package com.google.android.gms.drive;

/**
 * The file that DriveClient.newCreateFileActivityIntentSender hands to CreateFileActivity.
 */
public class CreateFileActivityOptions {

    final MetadataChangeSet mMetadata;
    final DriveContents mContents;

    CreateFileActivityOptions(MetadataChangeSet metadata, DriveContents contents) {
        mMetadata = metadata;
        mContents = contents;
    }

    public static class Builder {

        private MetadataChangeSet mMetadata;
        private DriveContents mContents;

        public Builder setInitialMetadata(MetadataChangeSet metadata) {
            mMetadata = metadata;
            return this;
        }

        public Builder setInitialDriveContents(DriveContents contents) {
            mContents = contents;
            return this;
        }

        public CreateFileActivityOptions build() {
            return new CreateFileActivityOptions(mMetadata, mContents);
        }
    }
}
