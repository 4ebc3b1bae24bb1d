/*
 * Shows the signed-in user's account details and lets the user redeem a VIP code, using two forms
 * that swap in the same screen. On creation, the "is_dredge" extra picks the starting form. In
 * user-info mode, a server request fills in the nickname, VIP expiry, avatar and recharge button.
 * The recharge button or dredge mode shows the code form, and its submit button sends the code to
 * the server; the reply's error code picks which message the user sees. A blocking progress dialog
 * covers each request and is dismissed on every callback path. When the screen was opened in
 * dredge mode, pausing hands the redemption outcome back to the caller.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.LoginModel;
import com.fedorvlasov.lazylist.ImageLoader;

import entity.DredgeVipResponse;
import entity.UserInfoResponse;

import java.io.IOException;

import utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpResponseHandler;
import utils.Utils;

import view.CustomProgressDialog;

public class UserCenterActivity extends Activity {
	private SharedPreferences preferences;
	/**
	 * Read once from the "is_dredge" extra; it picks the first form shown and whether onPause sets
	 * an activity result.
	 */
	private boolean isDredge = false;
	/**
	 * Set to true only when a redemption reply carries error code "0"; onPause reports it back to
	 * the caller.
	 */
	private boolean dredge_result = false;
	private View mBackground;
	private TextView mNameCloud;
	private TextView mUserName;
	private TextView mUserPhone;
	private TextView mVipTime;
	private TextView mVipTv;
	private TextView mRechargeBtn;
	private EditText mDredgeID;
	private TextView mDredgeBtn;
	private ImageView mUserIcon;
	private View mBackBtn;
	private RelativeLayout mDredgeForm;
	private RelativeLayout mUserInfoForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		// Must be read before setupView, which branches on it.
		isDredge = getIntent().getBooleanExtra("is_dredge", false);
		setupView();
		initListener();
	}

	private void setupView() {
		mNameCloud = (TextView) findViewById(R.id.nameCloud);
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserPhone = (TextView) findViewById(R.id.user_phone_no);
		mVipTime = (TextView) findViewById(R.id.user_vip_time);
		mVipTv = (TextView) findViewById(R.id.vip_time);
		mRechargeBtn = (TextView) findViewById(R.id.recharge_btn);
		mUserIcon = (ImageView) findViewById(R.id.user_icon);
		mBackBtn = findViewById(R.id.menu_back);
		mDredgeID = (EditText) findViewById(R.id.dredge_id);
		mDredgeBtn = (TextView) findViewById(R.id.dredge_btn);
		mDredgeForm = (RelativeLayout) findViewById(R.id.dredge_form);
		mUserInfoForm = (RelativeLayout) findViewById(R.id.user_info_form);
		mBackground = findViewById(R.id.background);

		mNameCloud.setText(getResources().getString(R.string.user_info));

		// The stored username is read from the "Nickelodeon_Android" preferences in mode 0
		// (private) and shown in the phone field.
		preferences = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", 0);
		preferences.edit();
		String phone = preferences.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);

		mUserPhone.setText(phone);

		// A dredge-mode launch never requests user info, so the name, avatar and VIP fields keep
		// their layout defaults.
		if (isDredge) {
			showDredgeView();
		} else {
			hintDredgeView();
			getUserInfo();
		}
	}

	private void initListener() {
		// A tap on the background hides the soft keyboard, using the code field's window token.
		mBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) UserCenterActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mDredgeID.getWindowToken(), 0);
			}
		});
		// One listener serves the back, recharge and submit buttons, dispatching on view id.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu_back:
					finish();
					break;
				case R.id.recharge_btn:
					showDredgeView();
					break;
				case R.id.dredge_btn:
					String vipCode = mDredgeID.getText().toString();
					// getText().toString() returns a non-null string, so in practice this check
					// tests emptiness; a code of only spaces is sent as is.
					if (vipCode != null && !vipCode.isEmpty()) {
						doDredge(vipCode);
					} else {
						showError(getResources().getString(R.string.rdredge_id_is_null));
					}
					break;
				}
			}
		};
		mBackBtn.setOnClickListener(listener);
		mRechargeBtn.setOnClickListener(listener);
		mDredgeBtn.setOnClickListener(listener);
	}

	/**
	 * Clears the code field, shows the code form over the hidden info form and retitles the
	 * screen. The info form becomes INVISIBLE, which keeps its layout space.
	 */
	private void showDredgeView() {
		if (mDredgeID != null) {
			mDredgeID.setText("");
		}
		if (mDredgeForm.getVisibility() != View.VISIBLE) {
			mDredgeForm.setVisibility(View.VISIBLE);
		}
		if (mUserInfoForm.getVisibility() == View.VISIBLE) {
			mUserInfoForm.setVisibility(View.INVISIBLE);
		}
		mNameCloud.setText(getResources().getString(R.string.dredge));

		if (mDredgeID != null) {
			mDredgeID.requestFocus();
		}
	}

	/**
	 * Reverses showDredgeView, except that the code form becomes GONE rather than INVISIBLE.
	 */
	private void hintDredgeView() {
		if (mDredgeForm.getVisibility() == View.VISIBLE) {
			mDredgeForm.setVisibility(View.GONE);
		}
		if (mUserInfoForm.getVisibility() != View.VISIBLE) {
			mUserInfoForm.setVisibility(View.VISIBLE);
		}
		mNameCloud.setText(getResources().getString(R.string.user_info));
	}

	/**
	 * The progress dialog opens before the request; every callback branch dismisses it exactly
	 * once.
	 */
	private void doDredge(String vipCode) {
		create_dialog();
		LoginModel.getInstance().doDredge(null, vipCode, null, new HttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				DebugLog.d("ender", "doDredge  response = " + response);
				DredgeVipResponse mResponse = new DredgeVipResponse();
				// A reply that fails to parse dismisses the dialog, shows the generic error and
				// returns early, leaving the typed code in place.
				try {
					mResponse.parse(new JSONObject(response));
				} catch (IOException e) {
					dismissDialog();
					showError(getResources().getString(R.string.buy_vip_error));
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					dismissDialog();
					showError(getResources().getString(R.string.buy_vip_error));
					e.printStackTrace();
					return;
				}
				// Code "0" means success. Codes "206", "212", "221" and "230" each map to their
				// own message. Any other code, including a missing one, shows the generic error.
				// Every failure branch clears the code field.
				if (mResponse.getErrorCode() != null && mResponse.getErrorCode().equals("0")) {
					dredge_result = true;
					if (mResponse.getVipExpiryTime() != null) {
						String time = Utils.getDateFormat(UserCenterActivity.this, mResponse.getVipExpiryTime());
						mVipTime.setText(time);
						mVipTime.setVisibility(View.VISIBLE);
						mVipTv.setVisibility(View.VISIBLE);
					}
					hintDredgeView();
					showError(getResources().getString(R.string.buy_vip_succes));
					// The success alert is started before finish(), so it stays visible after this
					// screen closes.
					finish();
				} else if (mResponse.getErrorCode() != null && mResponse.getErrorCode().equals("206")) {
					mDredgeID.setText("");
					showError(getResources().getString(R.string.no_this_dredge));
				} else if (mResponse.getErrorCode() != null && mResponse.getErrorCode().equals("212")) {
					mDredgeID.setText("");
					showError(getResources().getString(R.string.this_dredge_used));
				} else if (mResponse.getErrorCode() != null && mResponse.getErrorCode().equals("221")) {
					mDredgeID.setText("");
					showError(getResources().getString(R.string.already_dredge1));
				} else if (mResponse.getErrorCode() != null && mResponse.getErrorCode().equals("230")) {
					mDredgeID.setText("");
					showError(getResources().getString(R.string.already_dredge));
				} else {
					mDredgeID.setText("");
					showError(getResources().getString(R.string.buy_vip_error));
				}
				dismissDialog();
			}

			@Override
			public void onFailure() {
				mDredgeID.setText("");
				dismissDialog();
				showError(getResources().getString(R.string.buy_vip_error));
			}
		});
	}

	private void getUserInfo() {
		create_dialog();
		LoginModel.getInstance().getUserInfo(null, new HttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// A null or empty reply just dismisses the dialog, with no error shown and no
				// fields changed.
				if (response != null && !response.isEmpty()) {
					UserInfoResponse mResponse = new UserInfoResponse();
					try {
						mResponse.parse(new JSONObject(response));
					} catch (IOException e) {
						dismissDialog();
						showError(getResources().getString(R.string.get_user_info_error));
						e.printStackTrace();
						return;
					} catch (JSONException e) {
						dismissDialog();
						showError(getResources().getString(R.string.get_user_info_error));
						e.printStackTrace();
						return;
					}
					if (mResponse.getNickname() != null && !mResponse.getNickname().isEmpty()) {
						mUserName.setText(mResponse.getNickname());
					}
					// The flag arrives as a string and must equal "true" exactly. When it does,
					// the recharge button is shown and given focus.
					if (mResponse.getVipRenew() != null && mResponse.getVipRenew().equals("true")) {
						mRechargeBtn.setVisibility(View.VISIBLE);
						mRechargeBtn.requestFocus();
					} else {
						mRechargeBtn.setVisibility(View.GONE);
					}
					// An empty expiry hides both the label and the value with INVISIBLE, keeping
					// their space.
					if (mResponse.getVipExpiryTime() != null && !mResponse.getVipExpiryTime().isEmpty()) {
						String time = Utils.getDateFormat(UserCenterActivity.this, mResponse.getVipExpiryTime());
						mVipTime.setText(time);
						mVipTime.setVisibility(View.VISIBLE);
						mVipTv.setVisibility(View.VISIBLE);
					} else {
						mVipTime.setVisibility(View.INVISIBLE);
						mVipTv.setVisibility(View.INVISIBLE);
					}
					if (mResponse.getUserImg() != null && !mResponse.getUserImg().isEmpty()) {
						ImageLoader imageLoader = new ImageLoader(UserCenterActivity.this);
						imageLoader.DisplayImage(mResponse.getUserImg(), UserCenterActivity.this, mUserIcon, false);
					}
				}
				dismissDialog();
			}

			@Override
			public void onFailure() {
				dismissDialog();
				showError(getResources().getString(R.string.get_user_info_error));
			}
		});
	}

	@Override
	protected void onPause() {
		// Only a dredge-mode launch returns a result: code 2 with a boolean "dredge_result" extra.
		if (isDredge) {
			Intent data = new Intent();
			data.putExtra("dredge_result", dredge_result);
			setResult(2, data);
		}
		super.onPause();
	}

	/**
	 * Messages show in a separate AlertActivity, not in a dialog. Success messages use it too.
	 */
	private void showError(String msg) {
		Intent intent = new Intent(this, AlertActivity.class);
		intent.putExtra("AlertMessageKey", msg);

		this.startActivity(intent);
	}

	private void dismissDialog() {
		CustomProgressDialog.dismissProgressDialog();
	}

	private void create_dialog() {
    	CustomProgressDialog.createDialog(this, null, true);
    }
}
