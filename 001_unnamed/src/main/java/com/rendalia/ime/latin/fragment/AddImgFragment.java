/*
 * Lists the image files in a chosen folder as a selectable grid and adds the chosen images to the
 * collection. setImageDir must be called before the view is created. onViewCreated builds the
 * views and starts a background scan behind a progress dialog. The scan keeps files with image
 * extensions and marks those already in ExpressionDatabase. onPostExecute closes the dialog and
 * builds the ImageGridAdapter with those marks. Selection changes from the adapter show or hide
 * the add button, and tapping it passes the selected items to ExpressionManager and goes back.
 */
package com.rendalia.ime.latin.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.BackgroundExecutor;
import unnamed.BackgroundTask;
import unnamed.ExpressionFileInfo;
import unnamed.ExpressionDatabase;
import unnamed.ExpressionManager;
import unnamed.ImageGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class AddImgFragment extends BaseFragment implements ImageGridAdapter.OnSelectionChangeListener{
	
	private ImageGridAdapter adapter;
	private View rootView;
	private GridView gridView;
	private TextView addText;
	private ExpressionFileInfo imageDir;
	/**
	 * Runs the folder scan off the UI thread.
	 */
	private BackgroundExecutor taskRunner = new BackgroundExecutor();
	/**
	 * Shown while the scan runs; onPostExecute or onDestroyView closes it, whichever happens
	 * first.
	 */
	public ProgressDialog loadingDialog;
	private View buttonContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with the application context stored by BaseFragment.onCreate, with no parent
		// view.
		rootView = View.inflate(context, R.layout.scan_img_main_activity, null);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is dismissed whenever the view goes away.
		if (activity != null) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes the image loader, which PauseOnScrollListener may have paused during scrolling.
		ImageLoader.getInstance().resume();
	}
	
	@Override
	public void onViewCreated(View arg0, Bundle arg1) {
		super.onViewCreated(arg0, arg1);
		DisplayMetrics size = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(size);
		// initViews must run before loadImages so that gridView exists when the adapter is set.
		initViews(rootView);
		loadImages();
	}

	private void loadImages() {
		// This dialog stays up until onPostExecute dismisses it.
		loadingDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
		 taskRunner.executeWithMode(new BackgroundTask() { 
			 
			HashMap<String, Boolean> checkedMap;
							
			@Override 
			public Object doInBackground() {
				return scanImageFiles();
			}

			public List<String> scanImageFiles() { 
						
				// imageDir comes from setImageDir and must be non-null by this point.
				File folder = new File(imageDir.getPath());
				List<String> files = Arrays.asList(folder.list(new FilenameFilter() { 
					  @Override 
					  public boolean accept(File dir, String name) { 
					      // The suffix match is case-sensitive, so "a.JPG" is left out while
					      // "a.jpg" is kept.
					      return name.endsWith(".jpg") || name.endsWith(".png") 
					    		  || name.endsWith(".jpeg") || name.endsWith(".gif"); 
					  } 
					})); 
				
				ExpressionDatabase expressionDatabase = ExpressionDatabase.getInstance(MainApp.getInstance());
				
				checkedMap = new HashMap<String, Boolean>();
				
				// mark the images that are already known to the expression manager
				for (int i=0; i<files.size(); i++) {
					if (expressionDatabase.queryItemByPath("file://" + folder +  "/" +files.get(i)) != null) {
						checkedMap.put(files.get(i), true);
					}
				}
				
				return files;
			}

			@Override
			public void onPreExecute() {
			} 

			@Override 
			public void onPostExecute(Object obj) { 
				List<String> files = (List<String>)obj;
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Skips building the adapter if the fragment has lost its activity or the activity
				// is finishing.
				if (activity != null && !activity.isFinishing()) {
				
					setupAdapter(files, checkedMap);
				}
			} 
		}, 10); 
	}

	private void initViews(View root) {
		gridView = (GridView) root.findViewById(R.id.id_gridView);
		buttonContainer = root.findViewById(R.id.button_container);
		addText = (TextView) root.findViewById(R.id.my_sticker_add_txt);
		// Pauses image loading while the grid scrolls and while it flings.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		addText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adapter.getSelectedItems().size() != 0) {
					// Adds the current selection to the collection, then leaves this screen.
					ExpressionManager.getInstance().addCollect(adapter.getSelectedItems(), null);
					activity.onBackPressed();
				}
			}
		});
		// Stays hidden until onSelectionChanged reports at least one selected image.
		buttonContainer.setVisibility(View.GONE);
	}
	
	public void setImageDir(ExpressionFileInfo imageDir) {
		this.imageDir = imageDir;
	}
	
	private void setupAdapter(List<String> files, HashMap<String, Boolean> checkedMap) {
		adapter = new ImageGridAdapter(context, files, R.layout.collect_grid_item, imageDir.getPath());
		adapter.setListener(this);
		// Files already in the database start out checked.
		adapter.setCheckedMap(checkedMap);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onSelectionChanged(List<String> selectedImages) {
		if (selectedImages != null) {
			// A null list changes nothing; an empty list hides the add button.
			if (selectedImages.size() == 0) {
				buttonContainer.setVisibility(View.GONE);
			} else {
				buttonContainer.setVisibility(View.VISIBLE);
				// Fills the done label with the selected count, for example 3 when three images
				// are chosen.
				addText.setText(String.format(getString(R.string.done), selectedImages.size()));
			}
		}
	} 
	
}
