/*
 * Shows a short-lived screen while an ad click is sent on to an app market or while SDK resources
 * are refreshed, and the "loadingType" extra picks the path in onCreate. The market path hands
 * clickUrl to AdClickHandler, shows the picture in an AdLoadingView and arms a 60-second timeout.
 * The resource path reads two saved preference values and then either runs a ResourceUpdateTask or
 * goes straight to AvMainActivity. Listener callbacks from the click handler and the task swap the
 * views in the single FrameLayout container or close the activity, and onDestroy cancels the task
 * and the pending timeout.
 */
package nativesdk.ad.adsdk.modules.activityad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import nativesdk.ad.adsdk.app.AdJumpListener;
import nativesdk.ad.adsdk.app.AdResourceDownloadTaskListener;
import nativesdk.ad.adsdk.app.DirectToMarketListener;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.modules.webviewad.adclick.AdClickHandler;
import nativesdk.ad.adsdk.modules.activityad.update.ResourceUpdateTask;
import nativesdk.ad.adsdk.modules.webviewad.adclick.AdLoadingView;

public class AvLoadingActivity extends Activity implements AdJumpListener, AdResourceDownloadTaskListener {
	Handler handler = new Handler();
	private Context context;
	private String pictureUrl;
	private FrameLayout container;
	private ResourceUpdateTask downloadTask;
	private String loadingType;
	private String clickUrl;

	/**
	 * Cancels any earlier task before starting another, so a Retry tap never leaves two tasks
	 * reporting here; this activity is the listener, so the onLoadResource callbacks arrive below.
	 */
	private void startDownload() {
		if (downloadTask != null) {
			downloadTask.cancel(false);
		}
		downloadTask = new ResourceUpdateTask(this.context, this);
		downloadTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Passing false lets a running task finish its current work; removing the timeout keeps
		// finishLoading from running after the activity is destroyed.
		if (downloadTask != null) {
			downloadTask.cancel(false);
		}
		handler.removeCallbacks(timeoutRunnable);
		super.onDestroy();
	}

	/**
	 * The toast is shown only on failure; both outcomes close the activity.
	 */
	private void finishLoading(boolean success) {
		if (!success) {
			Toast.makeText(this.context, "Loading failed, please check your internet connection", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	private void showError(boolean showRetryButton, boolean fullview) {

		// With a retry button, the text and button are stacked in a centered vertical LinearLayout
		// and Retry restarts the download; otherwise only the centered text is shown.
		container.removeAllViews();
		TextView error = new TextView(this);
		error.setText("Loading failed, please check your internet connection");

		if (showRetryButton) {

			error.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Button retry = new Button(this);
			retry.setText("Retry");
			retry.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			retry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startDownload();

				}
			});

			LinearLayout errorLayout = new LinearLayout(this);
			errorLayout.setOrientation(LinearLayout.VERTICAL);
			errorLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			errorLayout.addView(error);
			errorLayout.addView(retry);
			container.addView(errorLayout);

		} else {

			error.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			container.addView(error);

		}

	}

	private void showProgress() {
		// Each show method clears the container first, so only one state is ever on screen.
		container.removeAllViews();
		ProgressBar progress = new ProgressBar(this);
		progress.setIndeterminate(true);
		progress.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		container.addView(progress);
	}

	private void showIcon() {
		container.removeAllViews();
		AdLoadingView view = new AdLoadingView(this.context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		view.setIcon(this.pictureUrl);

		container.addView(view, params);
	}

	private void startMainActivity() {
		container.removeAllViews();
		// The zero animations and finish() make the loading screen disappear without a transition
		// and drop it from the back stack.
		startActivity(new Intent(this, AvMainActivity.class));
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so these calls come before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (getActionBar() != null) {
				getActionBar().hide();
			}
		}
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// The extras must be present and loadingType must be non-null, because equals is called on
		// it below.
		this.loadingType = intent.getExtras().getString("loadingType");
		this.clickUrl = intent.getExtras().getString("clickUrl");
		this.pictureUrl = intent.getExtras().getString("pictureUrl");
		this.context = this;

		container = new FrameLayout(this);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setId(android.R.id.primary);
		setContentView(container);

		if (this.loadingType.equals("jump_to_market")) {
			L.d("JUMP_TO_MARKET");
			// The timeout is posted before the click is handled, so if neither market callback
			// arrives within 60000 ms (60 s), the activity closes with the failure toast.
			handler.postDelayed(timeoutRunnable, 60000);
			AdClickHandler.createWithListener(this, new DirectToMarketListener() {
				@Override
				public void DirectToMarketSuccess() {
					onJumpToMarketSuccess();
				}

				@Override
				public void DirectMarketToFail() {
					onJumpToMarketFail();
				}
			}).handleAdClick(this.clickUrl);
			showIcon();
		} else if (this.loadingType.equals("update_resource")) {
			L.d("UPDATE_RESOURCE");

			SharedPreferences sp = getSharedPreferences("sdk_preference", Activity.MODE_PRIVATE);
			// With no saved time, -1 is read, and -1 + 86,400,000 ms is below any current clock,
			// so the first run always downloads.
			long lastTaskTime = sp.getLong("resource_update_task_last_success", -1);
			long currentTime = System.currentTimeMillis();

			boolean last_download_resource_sucess = sp.getBoolean("last_download_resource_success", false);

			// Download again if the last successful download is older than a day or the last one failed
			if ((lastTaskTime + (24 * 60 * 60 * 1000) < currentTime) || !last_download_resource_sucess) {
				L.d("start download task");
				startDownload();
			} else {
				// This branch is reached only when the last download succeeded and it is less than
				// a day old.
				if (last_download_resource_sucess) {
					L.d("no need to update");
					startMainActivity();
				}
			}
		}
	}

	/**
	 * Created with the instance, before onCreate posts it; the same object must be passed to
	 * removeCallbacks to cancel it.
	 */
	Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			finishLoading(false);
		}
	};
	

	@Override
	public void onJumpToMarketFail() {
		// The timeout is dropped first so it cannot fire after this result has already closed the
		// activity.
		handler.removeCallbacks(timeoutRunnable);
		L.d("onJumpToMarketFail");
		finishLoading(false);
	}

	@Override
	public void onJumpToMarketSuccess() {
		handler.removeCallbacks(timeoutRunnable);
		L.d("onJumpToMarketSuccess");
		finishLoading(true);
	}

	@Override
	public void onLoadResoueceStart() {
		L.d("onLoadResoueceStart");
		showProgress();
	}

	@Override
	public void onLoadResourceFailed() {
		// Offers Retry, which calls startDownload again.
		showError(true, true);
	}

	@Override
	public void onLoadResourceSuccess() {
		startMainActivity();
	}

}
