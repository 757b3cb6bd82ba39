package com.minedor.tvnet.util.cafe;

/**
 * A purchase made in the store: the product bought and the purchase token that identifies it to
 * the server.
 */
public class IabPurchase {

    /**
     * Both values are fixed at construction. A test purchase carries the test token.
     */
    private final String sku;
    private final String token;

    public IabPurchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
