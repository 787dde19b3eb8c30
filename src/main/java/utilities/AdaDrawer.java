/*
 * Shows a list dialog with the open_as_options entries and the open-as title. It then opens the
 * given file with the MIME type that matches the chosen row.
 */
package utilities;

import android.content.DialogInterface;

import com.lannedor.R;
import com.elvitec.AdaActivity;

import items.AdaFile;

import lib.Drawer;

public class AdaDrawer {
	public static void showOpenAsDialog(final AdaActivity activity, final AdaFile file) {
		Drawer.showListDialog(activity, R.array.open_as_options, R.string.open_as, R.drawable.collections_collection, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// which is the tapped row's index: 0 to 4 map to text, image, audio, video and any
				// type. Any other index does nothing.
				if(which == 0) {
					file.openAs(activity, "text/plain");
				} else if(which == 1) {
					file.openAs(activity, "image/*");
				} else if(which == 2) {
					file.openAs(activity, "audio/*");
				} else if(which == 3) {
					file.openAs(activity, "video/*");
				} else if(which == 4) {
					file.openAs(activity, "*/*");
				}
			}
		});
	}
}
