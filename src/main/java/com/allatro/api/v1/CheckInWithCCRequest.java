/*
 * Holds the card data sent as the JSON body of Kcsbase's asynchronous credit-card check-in. Gson
 * maps each field to the snake_case key in its annotation, and the class implements Parcelable so
 * Android components can pass it to each other. writeToParcel and the Parcel constructor must
 * handle the same seven strings in the same order.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckInWithCCRequest implements Parcelable {
  @SerializedName("cc_token") private String ccToken;
  @SerializedName("credit_type") private String creditType;
  @SerializedName("exp_month") private String expMonth;
  @SerializedName("exp_year4") private String expYear4;
  @SerializedName("last_4_digits") private String last4Digits;
  @SerializedName("first_6_digits") private String first6Digits;
  @SerializedName("source") private String source;

  /**
   * Gson and callers use this no-argument constructor, then fill the object through the setters.
   * Every field starts as null.
   */
  public CheckInWithCCRequest() {
  }

  public String getCcToken() {
    return ccToken;
  }

  public void setCcToken(String ccToken) {
    this.ccToken = ccToken;
  }

  public String getCreditType() {
    return creditType;
  }

  public void setCreditType(String creditType) {
    this.creditType = creditType;
  }

  public String getExpMonth() {
    return expMonth;
  }

  public void setExpMonth(String expMonth) {
    this.expMonth = expMonth;
  }

  public String getExpYear4() {
    return expYear4;
  }

  public void setExpYear4(String expYear4) {
    this.expYear4 = expYear4;
  }

  public String getLast4Digits() {
    return last4Digits;
  }

  public void setLast4Digits(String last4Digits) {
    this.last4Digits = last4Digits;
  }

  public String getFirst6Digits() {
    return first6Digits;
  }

  public void setFirst6Digits(String first6Digits) {
    this.first6Digits = first6Digits;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  /**
   * Fields are joined by string concatenation, so a null field appears as null inside the quotes.
   */
  @Override public String toString() {
    return "CheckInWithCCRequest: {\n" +
      "  ccToken=\"" + ccToken + "\",\n" +
      "  creditType=\"" + creditType + "\",\n" +
      "  expMonth=\"" + expMonth + "\",\n" +
      "  expYear4=\"" + expYear4 + "\",\n" +
      "  last4Digits=\"" + last4Digits + "\",\n" +
      "  first6Digits=\"" + first6Digits + "\",\n" +
      "  source=\"" + source + "\"\n}";
  }

  /**
   * Returning 0 declares that the parcel carries no file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Parcel.writeString accepts null, and the matching readString returns null, so unset fields
   * survive a round trip.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(ccToken);
    dest.writeString(creditType);
    dest.writeString(expMonth);
    dest.writeString(expYear4);
    dest.writeString(last4Digits);
    dest.writeString(first6Digits);
    dest.writeString(source);
  }

  /**
   * Android uses this CREATOR to rebuild the object from a parcel. newArray returns an array whose
   * slots are all null.
   */
  public static final Parcelable.Creator<CheckInWithCCRequest> CREATOR =
    new Parcelable.Creator<CheckInWithCCRequest>() {
      @Override public CheckInWithCCRequest createFromParcel(Parcel in) {
        return new CheckInWithCCRequest(in);
      }

      @Override public CheckInWithCCRequest[] newArray(int size) {
        return new CheckInWithCCRequest[size];
      }
    };

  /**
   * Reads the strings in exactly the order writeToParcel wrote them. Reordering either side would
   * put values into the wrong fields.
   */
  @SuppressWarnings("WeakerAccess")
  CheckInWithCCRequest(Parcel in) {
    ccToken = in.readString();
    creditType = in.readString();
    expMonth = in.readString();
    expYear4 = in.readString();
    last4Digits = in.readString();
    first6Digits = in.readString();
    source = in.readString();
  }
}
