// Stand-in for the ad service's AdSize: not the real ad library. It names the banner size the app
// asks for and nothing more; no ads are fetched or shown.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
