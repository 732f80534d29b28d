package com.priritro.stamp.draw;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
