/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): a rating event.
 */
package com.crashlytics.android.answers;

public class RatingEvent extends ContentEvent<RatingEvent> {

    public RatingEvent putRating(int rating) {
        return this;
    }
}
