/*
 * Holds the finished files in a single Files list that callers fill through getFiles, and
 * unCheckAll clears the checked flag of each file in it. The constructor ignores its argument.
 */
package com.elvitec;

import items.AdaFile;

import java.util.ArrayList;

/**
 * The files the Finished list shows, in the list's order.
 */
public class FinishedManager {
	private Files files = new Files();

	public FinishedManager(AdaActivity activity) {
	}

	public Files getFiles() {
		return files;
	}

	public void unCheckAll() {
		for (AdaFile file : files)
			file.setChecked(false);
	}

	/**
	 * An ArrayList that adds only lookup by position.
	 */
	public static class Files extends ArrayList<AdaFile> {
		private static final long serialVersionUID = 1L;

		public AdaFile getFromPosition(int position) {
			return get(position);
		}
	}
}
