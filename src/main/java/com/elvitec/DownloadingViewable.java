/*
 * Screen of current downloads: update reloads every row from the activity's database and rebinds
 * the list, and a tap opens an options dialog chosen by the row's status. Each dialog action
 * writes the new status to the item and the database, then asks the activity to refresh its menu;
 * resume and retry also hand the download back to the activity. currentDownloads is replaced on
 * every update and the click handler reads that field, so taps use the latest loaded list. The
 * view is set only by createView, and update does nothing before then.
 */
package com.elvitec;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import collections.DownloadingsCollection;

import com.lannedor.R;

import interfaces.Viewable;

import items.DownloadItem;

import java.io.File;

import lib.Bytes;
import lib.Drawer;
import lib.FilesUtilities;
import lib.Utilities;

import status.Status;

import utilities.IconsLoader;

public class DownloadingViewable implements Viewable {
	/**
	 * Replaced on each update; empty until createView has run.
	 */
	private DownloadingsCollection currentDownloads;
	private View view;
	private AdaActivity activity;

	public DownloadingViewable(AdaActivity activity) {
		currentDownloads = new DownloadingsCollection();
		this.activity = activity;
	}

	public void update() {
		if (view != null) {
			// Rereads all rows on each call instead of patching the list, and builds a fresh
			// adapter for them.
			currentDownloads = activity.getDb().getDownloadingItems();
			DownloadingBaseAdapter adapter = new DownloadingBaseAdapter(activity, currentDownloads);
			ListView listView = (ListView) view.findViewById(R.id.fileList);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Reads the tapped item from currentDownloads, the same list backing the
					// adapter set above.
					final DownloadItem downloadItem = currentDownloads.getFromPosition(position);
					if (downloadItem.getStatus().getCode() == Status.STATUS_DOWNLOADING) {
						showDownloadingOptions(downloadItem, parent, view, position, id);
					} else if (downloadItem.getStatus().getCode() == Status.STATUS_PAUSED) {
						showDownloadPausedOptions(downloadItem, parent, view, position, id);
					} else if (downloadItem.getStatus().getCode() == Status.STATUS_SDCARD_ERROR || downloadItem.getStatus().getCode() == Status.STATUS_CONNECTION_ERROR) {
						showDownloadNoConnectionOptions(downloadItem, parent, view, position, id);
					} else {
						showDownloadCanceledOptions(downloadItem, parent, view, position, id);
					}
				}
			});
		}
	}

	public int getDownloadingSize() {
		// Counts only rows in downloading state as of the last update, not live database rows.
		int c = 0;
		for (DownloadItem item : currentDownloads) {
			if (item.getStatus().getCode() == Status.STATUS_DOWNLOADING) {
				c++;
			}
		}
		return c;
	}

	private void showDownloadingOptions(final DownloadItem downloadItem, AdapterView<?> parent, View view, int position, long id) {
		// The indexes below follow this array's order: details, copy URL, pause, cancel.
		final CharSequence[] items = activity.getResources().getStringArray(R.array.downloading_options);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				try {
					if (item == 0) {
						showDetails(downloadItem);
					} else if (item == 1) {
						copyUrl(downloadItem);
					} else if (item == 2) {
						pauseDownload(downloadItem);
					} else if (item == 3) {
						cancelDownload(downloadItem);
					}
				} catch (Exception e) {
					// Any failure in an action, such as on an item that has already finished,
					// shows this message instead.
					Utilities.msg(activity, activity.getString(R.string.error_download_just_finished));
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDownloadCanceledOptions(final DownloadItem downloadItem, AdapterView<?> parent, View view, int position, long id) {
		final CharSequence[] items = activity.getResources().getStringArray(R.array.download_canceled_options);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) { // Retry
					retryDownload(downloadItem);
				} else if (item == 1) { // Delete
					// Removes only the database row, then reloads so the row disappears from the
					// list.
					activity.getDb().deleteDownloading(downloadItem);
					update();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDownloadPausedOptions(final DownloadItem downloadItem, AdapterView<?> parent, View view, int position, long id) {
		final CharSequence[] items = activity.getResources().getStringArray(R.array.download_paused_options);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Index 0 resumes and 1 cancels, matching download_paused_options.
				if (item == 0) {
					resumeDownload(downloadItem);
				} else if (item == 1) {
					cancelDownload(downloadItem);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDownloadNoConnectionOptions(final DownloadItem downloadItem, AdapterView<?> parent, View view, int position, long id) {
		final CharSequence[] items = activity.getResources().getStringArray(R.array.download_no_connection_options);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					resumeDownload(downloadItem);
				} else if (item == 1) {
					cancelDownload(downloadItem);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDetails(final DownloadItem downloadItem) {
		// The icon is looked up from the bare filename, while the path line joins folder and
		// filename.
		File file = new File(downloadItem.getFilename());
		String message = activity.getString(R.string.total_size) + " " + Bytes.getString(downloadItem.getLength()) + "\n\n";
		// substring(1) drops the first character of the extension, so ".zip" would be shown as
		// "zip".
		message += (activity.getString(R.string.type) + " " + FilesUtilities.getExtension(downloadItem.getFilename()).substring(1) + "\n\n");
		message += (activity.getString(R.string.path) + " " + downloadItem.getFolder() + "/" + downloadItem.getFilename());

		Drawable icon = new IconsLoader(activity).getIcon(file);
		Drawer.showDialog(activity, downloadItem.getFilename(), message, activity.getString(android.R.string.ok), icon);
	}

	private void copyUrl(DownloadItem downloadItem) {
		Utilities.clipboardPutText(activity, downloadItem.getUrl());
		Utilities.msg(activity, activity.getText(R.string.copied_to_clipboard));
	}

	public void pauseAll() {
		// Pauses every row from the last update, whatever its current status.
		for (DownloadItem item : currentDownloads) {
			pauseDownload(item);
		}
	}

	private void pauseDownload(DownloadItem downloadItem) {
		// Status is set on the in-memory item and persisted; nothing else is signalled from here.
		downloadItem.setStatus(Status.STATUS_PAUSED);

		ContentValues values = new ContentValues();
		values.put("downloadingStatus", Status.STATUS_PAUSED);
		activity.getDb().updateDownloading(downloadItem, values);

		activity.updateMenu(activity.getString(R.string.downloading));
	}

	private void resumeDownload(DownloadItem downloadItem) {
		downloadItem.setStatus(Status.STATUS_DOWNLOADING);

		ContentValues values = new ContentValues();
		values.put("downloadingStatus", Status.STATUS_DOWNLOADING);
		// Speed and time remaining are zeroed in the stored row before the activity restarts the
		// download.
		values.put("downloadingSpeed", 0);
		values.put("downloadingTimeRemaining", 0);
		activity.getDb().updateDownloading(downloadItem, values);
		activity.resumeDownload(downloadItem.getFilename(), downloadItem.getFolder());

		activity.updateMenu(activity.getString(R.string.downloading));
	}

	private void cancelDownload(DownloadItem downloadItem) {
		Utilities.msg(activity, downloadItem.getFilename() + " " + activity.getString(R.string.cancelled));
		downloadItem.setStatus(Status.STATUS_CANCELLED);

		ContentValues values = new ContentValues();
		values.put("downloadingStatus", Status.STATUS_CANCELLED);
		activity.getDb().updateDownloading(downloadItem, values);

		// deletes the already downloaded part
		try {
			// File.delete reports failure by returning false, which is ignored here.
			new File(downloadItem.getFolder(), downloadItem.getFilename()).delete();
		} catch (Exception e) {
		}

		activity.updateMenu(activity.getString(R.string.downloading));
	}

	private void retryDownload(DownloadItem downloadItem) {
		// Drops the old entry from memory and the database, then starts over from the same URL and
		// folder instead of resuming.
		currentDownloads.remove(downloadItem);
		activity.getDb().deleteDownloading(downloadItem);
		activity.startDownload(downloadItem.getUrl(), downloadItem.getFolder());
		activity.updateMenu(activity.getString(R.string.downloading));
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, and update runs at once so the list is filled as soon as the
		// view exists.
		this.view = inflater.inflate(R.layout.files_listview, null);
		update();
		return this.view;
	}

	@Override
	public View getView() {
		return this.view;
	}

	public DownloadingsCollection getCurrentDownloads() {
		return currentDownloads;
	}

	public void setCurrentDownloads(DownloadingsCollection currentDownloads) {
		// Replaced again by the next update.
		this.currentDownloads = currentDownloads;
	}
}
