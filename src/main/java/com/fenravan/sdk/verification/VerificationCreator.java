/*
 * Lets Android rebuild Verification objects from a Parcel: one item through Verification's Parcel
 * constructor, or an array of the requested size whose slots start null.
 */
package com.fenravan.sdk.verification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of Verification.
 */
public final class VerificationCreator implements Parcelable.Creator<Verification> {

    @Override
    public Verification createFromParcel(Parcel parcel) {
        return new Verification(parcel);
    }

    @Override
    public Verification[] newArray(int size) {
        return new Verification[size];
    }
}
