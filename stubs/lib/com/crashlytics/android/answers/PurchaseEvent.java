/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): a purchase event.
 */
package com.crashlytics.android.answers;

public class PurchaseEvent extends ItemEvent<PurchaseEvent> {

    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }
}
