// Stand-in for com.google.firebase.FirebaseOptions (Firebase, not in the registry): only the sender
// id is kept; there is no Firebase project behind the application id and api key.
package com.google.firebase;

public final class FirebaseOptions {
    private final String gcmSenderId;

    private FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public static final class Builder {
        private String gcmSenderId;

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Ignored here; the real build() requires both the application id and the api key.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setApiKey(String apiKey) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(gcmSenderId);
        }
    }
}
