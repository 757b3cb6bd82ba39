/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): an invite event.
 */
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {
}
