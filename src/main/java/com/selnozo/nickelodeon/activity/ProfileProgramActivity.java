/*
 * Lets the user choose a program for a profile being created or edited. The custom choice opens a
 * detail screen; when editing, the stored profile is first fetched as JSON from the web service
 * and handed to that screen. The two preset choices set program 1 or 2. When creating, a preset or
 * the continue button also sets the session duration to 1800 and saves the profile. A save runs
 * saveProfile, then closes mProfileToClose if there is one, then refreshes the user's profiles,
 * then reloads the new profile by its identifier and starts the tutorial video. A failed save
 * shows an alert, and onActivityResult then tries the save again or returns to the edit menu.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utils.DebugLog;

public class ProfileProgramActivity extends ProfileCreationActivity implements HTTPConnectorListener
{
  private String mNewProfileIdentifier;
  private HTTPConnector mProfileDetailFetcher;
  private boolean isLoading = false;
  /**
   * Request code for the creation-failed alert; onActivityResult clears isStartActivity only for
   * it.
   */
  private static final int PROFILE_UNAVAILABLE_ALERT_ERROR_CODE = 1;
  public static ProfileProgramActivity mProfileProgramActivity;
  /**
   * Set before the alert or the video is started, so each starts at most once.
   */
  private boolean isStartActivity = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.profile_program_tab_1);
    // The static field holds the most recently created instance until it is destroyed.
    mProfileProgramActivity = this;
    
    mHideContinueButton = true;
    // This activity receives the fetch result through onDataFetched or onFailure.
    mProfileDetailFetcher = new HTTPConnector(this);        
    
    View custom = findViewById(R.id.menuButton1);
    View connaissances = findViewById(R.id.menuButton2);
    View ouverture = findViewById(R.id.menuButton3);
    
    View.OnClickListener listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Stays -1 only for a view other than the three buttons.
        int newProgram = -1;
        
        if(v == custom)
          newProgram = 0;
        else if(v == connaissances)
          newProgram = 1;
        else if(v == ouverture)
          newProgram = 2;
        
        if(mProfile != null)
          mNeedUpdate = newProgram != mProfile.getProfileProgramStereotype();
        
        if(mIsEditing)
        {
          if(v == custom)
          {
            if(!isLoading)
            {
              isLoading = true;
              List<NameValuePair> headers = new LinkedList<NameValuePair>();
              headers.add(new BasicNameValuePair("Accept", "application/json"));
              // When editing, the custom choice first fetches the stored profile as JSON so the
              // detail screen can start from it. onFailure clears the guard so the choice can be
              // made again.
              mProfileDetailFetcher.getObjectAtUrl(String.format("%s/profiles/%s", MNJApplication.webServiceUrl(),mProfile.getProfileIdentifier()), headers, null);
            }
          }
          else
          {
            if(mProfile != null)
              mProfile.setProfileProgramStereotype(newProgram);

            pushProfileEditMenu();
          }
        }
        else
        {
          if(v == custom)
          {
            if (!isLoading)
            {
              isLoading = true;
              Intent intent = new Intent(ProfileProgramActivity.this, ProfileProgramDetailActivity.class);
              startActivity(intent);
            }
          }  
          else
          {
            if(mProfile != null)
            {
              mProfile.setProfileProgramStereotype(newProgram);
              // Preset choices also fix the session duration at 1800, the same value goForth uses.
              mProfile.setProfileSessionDuration(1800);
              saveNewProfile();
            }
          }
        }
      }
    };
    
    custom.setOnClickListener(listener);
    connaissances.setOnClickListener(listener);
    ouverture.setOnClickListener(listener);
  }
  
  @Override
  protected void onResume()
  {
    isLoading = false;
    super.onResume();
  }

  @Override
  protected void onDestroy()
  {
    if(mProfileProgramActivity == this)
      mProfileProgramActivity = null;
    super.onDestroy();
  }

  @Override
  public void onDataFetched(HTTPConnector fetcher, byte[] data, HttpResponse httpResponse, byte[] cachedData)
  {
    // The response bytes are decoded with the platform default charset; isLoading stays set until
    // onResume clears it.
    String jsonString = new String(data);
    
    Intent intent = new Intent(ProfileProgramActivity.this, ProfileProgramDetailActivity.class);
    intent.putExtra("existingProgramJsonKey", jsonString);
    intent.putExtra("isEditingExtraKey", true);
    startActivity(intent);
  }

  @Override
  public void onFailure(HTTPConnector fetcher)
  {
    // Clears the guard so the custom choice can be tapped again.
    isLoading = false;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    DebugLog.d("ender", "login onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  protected void goForth(View view)
  {
    DebugLog.d("ender", "ProfileProgramActivity goForth");
    if(mProfile != null)
    {
      // Continue stores program 0, the value of the custom choice, and saves at once.
      mProfile.setProfileProgramStereotype(0);
      mProfile.setProfileSessionDuration(1800);
      saveNewProfile();
    }
  }
  
  private void saveNewProfile()
  {
    // The listener is installed before saving; if a save is already running, it is replaced but no
    // second save starts.
    if(mProfile != null)
    {
      mProfile.setProfileListener(new Profile.ProfileListener()
      {
        @Override
        public void onProfileUpdated()
        {
          isLoading = false;
          dismissDialog();
        }
        
        @Override
        public void onProfileSaved()
        {
          isLoading = false;
          dismissDialog();
          if(mProfileToClose != null)
          {
            // The same listener is put on the profile being closed, so its onProfileClosed carries
            // on the flow.
            mProfileToClose.setProfileListener(this);
            mProfileToClose.closeProfile();
          }
          else
            onProfileClosed();
        }
        
        @Override
        public void onProfileSaveFailed()
        {
          isLoading = false;
          dismissDialog();
          if(mProfile != null)
            mProfile.setProfileListener(null);
          // isStartActivity is set here and where the video starts, and cleared when the alert
          // returns. After the video launch, neither the alert nor the video starts again.
          if (!isStartActivity)
          {
            isStartActivity = true;
            Intent intent = new Intent(ProfileProgramActivity.this, AlertActivity.class);
            intent.putExtra("AlertMessageKey", getResources().getString(R.string.profile_creation_failed));
            startActivityForResult(intent, PROFILE_UNAVAILABLE_ALERT_ERROR_CODE);
          }
        }
        
        @Override
        public void onProfileForceClosed()
        {
          isLoading = false;
          dismissDialog();
        }
        
        @Override
        public void onProfileDeleted()
        {
          isLoading = false;
          dismissDialog();
        }
        
        @Override
        public void onProfileClosed()
        {
          isLoading = false;
          dismissDialog();
          if(mProfileToClose != null)
            mProfileToClose.setProfileListener(null);
          
          // The identifier is kept because the profile is looked up again by it once the list has
          // been refreshed.
          mNewProfileIdentifier = mProfile.getProfileIdentifier();
          MNJApplication.getUser_2().setUserListener(new User.UserListener()
          {
            @Override
            public void onProfilesUpdated()
            {
              isLoading = false;
              dismissDialog();
              
              // mProfile is replaced by the instance from the refreshed list.
              mProfile = MNJApplication.getUser_2().getProfile(mNewProfileIdentifier);
              if (!isStartActivity)
              {
                isStartActivity = true;
                Intent intent = new Intent(ProfileProgramActivity.this, MoviePlayerActivity.class);
                intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.CLEAN_START.ordinal());
                intent.putExtra("HideBackButton", true);
                // The same value, 10, is passed to both the video URL and the content id helpers.
                intent.putExtra("videoUrl", MNJApplication.getVideoUrl(getResources(), 10));
                intent.putExtra("contentId", MNJApplication.getVideoContentId(10));
                intent.putExtra("nextActivityClass", MoviePlayerActivity.class.getName());
                intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
                startActivity(intent);
                DebugLog.d("ender", "ProfileSessionDurationActivity  startActivity MoviePlayerActivity");
              }
            }
            
            @Override
            public void onProfilesInitialized()
            {
              isLoading = false;
              dismissDialog();
            }
            
            @Override
            public void onNoProfilesFound()
            {
              isLoading = false;
              dismissDialog();
            }
            
            @Override
            public void onLoginFailed()
            {
              isLoading = false;
              dismissDialog();
            }
          });
          MNJApplication.getUser_2().updateProfiles();
        }
      });
      
      if(mProfile != null)
      {
        if (!isLoading)
        {
          isLoading = true;
          create_dialog();
          mProfile.saveProfile();
        } 
      }
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Any result resumes the flow, whatever the request code: editing goes back to the edit menu,
    // and creation tries the save again.
    if(requestCode == PROFILE_UNAVAILABLE_ALERT_ERROR_CODE)
      isStartActivity = false;
    if(mIsEditing)
      pushProfileEditMenu();
    else
      saveNewProfile();
  }
}
