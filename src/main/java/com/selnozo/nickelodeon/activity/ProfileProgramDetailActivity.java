/*
 * Lets the user rate eleven fixed criteria on a dot scale from zero to three, then stores those
 * ratings on the profile and either returns to profile editing or saves a newly created profile.
 * onCreate builds two index-aligned lists, one of display texts and one of preference keys, and
 * fills mExistingProgram either from a JSON extra or with defaults. ProgramAdapter renders one row
 * per criterion and writes dot clicks back into that map through setCritere. goForth copies the
 * map into mProfile; for a new profile, saveNewProfile chains the save, an optional close of
 * mProfileToClose, a refresh of the user's profiles and finally the tutorial player, and on
 * failure shows an alert whose result retries the save.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;

/**
 * Extends ProfileCreationActivity, from which this class takes mProfile, mProfileToClose,
 * mIsEditing, mNeedUpdate, create_dialog, dismissDialog and pushProfileEditMenu.
 */
public class ProfileProgramDetailActivity extends ProfileCreationActivity {
    /**
     * Intent extra holding a JSON string; only the object at profile.preferences is read, and each
     * of its keys is copied along with its value as a string.
     */
    public static final String ExistingProgramJsonIntentExtraKey = "existingProgramJsonKey";
    /**
     * Request code for the failure alert; onActivityResult compares against it to clear
     * isStartActivity.
     */
    private static final int PROFILE_UNAVAILABLE_ALERT_ERROR_CODE = 1;

    private ProgramAdapter mAdapter;
    private ListView mListView;
    /**
     * One map per row with "title" and "description" texts, kept in the same order as
     * mCriteresName so that one row position selects both its texts and its preference key.
     */
    private List<Map<String, String>> mCriteres;
    private List<String> mCriteresName;
    /**
     * Current rating per preference key, held as decimal strings such as "2"; it is parsed with
     * Integer.valueOf on every bind and click, and handed to the profile unchanged in goForth.
     */
    private Map<String, String> mExistingProgram;

    /**
     * Set while a save is in flight so that a second goForth or a retry does not start another
     * saveProfile; every listener callback and onResume clear it.
     */
    private boolean isLoading = false;

    /**
     * Identifier captured when the save chain reaches onProfileClosed, used after the profile list
     * refresh to look the new profile up again.
     */
    private String mNewProfileIdentifier;

    public void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        setContentView(R.layout.profile_program_detail_tab_1);
        mListView = (ListView) findViewById(R.id.listView1);
        // Must run before the JSON fallback, because initExistingProgram iterates mCriteresName.
        initCriteres();
        String existingProgram = getIntent().getStringExtra(
                ExistingProgramJsonIntentExtraKey);
        if (existingProgram != null) {
            // A missing profile or preferences object, or malformed text, throws JSONException;
            // the catch then replaces whatever was partly copied with the all-"1" defaults.
            try {
                JSONObject json = new JSONObject(existingProgram);
                mExistingProgram = new HashMap<String, String>();
                JSONObject preferences = json.getJSONObject(
                        "profile").getJSONObject(
                        "preferences");
                for (Iterator<?> iterator = preferences.keys(); iterator
                        .hasNext();) {
                    String type = (String) iterator.next();
                    // getString coerces non-string JSON values, so a preference stored as the
                    // number 3 becomes "3" for the later Integer.valueOf calls.
                    mExistingProgram.put(type, preferences.getString(type));
                }
            } catch (JSONException e) {
                initExistingProgram();
                e.printStackTrace();
            }
        } else {
            initExistingProgram();
        }
        // The close button exists only in layouts that contain it; tapping it hides the detail
        // panel and shows the list again.
        View closeDetail = findViewById(R.id.critereClose);
        if (closeDetail != null)
            closeDetail.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    findViewById(R.id.listView1).setVisibility(View.VISIBLE);
                    findViewById(R.id.critereDetail).setVisibility(View.GONE);
                }
            });
        mAdapter = new ProgramAdapter();
        mListView.setAdapter(mAdapter);
        // Focus goes to the rows instead; see the selection listener below and each row's focus
        // handler.
        mListView.setFocusable(false);
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Gives the selected row focus and lets both the list and the row take focus
                // before their children, so that keypad navigation lands on the row, whose own
                // focus handler then passes focus on to its dots.
                view.requestFocus();
                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                ((ViewGroup) view)
                        .setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
        });
    }

    /**
     * Writes the ratings map, stereotype 0 and a session duration of 1800.0 to the profile, flags
     * mNeedUpdate, then branches on mIsEditing.
     */
    protected void goForth(View v) {
        DebugLog.d("ender", "ProfileProgramDetailActivity goForth");
        if (mProfile != null) {
            mProfile.setProfileProgramStereotype(0);
            mProfile.setProfileProgramDetailed(mExistingProgram);
            mProfile.setProfileSessionDuration(1800.0F);
        }
        mNeedUpdate = true;

        if (mIsEditing) {
            pushProfileEditMenu();
            // While editing, this closes both this screen and the ProfileProgramActivity instance
            // reached through its static field, after pushing the edit menu.
            ProfileProgramActivity.mProfileProgramActivity.finish();
            finish();
        } else
            saveNewProfile();
    }

    @Override
    protected void onResume() {
        // Clears the in-flight flag whenever the screen comes back to the foreground, so a new
        // save can start.
        isLoading = false;
       
        super.onResume();
    }

    /**
     * Builds the eleven rows; the k-th title and description pair and the k-th key below must
     * describe the same criterion, because the adapter and setCritere index both lists with one
     * position.
     */
    private void initCriteres() {
        mCriteres = new LinkedList<Map<String, String>>();

        Map<String, String> critere = new HashMap<String, String>();
        critere.put("title", getResources()
                .getString(R.string.critere1_title));
        critere.put("description", getResources().getString(
                R.string.critere1_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(R.string.critere2_title));
        critere.put("description", getResources().getString(
                R.string.critere2_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(R.string.critere3_title));
        critere.put("description", getResources().getString(
                R.string.critere3_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(R.string.critere4_title));
        critere.put("description", getResources().getString(
                R.string.critere4_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(R.string.critere5_title));
        critere.put("description", getResources().getString(
                R.string.critere5_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(R.string.critere6_title));
        critere.put("description", getResources().getString(
                R.string.critere6_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(R.string.critere7_title));
        critere.put("description", getResources().getString(
                R.string.critere7_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(R.string.critere8_title));
        critere.put("description", getResources().getString(
                R.string.critere8_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(R.string.critere9_title));
        critere.put("description", getResources().getString(
                R.string.critere9_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(
                R.string.critere10_title));
        critere.put("description", getResources().getString(
                R.string.critere10_description));
        mCriteres.add(critere);

        critere = new HashMap<String, String>();
        critere.put("title", getResources().getString(
                R.string.critere11_title));
        critere.put("description", getResources().getString(
                R.string.critere11_description));
        mCriteres.add(critere);

        // Keys written into the preferences map; inserting, removing or reordering one here
        // without moving the matching text pair above shifts every later row onto the wrong key.
        mCriteresName = new LinkedList<String>();
        mCriteresName.add("problem_solving");
        mCriteresName.add("memorize");
        mCriteresName.add("count");
        mCriteresName.add("reason_analyse");
        mCriteresName.add("learn");
        mCriteresName.add("initiative");
        mCriteresName.add("respect");
        mCriteresName.add("friendship");
        mCriteresName.add("sciences");
        mCriteresName.add("cultures");
        mCriteresName.add("languages");
    }

    /**
     * Default program: every criterion is rated 1, so the first dot of each row is lit.
     */
    private void initExistingProgram() {
        mExistingProgram = new HashMap<String, String>();
        for (int i = 0; i < mCriteresName.size(); i++) {
            mExistingProgram.put(mCriteresName.get(i), "1");
        }
    }

    /**
     * Toggle rule: choosing the current rating lowers it by one but not below 1, and any other
     * choice replaces it. For example, at 2 an inValue of 2 gives max(1,1)=1; at 3 an inValue of 3
     * gives 2; at 1 an inValue of 0 gives 0; at 0 an inValue of 2 gives 2.
     */
    private void setCritere(int inValue, int inPosition) {
        int value = Integer.valueOf(mExistingProgram.get(mCriteresName
                .get(inPosition)));
        if (value == inValue)
            value = Math.max(1, value - 1);
        else
            value = inValue;
        mExistingProgram
                .put(mCriteresName.get(inPosition), Integer.toString(value));
    }

    /**
     * Rows are recycled, so all per-row state is read from mExistingProgram at bind time and is
     * not kept in the row views.
     */
    private class ProgramAdapter extends BaseAdapter {

        /**
         * Caches a row's child views so that a recycled row skips findViewById.
         */
        class ViewHolder {
            TextView fontTextView1;
            TextView description;
            View dot1;
            View dot2;
            View dot3;
            View help;
        }

        @Override
        public int getCount() {
            return mCriteres.size();
        }

        @Override
        public Object getItem(int inPosition) {
            return mCriteres.get(inPosition);
        }

        @Override
        public long getItemId(int inPosition) {
            return inPosition;
        }

        @Override
        public View getView(final int position, View inConvertView,
                            ViewGroup inParent) {
            ViewHolder holder;

            // On first use, a row inflates the cell layout without a parent and is tagged with its
            // holder; recycled rows reuse that tag.
            if (inConvertView == null) {
                holder = new ViewHolder();
                inConvertView = LayoutInflater
                        .from(getApplicationContext()).inflate(
                                R.layout.profile_program_detail_cell_tab_1,
                                null);
                holder.description = (TextView) inConvertView
                        .findViewById(R.id.fontTextView2);
                holder.dot1 = inConvertView.findViewById(R.id.dot1);
                holder.dot2 = inConvertView.findViewById(R.id.dot2);
                holder.dot3 = inConvertView.findViewById(R.id.dot3);
                holder.fontTextView1 = (TextView) inConvertView
                        .findViewById(R.id.fontTextView1);
                inConvertView.setTag(holder);
            } else
                holder = (ViewHolder) inConvertView.getTag();

            // Even positions get white and odd ones grey; rows are repainted on every bind, so the
            // stripes follow the position, not the recycled view.
            if ((position % 2) == 0)
                inConvertView.setBackgroundColor(getResources().getColor(
                        android.R.color.white));
            else
                inConvertView.setBackgroundColor(getResources().getColor(
                        R.color.grey_background));
            inConvertView.setFocusable(true);

            final View dot1 = holder.dot1;
            final View dot2 = holder.dot2;
            final View dot3 = holder.dot3;
            // A new listener is created on each bind and captures the current position and this
            // row's dots, so a recycled row edits the criterion it now shows rather than the one
            // it showed before.
            View.OnClickListener clickDot = new View.OnClickListener() {

                @Override
                public void onClick(View inView) {
                    int value = 0;
                    int existingValue = Integer.valueOf(mExistingProgram
                            .get(mCriteresName.get(position)));

                    // dot1 toggles between 1 and 0: from 1 it asks for 0, which setCritere stores
                    // as 0, and from 0, 2 or 3 it asks for 1. dot2 and dot3 ask for 2 and 3, and
                    // asking for the current value drops it by one step through setCritere.
                    if (inView == dot1)
                        if (existingValue == 1)
                            value = 0;
                        else
                            value = 1;
                    else if (inView == dot2)
                        value = 2;
                    else if (inView == dot3)
                        value = 3;
                    setCritere(value, position);
                    // Redraws only this row's dots from the updated stored value instead of
                    // refreshing the whole list.
                    initViewBg(Integer.valueOf(mExistingProgram.get(mCriteresName.get(position))), dot1, dot2, dot3);
                }
            };
            dot1.setOnClickListener(clickDot);
            dot2.setOnClickListener(clickDot);
            dot3.setOnClickListener(clickDot);

            inConvertView
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // When the row itself takes focus, focus is requested on the continue
                            // menu and then on this row's third dot, so the last request goes to
                            // the dot.
                            if (hasFocus) {
                                findViewById(R.id.menu_continue).requestFocus();
                                dot3.requestFocus();
                            }
                        }
                    });

            if (holder.description != null) {
                holder.description.setText(mCriteres.get(position).get(
                        "description"));
                holder.description.setFocusable(false);
            }
            // Read fresh on each bind, so ratings changed by clicks survive scrolling and
            // recycling.
            int value = Integer.valueOf(mExistingProgram.get(mCriteresName
                    .get(position)));
            initViewBg(value, holder.dot1, holder.dot2, holder.dot3);
            holder.fontTextView1.setText(mCriteres.get(position).get("title"));
            holder.fontTextView1.setFocusable(false);
            return inConvertView;
        }

        /**
         * Lights the dots cumulatively: 3 or more selects all three, 2 the first two, 1 the first,
         * and anything below 1 none. Both the selected state and the background drawable are set
         * for every dot, so a recycled row never keeps a previous row's look.
         */
        private void initViewBg(int inValue, View inDot1, View inDot2,
                                View inDot3) {
            if (inValue >= 3) {
                inDot1.setSelected(true);
                inDot2.setSelected(true);
                inDot3.setSelected(true);
                inDot1.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
                inDot2.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
                inDot3.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
            } else if (inValue >= 2) {
                inDot1.setSelected(true);
                inDot2.setSelected(true);
                inDot3.setSelected(false);
                inDot1.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
                inDot2.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
                inDot3.setBackgroundResource(R.drawable.program_cell_dot_selector);
            } else if (inValue >= 1) {
                inDot1.setSelected(true);
                inDot2.setSelected(false);
                inDot3.setSelected(false);
                inDot1.setBackgroundResource(R.drawable.program_cell_dot_selected_selector);
                inDot2.setBackgroundResource(R.drawable.program_cell_dot_selector);
                inDot3.setBackgroundResource(R.drawable.program_cell_dot_selector);
            } else {
                inDot1.setSelected(false);
                inDot2.setSelected(false);
                inDot3.setSelected(false);
                inDot1.setBackgroundResource(R.drawable.program_cell_dot_selector);
                inDot2.setBackgroundResource(R.drawable.program_cell_dot_selector);
                inDot3.setBackgroundResource(R.drawable.program_cell_dot_selector);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration inNewConfig) {
        // Only logs; the change itself is handled by the superclass.
        DebugLog.d("ender", "login onConfigurationChanged");
        super.onConfigurationChanged(inNewConfig);
    }

    /**
     * Ensures the failure alert or the tutorial player is started at most once per save attempt.
     * It is cleared when the failure alert returns.
     */
    private boolean isStartActivity = false;
    /**
     * Installs a listener on mProfile, then starts the save only when none is in flight; the
     * dialog opened here is dismissed by whichever callback arrives first.
     */
    private void saveNewProfile() {
        if (mProfile != null) {
            mProfile
                    .setProfileListener(new Profile.ProfileListener() {

                        @Override
                        public void onProfileUpdated() {
                            ProfileProgramDetailActivity.this.isLoading = false;
                            dismissDialog();
                        }

                        @Override
                        public void onProfileSaved() {
                            ProfileProgramDetailActivity.this.isLoading = false;
                            dismissDialog();
                            // The same listener is installed on mProfileToClose, so finishing its
                            // closeProfile runs onProfileClosed below; with no profile to close,
                            // onProfileClosed is called directly.
                            if (mProfileToClose != null) {
                                mProfileToClose.setProfileListener(this);
                                mProfileToClose.closeProfile();
                            } else
                                onProfileClosed();
                        }

                        @Override
                        public void onProfileSaveFailed() {
                            ProfileProgramDetailActivity.this.isLoading = false;
                            dismissDialog();
                            // Detaches the listener so later callbacks from the failed save no
                            // longer reach this screen; the alert starts only while
                            // isStartActivity is clear, and its result triggers another attempt
                            // through onActivityResult.
                            if(mProfile!= null)
                            mProfile.setProfileListener(null);
                            if(ProfileProgramDetailActivity.this.isStartActivity==false) {
                                ProfileProgramDetailActivity.this.isStartActivity = true;
                                Intent intent = new Intent(ProfileProgramDetailActivity.this, AlertActivity.class);
                                intent.putExtra("AlertMessageKey",getResources().getString(
                                        R.string.profile_creation_failed));
                                startActivityForResult(intent,PROFILE_UNAVAILABLE_ALERT_ERROR_CODE);


                            }
                        }

                        @Override
                        public void onProfileForceClosed() {
                            ProfileProgramDetailActivity.this.isLoading = false;
                            dismissDialog();
                        }

                        @Override
                        public void onProfileDeleted() {
                            ProfileProgramDetailActivity.this.isLoading = false;
                            dismissDialog();
                        }

                        @Override
                        public void onProfileClosed() {
                            ProfileProgramDetailActivity.this.isLoading = false;
                            dismissDialog();
                            if (mProfileToClose != null) {
                                mProfileToClose
                                        .setProfileListener(null);
                            }
                            // mProfile is non-null here, because saveNewProfile only saves when it
                            // is set; the identifier is kept because mProfile is replaced after
                            // the refresh.
                            ProfileProgramDetailActivity.this.mNewProfileIdentifier = mProfile.getProfileIdentifier();
                            MNJApplication.getUser_2().setUserListener(
                                    new User.UserListener() {

                                        @Override
                                        public void onProfilesUpdated() {
                                            ProfileProgramDetailActivity.this.isLoading = false;
                                            dismissDialog();
                                            // Replaces mProfile with the instance held by the
                                            // refreshed user, found by the saved identifier.
                                            mProfile = MNJApplication.getUser_2().getProfile(
                                                    mNewProfileIdentifier);
                                            if(ProfileProgramDetailActivity.this.isStartActivity==false) {
                                                ProfileProgramDetailActivity.this.isStartActivity = true;
                                                // Content id 10 selects both the video URL and the
                                                // content id passed to the tutorial player, which
                                                // starts with its back button hidden.
                                                int contentId = 10;
                                                Intent intent = new Intent(ProfileProgramDetailActivity.this,MoviePlayerActivity.class);
                                                intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.CLEAN_START.ordinal());
                                                intent.putExtra("HideBackButton", true);
                                                intent.putExtra("videoUrl"
                                                        , MNJApplication.getVideoUrl(getResources(), contentId));
                                                intent.putExtra("contentId",MNJApplication.getVideoContentId(contentId));
                                                intent.putExtra("nextActivityClass", MoviePlayerActivity.class.getName());
                                                intent.putExtra("player_status",MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
                                                startActivity(intent);
                                                DebugLog.d("ender","ProfileProgramDetailActivity  startActivity MoviePlayerActivity");

                                            }
                                        }

                                        @Override
                                        public void onProfilesInitialized() {
                                            ProfileProgramDetailActivity.this.isLoading = false;
                                            dismissDialog();
                                        }

                                        @Override
                                        public void onNoProfilesFound() {
                                            ProfileProgramDetailActivity.this.isLoading = false;
                                            dismissDialog();
                                        }

                                        @Override
                                        public void onLoginFailed() {
                                            ProfileProgramDetailActivity.this.isLoading = false;
                                            dismissDialog();
                                        }
                                    });
                            // Starts the refresh whose onProfilesUpdated callback opens the
                            // tutorial.
                            MNJApplication.getUser_2().updateProfiles();
                        }
                    });

            if (mProfile != null && !isLoading) {
                isLoading = true;
                create_dialog();
                mProfile.saveProfile();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the alert's request code clears the start guard, but any result leads to the next
        // step: while editing it returns to the edit menu, otherwise the save is attempted again.
        if (requestCode == PROFILE_UNAVAILABLE_ALERT_ERROR_CODE)
            isStartActivity = false;
        if (mIsEditing)
            pushProfileEditMenu();
        else
            saveNewProfile();
    }
}
