package com.minedor.tvnet.network;

/**
 * Addresses built on the server's base URL for pages and images opened outside HttpHelper.
 */
public class UrlBuilder {

    /**
     * Ends in the open name parameter; callers append the image name and may add "&w=" or "&h=".
     */
    public static String getImageHandlerUrl() {
        // The base URL is joined with no separator, so it must end in "/". Before
        // ServerConfig.load the result starts with "null".
        return ServerConfig.getInstance().getBaseUrl() + "ImageHandler?name=";
    }

    /**
     * Callers append the query ("?MovieId=...").
     */
    public static String getBankPaymentUrl() {
        return ServerConfig.getInstance().getBaseUrl() + "BankPayment";
    }

    /**
     * Callers append the query ("?key=...").
     */
    public static String getBuyVoucherShetabUrl() {
        return ServerConfig.getInstance().getBaseUrl() + "BuyVoucherShetab";
    }
}
