/*
 * Holds one download's fields for DownloadsDataBase and the lists. Status goes in as an int code
 * and comes out as the Status object that Status.getInstance gives. Until setStatus is called,
 * getStatus returns null, and addDownloading and getDownloadStatus both call
 * getStatus().getCode(). DownloadsDataBase stores neither lastUpdate, server nor position, so
 * these start at their defaults on every item it reads.
 */
package items;

import servers.Server;
import status.Status;

/**
 * One download as the database stores it and the lists show it. The status is kept as a Status
 * built from its code.
 */
public class DownloadItem {
	private String filename;
	private String url;
	private String originalUrl;
	private String folder;
	private Status status;
	private int progress;
	private long length;
	private long downloadedLength;
	private int speed;
	private long timeRemaining;
	/**
	 * This field is not among the stored columns.
	 */
	private long lastUpdate;
	/**
	 * This field is not stored either; it is set again after each read, as the comment in
	 * DownloadsDataBase.query says.
	 */
	private Server server;
	private String captcha;
	/**
	 * -1 until a caller assigns a row index.
	 */
	private int position = -1;

	public DownloadItem(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * This takes the numeric code, so callers that hold a Status pass its getCode().
	 */
	public void setStatus(int status) {
		this.status = Status.getInstance(status);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getDownloadedLength() {
		return downloadedLength;
	}

	public void setDownloadedLength(long downloadedLength) {
		this.downloadedLength = downloadedLength;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public long getTimeRemaining() {
		return timeRemaining;
	}

	public void setTimeRemaining(long timeRemaining) {
		this.timeRemaining = timeRemaining;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
