package collections;

import items.DownloadItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The downloads in the order the Downloading list shows them.
 */
public class DownloadingsCollection extends ArrayList<DownloadItem> {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns null when no item has that name in that folder.
	 */
	public DownloadItem getFromFilenameAndFolder(String filename, String folder) {
		for (DownloadItem item : this) {
			if (item.getFilename().equals(filename) && item.getFolder().equals(folder))
				return item;
		}
		return null;
	}

	public DownloadItem getFromPosition(int position) {
		return get(position);
	}

	public boolean containsFile(File file) {
		return getFromFilenameAndFolder(file.getName(), file.getParent()) != null;
	}
}
