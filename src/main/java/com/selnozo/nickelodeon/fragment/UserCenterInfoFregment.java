/*
 * Shows the signed-in account's details (name, phone, password hint, VIP expiry, avatar by profile
 * gender), a parental-control toggle and a QR code for binding an account. onViewCreated reads the
 * host intent's extras, fills the views from SharedPreferences, wires the click listeners and
 * loads the QR code. onResume starts polling the binding status and refetches the user info from
 * the server; onPause, onStop and onDestroy cancel the pending poll. The edit dialogs report back
 * through AvoidLeakHandler message codes, and closing any dialog triggers another getUserInfo, so
 * the screen always re-reads the server after an edit.
 */
package com.selnozo.nickelodeon.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.ControleParentalActivity;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.NoAccountActivity;
import com.selnozo.nickelodeon.activity.RegisterActivity;
import com.selnozo.nickelodeon.activity.RenewalActivity;
import com.selnozo.nickelodeon.activity.UserCenterInfoActivity;
import com.selnozo.nickelodeon.model.LoginModel;
import com.selnozo.nickelodeon.model.Profile;
import com.google.zxing.WriterException;

import entity.QrCodeBindAccountReponse;
import entity.QrCodeResponse;
import entity.UserInfoResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.QrCodeUtil;
import utils.Utils;

import view.ChangePasswordDialog;
import view.ChangePhoneDialog;
import view.ChangeUsernameDialog;
import view.CustomProgressDialog;

public class UserCenterInfoFregment extends Fragment {
	public static final String TAG = UserCenterInfoFregment.class.getSimpleName();
	
	private View mTopLayout, mBackBtn;
	private SelnozoTextView mUserName, mUserPhone, mVipTime, mPasswordTv, mNameCloud, mChangeUsernameBtn,
			mChangePhoneBtn, micro_letter_account, mChangePasswordBtn, passwordCheck, mVipTv;
	private TextView mRechargeBtn;
	private ImageView mUserIcon,mQr_Code,mQr_Code_large;
	private SelnozoTextView  mContinueBtn;
	private View mControlOnBtn,mControlOffBtn;
	private FrameLayout mControlFrame;
	private ChangeUsernameDialog mUsernameDialog;
	private ChangePhoneDialog mPhoneDialog;
	private ChangePasswordDialog mPasswordDialog;
	/**
	 * Handed to every edit dialog in init so they can post result codes back here; it holds the
	 * fragment weakly, so a queued message does not keep the fragment alive.
	 */
	private Handler mHandler = new AvoidLeakHandler(this);
	/**
	 * Set in onAttach; every intent, dialog and the date formatting use it, so nothing here may
	 * run before attachment.
	 */
	private Activity mAct;
	private String mActivityName;
	private Profile mProfile;

	/**
	 * Read from the "is_dredge" extra; when true, onPause hands dredge_result back to the host
	 * activity as result code 2.
	 */
	private boolean isDredge = false;
	private boolean isRegistSuc = false;
	private boolean dredge_result = false;
	private boolean isAutoRegist = false;
	private boolean isBeforeTime;
	private String mFirstModifiedTime;
	/**
	 * Seconds left on the auth-code countdown driven by message 99; it is reset to 120 when the
	 * countdown ends and by message 6.
	 */
	private int waitTime = 120;
	private SharedPreferences preferences;
	private String phone;
	
	/**
	 * Playback state taken from the intent and passed back unchanged to MoviePlayerActivity by
	 * goToBack.
	 */
	private int mMediaCurrentPosition;
	private int mMediaTimeLeft;
	private String mPlayVideoContentId;
	private String  VipExpiryTime ;
	/**
	 * Defaults to true; mediaTimeLeft is forwarded to the player only when this is false.
	 */
	private boolean isSessionOver = true;
	public static UserCenterInfoActivity centerActivity;
	
	@Override
    public void onAttach(Activity activity) {
        // mAct must be set here, before onCreateView and onViewCreated read the intent through it.
        super.onAttach(activity);
        mAct = activity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.user_center_info_fregment, container, false);
		// The cast requires the host to be a MainMenuActivity, or a ClassCastException is thrown;
		// mProfile may still be null, so later readers check it.
		mProfile = ((MainMenuActivity) getActivity()).getProfile();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Must run first, because every later step in this method uses the view fields it assigns.
		findViewById(view);
		mActivityName = mAct.getIntent().getStringExtra("activity");
        isDredge = mAct.getIntent().getBooleanExtra("is_dredge", false);
        isRegistSuc = mAct.getIntent().getBooleanExtra("is_regist_succes", false);
        mFirstModifiedTime = mAct.getIntent().getStringExtra("FirstModifiedTime");
        phone = mAct.getIntent().getStringExtra("phone_number");
        mMediaCurrentPosition = mAct.getIntent().getIntExtra("mediaCurrentPosition", 0);
		mMediaTimeLeft = mAct.getIntent().getIntExtra("mediaTimeLeft", 0);
		isSessionOver = mAct.getIntent().getBooleanExtra("isSessionOver", true);
		mPlayVideoContentId = mAct.getIntent().getStringExtra("mediaContentId");
        String userInfoText = getResources().getString(R.string.user_info);
        // The heading becomes the registration-success text only when the caller was
        // RegisterActivity or NoAccountActivity; a missing "activity" extra is only logged and
        // keeps the default user_info text.
        if(mActivityName != null && !mActivityName.isEmpty()) {
        	if(mActivityName.equals(RegisterActivity.class.getName()) || mActivityName.equals(NoAccountActivity.class.getName())) {
        		userInfoText = getResources().getString(R.string.register_success_info);
        	}
        }else {
        	DebugLog.e(TAG, "检查跳转到UserCenterInfoActivity的类 参数忘了传");
        }
        mNameCloud.setText(userInfoText);
        
        // initUserInfo fills the screen at once from cached preferences; the fresh server values
        // arrive later through getUserInfo in onResume.
        initUserInfo();
        initListener();
        setQrCode();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the binding-status poll at once; queryBindMM then reschedules itself after 20 s
		// on success or 5 s on failure.
		handler.post(runnable);
		// Refetches on every resume, so changes made on other screens (for example a renewal) show
		// up when the user returns.
		getUserInfo();
	}

	@Override
	public void onPause() {
        // The result is set in onPause, so the host activity carries it before it finishes.
        if(isDredge) {
			Intent data =new Intent();
			data.putExtra("dredge_result", dredge_result);
			mAct.setResult(2, data);
		}	
		super.onPause();
        // Removing a callback that is not queued has no effect, so the repeated calls in onStop
        // and onDestroy are harmless.
        stoptimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		stoptimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stoptimer();
	}
	
	private void initUserInfo(){
		showParentalControlView();
		// A just-registered user gets a continue button in place of back, so they move forward to
		// login instead of going back.
		if(isRegistSuc) {
			if(mBackBtn != null && mBackBtn.getVisibility() != View.INVISIBLE) {
				mBackBtn.setVisibility(View.INVISIBLE);
			}
			if (mContinueBtn != null && mContinueBtn.getVisibility() != View.VISIBLE) {
				mContinueBtn.setVisibility(View.VISIBLE);
			}
		}else {
			if(mBackBtn != null && mBackBtn.getVisibility() != View.VISIBLE) {
				mBackBtn.setVisibility(View.VISIBLE);
			}
			if(mContinueBtn != null && mContinueBtn.getVisibility() != View.INVISIBLE) {
				mContinueBtn.setVisibility(View.INVISIBLE);
			}
		}
		
		// Kept in a field; the same preference file holds the username, password, VIP time,
		// auto-register flag and token read below.
		preferences = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);	
		String mUserNameStr = preferences.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
		if(mUserNameStr != null && !mUserNameStr.isEmpty()) {
			// The stored username is shown only when the FirstModifiedTime extra is present and
			// empty; a null or non-empty extra shows the is_no text instead. getUserInfo later
			// replaces either value.
			if(mFirstModifiedTime != null && mFirstModifiedTime.isEmpty()) {				
				mUserName.setText(mUserNameStr);
			}else {
				mUserName.setText(R.string.is_no);
			}
		}
		isAutoRegist = preferences.getBoolean("MonNickelodeonJuniorIsAutoRegistKey", false);
		// A phone number passed in the intent is shown and the change-phone button is hidden;
		// without one the button stays offered.
		if(phone != null && !phone.isEmpty()) {
			mUserPhone.setText(phone);
			mChangePhoneBtn.setVisibility(View.INVISIBLE);
		}else {
			mChangePhoneBtn.setVisibility(View.VISIBLE);
		}
		
		String password  = preferences.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);
		if(password != null && (!password.isEmpty())) {
			// Only the default "000000" password is shown in plain text, together with the check
			// hint; any other stored password shows the masked password_code text.
			if("000000".equals(password)){
				mPasswordTv.setText("000000");
				passwordCheck.setVisibility(View.VISIBLE);
			}else{
				mPasswordTv.setText(R.string.password_code);
				passwordCheck.setVisibility(View.INVISIBLE);
			}
		}
		
		
		String time  = preferences.getString("MonNickelodeonJuniorVipExpiryTimeKey", null);
		if(time != null && !time.isEmpty()) {
			// The raw stored expiry string is converted for display by Utils.getDateFormat with
			// the activity's context.
			String timeStr = Utils.getDateFormat(mAct, time);
			mVipTime.setText(timeStr);
		}
		if(mProfile != null ) {
			// A MALE profile gets the user drawable; every other gender value gets the dora
			// drawable.
			if(mProfile.getProfileGender() == Profile.ProfileGender.MALE) {			
				mUserIcon.setBackgroundResource(R.drawable.user);
			}else {
				mUserIcon.setBackgroundResource(R.drawable.dora);
			}
		}

	}
	
	private void showParentalControlView(){
		// Both buttons are hidden first, and then exactly one is made visible from the saved
		// parental-control state.
		mControlOnBtn.setVisibility(View.INVISIBLE);
		mControlOffBtn.setVisibility(View.INVISIBLE);
		if(MNJApplication.isParentalControlStateOn()){
			mControlOnBtn.setVisibility(View.VISIBLE);
			mControlOffBtn.setVisibility(View.INVISIBLE);
		}else{
			mControlOnBtn.setVisibility(View.INVISIBLE);
			mControlOffBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/* Timer停止*/
	public void stoptimer(){
		handler.removeCallbacks(runnable);
	}
	
	private void findViewById(View view){
		mNameCloud = (SelnozoTextView) view.findViewById(R.id.nameCloud);
		mUserName = (SelnozoTextView) view.findViewById(R.id.user_name);
		mUserPhone = (SelnozoTextView) view.findViewById(R.id.user_phone_no);
		mVipTime = (SelnozoTextView) view.findViewById(R.id.user_vip_time);
		mVipTv =  (SelnozoTextView) view.findViewById(R.id.vip_time);
		mChangeUsernameBtn = (SelnozoTextView) view.findViewById(R.id.change_username);
		mChangePhoneBtn = (SelnozoTextView) view.findViewById(R.id.change_phone);
		mChangePasswordBtn = (SelnozoTextView) view.findViewById(R.id.change_password);
		passwordCheck= (SelnozoTextView) view.findViewById(R.id.password_check);
		mBackBtn = view.findViewById(R.id.menu_back);
		mPasswordTv = (SelnozoTextView) view.findViewById(R.id.password_tx);
		mRechargeBtn = (TextView) view.findViewById(R.id.recharge_btn);
		mUserIcon = (ImageView) view.findViewById(R.id.user_icon);
		mQr_Code  = (ImageView) view.findViewById(R.id.Qr_code);
		mQr_Code_large  = (ImageView) view.findViewById(R.id.Qr_code_large);
		micro_letter_account = (SelnozoTextView) view.findViewById(R.id.micro_letter_account);
		mContinueBtn= (SelnozoTextView) view.findViewById(R.id.continue_btn);
		mTopLayout = view.findViewById(R.id.topLayout);
		mControlOnBtn = view.findViewById(R.id.parent_control_on_btn);
		mControlOffBtn = view.findViewById(R.id.parent_control_off_btn);
		mControlFrame = (FrameLayout) view.findViewById(R.id.parent_control_frame);
		
	    // On focus, only the visible button gets its focus drawable; on blur, both get their plain
	    // drawable back, so nothing is left highlighted.
	    mControlFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(mControlOnBtn.getVisibility() == View.VISIBLE){
						mControlOnBtn.setBackgroundResource(R.drawable.on_focus);
					}else if(mControlOffBtn.getVisibility() == View.VISIBLE){
						mControlOffBtn.setBackgroundResource(R.drawable.off_focus);
					}
					
				}else{
					 mControlOnBtn.setBackgroundResource(R.drawable.on);
					 mControlOffBtn.setBackgroundResource(R.drawable.off);

				}
			}
		}); 
	}
	
	private void goToLogin(boolean isAutoLogin) {
		// With false nothing happens, so the back path for non-player callers simply finishes the
		// activity.
		if(isAutoLogin) {
			Intent intent =new Intent(MNJApplication.getContext(), LoginActivity.class);
			SharedPreferences preferences = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);  
	    	String mUserName = preferences.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
			String mPassword = preferences.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);
			// Credentials are forwarded only when both are stored; otherwise LoginActivity
			// receives only the auto-login flag.
			if(mUserName != null && mPassword != null){
				intent.putExtra("user_name", mUserName);
				intent.putExtra("pass_word", mPassword);
			}
			// CLEAR_TOP removes any activities above an existing LoginActivity in the stack;
			// NEW_TASK goes with the application-context intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("is_auto_login", isAutoLogin);
			startActivity(intent);
		}
	}
	
	
	
	private void goToBack(){
		Intent intent = new Intent(mAct, MoviePlayerActivity.class);
		// The enum values travel as ordinals, so the player must map the ints back with the same
		// enum order.
		intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.RESUME.ordinal());
		intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM.ordinal());
		intent.putExtra("isSessionOver", isSessionOver);
		if(!isSessionOver){			
			intent.putExtra("mediaTimeLeft", mMediaTimeLeft);			
		}
        // The player resumes at this position; REORDER_TO_FRONT brings an existing player instance
        // forward instead of stacking a new one.
        intent.putExtra("forceVideoPositionKey", mMediaCurrentPosition);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("mediaContentId",mPlayVideoContentId);
        startActivity(intent);
	}
	
	public void getUserInfo() {    		
		// The progress dialog is dismissed after the response has been applied and in onFailure.
		create_dialog();
		LoginModel.getInstance().getUserInfo(null, new HttpResponseHandler() {			
			
			@Override
			public void onSuccess(String response) {
				if(response != null && !response.isEmpty()) {
					// A parse failure shows the alert and returns before any view is changed.
					UserInfoResponse mResponse = new UserInfoResponse();
					try {
						mResponse.parse(new JSONObject(response));						
						
					} catch (IOException e) {
						showError(getResources().getString(R.string.get_user_info_error));
						e.printStackTrace();
						return ;
					} catch (JSONException e) {
						showError(getResources().getString(R.string.get_user_info_error));
						e.printStackTrace();
						return;
					}
					// An empty server username replaces any cached name with the is_no text.
					if(mResponse.getUsername() != null && !mResponse.getUsername().isEmpty()) {
						mUserName.setText(mResponse.getUsername());
					}else {
						mUserName.setText(getResources().getString(R.string.is_no));
					}				
					
					if(mResponse.getMobile()!= null && !mResponse.getMobile().isEmpty()) {
						mUserPhone.setText(mResponse.getMobile());
						mChangePhoneBtn.setVisibility(View.INVISIBLE);
					}else {
						mChangePhoneBtn.setVisibility(View.VISIBLE);
					}
					
					// The password view is refreshed only for accounts flagged as just-registered
					// or auto-registered; other accounts keep what initUserInfo showed.
					if(mResponse.getPassword()!= null && !mResponse.getPassword().isEmpty()) {
						if(isRegistSuc || isAutoRegist) {
							if("000000".equals(mResponse.getPassword())) {
								mPasswordTv.setText("000000");
								passwordCheck.setVisibility(View.VISIBLE);
							}else {
								mPasswordTv.setText(R.string.password_code);
								passwordCheck.setVisibility(View.INVISIBLE);
							}
						}
					}
					if(mResponse.getVipRenew() != null && mResponse.getVipRenew().equals("true")) {
					}
					
					if(mResponse.getVipExpiryTime() != null && !mResponse.getVipExpiryTime().isEmpty()) {
						String time = Utils.getDateFormat(mAct,mResponse.getVipExpiryTime());
						mVipTime.setText(time);
					}
					
					if(mProfile != null ) {
						if(mProfile.getProfileGender() == Profile.ProfileGender.MALE) {			
							mUserIcon.setBackgroundResource(R.drawable.user);
						}else {
							mUserIcon.setBackgroundResource(R.drawable.dora);
						}
					}
					
					//判断是否到了允许修改用户名的时间
					if(mResponse.getCurrentTime() != null && !mResponse.getCurrentTime().isEmpty()) {
						// Utils.isBeforeTime compares the first-modified time with the server's
						// current time; when it returns true the change-username button is hidden.
						// Nothing in this method shows the button again.
						if(mResponse.getFirstModifiedTime()!= null && !mResponse.getFirstModifiedTime().isEmpty()) {
							isBeforeTime = Utils.isBeforeTime(mResponse.getFirstModifiedTime(), mResponse.getCurrentTime());
							if(isBeforeTime) {								
								if(mChangeUsernameBtn != null && mChangeUsernameBtn.getVisibility() != View.INVISIBLE) {
									mChangeUsernameBtn.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				}
				dismissDialog();
			}
			
			@Override
			public void onFailure() {
				dismissDialog();
				// isAdded guards getResources, which fails once the fragment has been detached
				// when the callback arrives late.
				if (isAdded()) showError(getResources().getString(R.string.get_user_info_error));
			}
		});
	}
	
	
	private void initListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every click plays the sound first, whatever the target view.
				MNJApplication.getSoundPlayer().playClick();
				switch (v.getId()) {
				case R.id.menu_back:
				    // Only a caller recorded as MoviePlayerActivity is sent back to resume
				    // playback; every other caller leads to finishing this activity.
				    if(MoviePlayerActivity.class.getName().equals(mActivityName)){
				    	goToBack();
				    }else{					
				        goToLogin(false);
				        mAct.finish();
				    }
					break;
				case R.id.recharge_btn: {
					// The SAVE_TV flag is written only when the button was reached by key
					// navigation and not by touch.
					if(!mRechargeBtn.isInTouchMode()){
						Utils.setBooleanSharedPreferences(mAct, "SAVE_TV", true);
					}
					Intent  intent =new Intent(mAct,  RenewalActivity.class);
					// MainMenuActivity is recorded as MNJApplication.fallBackActivity before the
					// renewal screen opens, and the poll is stopped right away, not left until
					// onPause.
					MNJApplication.fallBackActivity = MainMenuActivity.class.getName(); 
					startActivity(intent);
					stoptimer();
					break;
				}
				case R.id.Qr_code:
					// The small and large QR views swap places, and focus moves to the visible one
					// so key navigation stays on screen.
					mQr_Code.setVisibility(View.GONE);
					mQr_Code_large.setVisibility(View.VISIBLE);
				    mQr_Code_large.requestFocus();
					break;
				case R.id.parent_control_frame:
					// Switching control off goes through ControleParentalActivity, started from
					// the host activity with request code 3 so the host's onActivityResult gets
					// the answer; switching it on happens at once and is saved.
					if (mControlOnBtn.getVisibility() == View.VISIBLE) {
						Intent intent = new Intent(mAct,	ControleParentalActivity.class);
						intent.putExtra("controleParentalDismissKey", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						getActivity().startActivityForResult(intent,3);
					} else {
						mControlOffBtn.setVisibility(View.INVISIBLE);
						mControlOnBtn.setVisibility(View.VISIBLE);
						MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.ON);
					}
					break;
				case R.id.continue_btn:
					// Continue logs in automatically with the stored credentials.
					goToLogin(true);
					break;
				case R.id.Qr_code_large:
					mQr_Code_large.setVisibility(View.GONE);
					mQr_Code.setVisibility(View.VISIBLE);
					mQr_Code.requestFocus();
					break;
				default:
					break;
				}
			}
		};
		mBackBtn.setOnClickListener(listener);
		mRechargeBtn.setOnClickListener(listener);
		mContinueBtn.setOnClickListener(listener);
		mQr_Code.setOnClickListener(listener);
		mQr_Code_large.setOnClickListener(listener);
		mControlFrame.setOnClickListener(listener);
		
		View.OnClickListener changeInfoListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();
				switch (v.getId()) {
				case R.id.change_username:
					// Each dialog is created once and reused; every show re-initialises it with
					// the current text and mHandler and attaches the refresh-on-dismiss listener.
					if(mUsernameDialog == null) {
						mUsernameDialog = new ChangeUsernameDialog(mAct, R.style.alert_dialog);						
					}
					if(mUsernameDialog != null && !mUsernameDialog.isShowing()) {
						mUsernameDialog.init(mHandler,mUserName.getText().toString());
						mUsernameDialog.setOnDismissListener(myDialogDismissListener);
						mUsernameDialog.show();
					}
					break;
				case R.id.change_phone:
					if(mPhoneDialog == null) {
						mPhoneDialog = new ChangePhoneDialog(mAct, R.style.alert_dialog);						
					}
					if(mPhoneDialog != null && !mPhoneDialog.isShowing()) {
						mPhoneDialog.init(mHandler,mUserPhone.getText().toString(), false);
						mPhoneDialog.setOnDismissListener(myDialogDismissListener);
						mPhoneDialog.show();
					}
					break;
					
				case R.id.change_password:
					// When no phone is shown, the password button opens the phone dialog with its
					// flag set to true instead of the password dialog.
					if(TextUtils.isEmpty(mUserPhone.getText().toString())){
						if(mPhoneDialog == null) {
							mPhoneDialog = new ChangePhoneDialog(mAct, R.style.alert_dialog);						
						}
						if(mPhoneDialog != null && !mPhoneDialog.isShowing()) {
							mPhoneDialog.init(mHandler,mUserPhone.getText().toString(), true);
							mPhoneDialog.setOnDismissListener(myDialogDismissListener);
							mPhoneDialog.show();
						}
					} else {
						if(mPasswordDialog == null) {
							mPasswordDialog = new ChangePasswordDialog(mAct, R.style.alert_dialog);						
						}
						if(mPasswordDialog != null && !mPasswordDialog.isShowing()) {
							mPasswordDialog.init(mHandler,null);
							mPasswordDialog.setOnDismissListener(myDialogDismissListener);
							mPasswordDialog.show();
						}
					}
					break;

				default:
					break;
				}
			}
		};
		mChangeUsernameBtn.setOnClickListener(changeInfoListener);
		mChangePhoneBtn.setOnClickListener(changeInfoListener);
		mChangePasswordBtn.setOnClickListener(changeInfoListener);
	}
	
	/**
	 * Any dismissal, including a cancel, refetches the user info from the server.
	 */
	private DialogInterface.OnDismissListener myDialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            getUserInfo();
        }
    };

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/*获取二维码*/
	private void setQrCode(){
		// A cached QR image is reused while the server-given lifetime has not passed. Example:
		// expire_seconds 600 gives 600000 ms; with qrStartTime T and now T+300000, 300000 <
		// 600000, so the file is loaded; at T+600000 a new one is fetched. A null qrStartTime
		// counts from 0, so a new one is always fetched.
		if(MNJApplication.expire_seconds != null && MNJApplication.expire_seconds > 0 ){			
			Long currentTime = System.currentTimeMillis();
			Long expire_seconds = MNJApplication.expire_seconds*1000;

			Long startTime = 0l ;
			if(MNJApplication.qrStartTime != null){
				startTime = MNJApplication.qrStartTime;
			}
			if((currentTime - startTime   )  >= expire_seconds){
				// 获取二维码
				getQrCode();
			}else{
				//读取本地二维码
				Bitmap bitmap = BitmapFactory.decodeFile(QrCodeUtil.qrDir + QrCodeUtil.qrFileName);
				// A missing or unreadable cache file also leads to a fresh request.
				if(bitmap != null){
					mQr_Code.setImageBitmap(bitmap);
					mQr_Code_large.setImageBitmap(bitmap);
				}else{
					// 获取二维码
					getQrCode();
				}
			}
		}else{
			// 获取二维码
			getQrCode();
		}
		
	}
	
	/*获取二维码*/
	private void getQrCode(){
		// The request body carries the client type plus the stored token when there is one;
		// without a token the token field is simply left out.
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("client", "android");
			SharedPreferences preferences  = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
			String token = preferences.getString("MonNickelodeonJuniorivmallTokenKey", null);
			if(token != null && !token.isEmpty()) {
				jsonParams.put("token", token);
			}
			String url ="https://api.service.example/mnj/user/qrCodeGen.action";
			
			HttpUtil.SendRequest(url, jsonParams.toString(), new HttpResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					
					if(response != null && !response.isEmpty())
					{
						// The response can arrive after detachment, and the logo below is loaded
						// through getActivity, so such a late response is dropped.
						if (getActivity() == null) {
							return;
						}
						
						

						DebugLog.e(TAG,response);
						QrCodeResponse codeResponse = new QrCodeResponse();
						try {
							codeResponse.parse(new JSONObject(response));
							if(codeResponse != null && codeResponse.getErrorCode().equals("0"))
							{
								// The issue time and lifetime go to MNJApplication, where
								// setQrCode reads them on the next visit to decide whether to
								// reuse the cached image.
								MNJApplication.qrStartTime = System.currentTimeMillis();
					           
					           MNJApplication.expire_seconds = codeResponse.getExpire_seconds();
					           
					           try {
								// The URL's bytes in the default charset are reread as ISO-8859-1
								// and encoded into a 200 by 200 image with the logo drawable; the
								// same bitmap fills both views.
								Bitmap bitmap = QrCodeUtil.encode(new String(codeResponse.getUrl().getBytes(), "ISO-8859-1") ,200,200,BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ivmall_logo));
								mQr_Code.setImageBitmap(bitmap);
								mQr_Code_large.setImageBitmap(bitmap);
								} catch (WriterException e) {
									e.printStackTrace();
								}
							}else {
								if(codeResponse != null && codeResponse.getErrorMessage() != null && !codeResponse.getErrorMessage().isEmpty()) {
									DebugLog.e(TAG,codeResponse.getErrorMessage() );
								}
								// A non-zero error code logs the server message when it has one
								// and falls back to defaultQrCode.
								defaultQrCode();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

				}		
				@Override
				public void onFailure() {
					defaultQrCode();
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The Handler is created with the looper of the thread that builds the fragment; it only
	 * carries the binding poll.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			queryBindMM();
		}
	};
	
	/**
	 * Each poll posts the token and, on error code 0, shows the bound nickname and schedules the
	 * next poll after 20 s. A network failure retries after 5 s. A non-zero code or a parse error
	 * schedules nothing, so polling pauses until the next onResume.
	 */
	private void queryBindMM(){
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("client", "android");
			SharedPreferences preferences  = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
			String token = preferences.getString("MonNickelodeonJuniorivmallTokenKey", null);
			if(token != null && !token.isEmpty()) {
				jsonParams.put("token", token);
			}
			String url ="https://api.service.example/mnj/user/queryBindMM.action";
			HttpUtil.SendRequest(url, jsonParams.toString(), new HttpResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					
					if(response != null && !response.isEmpty())
					{
						DebugLog.e(TAG,response);
						QrCodeBindAccountReponse accountResponse = new QrCodeBindAccountReponse();
						try {
							accountResponse.parse(new JSONObject(response));
							
							if(accountResponse != null && accountResponse.getErrorCode().equals("0") )
							{
								micro_letter_account.setText(accountResponse.getNickname());
								
								handler.removeCallbacks(runnable);
								handler.postDelayed(runnable, 20000 );
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}		
				@Override
				public void onFailure() {
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 5000  );
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/* 默认二维码
	*/
	private void defaultQrCode(){
		// The cached file fills both views; without it, only the small view gets the built-in ewm
		// image.
		Bitmap bitmap = BitmapFactory.decodeFile(QrCodeUtil.qrDir + QrCodeUtil.qrFileName);
		if(bitmap != null){
			mQr_Code.setImageBitmap(bitmap);
			mQr_Code_large.setImageBitmap(bitmap);
		}else{
			mQr_Code.setImageResource(R.drawable.ewm);
		}
	}

	/**
	 * It shows the off button and hides the on button; it changes only the display, not the saved
	 * parental-control state.
	 */
	public void setParentControlOn() {
		mControlOnBtn.setVisibility(View.INVISIBLE);
		mControlOffBtn.setVisibility(View.VISIBLE);
	}

	@SuppressLint("ResourceAsColor")
	private static class AvoidLeakHandler extends Handler {
		/**
		 * Weak, so once the fragment has been collected, handleMessage drops the message.
		 */
		private final WeakReference<UserCenterInfoFregment> mActivity;

		public AvoidLeakHandler(UserCenterInfoFregment activity) {
			mActivity = new WeakReference<UserCenterInfoFregment>(activity);
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			DebugLog.d(TAG, "handleMessage msg.what = " + msg.what);
			UserCenterInfoFregment activity = mActivity.get();
			if(activity != null) {
				// Codes: 1 auth-code error, 2 starts the countdown, 99 one countdown tick, 5 phone
				// already registered, 6 restart and request a code, 400 hide rename, 404 username
				// changed, 405 phone changed, 406 password changed.
				switch (msg.what) {
				case 1:
					activity.mPhoneDialog.setGetAuthCode(false);
					activity.dismissDialog();
					activity.showError(activity.getResources().getString(R.string.get_auth_code_error));
					break;
				case 2:
					// The first tick is sent without delay; each later tick is sent one second
					// after the one before.
					sendEmptyMessage(99);
					activity.dismissDialog();
					break;
				case 99:
					
					// English uses the resource as a format string; other languages append the
					// text after the number. From 120 the button shows 120 down to 0; after
					// showing 0, waitTime becomes -1, so it is reset to 120 and the button text is
					// restored.
					if(MNJApplication.locale.getLanguage().equals("en")){
						String str = MNJApplication.getContext().getResources().getString(R.string.register_wait_time);
						activity.mPhoneDialog.setAuthCodeBtnTx(String.format(str, activity.waitTime));
					}else{									
						activity.mPhoneDialog.setAuthCodeBtnTx(activity.waitTime + activity.getResources().getString(R.string.register_wait_time));
					}
					activity.waitTime --;
					if(activity.waitTime >= 0) {
						sendEmptyMessageDelayed(99, 1000);
					}else{
						activity.waitTime = 120;
						activity.mPhoneDialog.setGetAuthCode(false);
						activity.mPhoneDialog.setAuthCodeBtnTx(activity.getResources().getString(R.string.get_auth_code_text));
					}
					break;
				case 5:
					activity.showError(activity.getResources().getString(R.string.your_phone_has_registed));
					activity.dismissDialog();
					activity.mPhoneDialog.setGetAuthCode(false);
					break;
					
				case 6:
					// The counter is reset before the dialog requests a new code, so a fresh
					// countdown starts from 120.
					activity.waitTime = 120;
					activity.mPhoneDialog.getAuthCode();
					break;
					
				case 400:
					if(activity.mChangeUsernameBtn != null && activity.mChangeUsernameBtn.getVisibility() != View.INVISIBLE) {
						activity.mChangeUsernameBtn.setVisibility(View.INVISIBLE);
					}
					break;
					
				case 404:
					if(activity.mChangeUsernameBtn != null && activity.mChangeUsernameBtn.getVisibility() != View.INVISIBLE) {
						activity.mChangeUsernameBtn.setVisibility(View.INVISIBLE);
					}
					// The dialog sends the new value as a String in obj; an empty one leaves the
					// view unchanged until the refetch below.
					if(msg.obj != null) {
						String username = (String) msg.obj;
						if(username != null && !username.isEmpty()) {
							activity.mUserName.setText(username);
						}
					}
					activity.getUserInfo();
					break;
					
				case 405:
					if(activity.mChangePhoneBtn != null && activity.mChangePhoneBtn.getVisibility() != View.INVISIBLE) {
						activity.mChangePhoneBtn.setVisibility(View.INVISIBLE);
					}
					if(msg.obj != null) {
						String userPhone = (String) msg.obj;
						if(userPhone != null && !userPhone.isEmpty()) {
							activity.mUserPhone.setText(userPhone);
						}
					}
					activity.getUserInfo();
					
					break;
					
				case 406:
					if(msg.obj != null) {
						String newPassword = (String) msg.obj;
						// The same rule as initUserInfo: only "000000" is shown in plain text,
						// together with the check hint.
						if("000000".equals(newPassword)) {
							activity.mPasswordTv.setText("000000");
							activity.passwordCheck.setVisibility(View.VISIBLE);
						}else {
							activity.mPasswordTv.setText(R.string.password_code);
							activity.passwordCheck.setVisibility(View.INVISIBLE);
						}
					}
					activity.getUserInfo();
					break;

				default:
					break;
				}
			}
		}
	}
	
	public void initHomeReceiver() {}
	
	/**
	 * Errors are shown as a separate AlertActivity, with the message in the AlertMessageKey extra.
	 */
	protected void showError(String errorStr) {
		Intent intent = new Intent(mAct, AlertActivity.class);
		intent.putExtra("AlertMessageKey", errorStr);
		startActivity(intent);
	}
	
	protected void create_dialog() {
		// The progress dialog is a static held by CustomProgressDialog, so dismissDialog closes
		// whichever one is showing.
		CustomProgressDialog.createDialog(mAct, null, true);
	}
	
	protected void dismissDialog(){
		CustomProgressDialog.dismissProgressDialog();
	}
}
