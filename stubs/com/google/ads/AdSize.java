// Stand-in for the AdMob SDK's banner size: only the smart banner the app asks for.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
