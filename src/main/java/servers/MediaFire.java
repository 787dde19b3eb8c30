/*
 * Resolves links for a host whose download link sits in the page's script text. A page is working
 * when its serialized HTML contains the kNO = " marker, and the quoted value after that marker is
 * the free download URL. The page is fetched with a desktop browser user agent. The file name is
 * the page title. A form_captcha element marks a captcha page, whose image comes from the base
 * class's reCAPTCHA lookup.
 */
package servers;

import java.io.IOException;

import lib.Utilities;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MediaFire extends Server {
	@Override
	public String getName() {
		return "MediaFire";
	}

	@Override
	protected String getFixedUrl(String url) {
		return url.replace("http://mediafire.com",
				"http://www.mediafire.com");
	}

	@Override
	protected String getFreeDownloadUrl(Document doc) throws ServerLimitReachedException {
		return Utilities.cortarHtml(doc.toString(), "kNO = \"", "\"");
	}

	@Override
	protected String getPremiumDownloadUrl(Document doc) {
		return null;
	}

	@Override
	protected String getFixedName(Document doc) {
		// get(0) throws if the page has no title tag.
		return doc.getElementsByTag("title").get(0).text();
	}

	@Override
	protected boolean isWorking(Document doc) {
		return doc.toString().indexOf("kNO = \"") != -1;
	}

	@Override
	protected boolean isFolder(Document doc) {
		return false;
	}

	@Override
	protected Document getDocument() throws IOException {
		return Jsoup.connect(this.download.getUrl())
				.userAgent(Utilities.getFirefoxUserAgent()).get();
	}

	@Override
	protected boolean hasCaptcha(Document doc) {
		Element form = doc.getElementById("form_captcha");
		return form != null;
	}

	@Override
	protected String getCaptcha(Document doc) throws IOException {
		return super.getRecaptcha(doc);
	}
}
