package com.melvalin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
