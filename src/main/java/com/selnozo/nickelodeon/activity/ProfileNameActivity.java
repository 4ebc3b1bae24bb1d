/*
 * Collects a profile name, trimmed of surrounding spaces, either for a new Profile or for the one
 * being edited. The field is filled from the profile on each resume. The keyboard's Done action or
 * continue calls goForth: an empty name opens an alert, editing returns to the edit menu, and
 * creation moves on to a birthday screen. Which birthday screen is chosen depends on whether a
 * remote-control key has been pressed.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;

public class ProfileNameActivity extends ProfileCreationActivity
{
  private String mName;
  private String mNewName;
  /**
   * Guard against starting the next screen twice; cleared on each resume.
   */
  private boolean isLoading = false;
  private EditText mEditText;
  private View mBackGround;
  /**
   * Set by onKeyDown and never cleared within this instance.
   */
  private boolean mIsRemoteOperation = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.profile_name_tab_1);
    
    // Only when not editing does a new Profile replace the inherited one, so onResume then reads
    // the new profile's name.
    if(!mIsEditing)
      mProfile = new Profile();
    mEditText = (EditText) findViewById(R.id.fontEditText1);
    mBackGround = findViewById(R.id.background);
    
    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
          if(actionId == EditorInfo.IME_ACTION_DONE)
          {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            
            goForth(null);
          }
          // Returning false leaves the editor's own handling of the action in place after goForth
          // runs.
          return false;
        }
      });
    
    mBackGround.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
      }
    });
    
    // Missing extra counts as true, so back is hidden only when a caller passes false.
    mAllowedBack = getIntent().getBooleanExtra("profileCreationAllowedBackKey", true);
    if (!mAllowedBack)
    {
      mHideBackButton = true;
    }
  }
  
  @Override
  protected void onResume()
  {
    // The field is refilled from the profile on each resume, and saveName then brings mName and
    // mNewName into line with it.
    mEditText.setText(mProfile.getProfileName());
    
    isLoading = false;
    saveName();
    super.onResume();
  }
  
  @Override
  protected void goForth(View view)
  {
    saveName();
    // The trimmed name is tested; for example, "  " trims to "" and leads to the missing-name
    // alert.
    if(mNewName != null && mNewName.length() != 0)
    {
      // The old name is compared before it is overwritten, so retyping the same name leaves
      // mNeedUpdate false.
      mNeedUpdate = !mNewName.equals(mProfile.getProfileName());
      mProfile.setProfileName(mNewName);
      if(mIsEditing)
        pushProfileEditMenu();
      else if (!isLoading)
      {
        isLoading = true;
        // Once any remote key has been seen, the second birthday screen is used.
        Intent intent = new Intent(this, mIsRemoteOperation ? ProfileBirthdayActivity2.class : ProfileBirthdayActivity.class);
        startActivity(intent);
      }
    }    
    else if (!isLoading)
    {
      isLoading = true;
      Intent intent = new Intent(this, AlertActivity.class);
      intent.putExtra("AlertMessageKey", getResources().getString(R.string.profile_name_missing));
      startActivity(intent);
    }
  } 
  
  private void saveName()
  {
    mName = mEditText.getText().toString();
    mNewName = mName.trim();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back, enter, D-pad center and arrow keys mean a remote control is in use
    if (keyCode == 4 || keyCode == 66 || keyCode == 23 || keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20)
      mIsRemoteOperation = true;
    
    // The key is always passed on to the superclass after the flag is set.
    return super.onKeyDown(keyCode, event);
  }
}
