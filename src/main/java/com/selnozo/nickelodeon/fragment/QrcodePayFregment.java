/*
 * Runs a QR-code payment for either Alipay or WeChat, chosen by the "QrcodeName" argument, at the
 * price and VIP item given in the arguments. It asks the server for a payment QR code, draws it as
 * a 200x200 bitmap, stores the returned out-trade number and then polls a trade-query endpoint. A
 * paid result opens PaySucceedActivity and finishes the activity. An unpaid one re-polls every 2
 * s, and a failed request retries after 5 s. A one-minute countdown message closes the screen
 * after ten minutes in total. Every timer and poll runs on mHandler and is cancelled in onPause,
 * onStop and onDestroy.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.PaySucceedActivity;
import com.fedorvlasov.lazylist.ImageLoader;
import com.google.zxing.WriterException;

import entity.AliQrCodePayResponse;
import entity.AliQrcodeSingleTradeQueryRequest;
import entity.AliQrcodeSingleTradeQueryResponse;
import entity.PayRequest;
import entity.WechatQrCodePayResponse;

import org.json.JSONObject;

import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.QrCodePayUtil;
import utils.ToastUtils;

import view.CustomProgressDialog;

public class QrcodePayFregment extends Fragment {

	public static final String TAG = QrcodePayFregment.class.getSimpleName();
	/**
	 * One minute in milliseconds, used both as the countdown step and as the delay between steps.
	 */
	public static final int MINUTES_SUBTRACT = 60 * 1000;
	public static final int COUNT_DOWN = 4001;
	public static final int SKIP_PREVIOUS_ACTIVITY = 4002;
	/**
	 * Ten minutes in milliseconds; the countdown closes the screen once this has all been
	 * subtracted.
	 */
	public static final int WAIT_TIME_SUM = 10 * 60 * 1000;

	private Activity mAct;
	private View mBack;
	private SelnozoTextView mPayTotal;
	private SelnozoTextView mPayHintText;
	private ImageView mPayImage;
	private ImageView mPayQrcode;
	private Double mPrice;
	private String mVipGuid;
	private String mVipTitle;
	private SelnozoTextView mNameCloud;
	private ImageLoader mImageLoader;
	private String mQrcodeName;
	/**
	 * Never reset in onResume, so time spent before a pause still counts after the screen resumes.
	 */
	private int waitTime = WAIT_TIME_SUM;
	private String mAliOutTradeNo;
	private String mWechatOutTradeNo;
	/**
	 * Set only from a successful trade-query response with error code "0"; it stays false until
	 * the server reports the trade as paid.
	 */
	private boolean mQueryResult;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.alipay_pay_fregment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mImageLoader = new ImageLoader(mAct);
		// initView must run before initData, which writes to those views, and getIntentValues must
		// run before it too, because initData reads the price and QR name.
		initView();
		getIntentValues();
		initData();
	}

	/**
	 * Ends the polling loop on a paid result; otherwise it replaces any pending poll with one 2 s
	 * later, so at most one poll is queued.
	 */
	private void queryResult() {
		if (mQueryResult) {
			Intent paySucceedIntent = new Intent(mAct, PaySucceedActivity.class);
			paySucceedIntent.putExtra("vipTitle", mVipTitle);
			startActivity(paySucceedIntent);
			mAct.finish();
		} else {
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 2000);
		}
	}

	private void getIntentValues() {
		Bundle bundle = getArguments();
		mPrice = bundle.getDouble("Price");
		mVipGuid = bundle.getString("vipGuid");
		mQrcodeName = bundle.getString("QrcodeName");
		mVipTitle = bundle.getString("vipTitle");
	}

	private void initData() {

		// With no QR name, or one other than "alipay" or "wechat" (case ignored), nothing is
		// requested and no QR code is shown.
		if (mQrcodeName == null || mQrcodeName.isEmpty())
			return;
		if (mQrcodeName.equalsIgnoreCase("alipay")) {
			mPayTotal.setText("\u00A5" + mPrice);
			mPayHintText.setText(R.string.alipay_text_des);
			mPayImage.setBackgroundResource(R.drawable.phone1);
			initAliPayQrCode();
		} else if (mQrcodeName.equalsIgnoreCase("wechat")) {
			mPayTotal.setText("\u00A5" + mPrice);
			mPayHintText.setText(R.string.wechat_text_des);
			mPayImage.setBackgroundResource(R.drawable.phone2);
			initWechatPayQrCode();
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case COUNT_DOWN:
				// Example: starting from 600000, ticks leave 540000, 480000 and so on. The tenth
				// tick leaves 0, which fails waitTime > 0 and takes the timeout branch.
				waitTime -= MINUTES_SUBTRACT;
				Log.d(TAG, "COUNT_DOWN=" + waitTime);
				if (waitTime > 0) {
					Message m = mHandler.obtainMessage(COUNT_DOWN);
					mHandler.sendMessageDelayed(m, MINUTES_SUBTRACT);
				} else if (waitTime < 1) {
					// The activity finishes about 1.5 s after this toast.
					ToastUtils.showToast(mAct,
							getString(R.string.qrcode_pay_timeout_hint));
					Message m = mHandler.obtainMessage(SKIP_PREVIOUS_ACTIVITY);
					mHandler.sendMessageDelayed(m, 1500);
				}
				break;

			case SKIP_PREVIOUS_ACTIVITY:
				mAct.finish();
				break;
			}
		};
	};

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// The same name check as initData picks which provider's trade is queried.
			if (mQrcodeName == null || mQrcodeName.isEmpty())
				return;
			if (mQrcodeName.equalsIgnoreCase("alipay")) {
				queryAliPayResult();
			} else if (mQrcodeName.equalsIgnoreCase("wechat")) {
				queryWechatPayResult();
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// The first poll waits 5 s and the first countdown tick waits one minute; both are started
		// again on every resume because onPause removes them.
		mHandler.postDelayed(mRunnable, 5000);
		Message m = mHandler.obtainMessage(COUNT_DOWN);
		mHandler.sendMessageDelayed(m, MINUTES_SUBTRACT);
	}

	/**
	 * Clears every scheduled tick, the pending finish and the pending poll. It does not clear the
	 * anonymous retry runnables posted after a failed QR request.
	 */
	public void stoptimer() {
		mHandler.removeMessages(COUNT_DOWN);
		mHandler.removeMessages(SKIP_PREVIOUS_ACTIVITY);
		mHandler.removeCallbacks(mRunnable);
	}

	public void onPause() {
		super.onPause();
		stoptimer();
	}

	public void onStop() {
		super.onStop();
		stoptimer();
	}

	public void onDestroy() {
		super.onDestroy();
		stoptimer();
		// Nulling mRunnable makes the failure handlers skip rescheduling if a network reply
		// arrives after destruction.
		mRunnable = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void queryWechatPayResult() {
		AliQrcodeSingleTradeQueryRequest mAliQueryRequest = new AliQrcodeSingleTradeQueryRequest();
		try {
			SharedPreferences sp = MyApp
					.getContext()
					.getSharedPreferences("Nickelodeon_Android",
							Context.MODE_PRIVATE);
			String token = sp.getString(
					"MonNickelodeonJuniorivmallTokenKey", null);
			// The saved login token is attached only when present; otherwise the request goes out
			// without one.
			if (token != null && !token.isEmpty()) {
				mAliQueryRequest.setToken(token);
			}
			// With no trade number yet, the poll is skipped and queryResult runs, which
			// re-schedules it after the 1 s sleep plus 2 s.
			if (TextUtils.isEmpty(mWechatOutTradeNo)) {
				// 查询异常,不查询
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				queryResult();
			} else {
				mAliQueryRequest.setmOutTradeNo(mWechatOutTradeNo);
				String url = "https://api.tvservice.example/tenpay/publicPayTradeQuery.action";
				Log.d(TAG, url);
				HttpUtil.SendRequest(url, mAliQueryRequest.toJsonString(),
						new HttpResponseHandler() {

							@Override
							public void onSuccess(String result) {
								if (result == null || result.isEmpty()) {
									queryResult();
									return;
								}
								AliQrcodeSingleTradeQueryResponse mAliQueryResponse = new AliQrcodeSingleTradeQueryResponse();
								try {
									mAliQueryResponse.parse(new JSONObject(
											result));
									// Only error code "0" updates the result and continues the
									// loop; any other code ends this poll without scheduling
									// another.
									if (mAliQueryResponse != null
											&& !mAliQueryResponse
													.getErrorCode().isEmpty()
											&& mAliQueryResponse
													.getErrorCode().equals("0")) {
										mQueryResult = mAliQueryResponse
												.ismTradeResult();
										queryResult();
									}
								} catch (Exception e) {
									e.printStackTrace();
									showError(MNJApplication
											.getContext()
											.getResources()
											.getString(R.string.get_user_info_error));
								}
							}

							@Override
							public void onFailure() {
								// A failed query repeats the query after 5 s.
								dismissDialog();
								// The removeCallbacks before the post keeps retries from piling up
								// into several parallel polls.
								if (mRunnable != null) {
									mHandler.removeCallbacks(mRunnable);
									mHandler.postDelayed(mRunnable, 5 * 1000);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError(MNJApplication.getContext().getResources()
					.getString(R.string.get_user_info_error));
		}
	}

	private void queryAliPayResult() {
		AliQrcodeSingleTradeQueryRequest mAliQueryRequest = new AliQrcodeSingleTradeQueryRequest();
		try {
			SharedPreferences sp = MyApp
					.getContext()
					.getSharedPreferences("Nickelodeon_Android",
							Context.MODE_PRIVATE);
			String token = sp.getString(
					"MonNickelodeonJuniorivmallTokenKey", null);
			if (token != null && !token.isEmpty()) {
				mAliQueryRequest.setToken(token);
			}
			if (TextUtils.isEmpty(mAliOutTradeNo)) {
				// 查询异常,不查询
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				queryResult();
			} else {
				mAliQueryRequest.setmOutTradeNo(mAliOutTradeNo);
				String url = "https://api.tvservice.example/alipay/singleTradeQuery.action";
				Log.d(TAG, url);
				mAliQueryRequest.toJsonString();
				HttpUtil.SendRequest(url, mAliQueryRequest.toJsonString(),
						new HttpResponseHandler() {

							@Override
							public void onSuccess(String result) {
								if (result == null || result.isEmpty()) {
									queryResult();
									return;
								}
								AliQrcodeSingleTradeQueryResponse mAliQueryResponse = new AliQrcodeSingleTradeQueryResponse();
								try {
									mAliQueryResponse.parse(new JSONObject(
											result));
									if (mAliQueryResponse != null
											&& !mAliQueryResponse
													.getErrorCode().isEmpty()
											&& mAliQueryResponse
													.getErrorCode().equals("0")) {
										mQueryResult = mAliQueryResponse
												.ismTradeResult();

										queryResult();
									}
								} catch (Exception e) {
									e.printStackTrace();
									showError(MNJApplication
											.getContext()
											.getResources()
											.getString(R.string.get_user_info_error));
								}
							}

							@Override
							public void onFailure() {
								dismissDialog();
								if (mRunnable != null) {
									mHandler.removeCallbacks(mRunnable);
									mHandler.postDelayed(mRunnable, 5 * 1000);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError(MNJApplication.getContext().getResources()
					.getString(R.string.get_user_info_error));
		}
	}

	private void initAliPayQrCode() {
		PayRequest mPayRequest = new PayRequest();
		try {
			SharedPreferences sp = MyApp
					.getContext()
					.getSharedPreferences("Nickelodeon_Android",
							Context.MODE_PRIVATE);
			String token = sp.getString(
					"MonNickelodeonJuniorivmallTokenKey", null);
			if (token != null && !token.isEmpty()) {
				mPayRequest.setToken(token);
			}
			mPayRequest.setPrice(mPrice);
			mPayRequest.setVipGuid(mVipGuid);
			// The progress dialog stays up until one of the callbacks below dismisses it.
			create_dialog();
			String url = "https://api.tvservice.example/alipay/qrCodeGen.action";
			Log.d(TAG, url);

			mPayRequest.toJsonString();
			HttpUtil.SendRequest(url, mPayRequest.toJsonString(),
					new HttpResponseHandler() {

						@Override
						public void onSuccess(String result) {
							Log.d(TAG, result);
							if (result == null || result.isEmpty()) {
								dismissDialog();
								return;
							}
							AliQrCodePayResponse mAliQrCodePayResponse = new AliQrCodePayResponse();
							try {
								mAliQrCodePayResponse.parse(new JSONObject(
										result));
								if (mAliQrCodePayResponse != null
										&& !mAliQrCodePayResponse.getErrorCode()
												.isEmpty()
										&& mAliQrCodePayResponse
												.getErrorCode().equals("0")) {
									try {

										// Re-reads the URL's default-charset bytes as ISO-8859-1,
										// so each byte becomes one char; an ASCII-only URL comes
										// out unchanged.
										String contents = new String(
												mAliQrCodePayResponse
														.getmQrCodeURL()
														.getBytes(),
												"ISO-8859-1");
										Bitmap qrCodeBitmap = QrCodePayUtil
												.GetPayQrCode(contents, 200, 200);
										mPayQrcode.setImageBitmap(qrCodeBitmap);

									} catch (WriterException e) {
										e.printStackTrace();
									}

									// The trade number is saved even if drawing the bitmap threw
									// WriterException, and polling starts at once rather than
									// waiting for the onResume delay.
									mAliOutTradeNo = mAliQrCodePayResponse
											.getmOutTradeNo();
									queryAliPayResult();
								}
							} catch (Exception e) {
								e.printStackTrace();
								showError(MNJApplication
										.getContext()
										.getResources()
										.getString(R.string.get_user_info_error));
							}
							// Reached on every success path, including error codes other than "0"
							// and parse failures, so the dialog never stays open after a reply.
							dismissDialog();
						}

						@Override
						public void onFailure() {
							dismissDialog();
							// A failed QR request is retried every 5 s, with no limit, until a
							// reply arrives; the mRunnable check stops this once onDestroy has
							// run.
							if (mRunnable != null) mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									initAliPayQrCode();
								}

							}, 5 * 1000);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			showError(MNJApplication.getContext().getResources()
					.getString(R.string.get_user_info_error));
		}
	}

	/**
	 * Follows the same flow as initAliPayQrCode against the WeChat endpoint, saving the trade
	 * number into mWechatOutTradeNo for queryWechatPayResult.
	 */
	private void initWechatPayQrCode() {
		PayRequest mPayRequest = new PayRequest();
		try {
			SharedPreferences sp = MyApp
					.getContext()
					.getSharedPreferences("Nickelodeon_Android",
							Context.MODE_PRIVATE);
			String token = sp.getString(
					"MonNickelodeonJuniorivmallTokenKey", null);
			if (token != null && !token.isEmpty()) {
				mPayRequest.setToken(token);
			}
			mPayRequest.setPrice(mPrice);
			mPayRequest.setVipGuid(mVipGuid);
			create_dialog();
			String url = "https://api.tvservice.example/tenpay/publicNativePay.action";
			Log.d(TAG, url);

			HttpUtil.SendRequest(url, mPayRequest.toJsonString(),
					new HttpResponseHandler() {

						@Override
						public void onSuccess(String result) {
							Log.d(TAG, result);
							if (result == null || result.isEmpty()) {
								dismissDialog();
								return;
							}
							WechatQrCodePayResponse mWechatQrCodePayResponse = new WechatQrCodePayResponse();
							try {
								mWechatQrCodePayResponse.parse(new JSONObject(
										result));
								if (mWechatQrCodePayResponse != null
										&& !mWechatQrCodePayResponse
												.getErrorCode().isEmpty()
										&& mWechatQrCodePayResponse
												.getErrorCode().equals("0")) {
									try {

										String contents = new String(
												mWechatQrCodePayResponse
														.getmQrCodeURL()
														.getBytes(),
												"ISO-8859-1");
										Bitmap qrCodeBitmap = QrCodePayUtil
												.GetPayQrCode(contents, 200, 200);
										mPayQrcode.setImageBitmap(qrCodeBitmap);
									} catch (WriterException e) {
										e.printStackTrace();
									}

									mWechatOutTradeNo = mWechatQrCodePayResponse
											.getmOutTradeNo();
									queryWechatPayResult();
								}
							} catch (Exception e) {
								e.printStackTrace();
								showError(MNJApplication
										.getContext()
										.getResources()
										.getString(R.string.get_user_info_error));
							}
							dismissDialog();
						}

						@Override
						public void onFailure() {
							dismissDialog();
							if (mRunnable != null) mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									initWechatPayQrCode();
								}

							}, 5 * 1000);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			showError(MNJApplication.getContext().getResources()
					.getString(R.string.get_user_info_error));
		}
	}

	/**
	 * Views are looked up through the activity, so these ids must exist in the host's hierarchy;
	 * mNameCloud throws if R.id.nameCloud is missing.
	 */
	private void initView() {
		mPayTotal = (SelnozoTextView) mAct.findViewById(R.id.alipay_total);
		mPayHintText = (SelnozoTextView) mAct.findViewById(R.id.alipay_text);
		mPayImage = (ImageView) mAct.findViewById(R.id.pay_img);
		mPayQrcode = (ImageView) mAct.findViewById(R.id.alipay_qrcode);
		mNameCloud = (SelnozoTextView) mAct.findViewById(R.id.nameCloud);
		mNameCloud.setText(R.string.pay);
		mBack = mAct.findViewById(R.id.menu_back);
	}

	/**
	 * Shows the message in a separate AlertActivity, so this screen stays underneath and its
	 * timers keep running until it pauses.
	 */
	protected void showError(String messageKey) {
		final Intent alertIntent = new Intent(mAct, AlertActivity.class);
		alertIntent.putExtra("AlertMessageKey", messageKey);
		startActivity(alertIntent);
	}

	protected void create_dialog() {
		CustomProgressDialog.createDialog(mAct, null, true);
	}

	protected void dismissDialog() {
		CustomProgressDialog.dismissProgressDialog();
	}
}
