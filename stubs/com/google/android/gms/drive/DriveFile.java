/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. A file
 * stored in the Drive folder.
 */
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

/**
 * A stored file, to open through DriveResourceClient.openFile.
 */
public class DriveFile {

    public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;

    final DriveId mDriveId;

    DriveFile(DriveId driveId) {
        mDriveId = driveId;
    }
}
