/*
 * Resolves links for a host whose every page counts as a captcha page. getDownloadUrl therefore
 * names the file from the filename element, then throws ServerLimitReachedException without
 * reaching the free link, which is null here anyway. The uploaded.to host is rewritten to
 * uploaded.net before fetching. The captcha image comes from the base class's reCAPTCHA lookup.
 */
package servers;

import java.io.IOException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class UploadedNet extends Server {

	@Override
	public String getName() {
		return "Uploaded.net";
	}

	@Override
	protected String getFixedUrl(String url) {
		return url.replace("uploaded.to", "uploaded.net");
	}

	@Override
	protected String getFreeDownloadUrl(Document doc) throws ServerLimitReachedException {
		return null;
	}

	@Override
	protected String getPremiumDownloadUrl(Document doc) {
		return null;
	}

	@Override
	protected String getFixedName(Document doc) {
		Element name = doc.getElementById("filename");
		return name.text();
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
	protected boolean hasCaptcha(Document doc) {
		return true;
	}

	@Override
	protected String getCaptcha(Document doc) throws IOException {
		return super.getRecaptcha(doc);
	}
}
