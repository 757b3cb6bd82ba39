/*
 * Holds the payment reply that Gson reads by key, and keeps the factorId needed for confirmation.
 */
package com.minedor.tvnet.activity.payment.mci;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentResult {

    @Expose
    @SerializedName("factorId")
    private int factorId;

    public int getFactorId() {
        return factorId;
    }
}
