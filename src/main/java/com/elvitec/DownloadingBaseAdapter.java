/*
 * A list adapter shows current downloads: SimpleBaseAdapter inflates each row from
 * downloading_item, and the row is then bound to one DownloadItem from a DownloadingsCollection.
 * Binding is handed to the item's Status, which receives the row's text views, bar and image and
 * fills them in createView; the adapter itself sets only the filename and whether the bar shows.
 */
package com.elvitec;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import collections.DownloadingsCollection;

import com.lannedor.R;

import items.DownloadItem;

import java.util.Collection;

import lib.SimpleBaseAdapter;

import status.Status;

public class DownloadingBaseAdapter extends SimpleBaseAdapter {
	private AdaActivity activity;

	public DownloadingBaseAdapter(AdaActivity activity, Collection<?> collection) {
		super(activity, collection, R.layout.downloading_item);
		this.activity = activity;
	}

	@Override
	public Object getItem(int position) {
		// The collection passed to the constructor must be a DownloadingsCollection for this cast
		// to succeed.
		return ((DownloadingsCollection) super.getCollection()).get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		DownloadItem item = (DownloadItem) getItem(position);
		Status status = item.getStatus();
		// Records on the item the row position where it was last drawn.
		item.setPosition(position);

		TextView downloadingFile = (TextView) view.findViewById(R.id.downloadingFile);
		TextView downloadingFileData = (TextView) view.findViewById(R.id.downloadingFileData);
		TextView downloadingSpeed = (TextView) view.findViewById(R.id.downloadingSpeed);
		TextView downloadingTimeRemaining = (TextView) view.findViewById(R.id.downloadingTimeRemaining);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		ImageView imageView = (ImageView) view.findViewById(R.id.downloadingImage);

		downloadingFile.setText(item.getFilename());
		status.setFileDataTextView(downloadingFileData);
		status.setFileSpeedTextView(downloadingSpeed);
		status.setFileTimeRemainingTextView(downloadingTimeRemaining);
		status.setBar(progressBar);
		status.setImage(imageView);
		status.createView(activity, item);
		// INVISIBLE keeps the bar's space, so row height stays the same whether it shows or not.
		progressBar.setVisibility(status.canDownload() ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
