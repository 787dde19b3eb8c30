/*
 * Process-wide event hub: listeners register once, duplicates are ignored, and triggerAll passes
 * each event name and data to every registered listener in registration order. The holder class
 * creates the single instance on first getInstance, and all list access is synchronized on it, so
 * listeners run while that lock is held.
 */
package com.elvitec;

import interfaces.OnDownloadListener;

import java.util.ArrayList;

public class DownloadsController { //singleton
	private ArrayList<OnDownloadListener> listeners = new ArrayList<OnDownloadListener>();

	private static class ManageDownloadsHolder {
		private static final DownloadsController INSTANCE = new DownloadsController();
	}

	public static DownloadsController getInstance() {
		return ManageDownloadsHolder.INSTANCE;
	}

	public synchronized void addDownloadListener(OnDownloadListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeDownloadListener(OnDownloadListener listener) {
		listeners.remove(listener);
	}

	public synchronized void triggerAll(String event, Object data) {
		for (OnDownloadListener listener : listeners) {
			listener.onDownload(event, data);
		}
	}
}
