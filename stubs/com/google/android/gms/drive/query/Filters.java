/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. Makes the
 * filters that pick which stored files the file picker lists.
 */
package com.google.android.gms.drive.query;

/**
 * Filter factory.
 */
public class Filters {

    /**
     * Matches the files whose metadata value for field is value.
     */
    public static Filter eq(SearchableField field, String value) {
        return new Filter(field.mName, value);
    }
}
