/*
 * Picks a drawable for a file. A directory gets the folder icon. An APK that can be parsed gets
 * its own app icon, read from the archive. Other files are matched first by MIME substring, then
 * by exact extension, in a fixed order. If nothing matches, the unknown icon is returned. The File
 * overload wraps the file and takes the same path.
 */
package utilities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.lannedor.R;
import com.elvitec.AdaActivity;

import items.AdaFile;

import java.io.File;

public class IconsLoader {
	private static final String MIME_APK = "application/vnd.android.package-archive";
	/**
	 * The activity supplies the resources and the PackageManager for every lookup.
	 */
	private AdaActivity activity;
	
	public IconsLoader(AdaActivity activity) {
		this.activity = activity;
	}
	
	public Drawable getIcon(AdaFile file) {
		Drawable drawable;
		if(file.isDirectory()) {
			drawable = activity.getResources().getDrawable(R.drawable.folder);
		} else {
			String extension = file.getExtension();
			// For any file that is not a directory, mimetype and extension must be non-null,
			// because equals and indexOf are called on them.
			String mimetype = file.getMimetype();
			PackageManager pm = activity.getPackageManager();
			
			if(mimetype.equals(MIME_APK)) {
				String path = file.getPath();
				// If the archive cannot be parsed, pInfo is null and the file falls through to the
				// generic checks below.
				PackageInfo pInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
				if(pInfo != null) {
					ApplicationInfo aInfo = pInfo.applicationInfo;
					// Pointing sourceDir and publicSourceDir at the archive path lets loadIcon
					// read the icon from an app that is not installed. This is done only on API 8
					// and later.
					if(Build.VERSION.SDK_INT >= 8) {
						aInfo.sourceDir = path;
						aInfo.publicSourceDir = path;
					}
					
					return aInfo.loadIcon(pm);
				}
			}
			
			// The order of the checks matters, because the first match wins. For example,
			// "video/mp4" matches "video" before any extension is looked at.
			if(mimetype.indexOf("video") != -1) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_video);
			} else if(mimetype.indexOf("image") != -1) {
				// An ISO file reaches this branch because its MIME type contains "image", as in
				// application/x-iso9660-image, so it gets its own icon.
				if(extension.equals("iso")) {
					drawable = activity.getResources().getDrawable(R.drawable.icon_iso);
				} else {
					drawable = activity.getResources().getDrawable(R.drawable.icon_image);
				}
			} else if(mimetype.equals("text/plain")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_text);
			} else if(mimetype.indexOf("audio") != -1) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_audio);
			} else if(extension.equals("doc") || extension.equals("docx") || extension.equals("odt") || extension.equals("rtf")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_doc);
			} else if(extension.equals("xls") || extension.equals("xlsx") || extension.equals("xlt") || extension.equals("ods") || extension.equals("ots")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_calc);
			} else if(extension.equals("pdf")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_pdf);
			} else if(extension.equals("ppt") || extension.equals("pptx") || extension.equals("ppsx") || extension.equals("odp") || extension.equals("otp")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_ppt);
			} else if(extension.equals("html") || extension.equals("htm")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_html);
			} else if(extension.equals("xml")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_xml);
			} else if(extension.equals("php")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_php);
			} else if(extension.equals("js")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_javascript);
			} else if(extension.equals("css")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_css);
			} else if(extension.equals("java")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_java);
			} else if(extension.equals("sh")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_sh);
			} else if(extension.equals("zip") || extension.equals("rar") || extension.equals("tar") || extension.equals("gz") || extension.equals("tgz") || extension.equals("7z")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_zip);
			} else if(extension.equals("jar")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_jar);
			} else if(extension.equals("deb")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_deb);
			} else if(extension.equals("rpm")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_rpm);
			} else if(extension.equals("exe") || extension.equals("bat")) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_exe);
			} else {
				drawable = activity.getResources().getDrawable(R.drawable.icon_unknown);
			}
		}
		return drawable;
	}
	
	/**
	 * This is a convenience for plain File objects, which are wrapped and run through the same
	 * checks.
	 */
	public Drawable getIcon(File file) {
		return getIcon(new AdaFile(file));
	}
}
