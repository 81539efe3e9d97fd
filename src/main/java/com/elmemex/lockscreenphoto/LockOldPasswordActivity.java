/*
 * Asks the user to redraw the existing unlock pattern before opening LockScreenEditActivity. Each
 * finished pattern is compared in order, row and column, with the pattern kept through
 * ObjectPreferences; a match opens the editor and a mismatch shows an error. While a pattern is
 * being drawn, the line colour follows the PasswordStrength rating. The activity also keeps
 * ReceiverUnLockScreen registered for screen on and off from onCreate until onDestroy, and keeps
 * the banner hidden until the ad listener reveals it.
 */
package com.elmemex.lockscreenphoto;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elmemex.lockscreen.exo.R;
import com.elmemex.lockscreenphoto.LockPatternView.Cell;
import com.elmemex.lockscreenphoto.receiver.ReceiverUnLockScreen;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

public class LockOldPasswordActivity extends Activity implements
		LockPatternView.OnPatternListener {

	// UI elements
	private LockPatternView patternView;
	private TextView messageView;
	BroadcastReceiver screenReceiver;
	AdView adView;

	// App preferences
	private SharedPreferences prefs;

	// Pattern strength checker
	private PasswordStrength strengthChecker;

	/**
	 * Filled before the content view is bound, with this activity passed to Binder as the model.
	 */
	public Observable<Drawable> wallpaperDrawable = new Observable<Drawable>(
			Drawable.class);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(LockOldPasswordActivity.this);
		wallpaperDrawable.set(wallpaperManager.getFastDrawable());
		Binder.setAndBindContentView(this, R.layout.main_passwords, this);

		setTitle(R.string.old_title);

		// Setup UI
		patternView = findViewById(R.id.patternss);
		messageView = findViewById(R.id.resultss);

		strengthChecker = new PasswordStrength();

		// Add listener to pattern view
		patternView.setOnPatternListener(this);
		// Called by hand so the message and line colour start in the cleared state before any
		// touch.
		onPatternCleared();
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ReceiverUnLockScreen();
		// Paired with unregisterReceiver in onDestroy; both must stay in these two callbacks.
		registerReceiver(screenReceiver, screenFilter);
		
		adView = findViewById(R.id.adView);
		// The banner starts hidden and is made visible only from the listener override below.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void a() {
				adView.setVisibility(View.VISIBLE);
				super.a();
			}
		});
		
		AdRequest adRequest = new AdRequest.Builder()
		.b(AdRequest.a_4).build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Both options default to true and are written back straight away, so the keys exist in
		// the default preferences after the first resume.
		boolean displayPattern = prefs.getBoolean("displayPattern", true);
		patternView.setStealthMode(!displayPattern);
		prefs.edit().putBoolean("displayPattern", displayPattern).commit();

		boolean tactileFeedback = prefs.getBoolean("tactileFeedback", true);
		patternView.setTactileFeedback(tactileFeedback);
		prefs.edit().putBoolean("tactileFeedback", tactileFeedback).commit();
	}

	@Override
	public void onPatternStarted() {
		messageView.setText("");
	}

	@Override
	public void onPatternProgress(List<LockPatternView.Cell> partialPattern) {
		updateStrengthColor(partialPattern);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		updateStrengthColor(pattern);
		// When no pattern is saved, nothing happens: no message and no navigation.
		if (loadSavedPattern(getApplicationContext()) != null) {
			final List<Cell> savedPattern = loadSavedPattern(getApplicationContext());
			
			Boolean matchPassword = true;
			// Length must match first, then every position; saved (0,0),(0,1),(1,1) against drawn
			// (0,0),(1,1),(0,1) is the same length but differs at index 1, so it fails.
			if (pattern.size() == savedPattern.size()) {
                // Compare both patterns cell by cell
                for (int i = 0; i < savedPattern.size(); i++) {
                	Cell coordinatePatternSaved = savedPattern.get(i);
                	Cell coordinatePatternInput = pattern.get(i);
                	int columnPatternSaved = coordinatePatternSaved.getColumn();
                	int rowPatternSaved = coordinatePatternSaved.getRow();
                	int columnPatternInput = coordinatePatternInput.getColumn();
                	int rowPatternInput = coordinatePatternInput.getRow();
                	if(columnPatternSaved != columnPatternInput || rowPatternSaved != rowPatternInput){
                		matchPassword = false;
                		break;
                	}
                }
            }
			else {
            	matchPassword = false;
            }
			
			if(matchPassword == true){
				startActivity(new Intent(LockOldPasswordActivity.this,
						LockScreenEditActivity.class));
			}else{
				// The editor opens only on a full match; otherwise the pattern view stays so the
				// user can try again.
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.error_password);
			}
		}

	}

	@Override
	public void onPatternCleared() {
		messageView.setText("");
		patternView.setDragDirectionColor(LockPatternView.DotColor.RED);
		// ID_NULL removes any background resource from the message view.
		messageView.setBackgroundResource(Resources.ID_NULL);
	}

	// Set the color of the dragging lines based on pattern strength
	private void updateStrengthColor(List<LockPatternView.Cell> pattern) {
		// Ratings from weakest to strongest map to red, orange, yellow and green.
		PasswordStrength.Strength strength = strengthChecker.getStrength(pattern);

		LockPatternView.DotColor color = null;
		switch (strength) {
		case WEAK:
			color = LockPatternView.DotColor.RED;
			break;
		case AVERAGE:
			color = LockPatternView.DotColor.ORANGE;
			break;
		case GOOD:
			color = LockPatternView.DotColor.YELLOW;
			break;
		case EXCELLENT:
			color = LockPatternView.DotColor.GREEN;
			break;
		}
		patternView.setDragDirectionColor(color);
	}

	@Override
	public void onBackPressed() {
		// Back goes explicitly to MainActivity and closes this screen instead of returning to
		// whatever came before.
		startActivity(new Intent(LockOldPasswordActivity.this, MainActivity.class));
		finish();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
    @Override
    public void onDestroy()
    {
        // Unregisters the receiver registered in onCreate before the activity is torn down.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
    
    /**
     * Returns null when nothing is stored under the pattern key, which onPatternDetected treats as
     * having no pattern to check.
     */
    private static List<Cell> loadSavedPattern(Context context){
    	final ObjectPreferences patternPrefs = ObjectPreferences.getInstance(context,
    			PreferenceKeys.shareFileKey);
    	final SavedPattern savedPattern = patternPrefs.getObject(
    			PreferenceKeys.shareFileValue, SavedPattern.class);
    	if (savedPattern == null)
    		return null;
    	return savedPattern.getCells();
    }

}
