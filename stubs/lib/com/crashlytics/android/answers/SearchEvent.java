/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): a search event.
 */
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent putQuery(String query) {
        return this;
    }
}
