/*
 * Lets the user activate a VIP membership by typing a code, sending it through LoginModel and
 * showing a message for each server result. Success can open PaySucceedActivity, and the outcome
 * is kept in dredge_result. onPause hands that outcome back as a result only when a later intent
 * set is_dredge. When the screen was opened right after registration, both Back and the continue
 * button send the user to LoginActivity with auto-login turned on.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.LoginModel;
import com.baidu.mobstat.StatService;

import entity.DredgeVipResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.Utils;

public class KTMActivity extends HLBaseActivity {
	private EditText mDredgeID;
	private TextView mDredgeBtn;
	private SelnozoTextView mBackBtn;
	private View mContinueBtn;
	private View mBackGround;
	private View mDredgeMethodBtn;
	/**
	 * Only onNewIntent sets this, from the is_dredge extra, and onCreate never reads it. So a
	 * result is returned only when an existing instance was reached again with that flag.
	 */
	private boolean isDredge = false;
	private SelnozoTextView mNameCloud;
	/**
	 * Starts false and is only ever set to true, after a reply with error code "0". A later failed
	 * attempt does not reset it.
	 */
	private boolean dredge_result = false;
	private boolean isRegistSuc = false;//判断用户是否是在注册成功后进行的开通
	/**
	 * Static handle to the live instance so other screens can reach it. onDestroy clears it.
	 */
	public static Activity mKtmActivity;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.renewal_ktm);
		 mKtmActivity = this;
		 isRegistSuc = getIntent().getBooleanExtra("is_regist_succes", false);//是否是注册成功后进入开通
		 initView();
	}
	 @Override
	protected void onDestroy() {
		 // Clear only if the static still points at this instance, so destroying an older instance
		 // does not wipe the reference to a newer one.
		 if (mKtmActivity == this) {
			 mKtmActivity = null;
		 }
		 super.onDestroy();
	}
	 private void initView(){
		 mDredgeID = (EditText) findViewById(R.id.dredge_id);
		 mDredgeBtn = (TextView) findViewById(R.id.dredge_btn);
		 mDredgeMethodBtn = findViewById(R.id.dredge_method1_btn);
		 mContinueBtn = findViewById(R.id.continue_button);
		 mBackBtn = (SelnozoTextView) findViewById(R.id.menu_back);
		 mBackGround = findViewById(R.id.background);//点击背景隐藏虚拟键盘
		 mNameCloud = (SelnozoTextView) findViewById(R.id.nameCloud);
		 mNameCloud.setText(R.string.ktm_text);
		 mDredgeBtn.setOnClickListener(this);
		 mDredgeMethodBtn.setOnClickListener(this);
		 mContinueBtn.setOnClickListener(this);
		 mBackBtn.setOnClickListener(this);
		 mBackGround.setOnClickListener(this);
	 }
	 @Override
		protected void onNewIntent(Intent intent) {
			 super.onNewIntent(intent);
			// setIntent makes later getIntent calls see the new extras instead of those of the
			// intent that created the activity.
			setIntent(intent);
			isDredge=getIntent().getBooleanExtra("is_dredge", false);
			isRegistSuc = getIntent().getBooleanExtra("is_regist_succes", false);
			
		}
	 @Override
		protected void onPause() {
		 if(isDredge){
			 Intent intent = new Intent();
			 intent.putExtra("dredge_result", dredge_result);
			 // Result code 2 carries dredge_result. It is set on every pause while isDredge holds,
			 // so it is in place before the activity finishes.
			 setResult(2, intent);
		 }
			super.onPause();
		}
	 @Override
	 public void onClick(View v){
		 switch(v.getId()){
		 case R.id.dredge_btn:
			 // The text is taken as typed, without trimming. A code made only of spaces passes the
			 // empty check and is sent.
			 final String vipCode = mDredgeID.getText().toString();
			 if(vipCode==null||vipCode.isEmpty()){
				 showError(getResources().getString(R.string.rdredge_id_is_null));
				 return;
			 }
			 doDredge(vipCode);
			 break;
		 case R.id.background:
			 InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
			 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			 break;
		 case R.id.menu_back:
			 finish();
			 break;
		 case R.id.dredge_method1_btn:
			 try{
				Intent intent = new Intent();
				 intent.setAction("android.intent.action.VIEW");
				 Uri content_url = Uri.parse("http://store.example/index.htm");
				 intent.setData(content_url);
				 startActivity(intent);
			 }catch(Exception e){
				 e.printStackTrace();
			 }
			 break;
		 case R.id.continue_button:
			 goToLogin();//返回至登录主界面
			 break;
		 }
	 }
	 
	 private void doDredge(String vipCode){
		 create_dialog();
		 // Only the code is passed; the first and third arguments are null. Every path in the
		 // handler dismisses the dialog opened by create_dialog.
		 LoginModel.getInstance().doDredge(null, vipCode, null, new HttpResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					DebugLog.d("ender", "doDredge  response = " + response);
					DredgeVipResponse mResponse = new DredgeVipResponse();//获取解析实体
					try {
						JSONObject json = new JSONObject(response);
						// A reply that cannot be parsed is counted as a failure and shown as the
						// generic purchase error, then the method returns early.
						mResponse.parse(json);
					} catch (IOException e) {
						StatService.onEvent(KTMActivity.this, "pfktm", "pass", 1); // 统计开通界面  
						dismissDialog();
						showError(getResources().getString(R.string.buy_vip_error));
						e.printStackTrace();
						return;
					} catch (JSONException e) {
						StatService.onEvent(KTMActivity.this, "pfktm", "pass", 1); // 统计开通界面  
						dismissDialog();
						showError(getResources().getString(R.string.buy_vip_error));
						e.printStackTrace();
						return;
					}
					// Error code "0" is success, which is recorded for onPause. A null code falls
					// to the failure branch.
					if(mResponse.getErrorCode()!=null&&mResponse.getErrorCode().equals("0")){
						StatService.onEvent(KTMActivity.this, "psktm", "pass", 1); // 统计开通界面
						dredge_result = true;
						
						// PaySucceedActivity opens only when an expiry time came back. Without one
						// the success is still recorded, but the screen stays as it is.
						if(mResponse.getVipExpiryTime()!=null){
							Utils.getDateFormat(KTMActivity.this,mResponse.getVipExpiryTime());
							Intent intent = new Intent(KTMActivity.this,PaySucceedActivity.class);
							intent.putExtra("vipTitle", mResponse.getVipTitle());
							startActivity(intent);
						}
					}else{
						StatService.onEvent(KTMActivity.this, "pfktm", "pass", 1); // 统计开通界面  
						// Codes 206, 212, 221 and 230 each map to their own message. Any other
						// code, null included, gets the generic error.
						if(mResponse.getErrorCode()!=null&&mResponse.getErrorCode().equals("206")){//无法开通
								showError(getResources().getString(R.string.no_this_dredge));
						}else if(mResponse.getErrorCode()!=null&&mResponse.getErrorCode().equals("212")){//已经被开通
								showError(getResources().getString(R.string.this_dredge_used));
						}else if(mResponse.getErrorCode()!=null&&mResponse.getErrorCode().equals("221")){//已经被激活过  重复激活
								showError(getResources().getString(R.string.already_dredge1));
						}else if(mResponse.getErrorCode()!=null&&mResponse.getErrorCode().equals("230")){//已开通过  
								showError(getResources().getString(R.string.already_dredge));
						}else{//所有其他情况  
								showError(getResources().getString(R.string.buy_vip_error));
						}
					}
					dismissDialog();
				}
				
				@Override
				public void onFailure() {
					StatService.onEvent(KTMActivity.this, "pfktm", "pass", 1); // 统计开通界面
					// Only a network failure clears the typed code. Errors reported by the server
					// leave it in the field so it can be corrected.
					mDredgeID.setText("");
					dismissDialog();
					showError(getResources().getString(R.string.buy_vip_error));
				}
			});
	 }
	 
	 @Override
	 public void onBackPressed(){
		 if(isRegistSuc){//注册成功后去开通，按返回键跳登录界面
			 goToLogin();
		 }else{
			 super.onBackPressed();
		 }
	 }
	 //跳登录界面
		private void goToLogin() {
			// CLEAR_TOP finishes the activities above an existing LoginActivity, which then gets
			// this intent in onNewIntent. There, AutoLoginKey set to true makes its onResume show
			// ContinueFragment.
			Intent intent = new Intent(MNJApplication.getContext(), LoginActivity.class);
			SharedPreferences preferences = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
			String mUserName = preferences.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
			String mPassword = preferences.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);
			// Stored credentials are attached only when both the user name and the password are
			// present.
			if(mUserName!=null&&mPassword!=null){
				intent.putExtra(LoginActivity.LoginUserName, mUserName);
				intent.putExtra(LoginActivity.LoginPassWord, mPassword);
			}
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(LoginActivity.AutoLoginKey, true);
			startActivity(intent);
		}
}
