/*
 * Gives fragments the hosting activity, stored on attach and cleared on destroy, and the
 * application context, stored in onCreate, which needs the activity already set.
 */
package com.rendalia.ime.latin.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment {
	
	protected Context context;
	protected FragmentActivity activity;
	
	@Override 
	public void onAttach(Activity activity) { 
		super.onAttach(activity); 
		this.activity = getActivity(); 
	} 
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		context = activity.getApplicationContext(); 
	} 
	
	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
		activity = null; 
	} 
	
	/**
	 * Returns false here; subclasses may override it.
	 */
	public boolean isBusy(){return false;} 
}
