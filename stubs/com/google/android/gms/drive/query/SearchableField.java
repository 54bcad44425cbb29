/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. A metadata
 * key of the files stored in the Drive folder.
 */
package com.google.android.gms.drive.query;

/**
 * A metadata key that a Filter can test.
 */
public class SearchableField {

    public static final SearchableField MIME_TYPE = new SearchableField("mimeType");

    final String mName;

    private SearchableField(String name) {
        mName = name;
    }
}
