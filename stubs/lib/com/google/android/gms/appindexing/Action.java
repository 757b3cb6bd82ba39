/*
 * Stand-in for app indexing (com.google.android.gms.appindexing and common.api, not served by the
 * registry this build uses): a user action on an
 * indexed page.
 */
package com.google.android.gms.appindexing;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private Action() {
    }

    public static class Builder {
        public Builder(String actionType) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        /**
         * Keeps none of the fields set, unlike the real builder.
         */
        public Action build() {
            return new Action();
        }
    }
}
