package com.minedor.tvnet.activity.verification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Session answered by verification and relogin: the key for later requests, the phone, whether
 * the phone is SMS-verified, and the operator (1 MCI, 2 MTN/Irancell, 0 unknown).
 */
public class VerifyResult {
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;
    /**
     * False when the server omits the field.
     */
    @Expose
    @SerializedName("verified")
    private boolean verified;
    /**
     * 0 when the server omits the field, since Gson then leaves the int at its default.
     */
    @Expose
    @SerializedName("operatorType")
    private int operatorType;

    public String getToken() {
        return token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getOperatorType() {
        return operatorType;
    }
}
