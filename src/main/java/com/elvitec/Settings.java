package com.elvitec;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.lannedor.R;

import java.util.Locale;

/**
 * The preference screen; AdaActivity and DownloadService read its keys.
 */
public class Settings extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	/**
	 * The device's language code, used while languages_list is unset.
	 */
	public static String getDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
