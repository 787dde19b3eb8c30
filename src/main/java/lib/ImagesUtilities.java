package lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImagesUtilities {
	/**
	 * Fetches the image at url. A body that is no image gives a drawable without a bitmap.
	 */
	public static Drawable getDrawableFromUrl(Context context, String url) throws IOException {
		InputStream input = new URL(url).openStream();
		try {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(input));
		} finally {
			input.close();
		}
	}
}
