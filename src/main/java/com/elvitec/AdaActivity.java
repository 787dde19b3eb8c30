/*
 * Abstract base activity for the download screens. On create it applies the theme and the saved
 * language, and on resume it restarts itself if the language preference has changed. A subclass
 * calls inic with its tab titles to build the pager, open the database, start an updater thread
 * and install a handler that refreshes the views. The options menu and its dialogs add downloads,
 * create folders and set sort preferences. Downloads go to DownloadService as intents. The static
 * active flag tracks whether an instance is between resume and pause.
 */
package com.elvitec;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lannedor.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import interfaces.OnWindowFocusChangedListener;

import java.io.File;

import lib.AdManager;
import lib.Drawer;
import lib.Utilities;

import org.apache.commons.lang3.StringUtils;

public abstract class AdaActivity extends SherlockFragmentActivity {
	
	static final String TAG           = "AdaActivity";
    // Keep track of the active Activity
    public static boolean active      = false;
	
	/**
	 * Parent path for folders made by addFolder. It stays null until setDirectory is called.
	 */
	private String directory;
	/**
	 * Language applied in onCreate, kept so that onResume can tell whether the preference changed
	 * while the activity was away.
	 */
	private String language;
	/**
	 * Receives every window focus change once it is set. While it is null, changes are not
	 * forwarded.
	 */
	OnWindowFocusChangedListener onWindowFocusChangedListener;	
	
	/**
	 * Lets the anonymous dialog listeners reach the activity instead of the listener object.
	 */
	private AdaActivity self = this;
	private DownloadsDataBase db = new DownloadsDataBase(this);
	/**
	 * Views refreshed by the handler and after folder or sort changes.
	 */
	DownloadingViewable downloadViewable = new DownloadingViewable(this);
	FinishedViewable finishedViewable = new FinishedViewable(this);
	FinishedManager finishedManager = new FinishedManager(this);
	Menu menu;
	
	/**
	 * Assigned in inic. Every message it receives refreshes the downloading view, whatever the
	 * message holds.
	 */
	public Handler handler;

    /**
     * Set in inic and read by onCreateOptionsMenu to find the current tab title.
     */
    TabsFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;	
    
	/**
	 * Ad placed in R.id.mainLayout, configured and loaded at the end of inic.
	 */
	public AdManager adManager = new AdManager(this, R.id.mainLayout, "YOUR_AD_UNIT_ID");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to every view the activity
		// inflates.
		setTheme(MainActivity.THEME);		
		active = true;
		super.onCreate(savedInstanceState);
	    
		// Reads the languages_list preference, falling back to Settings.getDefaultLanguage().
		language = Utilities.getPreference(this, "languages_list", Settings.getDefaultLanguage()); 
		Utilities.updateLanguage(this, language);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		active = true;
		String currentLanguage = Utilities.getPreference(this, "languages_list", Settings.getDefaultLanguage());
		// Unchanged language: only the finished list is refreshed. Changed: the activity is
		// restarted so that every resource is loaded again in the new language.
		if (currentLanguage.equals(language)) {
			finishedViewable.update();
		} else {
			Utilities.restartActivity(this);
		}
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        active = true;
        super.onRestoreInstanceState(savedInstanceState);        
    }

	@Override
	protected void onPause() {
        // active is set true in onCreate, onResume and onRestoreInstanceState, and false in
        // onPause and onDestroy.
        active = false;
		super.onPause();
	}
	
    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (onWindowFocusChangedListener != null) { 
			onWindowFocusChangedListener.onWindowFocusChanged(hasFocus);
		}
	}	
	
	@SuppressLint("HandlerLeak")
	protected void inic(String[] tabs) {
        // Opens the database before any tab fragment can be created and read from it.
        db.open();
        
		setContentView(R.layout.simple_tabs);
	    mAdapter = new TabsFragmentAdapter(getSupportFragmentManager(), tabs);

	    mPager = (ViewPager) findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);

	    mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
	    mIndicator.setViewPager(mPager);
	    		
		final UpdaterRunnable runnable = new UpdaterRunnable(this);
		new Thread(runnable).start();	
			
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// The finished view is redrawn only when it reports updates. The downloading view
            	// is redrawn on every message.
            	downloadViewable.update(); 
            	if (finishedViewable.hasUpdates()) {
                	finishedViewable.update();
            	}
            }
        };

		// With no usable SD card, a dialog appears whose OK button closes the activity.
		manageErrors();
        adManager.setLinearLayout(true);
        adManager.loadAd();
	}
	
	public void showAddDownloadDialog() {
		final AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
		View dialogLayout = getLayoutInflater().inflate(R.layout.add_download_dialog, null);
		addDialog.setView(dialogLayout);
		
		final EditText links = (EditText) dialogLayout.findViewById(R.id.links);
		// Clipboard URLs come back joined by single spaces. They are shown one per line, and the
		// count is the number of spaces plus one, so "a b c" gives 3 in the toast.
		String text = getUrlFromClipboard();
		if (!Utilities.isEmpty(text)) {
			links.setText(text.replace(" ", "\n"));
			int urls = StringUtils.countMatches(text, " ") + 1;
			Utilities.msg(this, getResources().getQuantityString(R.plurals.urls_pasted, urls, urls));
		}
						
		addDialog.setIcon(R.drawable.content_new_attachment)
			.setTitle(R.string.add_download)
			.setPositiveButton(R.string.add_download, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Uses the one-argument addDownloads, so the links go to the default folder.
					self.addDownloads(links.getText().toString());
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
				
		final AlertDialog alert = addDialog.create();
		alert.show();
	}
	
	public String getUrlFromClipboard() {
		try {
			String urls = "";
			// CR/LF, CR and LF all become spaces before splitting on single spaces. Empty tokens
			// from double spaces and invalid URLs are dropped. Any exception thrown while reading
			// or parsing makes the method return null instead of a string.
			String[] linksArray = Utilities.clipboardGetText(this).trim().replaceAll("\\r\\n|\\r|\\n", " ").trim().split(" ");
			for (String url : linksArray) {
				url = url.trim();
				if (!Utilities.isEmpty(url) && Utilities.isValidUrl(url)) {
					urls += url + " ";
				}
			}
			return urls.trim();
		} catch (Exception e) {}
		return null;
	}
	
	public void addDownloads(String links, String folder) {
		String[] linksArray = links.replaceAll("\\r\\n|\\r|\\n", " ").trim().split(" ");
		int total = 0;
		for (String url : linksArray) {
			url = url.trim();
			if (!Utilities.isEmpty(url) && Utilities.isValidUrl(url)) {
				startDownload(url, folder);
				total++;
			}
		}
		if (total == 0) {
			Utilities.msg(self, getString(R.string.invalid_link));
		}		
	}
	
	public void addDownloads(String links) {
		// Folder comes from MainActivity.getDefaultFolder().
		addDownloads(links, MainActivity.getDefaultFolder());
	}
	
	public void startDownload(String url, String folder) {
		// Each call sends a separate intent to DownloadService carrying the URL and folder extras.
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra(DownloadService.INTENT_URL, url);
		intent.putExtra(DownloadService.INTENT_FOLDER, folder);
		startService(intent);
	}
	
	public void startDownload(String url) {
		// An empty folder string is passed through as the folder extra.
		startDownload(url, "");
	}
	
	public void resumeDownload(String filename, String folder) {
		Intent intent = new Intent(this, DownloadService.class);
		// Resumes by file name extra rather than by URL.
		intent.putExtra(DownloadService.INTENT_RESUME_FILENAME, filename);
		intent.putExtra(DownloadService.INTENT_FOLDER, folder);
		startService(intent);
	}
	
	public void restoreDownloads() {
		Intent intent = new Intent(this, DownloadService.class);
		// The restore extra is set to "1".
		intent.putExtra(DownloadService.INTENT_RESTORE, "1");
		startService(intent);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// The first item shows as an icon in the action bar and the second, with the same title,
    	// sits in the overflow. Both match the add_download title, so both open the add dialog.
    	// Pause all starts hidden.
    	menu.add(getString(R.string.add_download)).setIcon(R.drawable.content_new_attachment)
    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	
    	menu.add(getString(R.string.add_download)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	menu.add(getString(R.string.new_folder)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	menu.add(getString(R.string.sort_by)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	menu.add(getString(R.string.pause_all)).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	menu.add(getString(R.string.action_settings)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	
    	this.menu = menu;
    	// The items now follow the tab shown, as they do on each page change.
    	updateMenu(mAdapter.getPageTitle(mPager.getCurrentItem()).toString());
    	return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Receives the current tab's title so that a subclass can show or hide items in the stored
     * menu.
     */
    public abstract void updateMenu(String menu);

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Items are matched by title text, not by id, so two actions that shared a title would run
    	// the same branch.
    	if (item.getTitle().equals(getString(R.string.add_download))) {
    		showAddDownloadDialog();
    	} else if (item.getTitle().equals(getString(R.string.new_folder))) {
    		showNewFolderDialog();
    	} else if (item.getTitle().equals(getString(R.string.sort_by))) {
    		showSortByDialog();
    	} else if (item.getTitle().equals(getString(R.string.pause_all))) {
    		downloadViewable.pauseAll();
    	} else if (item.getTitle().equals(getString(R.string.action_settings))) {
            Intent intent = new Intent();
            intent.setClass(this, Settings.class);
            startActivity(intent);    		
    	}
		return super.onOptionsItemSelected(item);
    }
	
	/**
	 * The positive button hands the typed name to addFolder. Cancel does nothing.
	 */
	private void showNewFolderDialog() {
		final AlertDialog.Builder newFolderDialog = new AlertDialog.Builder(this);
		View dialogLayout = getLayoutInflater().inflate(R.layout.new_folder_dialog, null);
		newFolderDialog.setView(dialogLayout);
		final EditText folderName = (EditText) dialogLayout.findViewById(R.id.newFolderName);
		
		newFolderDialog.setIcon(android.R.drawable.ic_menu_add)
			.setTitle(R.string.insert_folder_name)
			.setPositiveButton(R.string.add_folder, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					addFolder(folderName.getText().toString());
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
				
		AlertDialog alert = newFolderDialog.create();
		alert.show();
	}
	
	private void addFolder(String name) {
		// An empty name is ignored silently. A name containing "/" is rejected so the folder stays
		// a direct child of getDirectory(). An existing folder shows a message, and any exception
		// shows the generic folder error.
		if (!Utilities.isEmpty(name)) {
			if (name.indexOf("/") != -1) {
				Utilities.msg(this, getString(R.string.error_folder_name_bar));
			} else {
				try {
					// getDirectory() must have been set beforehand with setDirectory.
					File newFolder = new File (getDirectory(), name);
					if (!newFolder.exists()) {
						newFolder.mkdir();
						// The finished list is refreshed so the new folder appears.
						finishedViewable.update();
					} else {
						Utilities.msg(this, getString(R.string.error_folder_exist));
					}
				} catch (Exception e) {
					Utilities.msg(this, getString(R.string.error_folder_unknown));
				}
			}
		}
	}
	
	private void showSortByDialog() {
		Drawer.showListDialog(this, R.array.sort_by_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Two chained dialogs. Picking a field writes SortBy at once and then opens the
				// order list. Only picking an order refreshes the finished list. Index 0 is date,
				// 1 is name and 2 is size; any other index keeps the stored value, which defaults
				// to SortByDate.
				String sortBy = Utilities.getPreference(self, "SortBy", "SortByDate");
				if (item == 0) {
					sortBy = "SortByDate";
				} else if (item == 1) {
					sortBy = "SortByName";
				} else if (item == 2) {
					sortBy = "SortBySize";
				}
				Utilities.setPreference(self, "SortBy", sortBy);
				
				Drawer.showListDialog(self, R.array.sort_order_options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is ascending and 1 is descending. Any other index keeps the
						// stored value, which defaults to SortOrderDesc.
						String sortOrder = Utilities.getPreference(self, "SortOrder", "SortOrderDesc");
						if (which == 0) {
							sortOrder = "SortOrderAsc";
						} else if (which == 1) {
							sortOrder = "SortOrderDesc";
						}
						Utilities.setPreference(self, "SortOrder", sortOrder);
						finishedViewable.update();
					}
				});				
			}
		});
	}		
	
	private void manageErrors() {
		 if (!Utilities.checkSDCardState()) {
			 showUnmontedSDCardDialog();
		 }
	}
	
	private void showUnmontedSDCardDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.error_occurred).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.error_sdcard_unmonted)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK finishes the activity rather than letting it continue without the card.
					self.finish();
				}
			}).show();
	}
	
	public FinishedManager getFinishedManager() {
		return finishedManager;
	}

	public void setFinishedManager(FinishedManager finishedManager) {
		this.finishedManager = finishedManager;
	}

	public DownloadingViewable getDownloadViewable() {
		return downloadViewable;
	}

	public void setDownloadViewable(DownloadingViewable downloadViewable) {
		this.downloadViewable = downloadViewable;
	}

	public FinishedViewable getFinishedViewable() {
		return finishedViewable;
	}

	public void setFinishedViewable(FinishedViewable finishedViewable) {
		this.finishedViewable = finishedViewable;
	}

	public DownloadsDataBase getDb() {
		return db;
	}

	public void setDb(DownloadsDataBase db) {
		this.db = db;
	}
	
	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public OnWindowFocusChangedListener getOnWindowFocusChangedListener() {
		return onWindowFocusChangedListener;
	}

	public void setOnWindowFocusChangedListener(OnWindowFocusChangedListener onWindowFocusChangedListener) {
		this.onWindowFocusChangedListener = onWindowFocusChangedListener;
	}	
	
    /**
     * Pager adapter with one TabsFragment per title. Each fragment gets its position as a string
     * argument and is bound to this activity.
     */
    protected class TabsFragmentAdapter extends FragmentPagerAdapter {
        private String[] tabs;
        private int mCount;
        
        public TabsFragmentAdapter(FragmentManager fm, String[] tabs) {
            super(fm);
            this.tabs = tabs;
            // The page count is fixed from the array length when the adapter is built.
            mCount = tabs.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position, so
            // each page's fragment is normally built once.
            return TabsFragment.newInstance(String.valueOf(position)).setActivity(self);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

    }	
	
}
