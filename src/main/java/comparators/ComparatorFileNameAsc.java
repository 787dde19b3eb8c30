package comparators;

import java.io.File;
import java.util.Comparator;

/**
 * Confronta i nomi dei files, senza distinguere maiuscole e minuscole
 */
public class ComparatorFileNameAsc implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
}
