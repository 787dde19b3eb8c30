/*
 * Shows one tab page. newInstance stores the tab key in the fragment's arguments, and onCreateView
 * asks the owning AdaActivity for the finished view ("0") or the downloads view ("1") and returns
 * what that view builds. setActivity must be called before the view is created. The activity is
 * not kept in the arguments, so a fragment the system recreates has none and restarts MainActivity
 * instead.
 */
package com.elvitec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import interfaces.Viewable;

public class TabsFragment extends SherlockFragment{
	
	private AdaActivity activity;
	private final static String KEY_TAB_NUM = "key.tab.num";
	
	private String tabNumber = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments the key is empty, which matches neither tab.
		tabNumber = getArguments() != null 
				? getArguments().getString(KEY_TAB_NUM)
				: "";		
	}
	
	public static TabsFragment newInstance(String number) {
        final TabsFragment f = new TabsFragment();

        final Bundle args = new Bundle();
        args.putString(KEY_TAB_NUM, number);
        f.setArguments(args);

        return f;
    }	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View view;
		Viewable viewable = null;
		
		if (activity == null) {		    
		    // Sin actividad asignada (p. ej. tras recrear el fragmento), se vuelve a abrir MainActivity
		    final Activity activity = getSherlockActivity();
		    final Intent i = new Intent();
		    // CLEAR_TOP brings an existing MainActivity forward and closes the activities above
		    // it. The current activity is finished, and no view is returned.
		    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    i.setClass(activity, MainActivity.class);
		    
		    activity.startActivity(i);
		    activity.finish();
		    
		    view = null;
		}
		else {
			if (tabNumber.equals("0")){
				viewable = activity.getFinishedViewable();
			}
			else if(tabNumber.equals("1")){
				viewable = activity.getDownloadViewable();
			}    
			
			view = viewable.createView(inflater, container, savedInstanceState);
		}
		
		return view;
	}    
	    
	/**
	 * Returns this so the call can be chained after newInstance.
	 */
	public SherlockFragment setActivity(AdaActivity activity){
		this.activity = activity;
		return this;
	}
	
}
