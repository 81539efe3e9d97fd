/*
 * Records phone call activity in the shared preferences file named by preferencesName. Every
 * broadcast writes a flag for whether a call is ringing or in progress, plus the current time as
 * seconds within a 12-hour clock. Outgoing calls also add the dialed number to a short recent list
 * kept by saveNumber. When the call state returns to idle and the saved "current_state" is "lock",
 * UnLockScreenAppActivity is started again.
 */
package com.elmemex.lockscreenphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GoingCallHandler extends BroadcastReceiver {

	public static String preferencesName = "com.securesolution.app.lockscreen_preferences";
	/**
	 * Reassigned at the start of every onReceive, before saveNumber can read it.
	 */
	private SharedPreferences prefs;
	int prefsMode = Context.MODE_PRIVATE;
	Boolean incomingState;
	
	private static String currentStateKey = "current_state";
	private static String incomingStateKey = "incomming_state";
	
	private static String lockState = "lock";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The outgoing-call action is checked before state is compared, so for that broadcast the
		// state is read but never used.
		String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
		
		prefs = context.getSharedPreferences(preferencesName, prefsMode);
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // The result data set by earlier receivers of the ordered broadcast takes priority,
            // and the number extra is the fallback.
            String number = getResultData();
            if (number == null) number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (number != null) saveNumber(number);
            Calendar cal = Calendar.getInstance();
        	int hour12hr = cal.get(Calendar.HOUR);   //12 hour format
        	int minutes = cal.get(Calendar.MINUTE);
        	int seconds = cal.get(Calendar.SECOND);
        	// Hour comes from the 12-hour field, so 3:25:10 in the afternoon gives 3*3600 + 25*60
        	// + 10 = 12310, the same value as in the morning; the range is 0 to 43199.
        	int currentTime = (hour12hr*3600) + (minutes*60) + seconds;
        	incomingState=true;
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean(incomingStateKey, incomingState);
    		editor.putInt("incomming_recent", currentTime);
    		editor.commit();
        } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
		          //Ringing state
		          //This code will execute when the phone has an incoming call
		    	
		    	Calendar cal = Calendar.getInstance();
	        	int hour12hr = cal.get(Calendar.HOUR);   //12 hour format
	        	int minutes = cal.get(Calendar.MINUTE);
	        	int seconds = cal.get(Calendar.SECOND);
	        	int currentTime = (hour12hr*3600) + (minutes*60) + seconds;
	        	// Ringing and off-hook both set the flag to true, so it cannot tell an incoming
	        	// call from an active one.
	        	incomingState=true;
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putBoolean(incomingStateKey, incomingState);
	    		editor.putInt("incomming_recent", currentTime);
	    		editor.commit();    		
		    }else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
		          //A call is dialing, active or on hold
		    	Calendar cal = Calendar.getInstance();
		    	int hour12hr = cal.get(Calendar.HOUR);   //12 hour format
		    	int minutes = cal.get(Calendar.MINUTE);
		    	int seconds = cal.get(Calendar.SECOND);
		    	int currentTime = (hour12hr*3600) + (minutes*60) + seconds;
	        	incomingState=true;
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putBoolean(incomingStateKey, incomingState);
	    		editor.putInt("incomming_recent", currentTime);
	    		editor.commit();		        
		    }else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
		    	// Detect call ended
		    	Calendar cal = Calendar.getInstance();
		    	int hour12hr = cal.get(Calendar.HOUR);   //12 hour format
		    	int minutes = cal.get(Calendar.MINUTE);
		    	int seconds = cal.get(Calendar.SECOND);
		    	int currentTime = (hour12hr*3600) + (minutes*60) + seconds;
	        	// Idle is the only state that writes false.
	        	incomingState=false;
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putBoolean(incomingStateKey, incomingState);
	    		editor.putInt("incomming_recent", currentTime);
	    		editor.commit();
				// The lock check runs after the idle values are committed, so the started activity
				// sees the flag already cleared.
				String savedState = prefs.getString(currentStateKey, "");
				if(savedState.equals(lockState)){
					Intent lockScreenIntent = new Intent(context,UnLockScreenAppActivity.class);
					// A new-task flag is needed to start an activity from a receiver's context.
					lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(lockScreenIntent);
				}
				
		    }
	 
	}

    private void saveNumber(String phoneNumberCalled) {
        if (phoneNumberCalled != null) {
            String numberToSave = phoneNumberCalled;
            // Numbers shorter than 5 characters are not stored, and longer ones keep only their
            // last 6, so "0123456789" is saved as "456789".
            if(numberToSave.length() >= 5){
	            if(numberToSave.length() > 6){
		            numberToSave = numberToSave.substring(numberToSave.length()-6, numberToSave.length());
		        }
	            String phoneSave  = prefs.getString("phone_number_called", "");
	        	// The stored list is a single comma-joined string, newest entry first.
	        	List<String> items = new ArrayList<String>(Arrays.asList(phoneSave.split(",")));
	        	boolean  phoneExists = items.contains(numberToSave);
	        	if(phoneExists == false){
	        		// A number already present is not moved to the front; only new numbers are
	        		// inserted at index 0.
	        		items.add(0,numberToSave);
	        	}
	        	// Since at most one entry is added per call, removing the single last entry holds
	        	// the list at 35.
	        	if(items.size() > 35){
	        		items.remove(items.size() - 1);
	        	}
	        	String savePhoneAfter = "";
	        	for(String item: items) {
	                // Every entry, including the last, is followed by a comma, which split drops
	                // again on the next read.
	                savePhoneAfter += item + ",";
	            }
	        	SharedPreferences.Editor editor = prefs.edit();
	        	editor.putString("phone_number_called", savePhoneAfter);
	        	editor.commit();
            }
        }
    }
	
}
