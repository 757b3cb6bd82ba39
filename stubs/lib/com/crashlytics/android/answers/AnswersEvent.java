/*
 * Stand-in for Fabric/Crashlytics (not served by the registry this build uses): the base of the
 * events; every put returns the event itself so calls chain. Values are dropped.
 */
package com.crashlytics.android.answers;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T putCustomAttribute(String key, String value) {
        return self();
    }
}
