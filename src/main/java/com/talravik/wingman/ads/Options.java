/*
 * Configuration with final fields, built through the nested Builder. Each setter stores one value
 * and returns the builder for chaining, and build copies the debug flag, location string and
 * OkHttpClient into a new Options. Values never set keep their defaults: debug false, location and
 * client null.
 */
package com.talravik.wingman.ads;

import com.squareup.okhttp.OkHttpClient;

/**
 * Configuration Options for the WingmanAds library.
 *
 */
public final class Options {

    private final boolean debug;
    private final String location;
    private final OkHttpClient okHttpClient;
     
    /**
     * Private, so an Options can only be made through Builder.build.
     */
    private Options(Builder builder) {
        this.debug = builder.debug;
        this.location = builder.location;
        this.okHttpClient = builder.okHttpClient;
    }

    public String getLocation() { return location; }

    public boolean getDebug() {
        return debug;
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    public static class Builder{
        private boolean debug = false;
        private String location;
        private OkHttpClient okHttpClient;
        
        public Builder(){}
        
        public Builder setDebug(boolean input){
            debug = input;
            return this;
        }
        
        public Builder setLocation(String input){
            location = input;
            return this;
        }

        public Builder setClient(OkHttpClient input){
            okHttpClient = input;
            return this;
        }
        
        public Options build(){
            return new Options(this);    
        }
    }
}
