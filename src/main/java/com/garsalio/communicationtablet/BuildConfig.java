package com.garsalio.communicationtablet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
