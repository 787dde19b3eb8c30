/*
 * Keeps the downloads table of a SQLite file and turns its rows into DownloadItem objects and
 * back. The constructor declares the columns and registers the table with the helper.
 * addDownloading writes every stored field of an item. Updates, deletes and the name-and-folder
 * lookup all find rows through the same two-placeholder clause. Every read goes through the
 * private query, which rebuilds items in _id order. The tests call open before these methods and
 * close after them, because query reads the db field of the base class.
 */
package com.elvitec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import collections.DownloadingsCollection;

import items.DownloadItem;

import lib.SqlDatabase;
import lib.SqlTable;

import servers.Server;

/**
 * The downloads that are not finished yet, one row each, matched by file name and folder.
 */
public class DownloadsDataBase extends SqlDatabase {
	/**
	 * The placeholders take the file name first, then the folder; every caller passes the pair in
	 * that order.
	 */
	private static final String WHERE_ITEM = "downloadingFilename=? AND downloadingFolder=?";
	private SqlTable downloading;
	private Context context;

	public DownloadsDataBase(Context context) {
		// The database file name and the schema version, here 1.
		super(context, "downloads.db", 1);
		this.context = context;

		// The columns are declared in the order they are written here. The table is added to the
		// helper so that the helper knows its schema.
		downloading = new SqlTable("downloading");
		downloading.add("downloadingFilename", "TEXT");
		downloading.add("downloadingFolder", "TEXT");
		downloading.add("downloadingUrl", "TEXT");
		downloading.add("downloadingOriginalUrl", "TEXT");
		downloading.add("downloadingStatus", "INTEGER");
		downloading.add("downloadingProgress", "INTEGER");
		downloading.add("downloadingLength", "INTEGER");
		downloading.add("downloadingDownloadedLength", "INTEGER");
		downloading.add("downloadingSpeed", "INTEGER");
		downloading.add("downloadingTimeRemaining", "INTEGER");
		downloading.add("downloadingCaptcha", "TEXT");
		getDbHelper().add(downloading);
	}

	public void addDownloading(DownloadItem item) {
		ContentValues values = new ContentValues();
		values.put("downloadingFilename", item.getFilename());
		values.put("downloadingFolder", item.getFolder());
		values.put("downloadingUrl", item.getUrl());
		values.put("downloadingOriginalUrl", item.getOriginalUrl());
		// Only the numeric code is stored, and query turns it back into a Status through
		// setStatus(int). setStatus must have run before this call, or getStatus() gives null.
		values.put("downloadingStatus", item.getStatus().getCode());
		values.put("downloadingProgress", item.getProgress());
		values.put("downloadingLength", item.getLength());
		values.put("downloadingDownloadedLength", item.getDownloadedLength());
		values.put("downloadingSpeed", item.getSpeed());
		values.put("downloadingTimeRemaining", item.getTimeRemaining());
		values.put("downloadingCaptcha", item.getCaptcha());
		// Nothing here looks for an existing row with the same name and folder. A second call adds
		// a second row, and getDownloadItemFromNameAndFolder then returns the one with the lower
		// _id.
		insert(downloading, values);
	}

	/**
	 * Only the columns put in values change. The row is found by the item's current filename and
	 * folder, so these must still match the stored ones: an item renamed before this call matches
	 * no row.
	 */
	public int updateDownloading(DownloadItem item, ContentValues values) {
		return update(downloading, values, WHERE_ITEM, new String[] { item.getFilename(), item.getFolder() });
	}

	/**
	 * The clause is used with no arguments, so any values it compares must be written into the
	 * clause itself.
	 */
	public int updateDownloading(String whereClause, ContentValues values) {
		return update(downloading, values, whereClause);
	}

	public int deleteDownloading(DownloadItem item) {
		return delete(downloading, WHERE_ITEM, new String[] { item.getFilename(), item.getFolder() });
	}

	/**
	 * The stored status code, or the item's own when it has no row.
	 */
	public int getDownloadStatus(DownloadItem item) {
		// Example: an item whose pair has no row keeps its own code. If a row was stored as
		// paused, the stored paused code wins over the item's in-memory status.
		DownloadItem stored = getDownloadItemFromNameAndFolder(item.getFilename(), item.getFolder());
		return stored != null ? stored.getStatus().getCode() : item.getStatus().getCode();
	}

	public DownloadingsCollection getDownloadingItems() {
		// A null clause with no arguments selects all rows.
		return query(null);
	}

	public DownloadingsCollection getDownloadingItemsWithStaus(int status) {
		// The status code is bound as text, as all arguments here are strings.
		return query("downloadingStatus=?", String.valueOf(status));
	}

	public DownloadingsCollection getDownloadingItemsFromFolder(String folder) {
		return query("downloadingFolder=?", folder);
	}

	public DownloadItem getDownloadItemFromNameAndFolder(String filename, String folder) {
		DownloadingsCollection items = query(WHERE_ITEM, filename, folder);
		// No row gives null. With several rows for one pair, the first by _id is returned.
		return items.isEmpty() ? null : items.get(0);
	}

	private DownloadingsCollection query(String where, String... args) {
		DownloadingsCollection items = new DownloadingsCollection();
		// Passing null columns returns all of them. Ordering by _id returns rows in the order they
		// were inserted.
		Cursor c = db.query(downloading.getName(), null, where, args, null, null, "_id");
		while (c.moveToNext()) {
			// Each column is looked up by its name, so the order of the declared columns does not
			// matter here.
			DownloadItem item = new DownloadItem(c.getString(c.getColumnIndex("downloadingFilename")));
			item.setFolder(c.getString(c.getColumnIndex("downloadingFolder")));
			item.setUrl(c.getString(c.getColumnIndex("downloadingUrl")));
			item.setOriginalUrl(c.getString(c.getColumnIndex("downloadingOriginalUrl")));
			item.setStatus(c.getInt(c.getColumnIndex("downloadingStatus")));
			item.setProgress(c.getInt(c.getColumnIndex("downloadingProgress")));
			// Length, downloaded length and time remaining are read as long and progress and speed
			// as int, matching the types of the item's fields.
			item.setLength(c.getLong(c.getColumnIndex("downloadingLength")));
			item.setDownloadedLength(c.getLong(c.getColumnIndex("downloadingDownloadedLength")));
			item.setSpeed(c.getInt(c.getColumnIndex("downloadingSpeed")));
			item.setTimeRemaining(c.getLong(c.getColumnIndex("downloadingTimeRemaining")));
			item.setCaptcha(c.getString(c.getColumnIndex("downloadingCaptcha")));
			// The server is not stored: it follows from the link, as when the download started.
			Server.getInstance(context, item);
			items.add(item);
		}
		c.close();
		return items;
	}
}
