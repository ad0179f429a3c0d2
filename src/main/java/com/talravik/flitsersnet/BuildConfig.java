package com.talravik.flitsersnet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
