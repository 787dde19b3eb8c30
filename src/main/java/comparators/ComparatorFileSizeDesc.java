/*
 * Sorts files largest first by byte length.
 */
package comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Confronta le dimensioni dei files
 */
public class ComparatorFileSizeDesc implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		// Lengths 5 and 9 give 1, putting the larger file first.
		return (f1.length() < f2.length() ? 1 : (f1.length() > f2.length() ? -1 : 0));
	}
}
