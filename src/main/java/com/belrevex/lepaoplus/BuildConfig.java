package com.belrevex.lepaoplus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
