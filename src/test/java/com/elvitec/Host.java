package com.elvitec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannedor.R;

import interfaces.Viewable;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of a run under Robolectric: mounted storage, a network, the activity started as
 * the launcher or a link would start it, and every start request handed to one DownloadService.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public DownloadService service;
	public AdaActivity activity;
	public ActivityController<MainActivity> controller;
	private int startId;

	public Host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The active network becomes one of that type, or none for a negative type. */
	public void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts MainActivity; links, when not null, come as a VIEW intent's data. */
	public MainActivity start(String links) {
		Intent intent = new Intent(app, MainActivity.class);
		if (links != null)
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(links));
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return (MainActivity) (activity = controller.get());
	}

	/** Hands the waiting start requests to the service, then lets the main looper run 50 ms. */
	public void step() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(DownloadService.class).create().get();
			service.onStartCommand(intent, 0, ++startId);
		}
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** True while a start request waits or the service holds a download. */
	public boolean busy() throws Exception {
		if (shadowOf(app).peekNextStartedService() != null)
			return true;
		if (service == null)
			return false;
		Field list = DownloadService.class.getDeclaredField("downloadsList");
		list.setAccessible(true);
		return !((List<?>) list.get(service)).isEmpty();
	}

	/** Steps until nothing is busy or the seconds run out. */
	public void runUntilDone(int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		do {
			step();
		} while (busy() && System.currentTimeMillis() < end);
		for (int i = 0; i < 12; i++)
			step();
	}

	/** The rows a tab's list shows, each its texts that are not empty joined by " | ". */
	public List<String> rows(Viewable tab, int... ids) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) tab.getView().findViewById(R.id.fileList);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			for (int id : ids) {
				String text = ((TextView) row.findViewById(id)).getText().toString();
				if (!text.isEmpty())
					texts.add(text);
			}
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	public List<String> downloadingRows() {
		return rows(activity.getDownloadViewable(), R.id.downloadingFile, R.id.downloadingFileData, R.id.downloadingSpeed,
				R.id.downloadingTimeRemaining);
	}

	public List<String> finishedRows() {
		return rows(activity.getFinishedViewable(), R.id.finishedFile, R.id.finishedFileData);
	}
}
