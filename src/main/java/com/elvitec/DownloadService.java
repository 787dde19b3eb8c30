/*
 * Runs downloads as a started service: each start intent either restores saved downloads, adds a
 * new download by URL, or resumes one by filename, and each becomes a DownloadServiceItem kept in
 * downloadsList. showNotification, given an item, redraws one shared foreground progress
 * notification, and hands any item whose status is neither downloading nor finished to
 * onItemFinish. When onItemFinish empties the list, the service leaves the foreground and releases
 * its Wi-Fi lock. Download state lives in DownloadsDataBase, which onStartCommand opens on every
 * start and getDb exposes. Notification drawing is split by API level between a NotificationCompat
 * builder and the older Notification fields.
 */
package com.elvitec;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import collections.DownloadingsCollection;

import com.lannedor.R;

import items.DownloadItem;
import items.DownloadServiceItem;

import java.util.ArrayList;

import lib.Utilities;

import status.Status;

public class DownloadService extends Service {
	static final String TAG = "DownloadService";

	// messages
	public static final String MESSAGE_KEY = "messageKey";
	public static final String PROGRESS_KEY = "progressKey";
	public static final String STATUS_KEY = "statusKey";

	// extras for intent
	public static final String INTENT_URL = "intentUrl";
	public static final String INTENT_RESUME_FILENAME = "intentResumeFilename";
	public static final String INTENT_FOLDER = "intentFolder";
	public static final String INTENT_RESTORE = "intentRestore";

	// statuses
	public static final int DOWNLOAD_START = 1;
	public static final int DOWNLOAD_PROGRESS = 2;
	public static final int DOWNLOAD_FINISH = 3;
	public static final int DOWNLOAD_PAUSED = 4;
	public static final int DOWNLOAD_ERROR = 5;
	public static final int DOWNLOAD_FILE_NOT_FOUND = 6;
	public static final int DOWNLOAD_CANNOT_RESUME = 7;
	public static final int DOWNLOAD_LIMIT_REACHED = 8;
	public static final int DOWNLOAD_REQUEST_CAPTCHA = 9;
	public static final int DOWNLOAD_IS_FOLDER = 10;

	// notification
	public static final int FOREGROUND_NOTIFICATION_ID = 101;

	// members
	private ConnectivityManager connMgr;
	private NotificationManager notificationManager;
	private DownloadsDataBase db;
	/**
	 * Downloads this service is currently running; its size picks the notification text and its
	 * emptiness ends the foreground state.
	 */
	private ArrayList<DownloadServiceItem> downloadsList;
	/**
	 * Last notification built, shared by the two API-specific drawing methods.
	 */
	private Notification notification;
	/**
	 * Held during non-restore starts; null until setWifiLock first runs.
	 */
	private WifiManager.WifiLock wifiLock;
	/**
	 * Time of the last notification redraw, from Utilities.getMicroTime, compared against a 500
	 * step in showNotification.
	 */
	private long lastNotificationUpdate;

	public DownloadService() {
		downloadsList = new ArrayList<DownloadServiceItem>();
		// The helper gets this service as its context here, but it is opened only in
		// onStartCommand.
		db = new DownloadsDataBase(this);
		lastNotificationUpdate = 0;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Opened on each start command, and the system services are fetched here because
		// isConnected and showNotification depend on connMgr and notificationManager being set.
		db.open();
		connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// A non-empty restore extra takes this path, which ignores the URL and filename extras and
		// takes no Wi-Fi lock.
		if (!Utilities.isEmpty(intent.getStringExtra(INTENT_RESTORE))) {
			if (isConnected()) {
				// Rows in either error status become downloading again, or become SD card error
				// when the card is unavailable, so the restore below then picks up only the
				// former.
				int newStatus = Status.STATUS_DOWNLOADING;
				if (!Utilities.checkSDCardState()) { // if sd card is ejected change the status
					newStatus = Status.STATUS_SDCARD_ERROR;
				}

				// Matches both error statuses so rows in either are moved to newStatus in a single
				// update.
				String whereClause = "downloadingStatus='" + Status.STATUS_CONNECTION_ERROR + "' OR downloadingStatus='" + Status.STATUS_SDCARD_ERROR + "'";
				ContentValues values = new ContentValues();
				values.put("downloadingStatus", newStatus);
				db.updateDownloading(whereClause, values);
			}
			// Runs even when offline; rows still marked connection error are restored along with
			// downloading ones.
			restoreDownloads();
		} else {
			// Every non-restore start holds the Wi-Fi lock, creating one unless it is already held.
			// onItemFinish releases it when no downloads are left.
			setWifiLock();

			// A non-empty URL means a new download; otherwise the intent is treated as a resume by
			// filename, and the folder extra is passed in both cases.
			boolean startingDownload = !Utilities.isEmpty(intent.getStringExtra(INTENT_URL));
			String folder = intent.getStringExtra(INTENT_FOLDER);

			if (startingDownload) {
				String url = intent.getStringExtra(INTENT_URL);
				downloadsList.add(new DownloadServiceItem(this, url, folder));
			} else {
				String filename = intent.getStringExtra(INTENT_RESUME_FILENAME);
				resumeDownload(filename, folder);
			}
		}
		// If the process is killed, the system does not recreate the service until another start
		// intent arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Redraws the notification for one item; any exception raised while doing so is caught and
	 * ignored, so it never reaches the caller.
	 */
	@SuppressWarnings("deprecation")
	public void showNotification(DownloadServiceItem item) {
		try {
			// While downloading, the notification is updated at most every 0.5 seconds
			DownloadItem download = item.getDownload();
			// Only progress redraws are throttled; example: last redraw at 1000, a downloading
			// item redraws again only from 1500, while a finished item at 1200 is drawn at once.
			if (Utilities.getMicroTime() >= lastNotificationUpdate + 500 || download.getStatus().getCode() != Status.STATUS_DOWNLOADING) {
				lastNotificationUpdate = Utilities.getMicroTime();

				Intent notificationIntent = new Intent(this, MainActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Tapping the notification opens MainActivity, reusing the top instance because of
				// SINGLE_TOP.
				PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

				String titleNotification = "";
				String descriptionNotification = "";

				// With one download the count argument becomes an empty string and the description
				// shows that file's name; with several, both lines show the count.
				boolean oneDownload = downloadsList.size() == 1;
				if (download.getStatus().getCode() == Status.STATUS_FINISHED) {
					titleNotification = getString(R.string.download_finished);
					descriptionNotification = download.getFilename();
				} else if (download.getStatus().getCode() == Status.STATUS_DOWNLOADING) {
					if (downloadsList.size() > 0) {
						titleNotification = getResources().getQuantityString(R.plurals.downloading_files, downloadsList.size(),
								oneDownload ? "" : downloadsList.size());
						descriptionNotification = getResources().getQuantityString(R.plurals.downloading_files, downloadsList.size(),
								oneDownload ? download.getFilename() : downloadsList.size());
					} else {
						// Reached when the list holds no item, so there is no count to show.
						titleNotification = getString(R.string.preparing_downloads);
						descriptionNotification = "";
					}
				} else {
					// Any status other than finished or downloading removes that item's own
					// notification and the item itself, skipping the redraw.
					notificationManager.cancel(item.getId());
					onItemFinish(item);
					return;
				}

				// API 16 and above use NotificationCompat; older levels set Notification fields
				// directly.
				if (Utilities.getApiLevel() >= 16) {
					showNotificationTargeted(item, pIntent, titleNotification, descriptionNotification);
				} else {
					showNotificationSupported(item, pIntent, titleNotification, descriptionNotification);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * While downloading, one ongoing notification under FOREGROUND_NOTIFICATION_ID shows the
	 * average progress of all running items and keeps the service in the foreground. For a
	 * finished item it cancels the item's own id and, only when AdaActivity is not active and the
	 * preference allows, posts a separate auto-cancel alert under that id with the chosen ringtone
	 * and optional vibration.
	 */
	private void showNotificationTargeted(DownloadServiceItem item, PendingIntent pIntent, String title, String description) {
		DownloadItem download = item.getDownload();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(title).setContentText(description)
				.setContentIntent(pIntent).setSmallIcon(item.getDownloadIcon());
		if (download.getStatus().getCode() == Status.STATUS_DOWNLOADING) {
			// The bar's maximum is 100, so the average is shown on a 0 to 100 scale.
			builder.setProgress(100, getAverageProgress(), false).setOngoing(true);
			notification = builder.build();
			notificationManager.notify(FOREGROUND_NOTIFICATION_ID, notification);
			startForeground(FOREGROUND_NOTIFICATION_ID, notification);
		} else {
			notificationManager.cancel(item.getId());
			if (!AdaActivity.active) { // activity is not running
				if (download.getStatus().getCode() == Status.STATUS_FINISHED) {
					if (showFinishNotification()) {
						builder.setOngoing(false);
						builder.setSound(getRingtone());

						if (doVibrate()) {
							// Pattern: wait 0 ms, vibrate 500 ms, pause 250 ms, vibrate 500 ms.
							builder.setVibrate(new long[] { 0, 500, 250, 500 });
						}
						builder.setOnlyAlertOnce(true);
						builder.setAutoCancel(true);
						notification = builder.build();
						// Set after build, so only lights use the system default while sound and
						// vibration come from what the builder set.
						notification.defaults = Notification.DEFAULT_LIGHTS;
						notificationManager.notify(item.getId(), notification);
					}
				}
			}
		}
	}

	/**
	 * Pre-API-16 path: it posts under FOREGROUND_NOTIFICATION_ID before checking status, then
	 * cancels that id again for an item that is not downloading.
	 */
	@SuppressWarnings("deprecation")
	private void showNotificationSupported(DownloadServiceItem item, PendingIntent pIntent, String title, String description) {
		DownloadItem download = item.getDownload();
		notification = new Notification(item.getDownloadIcon(), title, System.currentTimeMillis());
		notification.setLatestEventInfo(getApplicationContext(), description, download.getFilename(), pIntent);

		notificationManager.notify(FOREGROUND_NOTIFICATION_ID, notification);
		if (download.getStatus().getCode() == Status.STATUS_DOWNLOADING) {
			startForeground(FOREGROUND_NOTIFICATION_ID, notification);
		} else {
			notificationManager.cancel(FOREGROUND_NOTIFICATION_ID);
			if (!AdaActivity.active) { // activity is not running
				if (download.getStatus().getCode() == Status.STATUS_FINISHED) {
					if(showFinishNotification()){
						notification.sound = getRingtone();
						if (doVibrate()) {
							notification.vibrate = new long[] { 0, 500, 250, 500 };
							// Assigning here resets defaults to vibrate, and the lights flag is
							// added next on both branches.
							notification.defaults = Notification.DEFAULT_VIBRATE;
						}
						notification.defaults |= Notification.DEFAULT_LIGHTS;
						// The alert is removed when the user taps it.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;

						notificationManager.notify(item.getId(), notification);
					}
				}
			}
		}
	}

	private boolean showFinishNotification() {
		// Defaults to true, so finish alerts show unless the user turns them off.
		return Utilities.getBooleanPreference(this, "notifications_downloads", true);
	}

	private Uri getRingtone() {
		// Falls back to the system notification sound URI when no ringtone preference is stored.
		return Uri.parse(Utilities.getPreference(this, "notifications_downloads_ringtone", "content://settings/system/notification_sound"));
	}

	private boolean doVibrate() {
		return Utilities.getBooleanPreference(this, "notifications_downloads_vibrate", false);
	}

	/**
	 * Averages only items still downloading, with integer division: progress 40 and 75 give 57,
	 * and an empty or all-paused list gives 0 instead of dividing by zero.
	 */
	private int getAverageProgress() {
		int progress = 0;
		int size = 0;
		for (DownloadServiceItem item : downloadsList) {
			if (item.getDownload().getStatus().getCode() == Status.STATUS_DOWNLOADING) {
				progress += item.getDownload().getProgress();
				size++;
			}
		}

		return size == 0 ? 0 : progress / size;
	}

	/**
	 * Uses the four-argument DownloadServiceItem constructor, unlike new downloads, which pass a
	 * URL.
	 */
	public void resumeDownload(String filename, String folder) {
		downloadsList.add(new DownloadServiceItem(this, filename, folder, false));
	}

	public void restoreDownloads() {
		// Restores only when nothing is running, so a restore start while items are active adds no
		// duplicates.
		if (downloadsList.isEmpty()) {
			DownloadingsCollection items = db.getDownloadingItemsWithStaus(Status.STATUS_DOWNLOADING);
			items.addAll(db.getDownloadingItemsWithStaus(Status.STATUS_CONNECTION_ERROR));

			if (!items.isEmpty()) { // if there are downloads to restore
				for (int i = 0; i < items.size(); i++) {
					resumeDownload(items.get(i).getFilename(), items.get(i).getFolder());
				}
			}
		}
	}

	/**
	 * The empty check runs even if the item was already removed, so a repeated call still stops
	 * foreground and releases the lock when nothing remains.
	 */
	public void onItemFinish(DownloadServiceItem item) {
		if (downloadsList.contains(item)) {
			downloadsList.remove(item);
		}

		if (downloadsList.isEmpty()) { // no downloads left
			stopForeground(true);
			releaseWifiLock();
		}
	}

	/**
	 * connMgr is set in onStartCommand, so this needs a start command first; no active network
	 * gives false.
	 */
	public boolean isConnected() {
		boolean connected = false;
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null) {
			// With only_wifi on (the default), the network type alone decides, without checking
			// isConnected.
			if (Utilities.getBooleanPreference(this, "only_wifi", true)) {
				connected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			} else {
				connected = networkInfo.isConnected();
			}
		}
		return connected;
	}

	@TargetApi(12)
	private void setWifiLock() {
		// Returns early when a lock is already held, so repeated starts do not stack acquisitions.
		if (wifiLock != null && wifiLock.isHeld())
			return;
		int wifiMode = WifiManager.WIFI_MODE_FULL;

		// From API 12, high-performance mode is requested; below that, full mode is used.
		if (Utilities.getApiLevel() >= 12) {
			wifiMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
		}

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(wifiMode, "LockTag");
		wifiLock.acquire();
	}

	private void releaseWifiLock() {
		// Any release error, including no lock ever created when only restore starts ran, is
		// caught and ignored.
		try {
			wifiLock.release();
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding is not supported.
		return null;
	}

	public DownloadsDataBase getDb() {
		return db;
	}

	public WifiManager.WifiLock getWifiLock() {
		return wifiLock;
	}
}
