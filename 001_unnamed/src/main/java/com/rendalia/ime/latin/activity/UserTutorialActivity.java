/*
 * Runs a two-step setup tutorial where each step pairs a tappable bullet label with one shared
 * description text and one shared looping VideoView. StepController keeps the steps in the order
 * they were added and selects one at a time. Selecting a step updates the bullets, the text, the
 * video, the step indicator and whether the next button is visible. Each step reports bullet taps
 * back to the controller through OnStepClickListener, and the next button moves one step forward.
 * The position read from a saved Bundle in onCreate is the first step shown, and leaving the
 * screen stops the current video.
 */
package com.rendalia.ime.latin.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import java.util.ArrayList;

import unnamed.ImageResources;
import unnamed.SkinPackage;

public class UserTutorialActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Bundle key under which currentPosition is saved and read back.
	 */
	private static final String KEY_POSITION = "pref_postion";
	
	/**
	 * Step to select when the views are built; it stays 0 unless a saved Bundle supplies another
	 * value.
	 */
	private int currentPosition = 0;

	private View backLayout;
	
	private StepController stepController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Read before initViews so that the restored value reaches the first showStep call.
			currentPosition = savedInstanceState.getInt(KEY_POSITION, currentPosition);
		}
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		initViews();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// onRestoreInstanceState runs after onCreate has already called showStep, so this
			// value only affects what onSaveInstanceState writes next.
			currentPosition = savedInstanceState.getInt(KEY_POSITION, currentPosition);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putInt(KEY_POSITION, currentPosition);
		}
		super.onSaveInstanceState(outState);
	}
	
	private void initViews() {
		setContentView(R.layout.activity_user_tutorial);
		TextView title_name = (TextView) findViewById(R.id.txt_title);
		title_name.setText(R.string.lbl_use_tutorial);
		backLayout = findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		
		// The controller's constructor registers itself as the next button's click listener.
		stepController = new StepController((SetupStepIndicatorView) findViewById(R.id.setup_step_indicator), (TextView) findViewById(R.id.setup_step_next));
		final TextView tutorialText1 = (TextView) findViewById(R.id.setup_step1_bullet);
		final TextView tutorialText2 = (TextView) findViewById(R.id.setup_step2_bullet);
		final TextView tutorialText3 = (TextView) findViewById(R.id.setup_step3_bullet);
		TextView content= (TextView) findViewById(R.id.setup_step_content);
		content.setTypeface(ImageResources.getInstance().getTypeface());
		VideoView videoView =  (VideoView) findViewById(R.id.tutorial_videoView);
		// Draws the video surface above the rest of the window's content.
		videoView.setZOrderOnTop(true);
		// Both steps share the description view and the VideoView. The index must match the step's
		// position in the list, because showStep matches on index while next-button navigation
		// uses currentStep + 1.
		TutorialStep step1 = new TutorialStep(0, R.string.setp1_ders,R.raw.set_step1, tutorialText1, content,videoView,this);
		step1.setListener(stepController);
		stepController.addStep(step1);
		TutorialStep step3 = new TutorialStep(1, R.string.setp3_ders,R.raw.set_step3, tutorialText3, content,videoView,this);
		step3.setListener(stepController);
		stepController.addStep(step3);
		// With currentPosition 0, this selects step1 and starts its video. The next button stays
		// visible because stepCount is 2 and 0 is not the last index.
		stepController.showStep(currentPosition);
	}

	/**
	 * Holds the steps in add order, the selected index and a cached step count, and is the only
	 * caller of setSelected.
	 */
	static final class StepController implements OnClickListener,TutorialStep.OnStepClickListener {
		
		private final ArrayList<TutorialStep> steps = new ArrayList<TutorialStep>();
		private final SetupStepIndicatorView indicator;
		private TextView nextButton;
		private int currentStep;
		private int stepCount;
		
		public StepController(SetupStepIndicatorView indicator, TextView nextButton) {
			this.indicator = indicator;
			this.nextButton = nextButton;
			this.nextButton.setTypeface(ImageResources.getInstance().getTypeface());
			nextButton.setOnClickListener(this);
		}
		
		/**
		 * The bounds check keeps an out-of-range currentStep from throwing.
		 */
		public void stopCurrentStep() {
			if (steps != null && currentStep >= 0 && currentStep < steps.size()) {
				steps.get(currentStep).stopVideo();
			}
		}
		
		public void showStep(int step) {
			// Selects the step whose index equals step and deselects every other step. An index
			// that matches no step leaves none selected, but the index is still stored and sent to
			// the indicator.
			for (TutorialStep item : steps) {
				item.setSelected(item.index == step);
			}
			// Hides next only on the last index; with 2 steps, showStep(1) hides it and
			// showStep(0) shows it.
			nextButton.setVisibility(step == stepCount - 1 ? View.GONE : View.VISIBLE);
			currentStep = step;
			indicator.setIndicatorPosition(step, steps.size());
		}
		
		public void addStep(TutorialStep step) {
			steps.add(step);
			// Kept equal to steps.size() so that the last-step checks in showStep and onClick stay
			// correct.
			stepCount = steps.size();
		}

		@Override
		public void onStepClick(TutorialStep step, int index) {
			// Tapping the bullet that is already selected does nothing, so its video is not
			// restarted.
			if (!step.isSelected()) {
				showStep(index);
			}
		}

		@Override
		public void onClick(View v) {
			// Advances only from a step before the last one; from step 0 of 2 it shows step 1.
			if (nextButton.getId() == v.getId() && currentStep != stepCount - 1) {
				showStep(currentStep + 1);
			}
		}
		
	}
	
	/**
	 * One tutorial page. It owns its bullet and its video URI, and it drives the views it shares
	 * with the other steps whenever it is selected or deselected.
	 */
	public static class TutorialStep {
		
		public int index;
		public int textResId;
		public Context context;
		public TextView bulletView;
		public TextView descriptionView;
		public Uri videoUri;
		public VideoView videoView;
		private boolean selected;
		
		private OnStepClickListener listener;
		/**
		 * Bullet text colour while deselected; selected bullets use white.
		 */
		private int unselectedColor = SkinPackage.parseColor("#547DF9");
		
		public TutorialStep(int index, int textResId, int videoResId, TextView bullet, TextView description,VideoView videoView, Context context) {
			this.index = index;
			this.textResId = textResId;
			this.context = context;
			this.bulletView = bullet;
			this.descriptionView = description;
			this.videoView = videoView;
			videoUri =new Uri.Builder()
			 .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
			 .authority(this.context.getPackageName())
			 .path(Integer.toString(videoResId))
			 .build();
			this.videoView.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Once the video is prepared, it loops and the VideoView background is cleared
					// so the frames show.
					mp.setLooping(true);
					TutorialStep.this.videoView.setBackgroundResource(0);
				}
			});
			this.videoView.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so VideoView shows no error
					// dialog of its own.
					return true;
				}
			});
			this.bulletView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Passes this step and its index to the listener, which is the
						// StepController in this activity.
						listener.onStepClick(TutorialStep.this, TutorialStep.this.index);
					}
				}
			});
		}
		
		public void stopVideo() {
			if (videoView != null) {
				try {
					// Any exception from stopPlayback is caught and ignored.
					videoView.stopPlayback();
				} catch (Exception ex) {
				}
			}
		}
		
		public void setListener(OnStepClickListener listener) {
			this.listener = listener;
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
			bulletView.setSelected(selected);
			bulletView.setTextColor(selected ? Color.WHITE : unselectedColor);
			// Selecting sets the description, stops any playback, loads this step's URI and starts
			// it; deselecting only stops playback.
			if (selected ) {
				descriptionView.setText(textResId);
				if (videoView.isPlaying()) {
					videoView.stopPlayback();
				}
				videoView.setVideoURI(videoUri);
				videoView.start();
			} else {
				if (videoView.isPlaying()) {
					videoView.stopPlayback();
				}
			}
		}
		
		public boolean isSelected() {
			return selected;
		}
		
		public interface OnStepClickListener {
			public void onStepClick(TutorialStep sender, int index);
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call ends the activity; the video of the current step is then stopped.
		super.onBackPressed();
		finish();
		
			if (stepController != null) {
				stepController.stopCurrentStep();
			}
		
	}
	

	@Override
	public void onClick(View v) {
		// Only the back layout is handled; it goes through the same path as the system back key.
		switch(v.getId()){
		case R.id.layout_back:
			onBackPressed();
			break;
		}
		
	}	
	
}
