/*
 * Main screen with two tabs, finished files and downloads, over the public Downloads directory. It
 * queues any link passed as intent data, restores downloads, and shows or hides the sort,
 * pause-all and new-folder menu items to match the selected tab.
 */
package com.elvitec;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.MenuItem;
import com.lannedor.R;

public class MainActivity extends AdaActivity{
	
	/**
	 * Read by FolderActivity, which applies it before its own onCreate.
	 */
	public static int THEME = R.style.Theme_Sherlock; 
	public static String TAG = "MainActivity";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
							
		final String[] tabs = new String[]{
				getString(R.string.finished),
				getString(R.string.downloading)
		};
		
		// Añade las descargas a descargar, si es que viene en getData() un enlace
		if(getIntent().getDataString() != null)
			super.addDownloads(getIntent().getDataString());
		
		super.inic(tabs);
		restoreDownloads();
		
		super.setDirectory(getDefaultFolder());
		
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
			@Override
			public void onPageSelected(int position) {
				// The page position indexes the tab titles, and updateMenu compares that title
				// with the localized tab names.
				updateMenu(tabs[position]);				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});
		
		
	}
	
	public static String getDefaultFolder(){		
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
	}
	
	/**
	 * Sort shows on the finished tab only when files exist, and pause-all shows only while
	 * something is downloading. Any exception, such as a null from getMenuItem when no item has
	 * that title, is ignored and the menu stays as it was.
	 */
	@Override
	public void updateMenu(String tab){
		try{		
			MenuItem sortBy = getMenuItem(getString(R.string.sort_by));
			MenuItem pauseAll = getMenuItem(getString(R.string.pause_all));
			MenuItem newFolder = getMenuItem(getString(R.string.new_folder));
			
			if(tab.equals(getString(R.string.finished))){
				
				sortBy.setVisible(!finishedManager.getFiles().isEmpty());
				pauseAll.setVisible(false);
				newFolder.setVisible(true);
				
			} else if(tab.equals(getString(R.string.downloading))){				
				sortBy.setVisible(false);
				pauseAll.setVisible(downloadViewable.getDownloadingSize() > 0);
				newFolder.setVisible(false);
			}
		}catch(Exception e){}	
		
	}
	
	/**
	 * Matches items by their displayed title, so it depends on the localized strings. Returns the
	 * first match, or null if none matches.
	 */
	public MenuItem getMenuItem(String title){
		
		for(int i= 0; i<menu.size(); i++){
			if(menu.getItem(i).getTitle().equals(title))
				return menu.getItem(i);
			
		}
		
		return null;
	}	
	
}
