/*
 * Opens a single tab titled with the folder name from the intent, over the directory passed as
 * PATH_NAME. When links are added, it asks whether to download them the default way or into that
 * folder.
 */
package com.elvitec;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lannedor.R;

import lib.Drawer;

public class FolderActivity extends AdaActivity{

	public final static String FOLDER_NAME = "FolderName";
	public final static String PATH_NAME = "PathName";
	public static String TAG = "FolderActivity";
	
	DownloadService downloadService;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the theme is in place before any layout is set up.
		setTheme(MainActivity.THEME);
		super.onCreate(savedInstanceState);
		
		String folder = getIntent().getStringExtra(FOLDER_NAME);
		String path = getIntent().getStringExtra(PATH_NAME);
		
		String[] tabs = new String[]{folder};
		
		super.inic(tabs);	
		super.setDirectory(path);
	}
	
	@Override
	public void addDownloads(String links){
		final String finalLinks = links;
		// Choice 0 uses the inherited addDownloads. Choice 1 targets this activity's PATH_NAME
		// folder. Any other index does nothing.
		Drawer.showListDialog(this, R.array.downloads_folder_options, R.string.where_download, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0)
					superAddDownloads(finalLinks);
				else if(which == 1)
					addDownloadsToFolder(finalLinks);						
			}
		});
		
	}
	
	/**
	 * Lets the listener reach the inherited addDownloads. A plain call would hit the override
	 * above and reopen the dialog.
	 */
	private void superAddDownloads(String links){
		super.addDownloads(links);
	}
	
	private void addDownloadsToFolder(String links){
		super.addDownloads(links, getIntent().getStringExtra(PATH_NAME));
	}

	@Override
	public void updateMenu(String tab) {}
}
