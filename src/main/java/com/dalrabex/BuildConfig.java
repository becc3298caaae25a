package com.dalrabex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
