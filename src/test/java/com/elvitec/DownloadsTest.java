/*
 * Runs downloads in Robolectric against a local FileHosts server that serves a temporary folder.
 * setUp writes seeded random bytes as a.bin and builds its URL, and tearDown stops the server.
 * Each test starts a Host, advances it with step or runUntilDone, and reads the Downloading rows
 * as strings such as "a.bin | Paused". The helpers tap a row and read the alert dialog it opens,
 * then choose an option by its text. Files are checked byte for byte in the default downloads
 * folder.
 */
package com.elvitec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ListView;

import com.lannedor.R;
import com.sun.net.httpserver.HttpServer;

import hosts.FileHosts;

import items.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import status.Status;

/** Downloads as MainActivity and DownloadService run them, files served at 100 KB/s. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private FileHosts hosts;
	private Host host;
	/**
	 * 200000 bytes show as 195.31 KB, since 200000 / 1024 = 195.3125.
	 */
	private byte[] data = new byte[200000];
	private String url;
	private File downloads = new File(MainActivity.getDefaultFolder());

	@Before
	public void setUp() throws Exception {
		// A fixed seed gives the same bytes on every run, so the downloaded files can be compared
		// with data.
		new Random(2).nextBytes(data);
		Files.write(new File(served.getRoot(), "a.bin").toPath(), data);
		hosts = new FileHosts(served.getRoot(), 0, 100);
		// getPort gives the port the server listens on.
		url = "http://127.0.0.1:" + hosts.getPort() + "/a.bin";
		host = new Host();
	}

	@After
	public void tearDown() {
		hosts.stop();
	}

	/** Steps until a Downloading row holds part, and gives that row's index. */
	private int stepUntilRow(String part) throws Exception {
		// The loop makes at most 200 steps. Each step is followed by a search for the first row
		// containing part, and the error lists the last rows seen.
		for (int i = 0; i < 200; i++) {
			host.step();
			List<String> rows = host.downloadingRows();
			for (int row = 0; row < rows.size(); row++)
				if (rows.get(row).contains(part))
					return row;
		}
		throw new AssertionError(part + " not in " + host.downloadingRows());
	}

	private List<String> tap(int row) {
		ListView list = (ListView) host.activity.getDownloadViewable().getView().findViewById(R.id.fileList);
		// The row index is passed as both position and id. The options come from the dialog the
		// tap opens.
		list.performItemClick(null, row, row);
		return Arrays.asList(toStrings(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	private static String[] toStrings(CharSequence[] items) {
		String[] s = new String[items.length];
		for (int i = 0; i < items.length; i++)
			s[i] = items[i].toString();
		return s;
	}

	private void choose(String option) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The option is found by its text, and the main looper is idled so work posted by the
		// click runs before the next assertion.
		shadowOf(dialog).clickOnItem(Arrays.asList(toStrings(shadowOf(dialog).getItems())).indexOf(option));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setPreference(String key, boolean value) {
		// commit writes the value at once, so the code under test reads it on its next access.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean(key, value).commit();
	}

	@Test
	public void runningDownloadShowsProgressNotifiesAndEndsInFinished() throws Exception {
		// Long enough for the speed to be measured again after its first guess, which gives the time left.
		byte[] big = Arrays.copyOf(data, 500000);
		// big is data followed by 300000 zero bytes from Arrays.copyOf, 500000 bytes in all. That
		// is 488.28 KB, since 500000 / 1024 = 488.28125.
		Files.write(new File(served.getRoot(), "big.bin").toPath(), big);
		setPreference("notifications_downloads_vibrate", true);
		host.start(url.replace("a.bin", "big.bin"));
		// " /s | " appears only once a speed is shown, after the size part of the row.
		int index = stepUntilRow("/s | ");
		String row = host.downloadingRows().get(index);
		// The row reads name | downloaded of total | speed per second | time left.
		assertTrue(row, row.matches("big\\.bin \\| \\d+(\\.\\d+)? KB of 488\\.28 KB \\| .*/s \\| .*"));
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(nm).getNotification(DownloadService.FOREGROUND_NOTIFICATION_ID);
		assertEquals("Downloading ", ongoing.extras.getString(Notification.EXTRA_TITLE));
		// The ongoing notification counts progress up to 100.
		assertEquals(100, ongoing.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

		// Pausing the activity leaves the download in the service and clears AdaActivity.active.
		host.controller.pause();
		assertFalse(AdaActivity.active);
		host.runUntilDone(20);

		assertArrayEquals(big, Files.readAllBytes(new File(downloads, "big.bin").toPath()));
		assertTrue(host.downloadingRows().isEmpty());
		assertTrue(host.finishedRows().contains("big.bin | 488.28 KB"));
		assertNull(shadowOf(nm).getNotification(DownloadService.FOREGROUND_NOTIFICATION_ID));
		// Once the ongoing notification is gone, the single notification left is the finish one.
		assertEquals(1, shadowOf(nm).size());
		Notification finished = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Download finished", finished.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Uri.parse("content://settings/system/notification_sound"), finished.sound);
		// Vibration follows the preference set at the start of the test.
		assertArrayEquals(new long[] { 0, 500, 250, 500 }, finished.vibrate);

		// With finish notifications off, the next download ends without one.
		setPreference("notifications_downloads", false);
		// The earlier notification is cleared, so the count below covers only the second download.
		nm.cancelAll();
		host.activity.startDownload(url, downloads.getPath());
		host.runUntilDone(20);
		assertTrue(new File(downloads, "a.bin").exists());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void takenNamesGetANumber() throws Exception {
		// A one-byte a.bin is already there, so the first download becomes "a (1).bin" and the
		// second "a (2).bin". The original keeps its single byte.
		Files.write(new File(downloads, "a.bin").toPath(), new byte[] { 1 });
		host.start(url);
		host.runUntilDone(20);
		host.activity.startDownload(url, downloads.getPath());
		host.runUntilDone(20);
		assertArrayEquals(data, Files.readAllBytes(new File(downloads, "a (1).bin").toPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(downloads, "a (2).bin").toPath()));
		assertEquals(1, new File(downloads, "a.bin").length());
	}

	@Test
	public void runningRowOffersDetailsCopyPauseAndResumeWithRange() throws Exception {
		host.start(url);
		stepUntilRow(" of ");
		// These are the options for a row that is downloading.
		assertEquals(Arrays.asList("Details", "Copy URL", "Pause", "Cancel"), tap(0));
		choose("Copy URL");
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		tap(0);
		choose("Details");
		// The size 195.31 KB is data's 200000 bytes, as noted on the field.
		assertEquals("Size: 195.31 KB\n\nType: bin\n\nPath: " + downloads.getPath() + "/a.bin",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The menu must be built before its items can be looked up. Page 1 shows Pause all while a
		// download runs.
		host.activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(host.activity));
		host.activity.mPager.setCurrentItem(1);
		assertTrue(((MainActivity) host.activity).getMenuItem("Pause all").isVisible());

		tap(0);
		choose("Pause");
		stepUntilRow("a.bin | Paused");
		assertFalse(((MainActivity) host.activity).getMenuItem("Pause all").isVisible());
		host.runUntilDone(10);
		// Pausing leaves a file larger than 0 and smaller than the full 200000 bytes.
		long partial = new File(downloads, "a.bin").length();
		assertTrue(partial > 0 && partial < data.length);

		assertEquals(Arrays.asList("Resume", "Cancel"), tap(0));
		choose("Resume");
		host.runUntilDone(20);
		assertArrayEquals(data, Files.readAllBytes(new File(downloads, "a.bin").toPath()));
		// Without the restart toast, the resume continued from the partial file instead of
		// starting over.
		assertNotEquals("The download cannot be resumed, it starts again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseAllPausesEveryRow() throws Exception {
		Files.write(new File(served.getRoot(), "b.bin").toPath(), data);
		// Two URLs joined by a space start two downloads.
		host.start(url + " " + url.replace("a.bin", "b.bin"));
		host.activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(host.activity));
		// Until both rows show progress.
		for (int i = 0; i < 200 && host.downloadingRows().toString().split(" of ").length < 3; i++)
			host.step();
		// Two rows that both contain " of " split into three pieces, which ends the loop above.
		host.activity.mPager.setCurrentItem(1);
		host.activity.onOptionsItemSelected(((MainActivity) host.activity).getMenuItem("Pause all"));
		host.runUntilDone(10);
		// Sets are compared because the order of the two rows is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("a.bin | Paused", "b.bin | Paused")), new HashSet<String>(host.downloadingRows()));
		assertFalse(((MainActivity) host.activity).getMenuItem("Pause all").isVisible());
	}

	@Test
	public void cancelDeletesThePartialFileAndFailedRowsOfferRetryOrDelete() throws Exception {
		// A paused row whose file was never written stays cancelled too.
		storeRow("p.bin", Status.STATUS_PAUSED, 0, url);
		// storeRow wrote an empty p.bin. Deleting it leaves the paused row with no file.
		new File(downloads, "p.bin").delete();
		// URLs can also be separated by a newline. missing.bin does not exist on the server, and
		// its row ends as File not found.
		host.start(url + "\nhttp://127.0.0.1:" + hosts.getPort() + "/missing.bin");
		tap(stepUntilRow(" of "));
		choose("Cancel");
		host.runUntilDone(10);
		assertTrue(host.downloadingRows().containsAll(Arrays.asList("a.bin | Cancelled", "missing.bin | File not found")));
		assertFalse(new File(downloads, "a.bin").exists());
		tap(host.downloadingRows().indexOf("p.bin | Paused"));
		choose("Cancel");
		// Cancelling the paused row starts no service.
		assertNull(shadowOf(host.app).peekNextStartedService());
		// The step loop waits until the paused row shows Cancelled.
		tap(stepUntilRow("p.bin | Cancelled"));
		choose("Delete");

		assertEquals(Arrays.asList("Retry", "Delete"), tap(host.downloadingRows().indexOf("missing.bin | File not found")));
		choose("Delete");
		assertEquals(Arrays.asList("a.bin | Cancelled"), host.downloadingRows());

		assertEquals(Arrays.asList("Retry", "Delete"), tap(0));
		choose("Retry");
		host.runUntilDone(20);
		assertArrayEquals(data, Files.readAllBytes(new File(downloads, "a.bin").toPath()));
		assertTrue(host.downloadingRows().isEmpty());
	}

	/**
	 * Writes the first length bytes of data as a partial file and stores a row for it. The row's
	 * total length is data.length and its downloaded length is length. The database is opened and
	 * closed here, so the Host reads the row when it starts.
	 */
	private void storeRow(String name, int status, int length, String url) throws IOException {
		Files.write(new File(downloads, name).toPath(), Arrays.copyOf(data, length));
		DownloadsDataBase db = new DownloadsDataBase(host.app);
		db.open();
		DownloadItem item = new DownloadItem(name);
		item.setFolder(downloads.getPath());
		item.setUrl(url);
		item.setOriginalUrl(url);
		item.setStatus(status);
		item.setLength(data.length);
		item.setDownloadedLength(length);
		db.addDownloading(item);
		db.close();
	}

	@Test
	public void startRestoresDownloadingAndStoppedRows() throws Exception {
		for (String name : new String[] { "b1.bin", "b4.bin", "b5.bin", "b2.bin" })
			Files.write(new File(served.getRoot(), name).toPath(), data);
		String base = "http://127.0.0.1:" + hosts.getPort() + "/";
		storeRow("b1.bin", Status.STATUS_DOWNLOADING, 1000, base + "b1.bin");
		storeRow("b4.bin", Status.STATUS_CONNECTION_ERROR, 50000, base + "b4.bin");
		storeRow("b5.bin", Status.STATUS_SDCARD_ERROR, 0, base + "b5.bin");
		storeRow("b2.bin", Status.STATUS_PAUSED, 3000, base + "b2.bin");

		// Starting with no URL leaves only the stored rows to handle.
		host.start(null);
		host.runUntilDone(30);

		// The downloading row and both error rows are taken up again and completed. The paused row
		// stays paused and keeps its 3000 bytes.
		for (String name : new String[] { "b1.bin", "b4.bin", "b5.bin" })
			assertArrayEquals(name, data, Files.readAllBytes(new File(downloads, name).toPath()));
		assertEquals(Arrays.asList("b2.bin | Paused"), host.downloadingRows());
		assertEquals(3000, new File(downloads, "b2.bin").length());
	}

	@Test
	public void onlyWifiWaitsOnMobileAndALostConnectionResumes() throws Exception {
		// The test does not change only_wifi, and on a mobile network the new download waits for
		// Wi-Fi.
		host.network(ConnectivityManager.TYPE_MOBILE);
		host.start(url);
		host.runUntilDone(10);
		assertEquals(Arrays.asList("a.bin | Waiting for Wi-Fi"), host.downloadingRows());

		setPreference("only_wifi", false);
		assertEquals(Arrays.asList("Resume", "Cancel"), tap(0));
		choose("Resume");
		stepUntilRow(" of ");
		host.network(-1);
		host.runUntilDone(10);
		assertEquals(Arrays.asList("a.bin | Waiting for connection"), host.downloadingRows());
		assertTrue(new File(downloads, "a.bin").length() < data.length);

		host.network(ConnectivityManager.TYPE_MOBILE);
		tap(0);
		choose("Resume");
		host.runUntilDone(20);
		assertArrayEquals(data, Files.readAllBytes(new File(downloads, "a.bin").toPath()));
	}

	@Test
	public void resumeThatCannotContinueStartsAgain() throws Exception {
		// This server ignores Range and always answers 200 with all of data. A resume of c.bin
		// from 5000 bytes therefore cannot continue, and the download shows the restart toast.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		plain.start();
		storeRow("c.bin", Status.STATUS_CONNECTION_ERROR, 5000, "http://127.0.0.1:" + plain.getAddress().getPort() + "/c.bin");
		// A file that grew on a server that honours Range.
		byte[] grown = Arrays.copyOf(data, 2 * data.length);
		Files.write(new File(served.getRoot(), "g.bin").toPath(), grown);
		// The row stores 200000 as the total length while the server now holds 400000 bytes. The
		// finished file must match all of grown.
		storeRow("g.bin", Status.STATUS_CONNECTION_ERROR, 5000, url.replace("a.bin", "g.bin"));

		host.start(null);
		host.runUntilDone(20);
		// stop(0) closes the server without waiting, after both downloads have ended.
		plain.stop(0);

		assertEquals("The download cannot be resumed, it starts again", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(data, Files.readAllBytes(new File(downloads, "c.bin").toPath()));
		assertArrayEquals(grown, Files.readAllBytes(new File(downloads, "g.bin").toPath()));
	}
}
