/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): a content view event.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends ContentEvent<ContentViewEvent> {
}
