/*
 * Holds one dial-in number record as Gson fills it from JSON keys, and lets it travel between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel walk the same 24
 * fields in the same order, so adding, removing or reordering a field means changing both in step.
 * CREATOR is how Android rebuilds an instance from a Parcel, and the phone number is the only
 * value given a getter.
 */
package com.lanralin.snapmobileandroid.iotumVideo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every field is a wrapper or reference type, so a JSON key that is absent stays null, and
 * writeValue/readValue carry that null through a Parcel unchanged. With only a Parcel constructor
 * and no no-argument one, Gson builds instances without running any constructor.
 */
public class PrimaryDialinNumber implements Parcelable {

    /**
     * SerializedName fixes the JSON key; Expose only changes anything when the Gson instance is
     * built to skip fields lacking it.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("feature_id")
    @Expose
    private Integer featureId;
    @SerializedName("phone_number")
    @Expose
    private Long phoneNumber;
    @SerializedName("locale")
    @Expose
    private String locale;
    @SerializedName("carrier")
    @Expose
    private String carrier;
    /**
     * Object-typed fields hold whatever Gson makes of the JSON value (string, number, boolean, map
     * or list), and writeToParcel only succeeds if that runtime type is one Parcel.writeValue can
     * write.
     */
    @SerializedName("state")
    @Expose
    private Object state;
    @SerializedName("billing_group")
    @Expose
    private Object billingGroup;
    @SerializedName("display")
    @Expose
    private Boolean display;
    @SerializedName("organization_id")
    @Expose
    private Object organizationId;
    @SerializedName("grouped_billing_id")
    @Expose
    private Object groupedBillingId;
    @SerializedName("site_domain_id")
    @Expose
    private Integer siteDomainId;
    @SerializedName("billing_code")
    @Expose
    private String billingCode;
    @SerializedName("domestic_format")
    @Expose
    private String domesticFormat;
    @SerializedName("international_format")
    @Expose
    private String internationalFormat;
    @SerializedName("referral_number")
    @Expose
    private Object referralNumber;
    /**
     * Element types are left to Gson, so the same writeValue limits apply to each item when the
     * list is parceled.
     */
    @SerializedName("dialout_country_codes")
    @Expose
    private List<Object> dialoutCountryCodes;
    @SerializedName("number_type")
    @Expose
    private Integer numberType;
    @SerializedName("account_id")
    @Expose
    private Object accountId;
    @SerializedName("allow_unregistered")
    @Expose
    private Boolean allowUnregistered;
    /**
     * These three keys use hyphens rather than the underscores above, so the strings must be kept
     * exactly as the server sends them.
     */
    @SerializedName("address-location-description")
    @Expose
    private String addressLocationDescription;
    @SerializedName("address-country-abbreviation")
    @Expose
    private String addressCountryAbbreviation;
    @SerializedName("is-active")
    @Expose
    private Boolean isActive;

    /**
     * Reads values back in the exact order writeToParcel wrote them; a read out of order would
     * cast the wrong value and throw ClassCastException.
     */
    public PrimaryDialinNumber(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        createdAt = (String) in.readValue(String.class.getClassLoader());
        updatedAt = (String) in.readValue(String.class.getClassLoader());
        featureId = (Integer) in.readValue(Integer.class.getClassLoader());
        phoneNumber = (Long) in.readValue(Long.class.getClassLoader());
        locale = (String) in.readValue(String.class.getClassLoader());
        carrier = (String) in.readValue(String.class.getClassLoader());
        // A value written as a nested map or list is rebuilt with its elements loaded through this
        // class loader.
        state = in.readValue(Object.class.getClassLoader());
        billingGroup = in.readValue(Object.class.getClassLoader());
        display = (Boolean) in.readValue(Boolean.class.getClassLoader());
        organizationId = in.readValue(Object.class.getClassLoader());
        groupedBillingId = in.readValue(Object.class.getClassLoader());
        siteDomainId = (Integer) in.readValue(Integer.class.getClassLoader());
        billingCode = (String) in.readValue(String.class.getClassLoader());
        domesticFormat = (String) in.readValue(String.class.getClassLoader());
        internationalFormat = (String) in.readValue(String.class.getClassLoader());
        referralNumber = in.readValue(Object.class.getClassLoader());
        // Pairs with writeList rather than writeValue, and a list written as null comes back as
        // null.
        dialoutCountryCodes = in.readArrayList(Object.class.getClassLoader());
        numberType = (Integer) in.readValue(Integer.class.getClassLoader());
        accountId = in.readValue(Object.class.getClassLoader());
        allowUnregistered = (Boolean) in.readValue(Boolean.class.getClassLoader());
        addressLocationDescription = (String) in.readValue(String.class.getClassLoader());
        addressCountryAbbreviation = (String) in.readValue(String.class.getClassLoader());
        isActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field by name when unparceling, so it must keep
     * this name and modifiers.
     */
    public static final Creator<PrimaryDialinNumber> CREATOR = new Creator<PrimaryDialinNumber>() {
        @Override
        public PrimaryDialinNumber createFromParcel(Parcel in) {
            return new PrimaryDialinNumber(in);
        }

        @Override
        public PrimaryDialinNumber[] newArray(int size) {
            // The array comes back filled with nulls; Android fills it when reading a Parcelable
            // array.
            return new PrimaryDialinNumber[size];
        }
    };

    public Long getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Zero means no file descriptors are stored in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(createdAt);
        dest.writeValue(updatedAt);
        dest.writeValue(featureId);
        dest.writeValue(phoneNumber);
        dest.writeValue(locale);
        dest.writeValue(carrier);
        dest.writeValue(state);
        dest.writeValue(billingGroup);
        dest.writeValue(display);
        dest.writeValue(organizationId);
        dest.writeValue(groupedBillingId);
        dest.writeValue(siteDomainId);
        dest.writeValue(billingCode);
        dest.writeValue(domesticFormat);
        dest.writeValue(internationalFormat);
        dest.writeValue(referralNumber);
        // Written with writeList to match readArrayList in the constructor; swapping only one side
        // would break the read.
        dest.writeList(dialoutCountryCodes);
        dest.writeValue(numberType);
        dest.writeValue(accountId);
        dest.writeValue(allowUnregistered);
        dest.writeValue(addressLocationDescription);
        dest.writeValue(addressCountryAbbreviation);
        dest.writeValue(isActive);
    }
}
