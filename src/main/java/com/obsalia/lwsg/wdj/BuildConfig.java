package com.obsalia.lwsg.wdj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
