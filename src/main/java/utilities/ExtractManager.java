/*
 * Unzips an archive on a new thread for each extract call. When that thread ends, it posts
 * extractFinished to the UI thread through runOnUiThread. The listener is read only at that
 * moment, so one set after extract but before the end is still called. The setter returns this, so
 * it can be chained onto the constructor.
 */
package utilities;

import com.elvitec.AdaActivity;

import interfaces.OnExtractFinishedListener;

import items.AdaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips an archive into a folder off the UI thread, then tells the listener on the UI thread.
 */
public class ExtractManager {
	private AdaActivity activity;
	private OnExtractFinishedListener listener;

	public ExtractManager(AdaActivity activity) {
		this.activity = activity;
	}

	public static boolean canExtract(AdaActivity activity, AdaFile file) {
		return file.isZipFile(activity);
	}

	public ExtractManager setOnExtractFinishedListener(OnExtractFinishedListener listener) {
		this.listener = listener;
		return this;
	}

	public void extract(final File file, final String folder) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception from unzip is caught, so the listener is called whether the
					// unzip ended normally or threw.
					unzip(file, new File(folder));
				} catch (Exception e) {
				}
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.extractFinished();
						}
					});
				}
			}
		}).start();
	}

	private void unzip(File file, File folder) throws Exception {
		ZipFile zip = new ZipFile(file);
		// One 4096-byte buffer is reused for every entry.
		byte[] buffer = new byte[4096];
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// Entry names are resolved under the target folder, so sub/e2.txt becomes the file
			// folder/sub/e2.txt.
			File out = new File(folder, entry.getName());
			if (entry.isDirectory()) {
				// A directory entry only creates folders and writes no file.
				out.mkdirs();
				continue;
			}
			// An archive may hold sub/e2.txt without a separate sub/ entry, so the parent folders
			// are made here first.
			out.getParentFile().mkdirs();
			InputStream input = zip.getInputStream(entry);
			OutputStream output = new FileOutputStream(out);
			int count;
			// The loop stops when read returns -1 at the end of the entry.
			while ((count = input.read(buffer)) > 0)
				output.write(buffer, 0, count);
			output.close();
			input.close();
		}
		zip.close();
	}
}
