/*
 * Shows a profile menu whose four buttons edit the current profile, select another, create a new
 * one and delete the current one. Edit and delete appear only when the inherited mProfile is set,
 * and the continue and back flags follow the same test. One isLoading flag, cleared on each resume
 * and on each activity result, blocks repeated taps while a screen starts or a request runs.
 * Deletion goes from a confirmation alert, through onActivityResult and mProfile.deleteProfile, to
 * a refresh of the user's profiles, after which mProfile is dropped and the buttons are rebuilt.
 * Creation refreshes the profiles first and only then checks whether a slot is free.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;
import com.selnozo.nickelodeon.view.MenuButton;

import utils.DebugLog;

import view.CustomProgressDialog;

public class ProfileMenuActivity extends MenuActivity
{
  /**
   * Request code for the delete confirmation alert; only this code, returned with RESULT_OK,
   * starts a deletion in onActivityResult.
   */
  private static final int DELETE_PROFILE_WARNING_CODE = 0;
  /**
   * Request code for the no-free-slot alert; on return, onActivityResult only clears isLoading for
   * it.
   */
  private static final int CREATE_NO_SLOT_ERROR_CODE = 1;
  /**
   * Guard shared by every button and callback: a tap does nothing while it is true, and each path
   * that starts something sets it before starting.
   */
  private boolean isLoading = false;
  /**
   * Created on the first create_dialog call and kept; its being non-null is what dismissDialog and
   * the back checks test.
   */
  private CustomProgressDialog mProgressDialog;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.profile_menu_tab_1);
  }
  
  @Override
  protected void onResume()
  {
    mUseQuitInsteadOfContinue = true;
    // Both flags follow whether a profile is current, so with no profile neither continue nor back
    // is offered.
    mHideContinueButton = (mProfile == null);
    mHideBackButton = mHideContinueButton;
    isLoading = false;
    
    // Buttons are rebuilt on every resume so titles, listeners and visibility match whatever
    // mProfile holds now.
    setProfileMenuButtons();
    
    super.onResume();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cleared for every result, including a cancelled alert and the no-slot alert, so the buttons
    // respond again.
    isLoading = false;
    
    // Only a confirmed deletion with a current profile goes on; any other combination just
    // returns.
    if(mProfile == null || requestCode != DELETE_PROFILE_WARNING_CODE || resultCode != RESULT_OK)
      return;
    
    // Every callback closes the progress dialog and clears the guard; only onProfileDeleted goes
    // on, to refresh the user's profiles.
    mProfile.setProfileListener(new Profile.ProfileListener()
    {
      @Override
      public void onProfileUpdated()
      {
        dismissDialog();
        isLoading = false;
        DebugLog.d("ender", " DELETE_PROFILE_WARNING_CODE onProfileUpdated");
      }
      
      @Override
      public void onProfileSaved()
      {
        dismissDialog();
        isLoading = false;
        DebugLog.d("ender", " DELETE_PROFILE_WARNING_CODE onProfileSaved");
      }
      
      @Override
      public void onProfileSaveFailed()
      {
        dismissDialog();
        isLoading = false;
        DebugLog.d("ender", " DELETE_PROFILE_WARNING_CODE onProfileSaveFailed");
      }
      
      @Override
      public void onProfileForceClosed()
      {
        dismissDialog();
        isLoading = false;
        DebugLog.d("ender", " DELETE_PROFILE_WARNING_CODE onProfileForceClosed");
      }
      
      @Override
      public void onProfileDeleted()
      {
        dismissDialog();
        DebugLog.d("ender", " DELETE_PROFILE_WARNING_CODE onProfileDeleted");
        isLoading = false;
        
        // Detaches this listener from the deleted profile before the user-level refresh starts.
        if(mProfile != null)
          mProfile.setProfileListener(null);
        
        // Replaces any user listener; the refreshed profile list arrives in onProfilesUpdated,
        // which removes this listener again.
        MNJApplication.getUser_2().setUserListener(new User.UserListener()
          {
            @Override
            public void onProfilesUpdated()
            {
              dismissDialog();
              MNJApplication.getUser_2().setUserListener(null);

              // isLoading was already cleared in onProfileDeleted; here the deleted profile is
              // forgotten so setProfileMenuButtons hides edit and delete and continue and back
              // stay hidden.
              mProfile = null;
              mHideContinueButton = true;
              mHideBackButton = true;
              setMenuButtons();
              setProfileMenuButtons();
              DebugLog.d("ender", " setUserListener onProfilesUpdated");
            }
            
            @Override
            public void onProfilesInitialized()
            {
              dismissDialog();
              isLoading = false;
              DebugLog.d("ender", " setUserListener onProfilesInitialized");
            }
            
            @Override
            public void onNoProfilesFound()
            {
              dismissDialog();
              isLoading = false;
              DebugLog.d("ender", " setUserListener onNoProfilesFound");
            }
            
            @Override
            public void onLoginFailed()
            {
              dismissDialog();
              DebugLog.d("ender", " setUserListener onLoginFailed");
              isLoading = false;
            }
          });
        DebugLog.d("ender", " DELETE_PROFILE_WARNING_CODE updateProfiles");
        // The dialog is shown before the refresh so it is up for as long as updateProfiles runs.
        create_dialog();
        MNJApplication.getUser_2().updateProfiles();
      }
      
      @Override
      public void onProfileClosed()
      {
        dismissDialog();
        isLoading = false;
      }
    });
    
    if(mProfile != null)
    {
      create_dialog();
      mProfile.deleteProfile();
    }
  }
  
  @Override
  protected void create_dialog()
  {
    // Only the first call builds and stores an instance; the three-argument createDialog call runs
    // on every call.
    if (mProgressDialog == null)
    {
      mProgressDialog = CustomProgressDialog.createDialog(this);
    }
    CustomProgressDialog.createDialog(this, null, false);
  }
  
  @Override
  protected void dismissDialog()
  {
    // Does nothing until create_dialog has run once, because the stored instance is the only sign
    // that a dialog exists.
    if (mProgressDialog != null)
    {
      CustomProgressDialog.dismissProgressDialog();
    }
  }
  
  @Override
  protected void goBack(View view)
  {
    // Back is ignored while the progress dialog is showing or when the on-screen back button is
    // not visible.
    if((mProgressDialog == null || !mProgressDialog.isShowing()) && findViewById(R.id.menu_back).getVisibility() == View.VISIBLE)
    {
      super.goBack(view);
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // The hardware back key follows the same rule as the on-screen button.
    if((mProgressDialog == null || !mProgressDialog.isShowing()) && findViewById(R.id.menu_back).getVisibility() == View.VISIBLE)
    {
      super.onBackPressed();
    }
  }
  
  /**
   * Buttons 1 and 4 depend on mProfile and are made invisible without it; buttons 2 and 3 are
   * always wired.
   */
  private void setProfileMenuButtons()
  {
    MenuButton button1 = (MenuButton)findViewById(R.id.menuButton1);
    
    if(mProfile != null)
    {
      // The edit title embeds the profile name through the profile_menu_edit format string.
      button1.setButtonTitle(String.format(getResources().getString(R.string.profile_menu_edit), mProfile.getProfileName()));
      button1.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The guard stays set after the screen starts and is cleared by onResume when this menu
          // comes back.
          if (!isLoading)
          {
            isLoading = true;
            Intent intent = new Intent(ProfileMenuActivity.this, ProfileEditActivity.class);
            startActivity(intent);
          }
        }
      });
      button1.setVisibility(View.VISIBLE);
    }
    else
      button1.setVisibility(View.INVISIBLE);
    
    View button2 = findViewById(R.id.menuButton2);
    button2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (!isLoading)
        {
          isLoading = true;
          Intent intent = new Intent(ProfileMenuActivity.this, ProfileSelectActivity.class);
          startActivity(intent);
        }
      }
    });
    
    View button3 = findViewById(R.id.menuButton3);
    button3.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The listener is installed before the refresh; slot availability is read only after the
        // refreshed list arrives.
        MNJApplication.getUser_2().setUserListener(new User.UserListener()
        {
          @Override
          public void onProfilesUpdated()
          {
            // The guard is cleared first so the checks below pass and can set it again for
            // whichever screen they start.
            isLoading = false;
            MNJApplication.getUser_2().setUserListener(null);
            
            if(MNJApplication.getUser_2().isProfileSlotAvailable())
            {
              if (!isLoading)
              {
                isLoading = true;
                Intent intent = new Intent(ProfileMenuActivity.this, ProfileNameActivity.class);
                if(mProfile != null)
                  intent.putExtra("profileToCloseKey", mProfile.getProfileIdentifier());
                startActivity(intent);
              }
            }  
            else
            {
              if (!isLoading)
              {
                isLoading = true;
                Intent intent = new Intent(ProfileMenuActivity.this, AlertActivity.class);
                intent.putExtra("AlertMessageKey", getResources().getString(R.string.profile_no_slot_available_for_creation));
                // Started for result so that onActivityResult clears the guard when the alert
                // closes.
                startActivityForResult(intent, CREATE_NO_SLOT_ERROR_CODE);
              }
            }
          }
          
          @Override
          public void onProfilesInitialized()
          {
            isLoading = false;
          }
          @Override
          public void onNoProfilesFound()
          {
            isLoading = false;
          }
          
          @Override
          public void onLoginFailed()
          {
            isLoading = false;
          }
        });
        
        // If a request is already running, the listener above still replaces the previous one but
        // no second refresh is sent.
        if (!isLoading)
        {
          isLoading = true;
          MNJApplication.getUser_2().updateProfiles();
        }
      }
    });
    
    MenuButton button4 = (MenuButton)findViewById(R.id.menuButton4);
    
    if(mProfile != null)
    {
      button4.setButtonTitle(String.format(getResources().getString(R.string.profile_menu_delete), mProfile.getProfileName()));
      button4.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // mProfile is checked again at tap time, since it is read here for the confirmation
          // text.
          if ((!isLoading) && (mProfile != null))
          {
            isLoading = true;
            
            Intent intent = new Intent(ProfileMenuActivity.this, AlertActivity.class);
            intent.putExtra("AlertMessageKey", String.format(getResources().getString(R.string.profile_deletion_confirmation), mProfile.getProfileName()));
            // The answer comes back to onActivityResult with DELETE_PROFILE_WARNING_CODE.
            startActivityForResult(intent, DELETE_PROFILE_WARNING_CODE);
          }
        }
      });
      button4.setVisibility(View.VISIBLE);
    }
    else
      button4.setVisibility(View.INVISIBLE);
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    DebugLog.d("ender", "login onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
  }
}
