/*
 * Asks the user to type up to five phone numbers they have called. If enough of them match a
 * comma-separated list stored in shared preferences, it opens LockScreenEditActivity; cancel goes
 * back to UnLockScreenAppActivity. onCreate connects an on-screen keypad to five EditText fields:
 * each field's focus listener sets one of five Boolean flags, and every digit or delete key edits
 * whichever field is flagged. OK passes the five texts to isPasscodeCorrect, which cuts each to
 * its last six characters and counts distinct matches. While the screen is alive, a call-state
 * listener finishes it on a ringing or off-hook call, onPause sends the device home, and Home and
 * Back are consumed.
 */
package com.elmemex.lockscreenphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elmemex.lockscreen.exo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Everything is wired in onCreate; the other lifecycle and key overrides control how the screen
 * can be left.
 */
public class LostPassActivity extends Activity {
    /**
     * Mode passed to getSharedPreferences in isPasscodeCorrect; MODE_PRIVATE keeps the preferences
     * file readable only by this app.
     */
    int preferencesMode = Activity.MODE_PRIVATE;
    /**
     * Fetched again on every isPasscodeCorrect call rather than once in onCreate, so numbers
     * written to the file after the screen opened are still seen.
     */
    private SharedPreferences preferences;

    /**
     * Keypad keys are RelativeLayouts used as buttons. Each is bound in onCreate and given a click
     * listener that appends its digit to the flagged field; deleteButton removes one character
     * instead.
     */
    RelativeLayout oneButton;
    RelativeLayout twoButton;
    RelativeLayout threeButton;
    RelativeLayout fourButton;
    RelativeLayout fiveButton;
    RelativeLayout sixButton;
    RelativeLayout sevenButton;
    RelativeLayout eightButton;
    RelativeLayout nineButton;
    RelativeLayout zeroButton;
    RelativeLayout deleteButton;
    // the five phone number entry fields
    EditText pinField1;
    /**
     * Read only when OK is pressed; the keypad handlers write to them through setText.
     */
    EditText pinField2;
    EditText pinField3;
    EditText pinField4;
    EditText pinField5;

    /**
     * Selects the field that keypad input goes to. Only field1Focused starts set, so digits go to
     * the first field before any focus change. The other four start null and get real values the
     * first time any focus listener fires, because each listener assigns all five.
     */
    Boolean field1Focused = true;
    Boolean field2Focused;
    Boolean field3Focused;
    Boolean field4Focused;
    Boolean field5Focused;


    /**
     * OK runs the match check; cancel leaves for the unlock screen. Both finish this activity when
     * they navigate.
     */
    private Button okButton;
    private Button cancelButton;
    /**
     * Kept in a field but only used for the wrong-numbers message, and replaced on each failed
     * attempt.
     */
    Toast toast;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so the reference
     * has to live as long as the activity.
     */
    private CallStateListener customPhoneListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide ids num1 to num5, ok, cancel, the ten digit keys and delete_btn,
        // since every lookup below is used without a null check.
        setContentView(R.layout.activity_lost_password);

        // A new holder is created on each onCreate. When its dialog field is null, a
        // PasswordHintDialog built on this activity is created and shown immediately, before the
        // keypad is wired.
        DialogHolder dialogHolder = new DialogHolder();
        if (dialogHolder.dialog == null){
            dialogHolder.dialog = new DialogHolder.PasswordHintDialog(this);
            dialogHolder.dialog.show();
        }

        // Registered for call-state changes for as long as this activity is alive, and removed in
        // onDestroy; see CallStateListener.
        customPhoneListener = new CallStateListener();
        TelephonyManager telephonyManager =
                (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE delivers only call-state changes to
        // CallStateListener.onCallStateChanged.
        telephonyManager.listen(customPhoneListener,PhoneStateListener.LISTEN_CALL_STATE);

        pinField1 = findViewById(R.id.num1);
        pinField2 = findViewById(R.id.num2);
        pinField3 = findViewById(R.id.num3);
        pinField4 = findViewById(R.id.num4);
        pinField5 = findViewById(R.id.num5);

        okButton = findViewById(R.id.ok);

        oneButton = findViewById(R.id.one_btn);
        twoButton = findViewById(R.id.two_btn);
        threeButton = findViewById(R.id.three_btn);
        fourButton = findViewById(R.id.four_btn);
        fiveButton = findViewById(R.id.five_btn);
        sixButton = findViewById(R.id.six_btn);
        sevenButton = findViewById(R.id.seven_btn);
        eightButton = findViewById(R.id.eight_btn);
        nineButton = findViewById(R.id.nine_btn);
        zeroButton = findViewById(R.id.zero_btn);
        deleteButton = findViewById(R.id.delete_btn);
        cancelButton = findViewById(R.id.cancel);



        // Gaining focus sets this field's flag and clears the other four, so the keypad follows
        // the field the user last tapped. Losing focus changes nothing, because the field that
        // gains focus next resets all five flags.
        pinField1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
                Log.d("lost","num1 click");
                // Exactly one flag is true after any focus listener runs; the keypad handlers
                // depend on this to pick a single field.
                field1Focused = true;
                field2Focused = false;
                field3Focused = false;
                field4Focused = false;
                field5Focused = false;
            }
            }
        });

        pinField2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    Log.d("lost","num2 click");
                    field1Focused = false;
                    field2Focused = true;
                    field3Focused = false;
                    field4Focused = false;
                    field5Focused = false;
                }
            }
        });

        pinField3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    field1Focused = false;
                    field2Focused = false;
                    field3Focused = true;
                    field4Focused = false;
                    field5Focused = false;
            }
            }
        });

        pinField4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    field1Focused = false;
                    field2Focused = false;
                    field3Focused = false;
                    field4Focused = true;
                    field5Focused = false;
            }

        }
        });
        pinField5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    field1Focused = false;
                    field2Focused = false;
                    field3Focused = false;
                    field4Focused = false;
                    field5Focused = true;
            }
        }
        });


        // Returns to the unlock screen and finishes this one. isFinishing() is then true, so
        // onPause does not also launch the home screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(LostPassActivity.this, UnLockScreenAppActivity.class);
                startActivity(i);
                finish();
            }
        });

        // The five raw texts are passed to isPasscodeCorrect in field order. Order matters only
        // for duplicate handling, where a later entry equal to an earlier one is not counted
        // again.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields give empty strings; isPasscodeCorrect compares those like any other
                // entry.
                String passcode1 =  pinField1.getText().toString();
                String passcode2 =  pinField2.getText().toString();
                String passcode3 =  pinField3.getText().toString();
                String passcode4 =  pinField4.getText().toString();
                String passcode5 =  pinField5.getText().toString();

                // On success the edit screen is started and this screen is finished, as cancel does.
                if (isPasscodeCorrect(passcode1,
                                      passcode2,
                                      passcode3,
                                      passcode4,
                                      passcode5
                )){

                    // The edit screen is reached only through this branch, after isPasscodeCorrect
                    // returns true.
                    Intent i = new Intent(LostPassActivity.this, LockScreenEditActivity.class);
                    startActivity(i);
                    finish();
                }else{
                        // The fields keep their text, so the user can fix one entry and press OK
                        // again.
                        toast = Toast.makeText(LostPassActivity.this,
                        getString(R.string.lostpass_incorrect),
                        Toast.LENGTH_SHORT);
                        toast.show();
                }
            }
        });

        // Each digit key uses the same pattern. The first true flag, checked from field 1 to 5,
        // picks the field; the digit is appended, focus is re-requested and the cursor moved to
        // the end. The handlers for keys two to zero differ only in the character appended.
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (field1Focused){
                    Log.d("lost","num1 active");

                    // String concatenation calls toString on the Editable, so setText receives a
                    // new String holding the old text plus the digit.
                    Editable txtEditable = pinField1.getText();

                    // For example, "12" becomes "121".
                    pinField1.setText(txtEditable +"1");
                    // Requesting focus on the field that is already flagged triggers its listener
                    // at most, which sets the same flags again, so input keeps going to this
                    // field.
                    pinField1.requestFocus();
                    // Puts the cursor after the last character; for "121" the selection is set to
                    // 3, so the field shows where the next digit will go.
                    pinField1.setSelection(pinField1.getText().length());

                }else if (field2Focused){
                    Log.d("lost","num2 active");
                    Editable txtEditable = pinField2.getText();

                    pinField2.setText(txtEditable +"1");
                    pinField2.requestFocus();
                    pinField2.setSelection(pinField2.getText().length());
                }else if (field3Focused){
                    Editable txtEditable = pinField3.getText();

                    pinField3.setText(txtEditable +"1");
                    pinField3.requestFocus();
                    pinField3.setSelection(pinField3.getText().length());
                }else if (field4Focused){
                    Editable txtEditable = pinField4.getText();

                    pinField4.setText(txtEditable +"1");
                    pinField4.requestFocus();
                    pinField4.setSelection(pinField4.getText().length());
                }else if (field5Focused){
                    Editable txtEditable = pinField5.getText();

                    pinField5.setText(txtEditable +"1");
                    pinField5.requestFocus();
                    pinField5.setSelection(pinField5.getText().length());
                }
            }
        });

        // Same routing as the one key, appending "2".
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();

                pinField1.setText(txtEditable +"2");
                pinField1.requestFocus();
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();

                pinField2.setText(txtEditable +"2");
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();

                pinField3.setText(txtEditable +"2");
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();

                pinField4.setText(txtEditable +"2");
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();

                pinField5.setText(txtEditable +"2");
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }
            }
        });

        // Same routing as the one key, appending "3".
        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();

                pinField1.setText(txtEditable +"3");
                pinField1.requestFocus();
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();

                pinField2.setText(txtEditable +"3");
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();

                pinField3.setText(txtEditable +"3");
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();

                pinField4.setText(txtEditable +"3");
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();

                pinField5.setText(txtEditable +"3");
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }

            }
        });

        // Same routing as the one key, appending "4".
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();

                pinField1.setText(txtEditable +"4");
                pinField1.requestFocus();
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();

                pinField2.setText(txtEditable +"4");
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();

                pinField3.setText(txtEditable +"4");
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();

                pinField4.setText(txtEditable +"4");
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();

                pinField5.setText(txtEditable +"4");
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }

            }
        });

        // Same routing as the one key, appending "5".
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();

                pinField1.setText(txtEditable +"5");
                pinField1.requestFocus();
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();

                pinField2.setText(txtEditable +"5");
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();

                pinField3.setText(txtEditable +"5");
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();

                pinField4.setText(txtEditable +"5");
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();

                pinField5.setText(txtEditable +"5");
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }

            }
        });

        // Same routing as the one key, appending "6".
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();

                pinField1.setText(txtEditable +"6");
                pinField1.requestFocus();
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();

                pinField2.setText(txtEditable +"6");
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();

                pinField3.setText(txtEditable +"6");
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();

                pinField4.setText(txtEditable +"6");
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();

                pinField5.setText(txtEditable +"6");
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }

            }
        });

        // Same routing as the one key, appending "7".
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();

                pinField1.setText(txtEditable +"7");
                pinField1.requestFocus();
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();

                pinField2.setText(txtEditable +"7");
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();

                pinField3.setText(txtEditable +"7");
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();

                pinField4.setText(txtEditable +"7");
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();

                pinField5.setText(txtEditable +"7");
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }

            }
        });

        // Same routing as the one key, appending "8".
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();

                pinField1.setText(txtEditable +"8");
                pinField1.requestFocus();
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();

                pinField2.setText(txtEditable +"8");
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();

                pinField3.setText(txtEditable +"8");
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();

                pinField4.setText(txtEditable +"8");
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();

                pinField5.setText(txtEditable +"8");
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }
            }
        });

        // Same routing as the one key, appending "9".
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (field1Focused){
                    Log.d("lost","num1 active");
                    Editable txtEditable = pinField1.getText();

                    pinField1.setText(txtEditable +"9");
                    pinField1.requestFocus();
                    pinField1.setSelection(pinField1.getText().length());

                }else if (field2Focused){
                    Log.d("lost","num2 active");
                    Editable txtEditable = pinField2.getText();

                    pinField2.setText(txtEditable +"9");
                    pinField2.requestFocus();
                    pinField2.setSelection(pinField2.getText().length());
                }else if (field3Focused){
                    Editable txtEditable = pinField3.getText();

                    pinField3.setText(txtEditable +"9");
                    pinField3.requestFocus();
                    pinField3.setSelection(pinField3.getText().length());
                }else if (field4Focused){
                    Editable txtEditable = pinField4.getText();

                    pinField4.setText(txtEditable +"9");
                    pinField4.requestFocus();
                    pinField4.setSelection(pinField4.getText().length());
                }else if (field5Focused){
                    Editable txtEditable = pinField5.getText();

                    pinField5.setText(txtEditable +"9");
                    pinField5.requestFocus();
                    pinField5.setSelection(pinField5.getText().length());
            }
            }
        });

        // Same routing as the one key, appending "0". Leading zeros are kept as typed, but they
        // can be cut away later when an entry is shortened to six characters.
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();

                pinField1.setText(txtEditable +"0");
                pinField1.requestFocus();
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();

                pinField2.setText(txtEditable +"0");
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();

                pinField3.setText(txtEditable +"0");
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();

                pinField4.setText(txtEditable +"0");
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();

                pinField5.setText(txtEditable +"0");
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }

            }
        });

        // Removes the last character of the flagged field; for example, "1234" becomes "123".
        // Focus and cursor are restored as for the digit keys.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (field1Focused){
                Log.d("lost","num1 active");
                Editable txtEditable = pinField1.getText();
                int length = txtEditable.length();

                // An empty field is left unchanged. The check keeps substring from being called
                // with end index -1, which would throw.
                if(length > 0){
                    pinField1.setText(txtEditable.toString().substring(0,length-1));
                }
                pinField1.requestFocus();
                // Runs even when nothing was deleted, so the cursor still lands at the end of the
                // flagged field.
                pinField1.setSelection(pinField1.getText().length());

            }else if (field2Focused){
                Log.d("lost","num2 active");
                Editable txtEditable = pinField2.getText();
                int length = txtEditable.length();

                if(length > 0){
                    pinField2.setText(txtEditable.toString().substring(0,length-1));
                }
                pinField2.requestFocus();
                pinField2.setSelection(pinField2.getText().length());
            }else if (field3Focused){
                Editable txtEditable = pinField3.getText();
                int length = txtEditable.length();

                if(length > 0){
                    pinField3.setText(txtEditable.toString().substring(0,length-1));
                }
                pinField3.requestFocus();
                pinField3.setSelection(pinField3.getText().length());
            }else if (field4Focused){
                Editable txtEditable = pinField4.getText();
                int length = txtEditable.length();

                if(length > 0){
                    pinField4.setText(txtEditable.toString().substring(0,length-1));
                }
                pinField4.requestFocus();
                pinField4.setSelection(pinField4.getText().length());
            }else if (field5Focused){
                Editable txtEditable = pinField5.getText();
                int length = txtEditable.length();

                if(length > 0){
                    pinField5.setText(txtEditable.toString().substring(0,length-1));
                }
                pinField5.requestFocus();
                pinField5.setSelection(pinField5.getText().length());
            }

            }
        });

    }
    /**
     * Returns true when enough distinct entries appear in the stored list of called numbers. Four
     * matches always pass, and three pass when the stored list has five or fewer entries. Each
     * entry longer than six characters is first cut to its last six, and the result is compared
     * with stored entries exactly as they are stored, so a match needs equal strings.
     */
    public final Boolean isPasscodeCorrect(String firstNumber,
                                        String secondNumber,
                                        String thirdNumber,
                                        String fourthNumber,
                                        String fifthNumber){
        int counter;
        int listSize;
        String[] phoneCalled;
        List<String> list;
        // Opens the preferences file named by GoingCallHandler.preferencesName in the same private
        // mode used for every read here.
        preferences = getSharedPreferences(
                GoingCallHandler.preferencesName,
                preferencesMode);

        // Keeps only the last six characters; for example, "0123456789" becomes substring(4, 10) =
        // "456789". Entries of six characters or fewer, including empty ones, are left as they
        // are.
        if (firstNumber.length() > 6){
            firstNumber = firstNumber.substring(firstNumber.length() - 6 ,firstNumber.length());
        }

        if (secondNumber.length() > 6){
            secondNumber = secondNumber.substring(secondNumber.length() - 6 ,secondNumber.length());
        }
        if (thirdNumber.length() > 6){
            thirdNumber = thirdNumber.substring(thirdNumber.length() - 6 ,thirdNumber.length());
        }
        if (fourthNumber.length() > 6){
            fourthNumber = fourthNumber.substring(fourthNumber.length() - 6 ,fourthNumber.length());
        }
        if (fifthNumber.length() > 6){
            fifthNumber = fifthNumber.substring(fifthNumber.length() - 6 ,fifthNumber.length());
        }
        // A missing key yields the empty string instead of null, so split below always has a
        // String to work on.
        String phoneNumber = preferences.getString(
                "phone_number_called",
                "");

        // Splits on commas only, so "111111,222222,333333" gives three entries. Any spaces around
        // a comma stay part of an entry and would stop an exact match.
        phoneCalled = phoneNumber.split(",");

        // Copied into an ArrayList so contains can be used. Stored duplicates are kept and count
        // toward listSize.
        list = new ArrayList<String>(Arrays.asList(phoneCalled));

        // count distinct entered numbers that appear in the called list
        counter = 0;
        // The number of stored entries, used only in the three-match rule below.
        listSize = list.size();
        // The first entry counts whenever it is in the list. Each later entry counts only if it is
        // in the list and differs from every earlier entry. Entering one called number in several
        // fields therefore adds one.
        if (list.contains(firstNumber)){
          counter += 1;
        }
        if (list.contains(secondNumber)){
          // An entry equal to the first was already counted when the first matched. Comparison
          // uses the trimmed strings, so "0123456789" and "123456789" both become "456789" and
          // count once.
          if (secondNumber.equals(firstNumber)){

          }else{
            counter += 1;
          }
        }
        // Compared against the first and second trimmed entries, whether or not they matched. An
        // equal earlier entry has the same list membership, so it was already counted.
        if (list.contains(thirdNumber)){
          if (thirdNumber.equals(firstNumber)){

          }else if(thirdNumber.equals(secondNumber)){

          }else{
            counter += 1;
          }
        }
        // Counted only if it differs from all three earlier entries.
        if (list.contains(fourthNumber)){
          if (fourthNumber.equals(firstNumber)){

          }else if(fourthNumber.equals(secondNumber)){

          }else if(fourthNumber.equals(thirdNumber)){

          }else{
            counter += 1;
          }
        }
        // Counted only if it differs from all four earlier entries, so counter ends between 0 and
        // 5.
        if (list.contains(fifthNumber)){
          if (fifthNumber.equals(firstNumber)){

          }else if(fifthNumber.equals(secondNumber)){

          }else if(fifthNumber.equals(thirdNumber)){

          }else if(fifthNumber.equals(fourthNumber)){

          }else{
            counter += 1;
          }
        }
        // Worked cases: with 8 stored entries, 4 distinct matches return true and 3 return false
        // because 8 > 5. With 5 stored entries, 3 matches return true. Fewer than 3 matches always
        // return false.
        if (counter >= 4){
          return true;
        }else if ((counter >= 3) && (listSize <= 5 )){
           return true;
        }else{
            return false;
        }
    }
    /**
     * onStart and onResume only call through to the superclass.
     */
    @Override
    protected void onStart() {

        super.onStart();


    }

    @Override
    protected void onPause() {
        // A screen that is already finishing has started its next screen (OK or cancel) or is
        // closed by a call, so it is left there. Otherwise finish() is called first so this screen
        // is not kept in the back stack beneath the home screen. FLAG_ACTIVITY_NEW_TASK lets the
        // home intent start from here.
        if (!isFinishing()) {
            finish();
            // leave for the home screen whenever this screen is paused
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        // super.onPause runs after finish and the home intent, so both are issued before the
        // platform completes the pause.
        super.onPause();
    }
    /**
     * finish() is called while the activity is already being destroyed. The listener is then
     * removed with LISTEN_NONE, using the same instance registered in onCreate, so call events no
     * longer reach this activity once it is gone.
     */
    @Override
    protected void onDestroy() {
        finish();
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE))
                .listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    /**
     * Returns true, meaning consumed, for Home, Menu and Back, and false for every other key, so
     * those are reported as not handled here. Only Back is logged.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        boolean b = true;
        switch(keyCode){
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                Log.d("Back","ok");
                break;
            default:
                b = false;
        }

        return b;
    }

    @Override
    protected void onStop() {

        super.onStop();
        Log.d("onpause","ok");
    }
    /**
     * Consumes Home and Back on both press and release before normal dispatch, so neither reaches
     * the views, onKeyDown or the default Back handling that would finish the activity. All other
     * keys and actions go to super.dispatchKeyEvent unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Press and release are matched separately; returning true for only one of them would let
        // the other reach normal handling.
        if (event.getAction()==KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }

        }else if (event.getAction()==KeyEvent.ACTION_UP){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }
        }
        // Digit entry from a hardware or soft keyboard still reaches the focused EditText through
        // this call.
        return super.dispatchKeyEvent(event);
    }


    /**
     * An inner class, so it can finish the enclosing activity directly. Its lifetime is bounded by
     * the listen calls in onCreate and onDestroy.
     */
    final class CallStateListener  extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String number) {
            // A ringing or off-hook call finishes the screen. Finishing first makes isFinishing()
            // true, so the onPause that follows does not also launch the home screen. The idle
            // state and any other values fall through the switch and do nothing.
            super.onCallStateChanged(state, number);
            switch(state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    LostPassActivity.this.finish();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:

                    // Same handling as off-hook, so the screen closes as soon as a call rings,
                    // before it is answered.
                    LostPassActivity.this.finish();
                    break;
            }
        }

    }
}
