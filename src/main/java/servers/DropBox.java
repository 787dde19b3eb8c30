/*
 * Resolves links for a file-sharing host from jsoup-parsed pages. A page is a working file when it
 * has the default download button, whose href is the free download URL. It is a folder when it has
 * a folder-title element. Folder pages list file links by class name, deduplicated in page order.
 * The folder name comes from the og:title meta tag, falling back to the base class's resource
 * name. There is no captcha, premium link or page-derived file name.
 */
package servers;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DropBox extends Server {

	@Override
	public String getName() {
		return "DropBox";
	}

	@Override
	protected String getFixedUrl(String url) {
		// Maps the alternate host name onto the main one and encodes every '#' as %23, so it is
		// sent as part of the path instead of being read as a fragment.
		return url.replace("dropboxdecrypted.com/", "dropbox.com/").replaceAll(
				"#", "%23");
	}

	@Override
	protected String getFreeDownloadUrl(Document doc) throws ServerLimitReachedException {
		// getDownloadUrl calls this only after isWorking has confirmed that this button exists.
		return doc.getElementById("default_content_download_button").attr(
				"href");
	}

	@Override
	protected String getPremiumDownloadUrl(Document doc) {
		return null;
	}

	@Override
	protected String getFixedName(Document doc) {
		return null;
	}

	@Override
	protected boolean isWorking(Document doc) {
		Element downloadButton = doc
				.getElementById("default_content_download_button");
		return downloadButton != null;
	}

	@Override
	protected boolean isFolder(Document doc) {
		Element folderTitle = doc.getElementById("folder-title");
		return folderTitle != null;
	}

	@Override
	protected ArrayList<String> getFolderUrls(Document doc) {
		ArrayList<String> links = new ArrayList<String>();
		Elements elements = doc.getElementsByClass("filename-link");
		for (Element e : elements) {
			// contains keeps repeated hrefs out while preserving page order, scanning the list
			// once per element.
			if (!links.contains(e.attr("href")))
				links.add(e.attr("href"));
		}
		return links;
	}

	@Override
	protected String getFolderName(Document doc) {
		Elements meta = doc.getElementsByTag("meta");
		String folder = "";
		for (Element e : meta) {
			// If several og:title tags exist, the last one wins.
			if (e.attr("property").equals("og:title")) {
				folder = e.attr("content");
			}
		}
		if (StringUtils.isBlank(folder)) {
			folder = super.getFolderName(doc);
		}
		return folder;
	}

	@Override
	protected boolean hasCaptcha(Document doc) {
		return false;
	}

	@Override
	protected String getCaptcha(Document doc) throws IOException {
		return null;
	}
}
