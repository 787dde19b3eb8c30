/*
 * Covers four areas: the preference screen reached from the Settings menu item with its defaults,
 * what MainActivity does on resume after the language preference changes, the dialog shown when
 * storage is not mounted, and the captcha dialog fetching its image over HTTP. It also checks that
 * DownloadsController calls each listener once. tearDown puts back the default Locale captured
 * when the instance was built, so every test starts from the same default whatever an earlier test
 * set.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.R;

import hosts.FileHosts;

import interfaces.OnDownloadListener;

import items.DownloadServiceItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings, the language restart, the storage and captcha dialogs, the event hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own Host, with
	 * storage mounted and Wi-Fi.
	 */
	private Host host = new Host();
	private Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void settingsMenuOpensThePreferenceScreen() {
		MainActivity activity = host.start(null);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
		activity.onOptionsItemSelected(activity.getMenuItem("Settings"));
		// Selecting Settings starts an activity. The shadow only records the intent, so the test
		// builds Settings itself from that intent.
		Intent intent = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());

		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		ListPreference languages = (ListPreference) settings.findPreference("languages_list");
		// The language list offers en, es and it.
		assertEquals("[en, es, it]", Arrays.toString(languages.getEntryValues()));
		assertTrue(((CheckBoxPreference) settings.findPreference("only_wifi")).isChecked());
		assertEquals("1", ((ListPreference) settings.findPreference("sort_folders_list")).getValue());
		assertTrue(((CheckBoxPreference) settings.findPreference("notifications_downloads")).isChecked());
		assertEquals("notifications_downloads_ringtone", settings.findPreference("notifications_downloads_ringtone").getKey());
		assertFalse(((CheckBoxPreference) settings.findPreference("notifications_downloads_vibrate")).isChecked());

		((CheckBoxPreference) settings.findPreference("only_wifi")).setChecked(false);
		// Unchecking the box writes false into the default shared preferences; the default passed
		// to getBoolean is true, so a false result shows the write happened.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("only_wifi", true));
	}

	@Test
	public void returningWithAnotherLanguageRestartsAndWithTheSameRefreshes() throws Exception {
		MainActivity activity = host.start(null);
		File file = new File(MainActivity.getDefaultFolder(), "new.txt");
		file.createNewFile();
		// A pause and resume with the language unchanged keeps the activity alive and reloads the
		// list, so the empty file shows as "new.txt | 0 B".
		host.controller.pause().resume();
		assertFalse(activity.isFinishing());
		assertTrue(host.finishedRows().contains("new.txt | 0 B"));

		// commit writes at once, so the next resume already sees "it".
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("languages_list", "it").commit();
		host.controller.pause().resume();
		// The language differs from the one in use, so the activity finishes and queues an intent
		// that starts MainActivity again.
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals("it", restarted.getResources().getConfiguration().locale.getLanguage());
		assertEquals("it", restarted.getLanguage());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) restarted.findViewById(R.id.indicator)).getChildAt(0);
		// The first tab, labelled Finished in English, now carries the Italian label.
		assertEquals("Completati", ((TextView) tabs.getChildAt(0)).getText().toString());
	}

	@Test
	public void unmountedStorageDialogClosesTheActivity() {
		// Replaces the mounted state set by Host before the activity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity activity = host.start(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("External storage is not mounted", shadowOf(dialog).getMessage().toString());
		// The dialog's positive button is what closes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void captchaDialogShowsTheFetchedImage() throws Exception {
		// The 30-pixel width is the value checked once the image is shown.
		Bitmap bitmap = Bitmap.createBitmap(30, 12, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(served.getRoot(), "captcha.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		FileHosts hosts = new FileHosts(served.getRoot(), 0, 0);
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		DownloadServiceItem item = new DownloadServiceItem(service, "captcha", served.getRoot().getPath(), true);
		item.setService(service);

		item.showCaptcha("http://127.0.0.1:" + hosts.getPort() + "/captcha.png");
		ImageView image = (ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.captchaImage);
		assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		hosts.stop();
		item.showCaptcha("http://127.0.0.1:" + hosts.getPort() + "/captcha.png");
		image = (ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.captchaImage);
		assertNull(image.getDrawable());
	}

	@Test
	public void downloadsControllerTellsEachListenerOnce() {
		final List<String> heard = new ArrayList<String>();
		OnDownloadListener listener = new OnDownloadListener() {
			@Override
			public void onDownload(Object... objects) {
				// Each call records "event:argument", for example "finished:a.bin".
				heard.add(objects[0] + ":" + objects[1]);
			}
		};
		DownloadsController controller = DownloadsController.getInstance();
		controller.addDownloadListener(listener);
		// The listener is added twice but is heard only once. After it is removed, "b.bin" is not
		// heard at all.
		controller.addDownloadListener(listener);
		controller.triggerAll("finished", "a.bin");
		controller.removeDownloadListener(listener);
		controller.triggerAll("finished", "b.bin");
		assertEquals(Arrays.asList("finished:a.bin"), heard);
	}
}
