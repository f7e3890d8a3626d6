package com.telrafen.nitstrack;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
