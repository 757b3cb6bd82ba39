/*
 * Stand-in for app indexing (com.google.android.gms.appindexing and common.api, not served by the
 * registry this build uses): an indexed page.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    private Thing() {
    }

    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        /**
         * Keeps none of the fields set, unlike the real builder.
         */
        public Thing build() {
            return new Thing();
        }
    }
}
