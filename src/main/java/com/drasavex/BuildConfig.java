package com.drasavex;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
