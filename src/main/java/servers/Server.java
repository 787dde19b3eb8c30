/*
 * Base for per-host download resolvers. getInstance picks a subclass by substring of the original
 * URL, gives it the context and item, and registers it on the item. getDownloadUrl then normalizes
 * the URL and fetches the page. It checks for a captcha, a folder and availability in that order
 * before extracting the free link and fixing the filename. Folder pages start one DownloadService
 * request per contained link, optionally in a new subfolder, and end with ServerFolderException.
 * Subclasses supply the page tests and extractors, and may override getDocument, getFolderUrls and
 * getFolderName.
 */
package servers;

import android.content.Context;
import android.content.Intent;

import com.lannedor.R;
import com.elvitec.DownloadService;

import items.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lib.Utilities;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class Server {
	/**
	 * context and download are set by getInstance. getDownloadUrl and getDocument dereference
	 * download, while downloadFolder and getFolderName need context.
	 */
	Context context;
	DownloadItem download;
	/**
	 * Optional suffix appended to the page-derived filename; only setExtension assigns it here.
	 */
	String extension;

	abstract public String getName();

	abstract protected String getFixedUrl(String url);

	abstract protected String getFreeDownloadUrl(Document doc) throws ServerLimitReachedException;

	abstract protected String getPremiumDownloadUrl(Document doc);

	abstract protected String getFixedName(Document doc);

	abstract protected boolean isWorking(Document doc);

	abstract protected boolean isFolder(Document doc);

	abstract protected boolean hasCaptcha(Document doc);

	abstract protected String getCaptcha(Document doc) throws IOException;

	/**
	 * The first matching substring wins, so check order matters when a URL mentions several hosts.
	 * Unknown hosts return null and leave the item untouched.
	 */
	public static Server getInstance(Context context, DownloadItem download) {
		Server server = null;
		String url = download.getOriginalUrl();
		if (url.indexOf("dropbox.com") != -1 || url.indexOf("dropboxdecrypted.com") != -1) {
			server = new DropBox();
		} else if (url.indexOf("mediafire.com") != -1) {
			server = new MediaFire();
		} else if (url.indexOf("putlocker.com") != -1) {
			server = new PutLocker();
		} else if(url.indexOf("sockshare.com") != -1) {
			server = new SockShare();
		} else if(url.indexOf("uploaded.net") != -1 || url.indexOf("uploaded.to") != -1) {
			server = new UploadedNet();
		} 
		if (server != null) {
			server.setContext(context);
			server.setDownload(download);
			download.setServer(server);
		}
		return server;
	}

	public String getDownloadUrl() throws ServerFileNotFoundException,
			ServerLimitReachedException, ServerRequestCaptchaException,
			ServerFolderException, IOException {

		String fixedUrl = getFixedUrl(this.download.getUrl());
		// The item's URL is replaced only by a fixed URL that is non-blank, differs and parses as
		// a URL. The fetch below then uses the updated URL.
		if (!StringUtils.isBlank(fixedUrl) && !fixedUrl.equals(this.download.getUrl())) {
			if (Utilities.isValidUrl(fixedUrl)) {
				this.download.setUrl(fixedUrl);
			}
		}

		Document doc = getDocument();
		// A captcha page is reported as a limit with an empty message after the file is named;
		// getCaptcha is not called on this path.
		if (this.hasCaptcha(doc)) {
			fixDownloadName(doc);
			throw new ServerLimitReachedException("");
		}
		if (this.isFolder(doc)) {
			// The folder's links are queued first, then the exception reports that this URL itself
			// yields no single file.
			downloadFolder(doc);
			throw new ServerFolderException();
		}
		if (!this.isWorking(doc)) {
			throw new ServerFileNotFoundException();
		}

		// Naming runs after extraction, so a ServerLimitReachedException thrown here skips it
		// unless the subclass named the file first, as PutLocker does.
		String downloadUrl = getFreeDownloadUrl(doc);

		fixDownloadName(doc);
		return downloadUrl;
	}

	protected void fixDownloadName(Document doc) {
		// toFileName turns slashes into spaces and rejects "." and ".."; a blank or null result
		// keeps the item's existing filename. Example: title "a/b" with extension "mp3" becomes "a
		// b.mp3".
		String fixedName = toFileName(getFixedName(doc));
		if (!StringUtils.isBlank(fixedName)) {
			if (!StringUtils.isBlank(this.extension)
					&& this.extension != null) {
				fixedName += "." + this.extension;
			}
			this.download.setFilename(fixedName);
		}
	}

	protected void downloadFolder(Document doc) {
		ArrayList<String> list = getFolderUrls(doc);
		String newFolderName = this.download.getFolder();
		// A subfolder is made only for more than one link; a single link goes to the item's own
		// folder.
		if (list.size() > 1) {
			String folder = getFolderName(doc);
			folder = toFileName(folder);
			if (!StringUtils.isBlank(folder)) {
				newFolderName = this.download.getFolder() + "/" + folder;
				File file = new File(newFolderName);
				int i = 0;
				// Picks the first free name by numbering. If "X" exists it tries "X (1)", then "X
				// (2)", and so on.
				while (file.exists()) {
					i++;
					file = new File(newFolderName + " (" + i + ")");
				}
				try {
					// If mkdir fails, the links fall back to the item's own folder instead of the
					// folder that was not created.
					if (!file.mkdir())
						throw new IOException();
					if (i > 0)
						newFolderName += " (" + i + ")";
				} catch (Exception e) {
					newFolderName = this.download.getFolder();
				}
			}
		}

		// Each link starts its own DownloadService request with the chosen folder; an empty list
		// starts nothing.
		for (String urlItem : list) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra(DownloadService.INTENT_URL, urlItem);
			intent.putExtra(DownloadService.INTENT_FOLDER, newFolderName);
			context.startService(intent);
		}
	}

	protected String getFolderName(Document doc) {
		// Default folder name, built from a string resource with this server's display name.
		return this.context.getString(R.string.downloads_from, this.getName());
	}

	private static String toFileName(String name) {
		if (name == null)
			return null;
		name = name.replace("/", " ");
		if (name.equals(".") || name.equals(".."))
			return "";
		return name;
	}

	protected Document getDocument() throws IOException {
		return Jsoup.connect(this.download.getUrl()).get();
	}

	protected String getCaptcha() throws IOException {
		// Fetches the page again instead of reusing one from getDownloadUrl.
		Document doc = getDocument();
		return getCaptcha(doc);
	}

	/**
	 * Finds the first script whose src points at the reCAPTCHA challenge and fetches it regardless
	 * of content type. The quoted value after "challenge : '" becomes the token of the image URL.
	 * Returns null when no such script exists.
	 */
	protected String getRecaptcha(Document doc) throws IOException {
		Elements scripts = doc.getElementsByTag("script");
		for (Element e : scripts) {
			if (e.attr("src").indexOf("recaptcha/api/challenge") != -1) {
				Document captcha = Jsoup.connect(e.attr("src"))
						.ignoreContentType(true).get();
				String code = Utilities.cortarHtml(captcha.toString(),
						"challenge : '", "'");
				return "http://www.google.com/recaptcha/api/image?c=" + code;
			}
		}

		return null;
	}
	
	protected ArrayList<String> getFolderUrls(Document doc) {
		// Default for hosts without folder pages, so downloadFolder starts no services.
		return new ArrayList<String>();
	}

	// Get/Set Methods
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public DownloadItem getDownload() {
		return download;
	}

	public void setDownload(DownloadItem download) {
		this.download = download;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

}
