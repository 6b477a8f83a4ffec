package com.dravetor.qipa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
