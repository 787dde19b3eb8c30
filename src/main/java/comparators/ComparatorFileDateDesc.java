/*
 * Sorts files newest first by last-modified time.
 */
package comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Confronta le date dei files
 */
public class ComparatorFileDateDesc implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		// Times 5 and 9 give 1: the file with time 9 sorts first.
		return (f1.lastModified() < f2.lastModified() ? 1 : (f1.lastModified() > f2.lastModified() ? -1 : 0));
	}
}
