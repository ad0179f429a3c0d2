package com.talravik.wingman;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
