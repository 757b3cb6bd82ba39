/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): an add-to-cart event.
 */
package com.crashlytics.android.answers;

public class AddToCartEvent extends ItemEvent<AddToCartEvent> {
}
