/*
 * Holds a title's details as Gson reads them from server JSON and derives display and purchase
 * rules from them. The type string decides whether the title is a movie, serial or package. The
 * paymentMethod bit mask decides which payment options are on. The price fields feed the formatted
 * price text. After parsing, only id, inMyList and the advertisement list have setters.
 */
package com.minedor.tvnet.activity.movieinfo.model;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.movieinfo.ImageInfo;
import com.minedor.tvnet.activity.person.PersonGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MovieInfo implements Serializable {
    /**
     * Sets only the id; every other field stays null, 0 or false, so for example isPurchasable and
     * isPlayable return false on such a stub.
     */
    public MovieInfo(int id) {
        this.id = id;
    }

    public static final String TYPE_MOVIE = "Movie";
    public static final String TYPE_SERIAL = "Serial";
    public static final String TYPE_PACKAGE = "Package";

    /**
     * Each constant is its own power of two, so each tests one bit of paymentMethod; for example,
     * a mask of 34 is 32 + 2 and sets only the second and sixth bits.
     */
    public static final int PAYMENT_TYPE_1 = 1;
    public static final int PAYMENT_TYPE_2 = 2;
    public static final int PAYMENT_TYPE_3 = 4;
    public static final int PAYMENT_TYPE_4 = 8;
    public static final int PAYMENT_TYPE_5 = 16;
    public static final int PAYMENT_TYPE_6 = 32;

    @SerializedName("rate")
    @Expose
    private float rate;

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("views")
    @Expose
    private int views;

    @SerializedName("price")
    @Expose
    private int price;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("story")
    @Expose
    private String story;

    @SerializedName("awards")
    @Expose
    private String awards;

    @SerializedName("headline")
    @Expose
    private String headLine;

    /**
     * Bit mask tested against the PAYMENT_TYPE constants; it is read only through the private
     * getter below.
     */
    @SerializedName("paymentMethod")
    @Expose
    private int paymentMethod;

    @SerializedName("inMyList")
    @Expose
    private boolean inMyList;

    @SerializedName("image")
    @Expose
    private ImageInfo image;

    @SerializedName("PlayerPicUrl")
    @Expose
    private ImageInfo playerPicImage;

    @SerializedName("bought")
    @Expose
    private boolean bought;

    @SerializedName("agents")
    @Expose
    private List<PersonGroup> agentList;

    @SerializedName("CommentCount")
    @Expose
    private int commentCount;

    @SerializedName("trailerUrl")
    @Expose
    private ArrayList<DownloadQuality> trailerUrlList;

    @SerializedName("downloadUrl")
    @Expose
    private ArrayList<DownloadQuality> downloadUrlList;

    @SerializedName("streamUrl")
    @Expose
    private ArrayList<DownloadQuality> streamUrlList;

    @SerializedName("duration")
    @Expose
    private int duration;

    @SerializedName("userRate")
    @Expose
    private int userRate;

    @SerializedName("Genre")
    @Expose
    private String genre;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("BeforeDiscountPrice")
    @Expose
    private int beforeDiscountPrice;

    @SerializedName("ChargeShegeftAngiz")
    @Expose
    private int fantasticCharge;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("voucherIdList")
    @Expose
    private int[] voucherIdList;

    public int[] getVoucherIdList() {
        return voucherIdList;
    }

    @SerializedName("comingSoon")
    @Expose
    private boolean comingSoon;

    @SerializedName("preBuyable")
    @Expose
    private boolean preBuyable;

    @SerializedName("adv")
    @Expose
    private List<PlaybackInfo> mAdvertisements;

    @SerializedName("HLSUrl")
    @Expose
    private String HLSUrl;

    /**
     * Private, so outside code sees the mask only through the boolean checks.
     */
    private int getPaymentMethod() {
        return paymentMethod;
    }

    public ImageInfo getPlayerPicImage() {
        return playerPicImage;
    }

    public List<PersonGroup> getAgents() {
        return agentList;
    }

    public int getUserRate() {
        return userRate;
    }

    public String getGenre() {
        return genre;
    }

    public String getType() {
        return type;
    }

    public int getBeforeDiscountPrice() {
        return beforeDiscountPrice;
    }

    public int getFantasticCharge() {
        return fantasticCharge;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStory() {
        return story;
    }

    public String getAwards() {
        return awards;
    }

    public float getRate() {
        return rate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getViews() {
        return views;
    }

    public int getPrice() {
        return price;
    }

    public boolean isInMyList() {
        return inMyList;
    }

    public void setInMyList(boolean inMyList) {
        this.inMyList = inMyList;
    }

    public boolean isBought() {
        return bought;
    }

    public ImageInfo getImage() {
        return image;
    }

    public ArrayList<DownloadQuality> getTrailerUrlList() {
        return trailerUrlList;
    }

    public ArrayList<DownloadQuality> getDownloadUrlList() {
        return downloadUrlList;
    }

    public ArrayList<DownloadQuality> getStreamUrlList() {
        return streamUrlList;
    }

    public int getCommentCount() {
        return commentCount;
    }
    /**
     * equals is called on the constant, so a null type gives false for movie, serial and package
     * alike; the match is case-sensitive.
     */
    public boolean isMovie(){
        return TYPE_MOVIE.equals(type);
    }
    public boolean isSerial(){
        return TYPE_SERIAL.equals(type);
    }
    public boolean isPackage(){
        return TYPE_PACKAGE.equals(type);
    }

    public List<PlaybackInfo> getAdvertisements() {
        return mAdvertisements;
    }

    public void setAdvertisements(List<PlaybackInfo> advertisements) {
        this.mAdvertisements = advertisements;
    }

    public String getHLSUrl() {
        return HLSUrl;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Each check tests one bit; with a mask of 34, credit is false (34 & 1 = 0), bank is true (34
     * & 2 = 2) and voucher is true (34 & 32 = 32).
     */
    public boolean isCreditPaymentEnabled(){
        return (getPaymentMethod() & PAYMENT_TYPE_1) != 0;
    }
    public boolean isBankPaymentEnabled(){
        return (getPaymentMethod() & PAYMENT_TYPE_2) != 0;
    }
    public boolean isMciPaymentEnabled(){
        return (getPaymentMethod() & PAYMENT_TYPE_3) != 0;
    }
    public boolean isMtnPaymentEnabled(){
        return (getPaymentMethod() & PAYMENT_TYPE_4) != 0;
    }
    public boolean hasPaymentFlag5(){
        return (getPaymentMethod() & PAYMENT_TYPE_5) != 0;
    }
    public boolean isVoucherPaymentEnabled(){
        return (getPaymentMethod() & PAYMENT_TYPE_6) != 0;
    }

    /**
     * && binds tighter than ||, so the last term needs flag 5 as well and adds nothing; the result
     * equals isSpecialPayment() or hasPaymentFlag5(), and preBuyable alone never makes it true.
     */
    public boolean isPurchasable(){
        return isSpecialPayment() || hasPaymentFlag5() || isPreBuyable() && hasPaymentFlag5();
    }
    /**
     * && binds first, so this is true for a non-empty HLS URL, or else for a stream list that is
     * both non-null and non-empty.
     */
    public boolean isPlayable(){
        return !TextUtils.isEmpty(getHLSUrl()) || getStreamUrlList() !=null && !getStreamUrlList().isEmpty();
    }
    /**
     * Compares the whole mask for equality rather than testing a bit: a mask of 32 gives true, but
     * 34 gives false even though isVoucherPaymentEnabled is true for both.
     */
    public boolean isSpecialPayment(){
        return getPaymentMethod() == PAYMENT_TYPE_6;
    }
    /**
     * Safe to call before building DownloadSelectDialog, which iterates this list without a null
     * check.
     */
    public boolean hasDownloads(){
        return getDownloadUrlList() != null && getDownloadUrlList().size() != 0;
    }
    public boolean isComingSoon(){
    return comingSoon;
}

    /**
     * Only an exact price of 0 counts; the discount check does not affect it.
     */
    public boolean isFree() {
        return price == 0;
    }

    /**
     * Any difference counts, including a before-discount price of 0 when the key is missing; for
     * example, price 50000 with no BeforeDiscountPrice gives true.
     */
    public boolean hasDiscount() {
        return getBeforeDiscountPrice() != getPrice();
    }

    /**
     * Prices are divided by 10 with integer division before display. For example, a
     * before-discount price of 150000 and a price of 120000 give "15000 12000 " followed by the
     * tomans string, with 15000 struck through in red. A title that is not purchasable shows only
     * the not_buyable string.
     */
    public SpannableString getPriceText(Context context) {
        SpannableString text;
        if (!isPurchasable())
            text = new SpannableString(context.getString(R.string.not_buyable));
        else {

            if (hasDiscount()) {
                String beforeDiscount = String.valueOf(getBeforeDiscountPrice() / 10);
                // A discounted price of 0 shows the free string after the struck-through old price
                // instead of a second number.
                if (getPrice() != 0) {
                    String afterDiscount = String.valueOf(getPrice() / 10);
                    text = new SpannableString(beforeDiscount + " " +
                            afterDiscount + " " +
                            context.getString(R.string.tomans));
                } else {
                    text = new SpannableString(beforeDiscount + " " + context.getString(R.string.free));
                }
                // Both spans start at index 0, so they cover exactly the old price at the front of
                // the text.
                text.setSpan(new StrikethroughSpan(), 0, beforeDiscount.length(), 0);
                text.setSpan(new ForegroundColorSpan(Color.RED), 0, beforeDiscount.length(), 0);
            } else {
                // With no discount, price 95 is shown as 9, because the integer division drops the
                // remainder.
                text = new SpannableString(context.getString(R.string.price_holder, getPrice() / 10));
            }
        }
        return text;
    }

    public boolean isPreBuyable() {
        return preBuyable;
    }

    public String getHeadLine() {
        return headLine;
    }
}
