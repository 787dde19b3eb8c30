package com.elvitec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher or a link would: mvn -q test -Dtest=Start -Dlinks="URL URL"
 * [-Dseconds=60]. Prints the Downloading tab's rows as they change and the Finished tab's at the
 * end, and writes target/start.png of the window. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		String links = System.getProperty("links");
		host.start(links == null || links.trim().isEmpty() ? null : links);
		long end = System.currentTimeMillis() + Integer.getInteger("seconds", 60) * 1000L;
		List<String> shown = new ArrayList<String>();
		do {
			host.step();
			for (String row : host.downloadingRows()) {
				if (!shown.contains(row)) {
					System.out.println("Downloading: " + row);
					shown.add(row);
				}
			}
		} while (host.busy() && System.currentTimeMillis() < end);
		for (int i = 0; i < 12; i++)
			host.step();
		for (String row : host.downloadingRows())
			System.out.println("Downloading (end): " + row);
		for (String row : host.finishedRows())
			System.out.println("Finished: " + row);

		View window = host.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
