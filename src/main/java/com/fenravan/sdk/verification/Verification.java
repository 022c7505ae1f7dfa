package com.fenravan.sdk.verification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds four strings describing a verification vendor and passes them between components as a
 * Parcelable, with toString giving an indented dump.
 */
public final class Verification implements Parcelable {

    /**
     * These defaults apply only to the no-arg constructor; the Parcel constructor may set null if
     * null was written.
     */
    public String apiFramework = "";
    public String vendorKey = "";
    public String vendorParams = "";
    public String vendorUrl = "";

    @Override
    public String toString() {
        StringBuilder tmpStr = new StringBuilder();

        tmpStr.append("\t\tverification {\n");
        tmpStr.append("\t\t\tapiFramework : " + apiFramework + "\n");
        tmpStr.append("\t\t\tvendorKey : " + vendorKey + "\n");
        tmpStr.append("\t\t\tvendorParams : " + vendorParams + "\n");
        tmpStr.append("\t\t\tvendorUrl : " + vendorUrl + "\n");
        tmpStr.append("\t\t}\n");

        return tmpStr.toString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<Verification> CREATOR = new VerificationCreator();

    public Verification(){}

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    public Verification(Parcel parcel) {
        this.apiFramework = parcel.readString();
        this.vendorKey = parcel.readString();
        this.vendorParams = parcel.readString();
        this.vendorUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apiFramework);
        dest.writeString(this.vendorKey);
        dest.writeString(this.vendorParams);
        dest.writeString(this.vendorUrl);
    }

}
