/*
 * Checks that links to each file host end as the bytes FileHosts serves, or as the expected
 * Downloading row. The JVM proxy properties send the app's http requests for those host names to
 * the local server, and that server builds each host's page from the temporary folder. setUp
 * writes the same 30000 random bytes under seven names, so every downloaded file can be compared
 * with one array.
 */
package com.elvitec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hosts.FileHosts;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** File-host links, resolved by servers.* against the stand-in reached as a proxy. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private FileHosts hosts;
	private Host host;
	/**
	 * The same array is written to every served file, so assertDownloaded can compare any path
	 * with it.
	 */
	private byte[] data = new byte[30000];
	private File downloads = new File(MainActivity.getDefaultFolder());

	@Before
	public void setUp() throws Exception {
		new Random(3).nextBytes(data);
		for (String name : new String[] { "d.bin", "m.bin", "p.bin", "s.bin", "u.bin", "album/x.bin", "album/y.bin" }) {
			// The parent folder has to exist before the two album/ files are written.
			new File(served.getRoot(), name).getParentFile().mkdirs();
			Files.write(new File(served.getRoot(), name).toPath(), data);
		}
		hosts = new FileHosts(served.getRoot(), 0, 0);
		// The proxy is set before any request is made. tearDown clears it, so later tests connect
		// directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(hosts.getPort()));
		host = new Host();
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		hosts.stop();
	}

	private void download(String links) throws Exception {
		host.start(links);
		host.runUntilDone(20);
	}

	private void assertDownloaded(String path) throws Exception {
		assertArrayEquals(path, data, Files.readAllBytes(new File(downloads, path).toPath()));
	}

	@Test
	public void dropBoxFileLink() throws Exception {
		// The server drops the first path segment ("s"), leaving "d.bin". The www page links to
		// the dl. host, and that host returns the bytes.
		download("http://www.dropbox.com/s/d.bin");
		assertDownloaded("d.bin");
		assertTrue(host.downloadingRows().isEmpty());
	}

	@Test
	public void mediaFireLinkIsNamedFromThePageTitle() throws Exception {
		// getRawPath leaves out "?key=1", so the file is still "m.bin"; the name comes from the
		// page title.
		download("http://mediafire.com/file/m.bin?key=1");
		assertDownloaded("m.bin");
	}

	@Test
	public void putLockerAndSockShareLinksPostTheHash() throws Exception {
		// Two links separated by a space start together in one intent.
		download("http://www.putlocker.com/embed/p.bin http://www.sockshare.com/file/s.bin");
		assertDownloaded("p.bin");
		assertDownloaded("s.bin");
	}

	@Test
	public void uploadedNetAlwaysReachesItsLimit() throws Exception {
		download("http://uploaded.to/file/u.bin");
		// The server's page for this host never offers a file link, so the download stays as a row
		// with the limit message.
		assertEquals(Arrays.asList("u.bin | Uploaded.net: download limit reached"), host.downloadingRows());
	}

	@Test
	public void dropBoxFolderLinkQueuesEachFileIntoANewFolder() throws Exception {
		// An existing "album" folder makes the folder link save into "album (1)".
		new File(downloads, "album").mkdirs();
		download("http://www.dropbox.com/s/album");
		assertDownloaded("album (1)/x.bin");
		assertDownloaded("album (1)/y.bin");
		assertTrue(host.downloadingRows().isEmpty());
	}

	@Test
	public void missingFileGivesTheFileNotFoundRow() throws Exception {
		download("http://www.dropbox.com/s/nothere.bin");
		// For a missing file the server answers with a page saying "Nothing here", and the row
		// reads "File not found".
		assertEquals(Arrays.asList("nothere.bin | File not found"), host.downloadingRows());
		// A page that can't be read is not saved as the file.
		download("http://www.putlocker.com/file/gone.bin");
		assertFalse(new File(downloads, "gone.bin").exists());
	}
}
