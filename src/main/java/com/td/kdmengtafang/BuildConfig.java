package com.td.kdmengtafang;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
