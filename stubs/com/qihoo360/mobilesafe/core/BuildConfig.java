// Stand-in for the RePlugin host library's build flags: a release build, so DEBUG is false.
package com.qihoo360.mobilesafe.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
