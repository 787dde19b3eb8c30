/*
 * Extends File with list-row state (position, checked flag, icon) and a lazily cached extension
 * and MIME type, and opens itself from an AdaActivity. open sends a directory to FolderActivity, a
 * zip archive to the activity's zip dialog, an unknown type to an open-as dialog, and anything
 * else to an ACTION_VIEW intent; force skips both dialogs. The extension is derived once from the
 * file's URI and the MIME type from the extension, while updateExtension resets both and reloads
 * the icon.
 */
package items;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.lannedor.R;
import com.elvitec.AdaActivity;
import com.elvitec.FolderActivity;

import java.io.File;
import java.net.URI;
import java.util.Locale;

import lib.FilesUtilities;
import lib.Utilities;

import utilities.AdaDrawer;
import utilities.IconsLoader;

public class AdaFile extends File {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until setPosition is called.
	 */
	private int position = -1;

	private boolean checked = false;

	private Drawable drawable;

	private String extension;

	private String mimetype;

	public AdaFile(File dir, String name) {
		super(dir, name);
	}

	/**
	 * Rebuilds from the parent and name, so the cached extension, MIME type and icon start empty
	 * rather than being copied from f.
	 */
	public AdaFile(File f) {
		super(f.getParent(), f.getName());
	}

	public AdaFile(String url) {
		super(url);
	}

	public AdaFile(String dirPath, String name) {
		super(dirPath, name);
	}

	public AdaFile(URI uri) {
		super(uri);
	}

	public void open(AdaActivity activity, boolean force) {
		try {
			if (isDirectory()) {
				openFolder(activity);
			} else if (isZipFile(activity) && !FilesUtilities.getExtension(getName()).equals(".apk") && !force) {
				activity.getFinishedViewable().showOpenZipDialog(this);
			} else {
				if (getMimetype().equals("*/*") && !force) {
					AdaDrawer.showOpenAsDialog(activity, this);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.setDataAndType(Uri.fromFile(this), getMimetype());

					activity.startActivity(intent);
				}
			}
		} catch (Exception e) {
			// Any failure, such as startActivity finding no handler, falls back to the open-as
			// dialog; when forced, an error message shows instead.
			if (!force)
				AdaDrawer.showOpenAsDialog(activity, this);
			else
				Utilities.msg(activity, activity.getString(R.string.error_unable_to_open));
		}
	}

	public void open(AdaActivity activity) {
		open(activity, false);
	}

	/**
	 * Uses the caller's MIME type, bypassing the cached one; exceptions from startActivity reach
	 * the caller.
	 */
	public void openAs(AdaActivity activity, String mimetype) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setDataAndType(Uri.fromFile(this), mimetype);

		activity.startActivity(intent);
	}

	private void openFolder(AdaActivity activity) {
		Intent intent = new Intent(activity.getApplicationContext(), FolderActivity.class);

		intent.putExtra(FolderActivity.FOLDER_NAME, getName());
		intent.putExtra(FolderActivity.PATH_NAME, getPath());

		activity.startActivity(intent);
	}

	public void updateExtension(AdaActivity activity, String extension) {
		this.extension = extension;
		// Clearing the cache makes getMimetype recompute the type from the new extension, and the
		// icon is then reloaded to match.
		mimetype = null;
		getMimetype();

		IconsLoader iconsLoader = new IconsLoader(activity);

		drawable = iconsLoader.getIcon(this);
	}

	public boolean isZipFile(AdaActivity activity) {
		boolean zipped = FilesUtilities.isZipFile(this, false);

		// A zip with no extension is relabelled zip, which also refreshes its MIME type and icon
		// for later calls.
		if (zipped && getExtension().equals("")) {
			updateExtension(activity, "zip");
		}

		return zipped;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getExtension() {
		if (extension == null)
			extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(this).toString().toLowerCase(Locale.US));

		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getMimetype() {
		// Cached on first use; setExtension does not clear it, so updateExtension keeps both in
		// step.
		if (mimetype == null)
			mimetype = FilesUtilities.getMimetypeFromExtension(getExtension());

		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

}
