/*
 * A parental gate asks for the sum of a random multiple of ten (10–90) and a random digit (1–9).
 * On a correct answer it sends a pause request for the current profile's watch session and then
 * opens either the main menu or the session-duration editor. Intent extras pick the destination
 * and say whether the gate may be dismissed; when it may not, a wrong answer rolls new numbers
 * instead of closing. Each destination has its own HTTPConnector, so onDataFetched can tell by
 * identity which request finished.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlayerControleParentalActivity extends ProfileActivity implements HTTPConnectorListener{

    public static final String ControleParentalMayDismissKey = "controleParentalDismissKey";
    public static final String NextActivityKey = "nextActivityKey";
    public static final String ProfileKey = "ProfileKey";

    private boolean mMayDismiss = true;
    private View mBackGround;
    private int mFirstNumber, mSecondNumber;
    private String nextActivity = "";

    /**
     * Two separate connectors are kept only so their identity tells onDataFetched where to go
     * next.
     */
    private HTTPConnector mPauseWatchToDurationEditInterface = new HTTPConnector(this);
    private HTTPConnector mPauseWatchToMenuInterface = new HTTPConnector(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.controle_parental_tab_1);

        mMayDismiss = getIntent().getBooleanExtra(ControleParentalMayDismissKey, true);
        nextActivity = getIntent().getStringExtra(NextActivityKey);

        mBackGround = findViewById(R.id.background);

        final EditText answer = (EditText) findViewById(R.id.editText1);
        answer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action submits whatever has been typed, even a single digit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validate(v.getText().toString());
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(final Editable s) {
                // Every correct sum has two digits (10+1=11 up to 90+9=99), so the answer is
                // checked as soon as two characters are entered.
                if (s.length() >= 2) {
                    validate(s.toString());
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(answer.getWindowToken(), 0);
                }
            }
        };
        answer.addTextChangedListener(watcher);

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(v);
            }
        });

        // Tapping outside the field only hides the keyboard.
        mBackGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(answer.getWindowToken(), 0);
            }
        });
    }

    /**
     * Sends a POST marked as PUT through the override header. When mProfile is null no request is
     * made and the screen stays open.
     */
    private void pauseWatch(HTTPConnector fetcher) {
        final List<NameValuePair> headers = new LinkedList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("X-HTTP-METHOD-OVERRIDE", "PUT"));
        if (null != mProfile) {
            final String url = String.format("%s/watch/%s/pause", MNJApplication.webServiceUrl(), mProfile.getProfileIdentifier());
            fetcher.postObjectAtUrl(url, headers, null);
        }
    }

    @Override
    protected void onResume() {
        // New numbers are rolled on every resume, so returning to this screen always shows a fresh
        // question and an empty field.
        randomizeNumbers();
        setLabels();
        super.onResume();
    }

    /**
     * A null or empty answer counts as wrong. Example: with 40 and 7 shown, "47" matches and
     * starts the pause request, while "46" either closes with RESULT_CANCELED or, when dismissal
     * is not allowed, shows a new question.
     */
    public void validate(final String answer) {
        boolean isValid = false;
        if (null != answer && !answer.equals("")) {
            if (Integer.valueOf(answer).intValue() == mFirstNumber + mSecondNumber) {
                isValid = true;
            } else {
                isValid = false;
            }
        }
        Intent returnIntent = new Intent();
        if(isValid) {
            // A correct answer with any other nextActivity value sends no request, and the screen
            // stays open.
            if(nextActivity.equals("editSession")){
                pauseWatch(mPauseWatchToDurationEditInterface);
            }else if(nextActivity.equals("openMenu")) {
                pauseWatch(mPauseWatchToMenuInterface);
            }
        } else {
            if (mMayDismiss) {
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            } else {
                randomizeNumbers();
                setLabels();
            }
        }
    }

    public void cancel(View view) {
        // When dismissal is not allowed, the cancel button does nothing, not even the click sound.
        if (mMayDismiss) {
            MNJApplication.getSoundPlayer().playClick();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        } 
    }

    @Override
    public void onBackPressed() {
        if (mMayDismiss) {
            super.onBackPressed();
        }
    }

    private void randomizeNumbers() {
        Random rnd = new Random();
        // First number is 10, 20 … 90; second is 1 … 9.
        mFirstNumber = (rnd.nextInt(9) + 1) * 10;
        mSecondNumber = rnd.nextInt(9) + 1;
    }

    private void setLabels() {
        ((TextView) findViewById(R.id.fontTextView3)).setText(String.valueOf(mFirstNumber));
        ((TextView) findViewById(R.id.fontTextView5)).setText(String.valueOf(mSecondNumber));
        ((EditText) findViewById(R.id.editText1)).setText("");
    }
    @Override
    public void onDataFetched(HTTPConnector fetcher, byte[] json, HttpResponse response, byte[] secondbuffer) {
        // Chooses the next screen by which connector answered; an unknown connector just closes
        // the gate.
        if (fetcher == mPauseWatchToMenuInterface) {
            Intent intentMenu = new Intent(this, MainMenuActivity.class);  
            startActivity(intentMenu);
            finish();
            
        }else if (fetcher == mPauseWatchToDurationEditInterface) {
            Intent intentDuration = new Intent(this,ProfileSessionDurationActivity.class);
            intentDuration.putExtra("isEditingExtraKey", true);
            intentDuration.putExtra("UseQuitNotBack", true);
            startActivity(intentDuration);
            finish();
            
        } else {
            finish();
        }
    }

    @Override
    public void onFailure(HTTPConnector fetcher) {
        // A failed pause request closes the gate without opening either destination.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
}
