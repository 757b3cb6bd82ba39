/*
 * Holds the real and total balance parsed from the balance response. Both fields carry @Expose, so
 * the fetcher's Gson, which skips unexposed fields, can fill them.
 */
package com.minedor.tvnet.activity.payment.balance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BalanceInfo implements Serializable {
    @Expose
    @SerializedName("realBalance")
    private int realBalance;
    @Expose
    @SerializedName("totalBalance")
    private int totalBalance;

    public int getTotalBalance() {
        return totalBalance;
    }

    public int getRealBalance() {
        return realBalance;
    }

}
