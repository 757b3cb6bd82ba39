/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): the content fields
 * shared by ContentViewEvent, ShareEvent and RatingEvent.
 */
package com.crashlytics.android.answers;

public abstract class ContentEvent<T extends ContentEvent<T>> extends AnswersEvent<T> {

    public T putContentId(String contentId) {
        return self();
    }

    public T putContentName(String contentName) {
        return self();
    }

    public T putContentType(String contentType) {
        return self();
    }
}
