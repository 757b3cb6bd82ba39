/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): a service module
 * Fabric.with takes.
 */
package io.fabric.sdk.android;

/**
 * This declares nothing, while Fabric's Kit has abstract methods that each kit implements.
 */
public abstract class Kit {
}
