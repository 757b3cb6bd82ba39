/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): the event logging
 * module. Accepts events and drops them.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static Answers instance;

    public Answers() {
        instance = this;
    }

    /**
     * The module passed to Fabric.with, or a new one when none was.
     */
    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logShare(ShareEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }

    public void logRating(RatingEvent event) {
    }

    public void logInvite(InviteEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }

    public void logAddToCart(AddToCartEvent event) {
    }
}
