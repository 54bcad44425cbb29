/*
 * Stand-in for com.google.android.gms:play-services-drive, which no registry serves. Names a file
 * stored in the Drive folder; OpenFileActivity returns it in its result intent.
 */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The name of a stored file in the Drive folder.
 */
public class DriveId implements Parcelable {

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    final String mName;

    DriveId(String name) {
        mName = name;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }
}
