package com.calreza.Sneezies;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
