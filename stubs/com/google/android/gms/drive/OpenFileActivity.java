/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. Lists the
 * files stored in the Drive folder that match a filter, and returns the one tapped.
 */
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Shows the titles of the matching stored files, in title order. A tap finishes with RESULT_OK
 * and the file's DriveId under OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID; back finishes
 * with RESULT_CANCELED.
 */
public class OpenFileActivity extends ListActivity {

    private static final String TAG = "Drive_OpenFile";
    static final String EXTRA_TITLE = "title";
    /**
     * Metadata key and value a stored file must have to be listed.
     */
    static final String EXTRA_FILTER_FIELD = "filter_field";
    static final String EXTRA_FILTER_VALUE = "filter_value";
    /**
     * Title and name of each listed file, in list order.
     */
    private final List<String[]> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        String field = getIntent().getStringExtra(EXTRA_FILTER_FIELD);
        String value = getIntent().getStringExtra(EXTRA_FILTER_VALUE);

        for (File file : Drive.getFolder(this).listFiles()) {
            String name = file.getName();
            if (!name.endsWith(Drive.METADATA_SUFFIX)) {
                continue;
            }
            Properties metadata = new Properties();
            try {
                InputStream in = new FileInputStream(file);
                metadata.load(in);
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "Unable to read " + name, e);
                continue;
            }
            if (value.equals(metadata.getProperty(field))) {
                mFiles.add(new String[]{metadata.getProperty("title"),
                        name.substring(0, name.length() - Drive.METADATA_SUFFIX.length())});
            }
        }
        Collections.sort(mFiles, (a, b) -> a[0].compareTo(b[0]));

        List<String> titles = new ArrayList<>();
        for (String[] file : mFiles) {
            titles.add(file[0]);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID,
                new DriveId(mFiles.get(position)[1])));
        finish();
    }
}
