/*
 * Holds the profile returned by the profile request, mapped from JSON by Gson through the
 * serialized names; only the four fields the edit dialog changes have setters, while phone, credit
 * and avatar are read-only here.
 */
package com.minedor.tvnet.activity.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile; credit is in rials.
 */
public class UserProfile {
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;
    /**
     * An int, so a missing credit reads as 0; ProfileActivity divides it by 10 to show tomans.
     */
    @Expose
    @SerializedName("credit")
    private int credit;
    @Expose
    @SerializedName("avatar")
    private String avatar;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getCredit() {
        return credit;
    }

    /**
     * The uploaded picture's image name, empty when there is none.
     */
    public String getAvatar() {
        return avatar;
    }
}
