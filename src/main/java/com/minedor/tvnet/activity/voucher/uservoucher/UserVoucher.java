/*
 * Gson model of one voucher held by the user, read from the voucher list reply. Only @Expose
 * fields are parsed, each under its SerializedName key.
 */
package com.minedor.tvnet.activity.voucher.uservoucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.voucher.Voucher;

import java.io.Serializable;

public class UserVoucher implements Serializable {
    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("voucher")
    private Voucher voucher;

    @Expose
    @SerializedName("CreationDate")
    private long creationDate;

    /**
     * The adapter reads this as epoch milliseconds in UTC.
     */
    @Expose
    @SerializedName("ExpirationDate")
    private long expirationDate;

    public UserVoucher() {
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public long getExpirationDate() {
        return expirationDate;
    }
}
