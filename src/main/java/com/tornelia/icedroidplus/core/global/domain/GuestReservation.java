/*
 * Holds one guest reservation as seven string fields and makes it Parcelable so it can be passed
 * between Android components. writeToParcel and the Parcel constructor handle the fields in the
 * same fixed order. CREATOR, which Android looks up by name, rebuilds instances through that
 * constructor.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a guest reservation
 */
public class GuestReservation implements Parcelable {

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    public String mGNR;
    public String mReservationId;
    public String mAccessCode;
    public String mFirstName;
    public String mLastName;
    public String mCheckIn;
    public String mCheckOut;

    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    public GuestReservation() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * reordered must change in both places, or values land in the wrong fields.
     */
    public GuestReservation(Parcel in) {
        mGNR = in.readString();
        mReservationId = in.readString();
        mAccessCode = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mCheckIn = in.readString();
        mCheckOut = in.readString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGNR);
        dest.writeString(mReservationId);
        dest.writeString(mAccessCode);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mCheckIn);
        dest.writeString(mCheckOut);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors or other special objects.
        return 0;
    }

    /**
     * Must be public, static and named CREATOR for the Parcelable machinery to find it when
     * unparcelling.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public GuestReservation createFromParcel(Parcel parcel) {
            return new GuestReservation(parcel);
        }

        @Override
        public GuestReservation[] newArray(int i) {
            return new GuestReservation[i];
        }
    };

}
