/*
 * Runnable built from an AdaActivity and a DownloadItem, neither of which it stores.
 */
package com.elvitec;

import items.DownloadItem;

public class CaptchaRunnable implements Runnable {
	
	public CaptchaRunnable(AdaActivity activity, DownloadItem download) {
	}

	@Override
	public void run() {
	}
}
