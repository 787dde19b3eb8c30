/*
 * Drives MainActivity under Robolectric through Host, with a FileHosts server over a temporary
 * folder that links reach directly at 127.0.0.1. The tests check three things: the UI right after
 * start, that links in the start intent end up as files in the default folder and as Finished
 * rows, and how the add-download dialog reads links from the clipboard. setUp builds a fresh
 * server and Host for each test, and tearDown stops the server.
 */
package com.elvitec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lannedor.R;

import hosts.FileHosts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private FileHosts hosts;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port, which getPort then reports; a rate of 0 turns off
		// throttling, so downloads run at full speed.
		hosts = new FileHosts(served.getRoot(), 0, 0);
		// The Host constructor marks storage as mounted and sets a Wi-Fi network before any
		// activity starts.
		host = new Host();
	}

	@After
	public void tearDown() {
		// Stopping frees the port and the handler threads, so no server outlives its test.
		hosts.stop();
	}

	@Test
	public void startShowsTabsMenuBannerAndAsksForRestore() {
		MainActivity activity = host.start(null);

		// Host.start never calls step, so the restore request is still waiting in the shadow queue
		// and is the first one there.
		Intent restore = shadowOf(host.app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), restore.getComponent().getClassName());
		assertEquals("1", restore.getStringExtra(DownloadService.INTENT_RESTORE));

		// The indicator's first child holds the tab labels, with Finished first and Downloading
		// second.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("Finished", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Downloading", ((TextView) tabs.getChildAt(1)).getText().toString());

		RoboMenu menu = new RoboMenu(activity);
		// The titles are then read from activity.menu, not from the RoboMenu passed in; the
		// expected list holds "Add download" twice.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < activity.menu.size(); i++)
			titles.add(activity.menu.getItem(i).getTitle().toString());
		assertArrayEquals(new String[] { "Add download", "Add download", "New folder", "Sort by", "Pause all", "Settings" },
				titles.toArray());
		// Right after start no download has been handed to the service, and the item is hidden.
		assertFalse(activity.getMenuItem("Pause all").isVisible());

		ViewGroup mainLayout = (ViewGroup) activity.findViewById(R.id.mainLayout);
		assertSame(mainLayout, activity.adManager.getAdView().getParent());
		// The banner's index is greater than the pager's, so it comes after the pager in
		// mainLayout.
		assertTrue(mainLayout.indexOfChild(activity.adManager.getAdView()) > mainLayout.indexOfChild(activity.findViewById(R.id.pager)));
	}

	@Test
	public void linksOfTheStartIntentAreDownloadedAndListedInFinished() throws Exception {
		// Seed 1 gives the same 70000 bytes on every run, and they span many 4096-byte server
		// writes.
		byte[] data = new byte[70000];
		new java.util.Random(1).nextBytes(data);
		Files.write(new File(served.getRoot(), "a.bin").toPath(), data);
		Files.write(new File(served.getRoot(), "b.txt").toPath(), "hello".getBytes());
		String base = "http://127.0.0.1:" + hosts.getPort() + "/";

		// Both links go into one VIEW intent's data, separated by a newline.
		host.start(base + "a.bin\n" + base + "b.txt");
		// This steps until no start request waits and the service's downloadsList is empty, for up
		// to 20 s, then runs 12 more steps so the lists can refresh.
		host.runUntilDone(20);

		assertArrayEquals(data, Files.readAllBytes(new File(MainActivity.getDefaultFolder(), "a.bin").toPath()));
		assertEquals("hello", new String(Files.readAllBytes(new File(MainActivity.getDefaultFolder(), "b.txt").toPath())));
		// 70000 / 1024 = 68.359375, shown as 68.36 KB; "hello" is 5 bytes, shown as 5 B.
		assertTrue(host.finishedRows().contains("a.bin | 68.36 KB"));
		assertTrue(host.finishedRows().contains("b.txt | 5 B"));
		assertTrue(host.downloadingRows().isEmpty());
	}

	@Test
	public void addDownloadDialogPastesClipboardLinksAndRefusesText() {
		MainActivity activity = host.start(null);
		// Drops the restore request queued at start, so the later reads see only the dialog's
		// requests.
		shadowOf(host.app).clearStartedServices();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip mixes plain words with two URLs. The field should keep only the URLs, one per
		// line, and the toast counts 2.
		clipboard.setPrimaryClip(ClipData.newPlainText("", "see http://a.org/x.zip and\nhttp://b.org/y.zip"));

		activity.showAddDownloadDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText links = (EditText) dialog.findViewById(R.id.links);
		assertEquals("http://a.org/x.zip\nhttp://b.org/y.zip", links.getText().toString());
		assertEquals("2 URLs pasted", ShadowToast.getTextOfLatestToast());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper, so the service starts are queued before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Each link becomes its own start request carrying INTENT_URL, in the order it appeared.
		assertEquals("http://a.org/x.zip", shadowOf(host.app).getNextStartedService().getStringExtra(DownloadService.INTENT_URL));
		assertEquals("http://b.org/y.zip", shadowOf(host.app).getNextStartedService().getStringExtra(DownloadService.INTENT_URL));

		activity.showAddDownloadDialog();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.links)).setText("no link here");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Text without any URL is refused with a toast, and no start request is queued.
		assertEquals("Invalid link", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedService());
	}
}
