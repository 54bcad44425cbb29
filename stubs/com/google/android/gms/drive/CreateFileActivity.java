/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. Stores the
 * contents it is given in the Drive folder, with their title and MIME type, and finishes at once.
 */
package com.google.android.gms.drive;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stores a new file and finishes with RESULT_OK, or with RESULT_CANCELED when it cannot be stored.
 * Each stored file gets a new name in the Drive folder, and a side file of that name and
 * Drive.METADATA_SUFFIX holds its "title" and "mimeType".
 */
public class CreateFileActivity extends Activity {

    private static final String TAG = "Drive_CreateFile";
    /**
     * Path of the file holding the contents, which is removed once they are stored.
     */
    static final String EXTRA_CONTENTS = "contents";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MIME_TYPE = "mime_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File contents = new File(getIntent().getStringExtra(EXTRA_CONTENTS));
        try {
            File folder = Drive.getFolder(this);
            File stored = File.createTempFile("file", "", folder);
            InputStream in = new FileInputStream(contents);
            OutputStream out = new FileOutputStream(stored);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();

            // "mimeType" is the key that SearchableField.MIME_TYPE filters on.
            Properties metadata = new Properties();
            metadata.setProperty("title", getIntent().getStringExtra(EXTRA_TITLE));
            metadata.setProperty("mimeType", getIntent().getStringExtra(EXTRA_MIME_TYPE));
            out = new FileOutputStream(new File(folder, stored.getName() + Drive.METADATA_SUFFIX));
            metadata.store(out, null);
            out.close();

            contents.delete();
            setResult(RESULT_OK);
        } catch (IOException e) {
            Log.e(TAG, "Unable to store file", e);
        }
        finish();
    }
}
