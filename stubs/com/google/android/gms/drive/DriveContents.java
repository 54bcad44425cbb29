/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. The contents
 * of one file, through a file descriptor open on it.
 */
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An open file: a temporary one for new contents, or a stored one.
 */
public class DriveContents {

    final File mFile;
    private final ParcelFileDescriptor mParcelFileDescriptor;

    DriveContents(File file, int mode) throws FileNotFoundException {
        mFile = file;
        mParcelFileDescriptor = ParcelFileDescriptor.open(file, mode);
    }

    /**
     * Writes straight into the file, with no buffer, so nothing is left to flush.
     */
    public OutputStream getOutputStream() {
        return new FileOutputStream(mParcelFileDescriptor.getFileDescriptor());
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return mParcelFileDescriptor;
    }

    void close() throws IOException {
        mParcelFileDescriptor.close();
    }
}
