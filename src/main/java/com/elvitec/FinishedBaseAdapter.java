/*
 * Binds finished files to rows of the finished_item layout. SimpleBaseAdapter supplies recycled or
 * new row views. The constructor also appends the same files to the activity's FinishedManager, so
 * both lists hold the same objects in the same order. getView fills the text, stores the row index
 * on the file, and caches one icon per file. setScrolling switches icon loading off during a
 * scroll and redraws once the scroll ends.
 */
package com.elvitec;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.R;

import items.AdaFile;

import java.util.ArrayList;

import lib.Bytes;
import lib.SimpleBaseAdapter;

import utilities.IconsLoader;

/**
 * A row per finished file: its icon, its name and its size, or that it is a folder. While the
 * list scrolls, icons not loaded yet are left out.
 */
public class FinishedBaseAdapter extends SimpleBaseAdapter {
	private AdaActivity activity;
	private IconsLoader iconsLoader;
	private boolean scrolling = false;

	public FinishedBaseAdapter(AdaActivity activity, ArrayList<AdaFile> files) {
		super(activity, files, R.layout.finished_item);
		this.activity = activity;
		iconsLoader = new IconsLoader(activity);
		// This appends to whatever the manager already holds, and the activity's FinishedManager
		// must exist before this adapter is built.
		activity.getFinishedManager().getFiles().addAll(files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		AdaFile file = (AdaFile) getItem(position);
		// The file keeps the index of the row that last drew it.
		file.setPosition(position);

		((TextView) view.findViewById(R.id.finishedFile)).setText(file.getName());
		((TextView) view.findViewById(R.id.finishedFileData)).setText(file.isDirectory()
				? activity.getString(R.string.folder) : Bytes.getString(file.length()));

		// An icon is loaded at most once per file and is then reused from the file. While
		// scrolling, a file without one draws null, which also clears the old icon from a recycled
		// row.
		if (file.getDrawable() == null && !scrolling)
			file.setDrawable(iconsLoader.getIcon(file));
		((ImageView) view.findViewById(R.id.finishedImage)).setImageDrawable(file.getDrawable());
		return view;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		// Redrawing only when the scroll stops gives the skipped rows their icons.
		if (!scrolling)
			notifyDataSetChanged();
	}
}
