/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. A metadata
 * key and the value a stored file must have for it.
 */
package com.google.android.gms.drive.query;

/**
 * Made by Filters; read by the file picker.
 */
public class Filter {

    private final String mField;
    private final String mValue;

    Filter(String field, String value) {
        mField = field;
        mValue = value;
    }

    public String getField() {
        return mField;
    }

    public String getValue() {
        return mValue;
    }
}
