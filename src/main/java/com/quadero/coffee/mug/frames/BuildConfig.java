package com.quadero.coffee.mug.frames;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
