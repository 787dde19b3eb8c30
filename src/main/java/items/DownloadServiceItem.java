package items;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import collections.DownloadingsCollection;

import com.lannedor.R;
import com.elvitec.DownloadRunnable;
import com.elvitec.DownloadService;

import java.io.IOException;
import java.util.Random;

import lib.ImagesUtilities;
import lib.Utilities;

import status.Status;

/**
 * La classe definisce il download da gestire nel servizio, e le sue
 * caratteristiche (id, handler, stato, ecc)
 * 
 */
public class DownloadServiceItem {
	private int id;

	private DownloadService service;

	private DownloadItem download;

	private boolean startingDownload;

	public Handler handler;

	private long speedLastUpdate;

	private int speedCounter = 0;

	private long lastDownloadLength;

	/**
	 * Used inside the anonymous Handler, where "this" refers to the handler.
	 */
	private final DownloadServiceItem self = this;

	/**
	 * Starts a new download at once, naming the file from the URL.
	 */
	public DownloadServiceItem(DownloadService service, String url, String folder) {
		download = new DownloadItem(getFilenameFromUrl(url));

		download.setUrl(url);
		download.setOriginalUrl(url);
		download.setFolder(folder);

		setService(service);
		setId(new Random().nextInt());

		// Marks a fresh download, so onStart resets progress and writes its database row.
		startingDownload = true;

		startDownload();
	}

	/**
	 * Resumes a stored download. If serviceStarted is true or no row matches, nothing starts and
	 * download stays null.
	 */
	public DownloadServiceItem(DownloadService service, String filename, String folder, boolean serviceStarted) {
		if (!serviceStarted) {
			download = service.getDb().getDownloadItemFromNameAndFolder(filename, folder);

			if (download != null) {
				download.setFilename(filename);

				setService(service);
				setId(new Random().nextInt());

				startingDownload = false;

				startDownload();
			}
		}
	}

	/**
	 * Inizia il download dell'item
	 */
	@SuppressLint("HandlerLeak")
	public void startDownload() {
		download.setStatus(Status.STATUS_DOWNLOADING);

		service.showNotification(this);

		// Crea l'handler che riceve e elabora gli eventi generati dal downloader
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				// Only a progress message carries PROGRESS_KEY. A folder, whose files are queued
				// as downloads of their own, only leaves the list.
				int status = b.getInt(DownloadService.STATUS_KEY);
				
				if (status == DownloadService.DOWNLOAD_START)
					onStart();
				else if (status == DownloadService.DOWNLOAD_PROGRESS) {
					int progress = b.getInt(DownloadService.PROGRESS_KEY);

					onProgress(progress);
				} else if (status == DownloadService.DOWNLOAD_FINISH)
					onFinish();
				else if (status == DownloadService.DOWNLOAD_PAUSED)
					onPaused();
				else if (status == DownloadService.DOWNLOAD_ERROR)
					onError();
				else if (status == DownloadService.DOWNLOAD_FILE_NOT_FOUND) {
					onFileNotFound();
				} else if (status == DownloadService.DOWNLOAD_CANNOT_RESUME)
					Utilities.msg(service, service.getString(R.string.error_cannot_resume));
				else if (status == DownloadService.DOWNLOAD_LIMIT_REACHED) {
					onServerLimitReached();
				} else if (status == DownloadService.DOWNLOAD_REQUEST_CAPTCHA) {					
					onServerRequestCaptcha();
				} else if (status == DownloadService.DOWNLOAD_IS_FOLDER) {
					service.onItemFinish(self);
				}
			}
		};

		// Started once the handler exists, so the thread's first message is not lost.
		DownloadRunnable downloadRunnable = new DownloadRunnable(this);
		Thread thread = new Thread(downloadRunnable);
		thread.start();
	}

	/**
	 * Azioni da svolgere all'inizio del download
	 */
	public void onStart() {		
		// Only fresh downloads replace a stored cancelled row for the same file and folder;
		// resumed ones keep theirs.
		if (startingDownload) {
			download.setProgress(0);
			download.setStatus(Status.STATUS_DOWNLOADING);

			DownloadingsCollection downloadings = service.getDb().getDownloadingItemsWithStaus(Status.STATUS_CANCELLED);
			DownloadItem item = downloadings.getFromFilenameAndFolder(download.getFilename(), download.getFolder());

			if (item != null)
				service.getDb().deleteDownloading(download);

			service.getDb().addDownloading(download);
		}

		// Resets the speed clock so the first interval excludes time before starting.
		speedLastUpdate = Utilities.getMicroTime();
	}

	/**
	 * Aggiorna i valori del download in modo da poterlo mostrare correttamente
	 * nelle viste
	 * 
	 * @param progress
	 */
	public void onProgress(int progress) {
		// Progress arriving within 500 getMicroTime units of the last update is dropped.
		if (Utilities.getMicroTime() >= (download.getLastUpdate() + 500)) {
			download.setLastUpdate(Utilities.getMicroTime());
			download.setProgress(progress);

			calculateSpeed();

			ContentValues values = new ContentValues();
			values.put("downloadingProgress", progress);
			values.put("downloadingLength", download.getLength());
			values.put("downloadingDownloadedLength", download.getDownloadedLength());
			values.put("downloadingSpeed", download.getSpeed());
			values.put("downloadingTimeRemaining", download.getTimeRemaining());

			service.getDb().updateDownloading(download, values);

			// aggiorna lo stato del download
			download.setStatus(service.getDb().getDownloadStatus(download));

			service.showNotification(this);
		}
	}

	/**
	 * Mostra la notifica e rimuove il download dal database al termine del
	 * download dell'item
	 */
	public void onFinish() {
		// Progress 100 and the finished status, which getDownloadIcon shows as done; the row is then
		// deleted.
		download.setProgress(100);
		download.setStatus(Status.STATUS_FINISHED);

		service.showNotification(this);

		service.getDb().deleteDownloading(download);

		service.onItemFinish(this);
	}

	/**
	 * Operazioni da eseguire quando il download viene messo in pausa
	 */
	public void onPaused() {
		service.onItemFinish(this);
	}

	/**
	 * Gestisce gli errori generici del download
	 */
	public void onError() {
		// The connection error is stored only while offline; otherwise a status set by the caller
		// stays.
		if (!service.isConnected())
			setStatusDb(Status.STATUS_CONNECTION_ERROR);

		service.showNotification(this);

		service.onItemFinish(this);
	}

	public void onFileNotFound() {
		// File not found when the SD card check passes, SD card error when it fails with nothing
		// downloaded, otherwise unchanged.
		if (Utilities.checkSDCardState())
			setStatusDb(Status.STATUS_FILE_NOT_FOUND);
		else if (download.getDownloadedLength() == 0)
			setStatusDb(Status.STATUS_SDCARD_ERROR);

		onError();
	}

	public void onServerLimitReached() {
		setStatusDb(Status.STATUS_LIMIT_REACHED);

		onError();
	}

	public void onServerRequestCaptcha() {
		setStatusDb(Status.STATUS_REQUEST_CAPTCHA);

		onError();
	}

	/**
	 * The database row and the in-memory item receive the same code.
	 */
	private void setStatusDb(int status) {
		ContentValues values = new ContentValues();
		values.put("downloadingStatus", status);
		service.getDb().updateDownloading(download, values);
		
		download.setStatus(status);
	}

	private void calculateSpeed() {
		// Recomputes on the first call while speed is 0, then every fifth call: four skipped calls
		// raise the counter to 4.
		if ((speedCounter > 3) || download.getSpeed() == 0) {
			long actualLength = download.getDownloadedLength() - lastDownloadLength;
			double actualTime = Utilities.getMicroTime() - speedLastUpdate;

			long remaining = download.getLength() - download.getDownloadedLength();

			// A zero interval skips the update and counts as a skipped call.
			if (actualTime > 0) {
				// Example: 50000 bytes over 2000 units gives 2.0, speed 25000; with 100000
				// remaining, time remaining is 4.
				actualTime /= 1000;

				int speed = (int) (actualLength / actualTime);

				download.setSpeed(speed);

				// Zero speed stores 0 remaining instead of dividing by zero.
				if (speed != 0)
					download.setTimeRemaining(remaining / speed);
				else
					download.setTimeRemaining(0);

				lastDownloadLength = download.getDownloadedLength();
				speedLastUpdate = Utilities.getMicroTime();

				speedCounter = 0;
				return;
			}
		}

		speedCounter++;
	}

	public int getDownloadIcon() {
		// Only a finished download shows the done icon; every other status shows the downloading icon.
		return ((download.getStatus().getCode() == Status.STATUS_FINISHED) ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download);
	}

	public void showCaptcha(String url) {
		AlertDialog.Builder alertD = new AlertDialog.Builder(service);

		LayoutInflater inflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.captcha_dialog, null);

		alertD.setView(v);

		ImageView image = (ImageView) v.findViewById(R.id.captchaImage);

		// If the image cannot be loaded, the dialog is shown without it.
		try {
			image.setImageDrawable(ImagesUtilities.getDrawableFromUrl(service, url));
		} catch (IOException e) {
		}

		AlertDialog alert = alertD.create();
		// A service has no window of its own, so the dialog shows as a system alert.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

	/**
	 * Restituisce il nome del file del download dalla sua url
	 * 
	 * @param url
	 * @return
	 */
	public String getFilenameFromUrl(String url) {
		String filename = "";

		// nome presunto del file di salvataggio
		try {
			// Keeps text after the last slash and drops a query: "a/b/f.zip?x=1" gives "f.zip"; a
			// trailing slash gives "".
			filename = url.substring(url.lastIndexOf("/") + 1);

			int i = filename.indexOf("?");

			// A "?" at position 0 is kept in the name.
			if (i > 0)
				filename = filename.substring(0, i);
		} catch (Exception ex) {
			// Only a null url throws here, given the substring bounds.
			filename = "file";
		}

		return filename;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public DownloadService getService() {
		return service;
	}

	public void setService(DownloadService service) {
		this.service = service;
	}

	public DownloadItem getDownload() {
		return download;
	}

	public void setDownload(DownloadItem download) {
		this.download = download;
	}

	public boolean isStartingDownload() {
		return startingDownload;
	}

	public void setStartingDownload(boolean startingDownload) {
		this.startingDownload = startingDownload;
	}

	public long getLastDownloadLength() {
		return lastDownloadLength;
	}

	public void setLastDownloadLength(long lastDownloadLength) {
		this.lastDownloadLength = lastDownloadLength;
	}
}
