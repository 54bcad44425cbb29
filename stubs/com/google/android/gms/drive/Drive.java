/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. "Drive" is a
 * folder on this device, the Drive folder under the app's files dir.
 */
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

/**
 * Entry point: the scope to sign in with, and the clients of the local Drive folder.
 */
public class Drive {

    /**
     * Access to the files the app creates or opens.
     */
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    /**
     * Ending of the side file that holds a stored file's title and MIME type.
     */
    static final String METADATA_SUFFIX = ".properties";

    /**
     * The folder belongs to the device, not to an account, so the account is not used.
     */
    public static DriveClient getDriveClient(Activity activity, GoogleSignInAccount account) {
        return new DriveClient(activity);
    }

    public static DriveResourceClient getDriveResourceClient(Activity activity, GoogleSignInAccount account) {
        return new DriveResourceClient(activity);
    }

    /**
     * The Drive folder, made on first use.
     */
    static File getFolder(Context context) {
        File folder = new File(context.getFilesDir(), "Drive");
        folder.mkdirs();
        return folder;
    }
}
