package comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Piazza le cartelle prima dei files
 */
public class ComparatorFoldersTop implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		// Mirror of ComparatorFoldersBottom: directories compare lower, so they sort first.
		return (f1.isDirectory() == f2.isDirectory() ? 0 : (f1.isDirectory() ? -1 : 1));
	}
}
