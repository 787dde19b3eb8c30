/*
 * Resolves links for a host that asks for a free-user confirmation first. getDocument loads the
 * page to read its hidden hash field, then posts it back with the confirm value and parses that
 * response. An error_message element in the response is raised as a limit after the file name is
 * set. Otherwise the relative download_file_link href is made absolute on the fixed host. The file
 * name is the page title without the site suffix. Every page counts as a working, non-folder,
 * captcha-free file.
 */
package servers;

import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PutLocker extends Server {

	@Override
	public String getName() {
		return "PutLocker";
	}

	@Override
	protected String getFixedUrl(String url) {
		// Example: .../embed/ABC becomes .../file/ABC.
		return url.replace("/embed/", "/file/");
	}

	@Override
	protected String getFreeDownloadUrl(Document doc) throws ServerLimitReachedException {
		Elements error = doc.getElementsByClass("error_message");
		if (error.size() > 0) {
			// Sets the filename before throwing, because getDownloadUrl never reaches its own
			// fixDownloadName call once this method throws.
			super.fixDownloadName(doc);
			throw new ServerLimitReachedException(error.text());
		}
			
		// Elements.attr returns the href of the first match that has one, or "" if none, which
		// leaves only the host prefix.
		String link = doc.getElementsByClass("download_file_link").attr(
				"href");
		link = "http://www.putlocker.com" + link;
		Log.e("ADA", "Link: " + link);
		return link;
	}

	@Override
	protected String getPremiumDownloadUrl(Document doc) {
		return null;
	}

	@Override
	protected String getFixedName(Document doc) {
		return doc.getElementsByTag("title").get(0).text()
				.replace(" | PutLocker", "");
	}

	@Override
	protected boolean isWorking(Document doc) {
		return true;
	}

	@Override
	protected boolean isFolder(Document doc) {
		return false;
	}

	@Override
	protected Document getDocument() throws IOException {
		Document doc = Jsoup.connect(this.download.getUrl()).get();
		// get(0) throws if the page has no field named hash; the post below needs this value.
		String hash = doc.getElementsByAttributeValue("name", "hash").get(0).attr("value");

		// Jsoup.connect starts a new connection here, so cookies from the first request are not
		// sent with the post.
		return Jsoup.connect(this.download.getUrl()).data("confirm",
				"Continue as Free User").data("hash", hash).post();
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
