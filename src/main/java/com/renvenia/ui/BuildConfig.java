package com.renvenia.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
