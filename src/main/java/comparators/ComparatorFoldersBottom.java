package comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Piazza le cartelle dopo i files
 */
public class ComparatorFoldersBottom implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		// Returns 0 within the same kind, so chain another comparator for ordering.
		return (f1.isDirectory() == f2.isDirectory() ? 0 : (f1.isDirectory() ? 1 : -1));
	}
}
