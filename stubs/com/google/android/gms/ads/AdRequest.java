// Stand-in for the ad service's AdRequest: not the real ad library. A request carries nothing and
// is never sent.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
