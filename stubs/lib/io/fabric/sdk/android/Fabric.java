/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): starts the given
 * modules. Accepts them and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * The context and kits are ignored and each call returns a new object; Fabric keeps one
     * instance and starts each kit.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
