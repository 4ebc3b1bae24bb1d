/*
 * Shows a payment QR code for the chosen provider, Alipay or WeChat, and waits for the payment to
 * go through. onCreate reads the price, VIP id, title and provider name from the intent, then asks
 * that provider's endpoint for a QR code; the trade number in the reply is kept in a field and
 * drives status polling. The handler runs two loops. One is a status poll through mRunnable that
 * runs again 2 s after each unpaid result and opens PaySucceedActivity once the trade is paid. The
 * other is a one-minute countdown that closes the screen after ten minutes. Pause and stop halt
 * both loops, and resume starts them again.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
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

/**
 * Handles its own back-button clicks through onClick, and wraps each QR request in create_dialog
 * and dismissDialog, with showError reporting parse or request failures.
 */
public class QrcodePayActivity extends HLBaseActivity {
	
	/**
	 * Provider selector from the intent; only "alipay" or "wechat", compared case-insensitively,
	 * start any work.
	 */
	private String mQrcodeName;
	/**
	 * Trade number from the Alipay QR reply; while it is empty, polling skips the network and only
	 * queues the next try.
	 */
	private String mAliOutTradeNo;
	private String mWechatOutTradeNo;
	/**
	 * Paid flag from the latest status reply with error code "0"; queryResult reads it.
	 */
	private boolean mQueryResult;
	/**
	 * Price from the intent; Bundle.getDouble gives 0.0 when the key is absent.
	 */
	private Double mPrice;
	private String mVipGuid;
	private String mVipTitle;
	private static final String TAG = "QrcodePayActivity";
	
	private ImageView mPayQrcode;
	private ImageView mPayImage;
	private SelnozoTextView mPayHintText;
	private SelnozoTextView mNameCloud;
	private View mBack;
	
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
     * still points here, so an older instance cannot clear a newer one's handle.
     */
    public static QrcodePayActivity qrActivity;
    
	/**
	 * Length of one countdown tick, 60 000 ms.
	 */
	public static final int MINUTES_SUBTRACT = 60 * 1000;
	
	/**
	 * Total wait before the timeout, 600 000 ms, which is ten ticks of MINUTES_SUBTRACT.
	 */
	public static final int WAIT_TIME_SUM = 10 * 60 * 1000;
	
	/**
	 * Remaining time; onResume does not reset it, so the countdown goes on from the value left at
	 * the last pause.
	 */
	private  int waitTime = WAIT_TIME_SUM;
	
	public static final int COUNT_DOWN = 4001;
	
	public static final int SKIP_PREVIOUS_ACTIVITY = 4002;
	
	/**
	 * Built without a looper argument, so it uses the looper of the thread creating the activity,
	 * the main thread; polls, ticks and UI updates all run there.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case COUNT_DOWN:
            	// Example: from 600 000 the tenth tick leaves 0, so the else branch shows the
            	// timeout toast instead of queuing another tick.
            	waitTime -= MINUTES_SUBTRACT;
            	Log.d(TAG, "COUNT_DOWN=" + waitTime);
            	if (waitTime > 0) {
                    Message message = mHandler.obtainMessage(COUNT_DOWN);
                    mHandler.sendMessageDelayed(message, MINUTES_SUBTRACT);
            	} else if (waitTime < 1) {
            		ToastUtils.showToast(QrcodePayActivity.this, getString(R.string.qrcode_pay_timeout_hint));
            		Message message = mHandler.obtainMessage(SKIP_PREVIOUS_ACTIVITY);
                    mHandler.sendMessageDelayed(message, 1500);
            	}
                break;
            case SKIP_PREVIOUS_ACTIVITY:
            	// Finishes this instance. With the 1500 ms delay, the activity closes about 1.5 s
            	// after the timeout toast.
            	QrcodePayActivity.this.finish();
            	break;
            default:
                break;
            }
        };

    };
	
	/**
	 * One poll step that picks the provider query by mQrcodeName; a missing or unknown name does
	 * nothing, which ends the poll.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (mQrcodeName == null || mQrcodeName.isEmpty())
				return;
			
			if (mQrcodeName.equalsIgnoreCase("alipay")) {
				queryAliPayResult();
			} else if (mQrcodeName.equalsIgnoreCase("wechat")) {
				queryWechatPayResult();
			}
		}
	};
	
    private ImageLoader mImageLoader;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_pay);
        qrActivity = this;
        mImageLoader = new ImageLoader(this);
        // Views must be looked up and the extras read before initData, which writes to the hint
        // views and branches on mQrcodeName.
        initView();
        getIntentValues();
        initData();
	}
	

    /**
     * A paid trade opens PaySucceedActivity with the VIP title and finishes this screen. Otherwise
     * the next poll is queued 2 s later, and removing any pending mRunnable first keeps just one
     * poll queued.
     */
    private void queryResult() {
    	if (mQueryResult)
    	{
            Intent intent = new Intent(this, PaySucceedActivity.class);
            intent.putExtra("vipTitle", mVipTitle);
            startActivity(intent);
            finish();  
    	} else
    	{
    		mHandler.removeCallbacks(mRunnable);
    		mHandler.postDelayed(mRunnable, 2000);
    	}

    }
	
    private void getIntentValues() {
    	// Assumes the intent carries extras; a null from getExtras() would throw here.
    	mPrice = getIntent().getExtras().getDouble("Price");
    	mVipGuid = getIntent().getExtras().getString("vipGuid");
    	mQrcodeName = getIntent().getExtras().getString("QrcodeName");
    	mVipTitle = getIntent().getExtras().getString("vipTitle");   	
	}

	/**
	 * Sets the hint text and picture for the chosen provider and requests a new QR code, which
	 * creates a new trade number.
	 */
	private void initData()
    {
    	if (mQrcodeName == null || mQrcodeName.isEmpty()) {
    		return;
    	}
    	
    	if (mQrcodeName.equalsIgnoreCase("alipay")) {
    		mPayHintText.setText(R.string.alipay_text_des);
    		mPayImage.setBackgroundResource(R.drawable.phone1);
    		initAliPayQrCode();
    	} else if (mQrcodeName.equalsIgnoreCase("wechat")) {
    		mPayHintText.setText(R.string.wechat_text_des);
    		mPayImage.setBackgroundResource(R.drawable.phone2);
    		initWechatPayQrCode();
    		
    	}
    }
    

    @Override
    protected void onResume() {
        super.onResume();

        // First status poll 5 s after resuming; the first countdown tick follows a full minute
        // later.
        mHandler.postDelayed(mRunnable, 5000);
        
		Message message = mHandler.obtainMessage(COUNT_DOWN);
        mHandler.sendMessageDelayed(message, MINUTES_SUBTRACT);
        
    }
    
    /**
     * 销毁异步任务
     */
    public void stoptimer() {
		// Drops pending ticks, the scheduled finish and queued polls; onResume queues the poll and
		// the tick again.
		mHandler.removeMessages(COUNT_DOWN);
		mHandler.removeMessages(SKIP_PREVIOUS_ACTIVITY);
		mHandler.removeCallbacks(mRunnable);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// 回收任务
    	stoptimer();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// 回收任务
    	stoptimer();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// 回收任务
    	stoptimer();
    	// With mRunnable null, the onFailure handlers no longer reschedule;
    	// removeCallbacksAndMessages(null) also clears queued QR-request retries, which are
    	// separate anonymous runnables.
    	mRunnable = null;
    	mHandler.removeCallbacksAndMessages(null);
    	if (qrActivity == this) {
    		qrActivity = null;
    	}
    }
    
    //wechat query
    private void queryWechatPayResult() {
    	// Status query for the WeChat trade; the stored token is added only when it is present and
    	// not empty.
    	AliQrcodeSingleTradeQueryRequest mAliQueryRequest = new AliQrcodeSingleTradeQueryRequest();
    	try {
    		SharedPreferences sp = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", MODE_PRIVATE);
    		String tokenstr = sp.getString("MonNickelodeonJuniorivmallTokenKey", null);
    		
    		if (tokenstr != null && (!tokenstr.isEmpty())) {
    			mAliQueryRequest.setToken(tokenstr);
    		}
    		
    		// No trade number yet: waits 1 s on the calling thread, then queryResult queues
    		// another poll 2 s later, since no paid result has been recorded.
    		if(TextUtils.isEmpty(mWechatOutTradeNo))
    		{
    	    	
    			try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
    	    	queryResult();
    			return;

    		}else
    		mAliQueryRequest.setmOutTradeNo(mWechatOutTradeNo);
    		
    		String url = "https://api.payservice.example/tenpay/publicPayTradeQuery.action";
        	Log.d(TAG, url);
    		HttpUtil.SendRequest(url, mAliQueryRequest.toJsonString(), new HttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(String responseValue) {
    			
    			// A null or empty reply counts as not yet paid and goes straight to queryResult.
    			if(responseValue != null && !responseValue.isEmpty())
    			{
	        		AliQrcodeSingleTradeQueryResponse mAliQueryResponse = new AliQrcodeSingleTradeQueryResponse();
    			try {
        			mAliQueryResponse.parse(new JSONObject(responseValue));
        			// Only error code "0" records the paid flag and carries on through
        			// queryResult; with any other code this path queues no further poll.
        			if (mAliQueryResponse != null && (!mAliQueryResponse.getErrorCode().isEmpty())) {
        				if (mAliQueryResponse.getErrorCode().equals("0")) {
        					mQueryResult = mAliQueryResponse.ismTradeResult();
        					queryResult();
        					
        				} 
        				}
                } catch (Exception e1) {
    				e1.printStackTrace();
    				showError(MNJApplication.getContext().getResources().getString(R.string.get_user_info_error));
    			}}
    			else
    				queryResult();
    		}

    		
    		@Override
    		public void onFailure() {
        		dismissDialog();
        					// A failed status query repeats the query after 5 s.
        					if (mRunnable != null) {
        						mHandler.removeCallbacks(mRunnable);
        						mHandler.postDelayed(mRunnable, 5000);
        					}
        			}
    		});
            
  
    	} catch (Exception e) {
    		e.printStackTrace();
    		showError(MNJApplication.getContext().getResources().getString(R.string.get_user_info_error));
    	}	

    }
    
    private void queryAliPayResult() {
    	// Same steps as the WeChat query, using mAliOutTradeNo and the Alipay query endpoint.
    	AliQrcodeSingleTradeQueryRequest mAliQueryRequest = new AliQrcodeSingleTradeQueryRequest();
    	try {
    		SharedPreferences sp = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", MODE_PRIVATE);
    		String tokenstr = sp.getString("MonNickelodeonJuniorivmallTokenKey", null);
    		
    		if (tokenstr != null && (!tokenstr.isEmpty())) {
    			mAliQueryRequest.setToken(tokenstr);
    		}
    		
    		if(TextUtils.isEmpty(mAliOutTradeNo))
    		{
    	    	
    			try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
    	    	queryResult();
    			return;

    		}else
    		mAliQueryRequest.setmOutTradeNo(mAliOutTradeNo);
    		
    		String url = "https://api.payservice.example/alipay/singleTradeQuery.action";
        	Log.d(TAG, url);
    		HttpUtil.SendRequest(url, mAliQueryRequest.toJsonString(), new HttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(String responseValue) {
    			
    			if(responseValue != null && !responseValue.isEmpty())
    			{
	        		AliQrcodeSingleTradeQueryResponse mAliQueryResponse = new AliQrcodeSingleTradeQueryResponse();
    			try {
        			mAliQueryResponse.parse(new JSONObject(responseValue));
        			// As in the WeChat query, only code "0" updates mQueryResult and continues the
        			// cycle.
        			if (mAliQueryResponse != null && (!mAliQueryResponse.getErrorCode().isEmpty())) {
        				if (mAliQueryResponse.getErrorCode().equals("0")) {
        					mQueryResult = mAliQueryResponse.ismTradeResult();
        					
        					queryResult();
        				} 
        				}
                } catch (Exception e1) {
    				e1.printStackTrace();
    				showError(MNJApplication.getContext().getResources().getString(R.string.get_user_info_error));
    			}}
    			else
    				queryResult();
    		}

    		
    		@Override
    		public void onFailure() {
        		dismissDialog();
        					// A failed status query repeats the query after 5 s.
        					if (mRunnable != null) {
        						mHandler.removeCallbacks(mRunnable);
        						mHandler.postDelayed(mRunnable, 5000);
        					}
        			}
    		});
            
  
    	} catch (Exception e) {
    		e.printStackTrace();
    		showError(MNJApplication.getContext().getResources().getString(R.string.get_user_info_error));
    	}	

    }
    
 
    /**
     * Asks for an Alipay QR code for the price and VIP id; the dialog is shown before sending and
     * dismissed on both success and failure.
     */
    private void initAliPayQrCode() {
		PayRequest mPayRequest = new PayRequest();
		
    	try {
    		SharedPreferences sp = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", MODE_PRIVATE);
    		String tokenstr = sp.getString("MonNickelodeonJuniorivmallTokenKey", null);
    		
    		if (tokenstr != null && (!tokenstr.isEmpty())) {
    			mPayRequest.setToken(tokenstr);
    		}
    		
    		
    		mPayRequest.setPrice(mPrice);
    		mPayRequest.setVipGuid(mVipGuid);
    		
    		create_dialog();

    		String url = "https://api.payservice.example/alipay/qrCodeGen.action";
        	Log.d(TAG, url);
    		HttpUtil.SendRequest(url, mPayRequest.toJsonString(), new HttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(String responseValue) {
    			Log.d(TAG, responseValue);
    			if(responseValue != null && !responseValue.isEmpty())
    			{
	        		AliQrCodePayResponse mAliQrCodePayResponse = new AliQrCodePayResponse();
    			try {
        			mAliQrCodePayResponse.parse(new JSONObject(responseValue));
        			if (mAliQrCodePayResponse != null && (!mAliQrCodePayResponse.getErrorCode().isEmpty())) {
        				if (mAliQrCodePayResponse.getErrorCode().equals("0")) {
        					try {
								// The URL is turned into bytes in the platform default charset,
								// read back as ISO-8859-1, and encoded into a 200 by 200 bitmap; a
								// WriterException leaves the image empty, but the trade number is
								// still stored.
								Bitmap bm = QrCodePayUtil.GetPayQrCode(new String(mAliQrCodePayResponse.getmQrCodeURL().getBytes(), "ISO-8859-1"), 200, 200);
						        mPayQrcode.setImageBitmap(bm);
							} catch (WriterException e) {
								e.printStackTrace();
							}
        					mAliOutTradeNo = mAliQrCodePayResponse.getmOutTradeNo();
        					
        					// Queries the status at once; the poll queued by onResume keeps
        					// running on its own.
        					queryAliPayResult();
        				} 
        				}
                } catch (Exception e1) {
    				e1.printStackTrace();
    				showError(MNJApplication.getContext().getResources().getString(R.string.get_user_info_error));
    			}}
    			dismissDialog();
    		}

    		
    		@Override
    		public void onFailure() {
        		dismissDialog();
        					// Sends the whole QR request again after 5 s, but only while onDestroy
        					// has not yet nulled mRunnable.
        					if (mRunnable != null) mHandler.postDelayed(new Runnable() {
    						@Override
    						public void run() {
        		        		initAliPayQrCode();
    							
    						}
    					}, 5000);
        			}
    		});
            
  
    	} catch (Exception e) {
    		e.printStackTrace();
    		showError(MNJApplication.getContext().getResources().getString(R.string.get_user_info_error));
    	}	
		
	}
    
    /**
     * Same flow as initAliPayQrCode against the WeChat endpoint, storing the trade number in
     * mWechatOutTradeNo and polling with queryWechatPayResult.
     */
    private void initWechatPayQrCode() {
		PayRequest mPayRequest = new PayRequest();
		
    	try {
    		SharedPreferences sp = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", MODE_PRIVATE);
    		String tokenstr = sp.getString("MonNickelodeonJuniorivmallTokenKey", null);
    		
    		if (tokenstr != null && (!tokenstr.isEmpty())) {
    			mPayRequest.setToken(tokenstr);
    		}
    		
    		
    		mPayRequest.setPrice(mPrice);
    		mPayRequest.setVipGuid(mVipGuid);
    		
    		create_dialog();

    		String url = "https://api.payservice.example/tenpay/publicNativePay.action";
        	Log.d(TAG, url);
    		HttpUtil.SendRequest(url, mPayRequest.toJsonString(), new HttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(String responseValue) {
    			Log.d(TAG, responseValue);
    			if(responseValue != null && !responseValue.isEmpty())
    			{
    				WechatQrCodePayResponse mWechatQrCodePayResponse = new WechatQrCodePayResponse();
    			try {
        			mWechatQrCodePayResponse.parse(new JSONObject(responseValue));
        			if (mWechatQrCodePayResponse != null && (!mWechatQrCodePayResponse.getErrorCode().isEmpty())) {
        				if (mWechatQrCodePayResponse.getErrorCode().equals("0")) {
        					try {
								Bitmap bm = QrCodePayUtil.GetPayQrCode(new String(mWechatQrCodePayResponse.getmQrCodeURL().getBytes(), "ISO-8859-1"), 200, 200);
						        mPayQrcode.setImageBitmap(bm);
							} catch (WriterException e) {
								e.printStackTrace();
							}
        					mWechatOutTradeNo = mWechatQrCodePayResponse.getmOutTradeNo();
        					
        					queryWechatPayResult();
        				} 
        				}
                } catch (Exception e1) {
    				e1.printStackTrace();
    				showError(MNJApplication.getContext().getResources().getString(R.string.get_user_info_error));
    			}}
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
    					}, 5000);
        			}
    		});
            
  
    	} catch (Exception e) {
    		e.printStackTrace();
    		showError(MNJApplication.getContext().getResources().getString(R.string.get_user_info_error));
    	}	
		
	}
    
    
    /**
     * Looks up the views that initData and the QR replies fill; the title is set to the pay string
     * and the back view sends its clicks to onClick.
     */
    private void initView() {

        mPayHintText = (SelnozoTextView)findViewById(R.id.alipay_text);
        mPayImage = (ImageView)findViewById(R.id.pay_img);
        mPayQrcode = (ImageView)findViewById(R.id.alipay_qrcode);
        
        mNameCloud = (SelnozoTextView)findViewById(R.id.nameCloud);
        mNameCloud.setText(R.string.pay);
        
        mBack = findViewById(R.id.menu_back);
        mBack.setOnClickListener(this);    

        
        
    }
	/**
	 * The back button finishes the activity; onPause, onStop and onDestroy then clear the
	 * handler's queued work.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.menu_back:
            finish();
            break;
		default:
			break;
		}
		
	}
}
