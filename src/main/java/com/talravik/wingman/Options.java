/*
 * Immutable settings for Wingman, filled through the nested Builder. The private constructor
 * copies every builder field once, so changing the builder afterwards does not affect an instance
 * that was already built. Wingman reads these values to decide whether to set up targeting and
 * ads, and passes the API key, location, debug flag and HTTP client on to those modules.
 */
package com.talravik.wingman;

import com.squareup.okhttp.OkHttpClient;

public final class Options {
    private final boolean debug;
    private final String location;
    private final String apiKey;
    /**
     * The Builder keeps useTargeting and useAds as Boolean objects; copying them into these
     * primitives unboxes them, so build() throws NullPointerException if either was never set.
     */
    private final boolean useTargeting;
    private final boolean useAds;
    private final OkHttpClient okHttpClient;

    private Options(Builder builder) {
        debug = builder.debug;
        location = builder.location;
        apiKey = builder.apiKey;
        useTargeting = builder.useTargeting;
        useAds = builder.useAds;
        okHttpClient = builder.okHttpClient;
    }

    public String getLocation() {
        return location;
    }

    public boolean getDebug() {
        return debug;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Returns the primitive value boxed as a Boolean.
     */
    public Boolean getUseTargeting() {
        return useTargeting;
    }

    public Boolean getUseAds() {
        return useAds;
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    /**
     * Builder of {@link Options} instances.
     */
    public static class Builder {
        private boolean debug = false;
        /**
         * location, apiKey and the client stay null unless they are set.
         */
        private String location;
        private String apiKey;
        private OkHttpClient okHttpClient;
        private Boolean useTargeting;
        private Boolean useAds;

        /**
         * Set whether debug logging is enabled.
         * <p/>
         * Default: false.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }



        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setClient(OkHttpClient client) {
            this.okHttpClient = client;
            return this;
        }

        public Builder setUseTargeting(Boolean use) {
            this.useTargeting = use;
            return this;
        }

        public Builder setUseAds(Boolean use) {
            this.useAds = use;
            return this;
        }

        /**
         * Reads the builder's current values, so one builder can produce several instances.
         */
        public Options build() {
            return new Options(this);
        }
    }

}
