/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): a share event.
 */
package com.crashlytics.android.answers;

public class ShareEvent extends ContentEvent<ShareEvent> {
}
