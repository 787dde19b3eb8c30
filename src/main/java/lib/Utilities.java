/*
 * Static helpers shared by the app. They cover emptiness tests over many value types, toast
 * messages, the default shared preferences, and clipboard text. They also handle cutting and
 * tag-attribute stripping for scraped HTML, URL and domain handling, package and locale queries,
 * and external storage state. Most methods stand alone. The clipboard methods branch on
 * getApiLevel, all msg overloads funnel into the three-argument one, and msg, getDomain and
 * cortarHtml rely on isEmpty to treat null and "" alike.
 */
package lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Locale;

import org.json.JSONObject;

public class Utilities {
	public static final String GOOGLE_DEVELOPER_KEY = "YOUR_GOOGLE_DEVELOPER_KEY";
	static final String TAG = "Utilities";

	// Regex fragment matching the attributes inside an opening tag
	public static final String attributeRemover = "([^>]*)";

	/**
	 * Returns true for null, the empty string, Boolean false, and empty character sequences,
	 * collections and object arrays. A JSONObject counts as empty when it prints as "{}". Any
	 * other type falls back to a parameterless isEmpty declared on the object's own class;
	 * getDeclaredMethod skips inherited ones. Its Boolean result is used, and a failed lookup or
	 * call counts as non-empty. Example: Boolean.FALSE is empty, while Integer 0 is not, since
	 * Integer declares no isEmpty.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null || obj.equals("") || obj.equals(false)) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection<?>) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		if (obj instanceof JSONObject) {
			return obj.toString().equals("{}");
		}
		// Try to find a declared method "isEmpty" with no parameters
		try {
			Method method = obj.getClass().getDeclaredMethod("isEmpty");
			if (method != null) {
				Object o = method.invoke(obj);
				if (o instanceof Boolean)
					return (Boolean) o;
			}
		} catch (Exception ignore) {
		}

		return false;
	}

	/**
	 * Shows a toast only when the context is non-null; lenght goes straight to Toast as its
	 * duration, such as Toast.LENGTH_SHORT or LENGTH_LONG.
	 */
	public static void msg(Context c, String m, int lenght) {
		if (!isEmpty(c))
			Toast.makeText(c, m, lenght).show();
	}

	public static void msg(Context c, String m) {
		msg(c, m, Toast.LENGTH_SHORT);
	}

	public static void msg(Context c, int i) {
		msg(c, String.valueOf(i));
	}

	public static void msg(Context c, boolean b) {
		msg(c, String.valueOf(b));
	}

	/**
	 * Null is shown as the text "null"; an exception thrown by toString is swallowed, so no toast
	 * appears.
	 */
	public static void msg(Context c, Object o) {
		if (o == null)
			msg(c, "null");
		else
			try {
				msg(c, o.toString());
			} catch (Exception e) {
			}
	}

	public static String getPreference(Context application, String preference,
			String defaultValue) {
		// Every preference method here uses the app's default SharedPreferences store, so values
		// written by setPreference are the ones these getters read.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(application);
		return settings.getString(preference, defaultValue);
	}

	public static boolean getBooleanPreference(Context application,
			String preference, boolean defaultValue) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(application);
		return settings.getBoolean(preference, defaultValue);
	}

	public static void setPreference(Context application, String preference,
			String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(application);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(preference, value);
		// commit writes synchronously; its boolean success result is ignored.
		editor.commit();
	}

	public void unsetPreference(Context application, String preference) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(application);
		settings.edit().remove(preference).commit();
	}

	@SuppressLint("NewApi")
	public static String clipboardGetText(Context c) {
		String clipboardString = "";
		// API level 11 brought android.content.ClipboardManager with ClipData; older devices get
		// the text-only android.text.ClipboardManager from the same system service.
		if (getApiLevel() >= 11) {
			ClipboardManager clipboard = (ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			// An empty clipboard, or a clip without text such as a URI, gives "".
			if (clip != null && clip.getItemAt(0).getText() != null)
				clipboardString = clip.getItemAt(0).getText().toString();
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.hasText())
				clipboardString = clipboard.getText().toString();
		}
		return clipboardString;
	}

	@SuppressLint("NewApi")
	public static void clipboardPutText(Context c, String text) {
		if (getApiLevel() >= 11) {
			ClipboardManager clipboard = (ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The text also serves as the clip's label.
			ClipData clip = ClipData.newPlainText(text, text);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}

	/**
	 * Trims whitespace, then repeatedly strips d from the start and then from the end; an empty d
	 * only trims, and a null t gives "". Example: " //a/b// " with "/" trims to "//a/b//", loses
	 * both leading slashes to "a/b//", then both trailing ones to "a/b".
	 */
	public static String trim(String t, String d) {
		if (t == null)
			return "";
		t = t.trim();
		if (d.length() == 0)
			return t;
		while (t.startsWith(d)) {
			t = t.substring(d.length(), t.length());
		}
		while (t.endsWith(d)) {
			t = t.substring(0, t.length() - d.length());
		}
		return t;
	}

	/**
	 * Only checks that java.net.URL accepts the string, which needs a known protocol; no
	 * connection is made.
	 */
	public static boolean isValidUrl(String s) {
		try {
			new URL(s);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public static String getDomain(String s) {
		if (isEmpty(s))
			return "";
		s = s.replace("http://", "");
		s = s.replace("https://", "");
		s = s.replace("www.", "");

		return s.split("/")[0];
	}

	/**
	 * Rounds through the formatted text to at most two decimals. Example: 3.14159 formats as
	 * "3.14" and parses back to 3.14; 10.0 formats as "10" and parses to 10.0.
	 */
	public static double roundTwoDecimals(double d) {
		// The point as decimal separator, whatever the default locale, so Double.valueOf reads it.
		DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(twoDForm.format(d));
	}

	public static int getStringIdentifier(Context application, String name) {
		// getIdentifier looks the name up in the app's own package and returns 0 when no resource
		// of that type has it.
		return application.getResources().getIdentifier(name, "string",
				application.getPackageName());
	}

	public static int getIdIdentifier(Context application, String name) {
		return application.getResources().getIdentifier(name, "id",
				application.getPackageName());
	}

	public static String getFirefoxUserAgent() {
		return "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isAppInstalled(Context application, String uri) {
		// uri is used as a package name; only a NameNotFoundException from the lookup means not
		// installed.
		PackageManager pm = application.getApplicationContext()
				.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public static int getVersionCode(Context application) {
		// Stays -1 if the app's own package info cannot be found.
		int result = -1;
		try {
			PackageManager manager = application.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					application.getPackageName(), 0);
			result = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static void updateLanguage(Activity activity, String lang) {
		if (activity != null) {
			// Sets both the JVM default locale and the base context's resource configuration. The
			// new Configuration carries only the locale. Text already on screen is not reloaded;
			// restartActivity can be used to recreate the activity.
			Locale myLocale = new Locale(lang);
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			activity.getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							activity.getBaseContext().getResources()
									.getDisplayMetrics());
		}
	}

	public static int getTime() {
		// Unix time in whole seconds, divided as a long before narrowing to int.
		return (int) (System.currentTimeMillis() / 1000l);
	}

	public static long getMicroTime() {
		// Milliseconds since the epoch, the same clock value that getTime divides by 1000.
		return System.currentTimeMillis();
	}

	/**
	 * Keeps the text after the first desde, then cuts before the first hasta within that
	 * remainder, and trims the result. An empty or absent marker leaves that side uncut. Example:
	 * ("a [x] b", "[", "]") cuts after index 2 to "x] b", then before index 1 to "x".
	 */
	public static String cortarHtml(String html, String desde, String hasta) {
		int index;
		if (!isEmpty(desde)) {
			index = html.indexOf(desde);
			if (index != -1)
				html = html.substring(index + desde.length());
		}

		if (!isEmpty(hasta)) {
			index = html.indexOf(hasta);
			if (index != -1)
				html = html.substring(0, index);
		}

		return html.trim();
	}

	public static String cortarHtml(String html, String desde) {
		// An empty hasta is treated as absent by isEmpty, so only the start is cut.
		return cortarHtml(html, desde, "");
	}

	public static String removeAttributes(String text, String[] tags) {
		for (String tag : tags) {
			// tag goes into the regex unescaped, so it must not contain regex metacharacters.
			// Example: "<p class=\"a\">" with tag "p" becomes "<p>"; "<pre>" is another tag and stays.
			text = text.replaceAll("<" + tag + "\\b" + attributeRemover + ">", "<" + tag
					+ ">");
		}
		return text;
	}

	/**
	 * Starts a new instance of the same activity class carrying the current intent's extras, then
	 * finishes this one so it is rebuilt from scratch, for example after updateLanguage.
	 */
	public static void restartActivity(Activity activity) {
		Intent mIntent = new Intent();
		mIntent.setClass(activity, activity.getClass());
		mIntent.putExtras(activity.getIntent());
		activity.startActivity(mIntent);
		activity.finish();
	}

	// *****************
	// * External storage
	// *****************

	public static boolean checkSDCardState() {
		// True only for a mounted, writable volume; a read-only mount gives false, as in
		// externalStorangeWriteable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean externalStorangeReadable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount also counts as readable.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean externalStorangeWriteable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

}
