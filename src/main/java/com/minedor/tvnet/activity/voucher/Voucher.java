/*
 * Holds one voucher as Gson parses it from the server's JSON; being Serializable, it can be put in
 * an Intent or Bundle.
 */
package com.minedor.tvnet.activity.voucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.activity.movieinfo.ImageInfo;

import java.io.Serializable;

/**
 * A voucher on sale: a pass that unlocks a set of films. The price is in rials.
 */
public class Voucher implements Serializable {

    /**
     * Sent as VoucherId when buying, and used as the list's row id.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * In rials; screens divide by 10 with integer division to show tomans.
     */
    @Expose
    @SerializedName("price")
    private int price;
    /**
     * May be null; the list row then hides its image.
     */
    @Expose
    @SerializedName("image")
    private ImageInfo image;
    /**
     * The list shows the buy button only when both available and walletPayable are true.
     */
    @Expose
    @SerializedName("available")
    private boolean available;
    @Expose
    @SerializedName("walletPayable")
    private boolean walletPayable;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public ImageInfo getImage() {
        return image;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isWalletPayable() {
        return walletPayable;
    }
}
