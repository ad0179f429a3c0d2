package com.talravik.wingman.targeting;

import com.squareup.okhttp.OkHttpClient;

/**
 * Configuration Options for WingmanTargeting. Immutable: values are copied from the Builder at
 * build time.
 */
public final class Options {

    private final boolean debug;
    private final String apiKey;
    private final int dispatchTime;
    private final OkHttpClient okHttpClient;

    private Options(Builder builder) {
        this.debug = builder.debug;
        this.apiKey = builder.apiKey;
        this.dispatchTime = builder.dispatchTime;
        this.okHttpClient = builder.okHttpClient;
    }

    public boolean getDebug() {
        return debug;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Seconds between two dispatches to the targeting server.
     */
    public int getDispatchTime() {
        return dispatchTime;
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    /**
     * Each setter returns the builder so calls chain. Debug defaults to false; the others stay
     * unset (null, 0) unless set.
     */
    public static class Builder {
        private boolean debug = false;
        private String apiKey;
        private int dispatchTime;
        private OkHttpClient okHttpClient;

        public Builder setDebug(boolean input) {
            debug = input;
            return this;
        }

        public Builder setApiKey(String input) {
            apiKey = input;
            return this;
        }

        public Builder setDispatchTime(int seconds) {
            dispatchTime = seconds;
            return this;
        }

        public Builder setClient(OkHttpClient input) {
            okHttpClient = input;
            return this;
        }

        public Options build() {
            return new Options(this);
        }
    }
}
