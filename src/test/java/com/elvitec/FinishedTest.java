/*
 * Tests the Finished tab in Robolectric over the default downloads folder. setUp gives each entry
 * a distinct size and modification time so that every sort order has a single result: b.txt is 3
 * bytes at 1000000, c.qqq is 10 at 2000000, A.pdf is 2000 at 3000000, dir at 4000000 and z.zip at
 * 5000000. The helpers find rows by the name before " | ". They also tap or long-press those rows,
 * pick dialog items by text, and type into a dialog's field and press OK. After each action the
 * main looper is idled before the assertions run.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannedor.R;

import hosts.FileHosts;

import items.DownloadItem;

import lib.FilesUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import status.Status;

/** The Finished tab over a Downloads folder made for each test. */
@RunWith(RobolectricTestRunner.class)
public class FinishedTest {
	private Host host;
	private File downloads = new File(MainActivity.getDefaultFolder());

	private void write(String name, int size, long modified) throws Exception {
		File file = new File(downloads, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		// The time is set after the write, since writing changes it.
		file.setLastModified(modified);
	}

	private void zip(String name, String... entries) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(downloads, name)));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			// Each entry holds its own name as content, so the extracted files can be checked
			// against their names.
			zip.write(entry.getBytes());
		}
		zip.close();
		new File(downloads, name).setLastModified(5000000);
	}

	@Before
	public void setUp() throws Exception {
		host = new Host();
		downloads.mkdirs();
		write("b.txt", 3, 1000000);
		write("A.pdf", 2000, 3000000);
		write("c.qqq", 10, 2000000);
		write("dir/inner.txt", 1, 4000000);
		// The folder's time is set after inner.txt is written, since adding a file changes it.
		new File(downloads, "dir").setLastModified(4000000);
		zip("z.zip", "e1.txt", "sub/e2.txt");
	}

	private MainActivity start() {
		MainActivity activity = host.start(null);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(activity));
		return activity;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// "A.pdf | 1.95 KB" gives "A.pdf".
		for (String row : host.finishedRows())
			names.add(row.substring(0, row.indexOf(" | ")));
		return names;
	}

	private ListView list() {
		return (ListView) host.activity.getFinishedViewable().getView().findViewById(R.id.fileList);
	}

	private List<String> items() {
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		List<String> list = new ArrayList<String>();
		for (CharSequence item : items)
			list.add(item.toString());
		return list;
	}

	private void choose(String item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items().indexOf(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void longPress(String name) {
		int row = names().indexOf(name);
		// The listener is called directly, with the row index as both position and id.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, row, row);
	}

	private void tap(String name) {
		int row = names().indexOf(name);
		list().performItemClick(null, row, row);
	}

	private void type(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The name field is the first child of the dialog's view.
		EditText field = (EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		field.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(String title) {
		host.activity.onOptionsItemSelected(((MainActivity) host.activity).getMenuItem(title));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsFilesButNotThoseStillDownloadingAndRefreshes() throws Exception {
		write("partial.bin", 5, 6000000);
		DownloadsDataBase db = new DownloadsDataBase(host.app);
		db.open();
		DownloadItem item = new DownloadItem("partial.bin");
		item.setOriginalUrl("http://127.0.0.1/partial.bin");
		item.setFolder(downloads.getPath());
		item.setStatus(Status.STATUS_PAUSED);
		db.addDownloading(item);
		db.close();

		start();
		// The default order is newest first: z.zip at 5000000 down to b.txt at 1000000.
		// partial.bin is left out although it is the newest, because it still has a row in the
		// downloads table.
		assertEquals(Arrays.asList("z.zip", "dir", "A.pdf", "c.qqq", "b.txt"), names());
		assertTrue(host.finishedRows().containsAll(Arrays.asList("dir | Folder", "A.pdf | 1.95 KB", "b.txt | 3 B")));
		// Row 2 is A.pdf. Its icon is loaded because the list is not scrolling.
		ImageView icon = (ImageView) list().getAdapter().getView(2, null, list()).findViewById(R.id.finishedImage);
		assertNotNull(icon.getDrawable());
		assertTrue(((MainActivity) host.activity).getMenuItem("Sort by").isVisible());

		// new.txt, at 7000000, must show at the top after the steps refresh the list.
		write("new.txt", 1, 7000000);
		for (int i = 0; i < 12; i++)
			host.step();
		assertEquals("new.txt", names().get(0));
	}

	@Test
	public void sortByMenuAndFoldersSetting() throws Exception {
		start();
		menu("Sort by");
		assertEquals(Arrays.asList("Date", "Name", "Size"), items());
		choose("Name");
		assertEquals(Arrays.asList("Ascending", "Descending"), items());
		choose("Ascending");
		// The choice is saved as the SortBy preference.
		assertEquals("SortByName", PreferenceManager.getDefaultSharedPreferences(host.app).getString("SortBy", null));
		// Case is ignored, so A.pdf comes before b.txt.
		assertEquals(Arrays.asList("A.pdf", "b.txt", "c.qqq", "dir", "z.zip"), names());

		// A folder's own size differs between file systems, so the size orders are read without it.
		String[][] orders = { { "SortByName", "SortOrderDesc", "z.zip dir c.qqq b.txt A.pdf" },
				{ "SortBySize", "SortOrderAsc", "b.txt c.qqq z.zip A.pdf" }, { "SortBySize", "SortOrderDesc", "A.pdf z.zip c.qqq b.txt" },
				{ "SortByDate", "SortOrderAsc", "b.txt c.qqq A.pdf dir z.zip" }, { "SortByDate", "SortOrderDesc", "z.zip dir A.pdf c.qqq b.txt" } };
		// Each order is written to the preferences and then applied by update.
		for (String[] order : orders) {
			PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("SortBy", order[0]).putString("SortOrder", order[1])
					.commit();
			host.activity.getFinishedViewable().update();
			List<String> names = names();
			// For size orders, the zip's expected place between c.qqq at 10 bytes and A.pdf at
			// 2000 bytes is checked without dir.
			if (order[0].equals("SortBySize"))
				names.remove("dir");
			assertEquals(order[0] + order[1], order[2], String.join(" ", names));
		}

		// With value 2 the folder leads the date order, and with value 3 it ends it.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("sort_folders_list", "2").commit();
		host.activity.getFinishedViewable().update();
		assertEquals(Arrays.asList("dir", "z.zip", "A.pdf", "c.qqq", "b.txt"), names());
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("sort_folders_list", "3").commit();
		host.activity.getFinishedViewable().update();
		assertEquals(Arrays.asList("z.zip", "A.pdf", "c.qqq", "b.txt", "dir"), names());
	}

	@Test
	public void sortByIsHiddenWhileTheListIsEmpty() throws Exception {
		// With the folder emptied, the list starts with no rows.
		for (File file : downloads.listFiles())
			FilesUtilities.deleteRecursive(file);
		start();
		assertFalse(((MainActivity) host.activity).getMenuItem("Sort by").isVisible());
	}

	@Test
	public void newFolderRefusesEmptySlashAndTakenNames() throws Exception {
		start();
		menu("New folder");
		// An empty name creates nothing, so the five rows from setUp remain.
		type("");
		assertEquals(5, names().size());
		menu("New folder");
		type("a/b");
		assertEquals("A folder name cannot contain /", ShadowToast.getTextOfLatestToast());
		menu("New folder");
		type("dir");
		assertEquals("The folder already exists", ShadowToast.getTextOfLatestToast());
		menu("New folder");
		type("new");
		assertTrue(new File(downloads, "new").isDirectory());
		assertTrue(host.finishedRows().contains("new | Folder"));
	}

	@Test
	public void tapOpensFoldersZipsAndFilesByType() throws Exception {
		start();
		// A known extension opens directly with its MIME type.
		tap("b.txt");
		Intent view = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(new File(downloads, "b.txt")), view.getData());

		tap("z.zip");
		assertEquals(Arrays.asList("Open", "Extract"), items());

		tap("c.qqq");
		// An unknown extension first asks which kind of viewer to use.
		assertEquals(Arrays.asList("Text", "Image", "Audio", "Video", "Any"), items());
		choose("Image");
		assertEquals("image/*", shadowOf(host.app).getNextStartedActivity().getType());

		tap("dir");
		Intent folder = shadowOf(host.app).getNextStartedActivity();
		assertEquals(FolderActivity.class.getName(), folder.getComponent().getClassName());
		// The FolderActivity is built from the intent that was started, and host.activity is
		// replaced so the rows are read from it.
		host.activity = Robolectric.buildActivity(FolderActivity.class, folder).setup().get();
		assertEquals("dir", host.activity.mAdapter.getPageTitle(0));
		assertEquals(1, host.activity.mAdapter.getCount());
		assertEquals(Arrays.asList("inner.txt | 1 B"), host.finishedRows());
	}

	@Test
	public void longPressExtractsRenamesDeletesSharesAndShowsProperties() throws Exception {
		start();
		longPress("z.zip");
		assertEquals(Arrays.asList("Open", "Extract here", "Rename", "Delete", "Share", "Properties"), items());
		// Extracting twice gives the folder z and then z (1).
		choose("Extract here");
		longPress("z.zip");
		choose("Extract here");
		for (int i = 0; i < 12; i++)
			host.step();
		for (String folder : new String[] { "z", "z (1)" }) {
			assertEquals("e1.txt", new String(Files.readAllBytes(new File(downloads, folder + "/e1.txt").toPath())));
			assertEquals("sub/e2.txt", new String(Files.readAllBytes(new File(downloads, folder + "/sub/e2.txt").toPath())));
			assertTrue(names().contains(folder));
		}

		// A zip without its extension is still found by its content.
		new File(downloads, "z.zip").renameTo(new File(downloads, "archive"));
		host.activity.getFinishedViewable().update();
		tap("archive");
		assertEquals(Arrays.asList("Open", "Extract"), items());
		choose("Extract");
		for (int i = 0; i < 12; i++)
			host.step();
		// The file named archive already takes the name archive, so the extraction goes into
		// archive (1).
		assertTrue(new File(downloads, "archive (1)/e1.txt").exists());

		longPress("b.txt");
		assertEquals(Arrays.asList("Open", "Rename", "Delete", "Share", "Properties"), items());
		choose("Rename");
		// A name already in use is refused with a toast. B.txt then succeeds, although it differs
		// from b.txt only in case.
		type("A.pdf");
		assertEquals("There is already a file with that name", ShadowToast.getTextOfLatestToast());
		type("B.txt");
		assertTrue(new File(downloads, "B.txt").exists());
		assertTrue(names().contains("B.txt"));

		longPress("dir");
		// For a folder, the first option is Open folder.
		assertEquals("Open folder", items().get(0));
		choose("Delete");
		assertFalse(new File(downloads, "dir").exists());

		longPress("A.pdf");
		choose("Share");
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(downloads, "A.pdf")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress("A.pdf");
		choose("Properties");
		AlertDialog properties = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Size: 1.95 KB\n\nType: pdf\n\nPath: " + downloads.getPath() + "/A.pdf", shadowOf(properties).getMessage().toString());
		// The dialog's icon must share its constant state with the pdf icon.
		assertSame(host.activity.getResources().getDrawable(R.drawable.icon_pdf).getConstantState(),
				((ImageView) properties.findViewById(android.R.id.icon)).getDrawable().getConstantState());
	}

	@Test
	public void folderActivityAsksWhereToDownload() throws Exception {
		// The served folder lies beside the downloads folder, not inside it.
		File served = new File(downloads.getParentFile(), "served");
		served.mkdirs();
		Files.write(new File(served, "f.bin").toPath(), new byte[100]);
		FileHosts hosts = new FileHosts(served, 0, 0);
		Intent intent = new Intent(host.app, FolderActivity.class).putExtra(FolderActivity.FOLDER_NAME, "dir")
				.putExtra(FolderActivity.PATH_NAME, new File(downloads, "dir").getPath());
		host.activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();

		// Adding a URL from a FolderActivity asks where to save it. Choosing This folder saves
		// f.bin into dir.
		host.activity.addDownloads("http://127.0.0.1:" + hosts.getPort() + "/f.bin");
		assertEquals(Arrays.asList("Default place", "This folder"), items());
		choose("This folder");
		host.runUntilDone(10);
		hosts.stop();
		assertEquals(100, new File(downloads, "dir/f.bin").length());
		assertTrue(host.finishedRows().contains("f.bin | 100 B"));
	}
}
