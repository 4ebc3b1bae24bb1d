/*
 * Hosts the login flow as fragments swapped in a single container: launch, front page, login,
 * continue and a holiday action screen. onCreate seeds channel values and starts an upgrade check.
 * onResume then picks the first screen from intent flags in a fixed order: auto-login, logout,
 * then first creation. Fast registration gets a device DRM id, registers through User.autoRegist
 * and handles the reply in mAutoRegistHandler. A new account has its credentials saved and may
 * start the proxy server; an existing account goes to the login screen. mOnLoginFragmentListener
 * is shared with the fragments and moves between the continue and login screens.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.fragment.ActionFragment;
import com.selnozo.nickelodeon.fragment.BaseFragment;
import com.selnozo.nickelodeon.fragment.ContinueFragment;
import com.selnozo.nickelodeon.fragment.FrontpageFragment;
import com.selnozo.nickelodeon.fragment.LaunchFragment;
import com.selnozo.nickelodeon.fragment.LoginBaseFragment;
import com.selnozo.nickelodeon.fragment.LoginFragment;
import com.selnozo.nickelodeon.model.CDNModel;
import com.selnozo.nickelodeon.model.HLPlayerSelectModel;
import com.selnozo.nickelodeon.model.User;
import com.selnozo.nickelodeon.proxylib.ProxyServer;
import com.baidu.mobstat.StatService;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import entity.AutoRegResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import upgrade.UpgradeBean;

import utils.DRMUtils;
import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.ImageUtil;
import utils.NetworkUtil;

/**
 * THE login android activity
 *
 */
public class LoginActivity extends BaseFragmentActivity
{

    public static final int MSG_WHAT_LOAD_USER_ICON = 403;
	
    /**
     * Intent extra keys below are read in getIntentValues. KTMActivity also uses AutoLoginKey and
     * the user name and password keys when returning here.
     */
    public static final String IsLogoutBack = "is_logout";//判断进入Login界面是否是注销后跳过来的
    
	public static final String AutoLoginKey = "is_auto_login";//判断是否为自动登录
	
	public static final String LoginUserName = "user_name";
	
	public static final String LoginPassWord = "pass_word";
	private static final String TAG = "LoginActivity";

    private boolean mIsAutoLoginMnj;

    private FragmentManager mFragmentManager = getSupportFragmentManager();
    
    private boolean mIsLogout;//判断是否是手动注销跳过来的
    
	/**
	 * True until the first onResume, so the launch screen appears only once per creation and not
	 * on every resume.
	 */
	Boolean mIsCreate = true;
	
    public LoginBaseFragment.OnLoginFragmentListener getOnLoginFragmentListener()
    {
        return mOnLoginFragmentListener;
    }

    /**
     * Shared with the fragments. Success with any flag replaces the content with ContinueFragment,
     * and failure falls back to the login screen without a back-stack entry.
     */
    private LoginBaseFragment.OnLoginFragmentListener mOnLoginFragmentListener = new LoginBaseFragment.OnLoginFragmentListener()
    {
        @Override
        public void onLoginIvmallSuccess(boolean autoLoginMnj)
        {
            BaseFragment continueFragment = new ContinueFragment(autoLoginMnj);
            mFragmentManager.beginTransaction()
                    .replace(R.id.fragment_content, continueFragment, "continueFragment")
                    .commit();
        }

        @Override
        public void onLoginIvmallFailed()
        {
            goLoginFragment(false);
        }

        @Override
        public void onMenuBackPressed()
        {
            LoginActivity.this.onBackPressed();
        }
    };
	
	/**
	 * Inclusive bounds for the action period, in the same zero-padded yyyy-MM-dd form that
	 * getCurTime produces.
	 */
	private static final String startTime = "2015-05-08";
	private static final String endTime =   "2015-05-14";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_fragment_activity);

        if (Boolean.parseBoolean(MNJApplication.PROPS.getProperty("AllowMiStats", "false")))
        {
            DebugLog.d(TAG,"初始化并启动小米统计");
            MiStatInterface.initialize(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", "");
            MiStatInterface.setUploadPolicy(0,0L);
        }

        // An intent carrying "Exit me" closes the activity right away, and the setup below is
        // skipped.
        if (this.getIntent().getBooleanExtra("Exit me", false))
        {
            finish();
            return;
        } else {
        	// Runs before setAppChannel. Both read the BaiduMobAd_CHANNEL metadata, but each keeps
        	// its own stored copy.
        	initPromoterValue(MNJApplication.getContext());//初始化预留权利人
        	setAppChannel(this);
        	updateVersionCheck();//版本检查
        	getIntentValues();
            mIsCreate = true;
        }
        
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent must come before getIntentValues, because that method reads getIntent();
        // otherwise the old flags would be read again.
        setIntent(intent);
        getIntentValues();
    }

    private void getIntentValues()
    {
        mIsAutoLoginMnj = getIntent().getBooleanExtra(AutoLoginKey, false);
        mIsLogout =getIntent().getBooleanExtra(IsLogoutBack, false);
    }

    @Override
    protected void onResume()
    {
    	
        super.onResume();

        // Checked again here because a reused instance gets new intents through onNewIntent, not
        // onCreate.
        if (getIntent().getBooleanExtra("Exit me", false))
        {
            finish();
            return;
        }
        
        // Cookies are cleared and the player model is requested on every resume, not only the
        // first.
        MNJApplication.removeCookies();
        HLPlayerSelectModel.getInstance().requestSelectModel(this);
        
        // Auto-login takes priority over logout, and logout over first creation. If none of them
        // applies, the current fragment stays.
        if (mIsAutoLoginMnj) {
        	hideLaunchAndGoContinue(mIsAutoLoginMnj);
        }
        else if(mIsLogout){
        	
        	goLoginFragment(false);
        }
        else if(mIsCreate){
            goLaunchFragment();
        }

        mIsCreate = false;
       
    }

	@Override
	public void onStop()
	{
    	super.onStop();
	    MNJApplication.getSoundPlayer().playPause();
	}
    
	 public static String getCurTime()
	    {
	        // Zero-padded yyyy-MM-dd strings sort in date order, which allows the plain string
	        // comparison in isActionTime. The date uses the device time zone.
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	       return dateFormat.format(new Date(System.currentTimeMillis()));
	    }
	
	 private boolean isActionTime(){
	        boolean res = false;
	        String curTime = getCurTime();
	        if( curTime.compareTo(startTime)>=0 && curTime.compareTo(endTime)<=0){
	            res = false;
	        }
	        return res;
	    }
	 
  // 显示母亲节活动
 	private void actionForMotherDay(boolean showDirect, boolean autoLogin) {
 		// Replaces the content with ActionFragment, tagged ActionFragment.TAG. The touch, key and
 		// back handlers look up that tag.
 		ActionFragment actionFragment = new ActionFragment(showDirect, autoLogin);
 		mFragmentManager.beginTransaction()
 		.replace(R.id.fragment_content, actionFragment, ActionFragment.TAG)
 		.commit();
 	}
    
	public void hideLaunchAndGoContinue(boolean autoLoginMnj)
    {
		
        // Same replacement as the listener's success path, with no back-stack entry, so Back does
        // not return to the launch screen.
        BaseFragment continueFragment = new ContinueFragment(autoLoginMnj);
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_content, continueFragment, "continueFragment")
                .commit();
    }
	
	 private void displayTutoDialog(){
	        // The tutorial player opens only while online; otherwise a connection error is shown.
	        if (NetworkUtil.isOnline(getApplicationContext()))
	        {
	        	Intent intent = new Intent(this,TutorPlayerActivity.class);
	        	startActivityForResult(intent, 0);
	        }else{
	        	showError(getApplicationContext().getResources().getString(R.string.check_connect));
	        }
	    }

    public void hideLaunchAndGoFrontpage()
    {
        // The front page's three actions lead to fast registration, the login screen (with a
        // back-stack entry) and the tutorial.
        BaseFragment frontpageFragment = new FrontpageFragment(new FrontpageFragment.FrontpageFragmentListener()
        {
            @Override
            public void fastReg()
            {
                doFastRegist();
            }

            @Override
            public void login()
            {
                  goLoginFragment(true);
            }

            @Override
            public void watch()
            {
                displayTutoDialog();
            }

        });
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_content, frontpageFragment, "frontpageFragment")
                .commit();
    }
    
  //母亲节活动点击事件
  	@Override
  	public boolean onTouchEvent(MotionEvent event) {
  		// Touches are forwarded to ActionFragment while it is attached, and normal activity
  		// handling still runs afterwards.
  		Fragment frag = mFragmentManager.findFragmentByTag(ActionFragment.TAG);
  		if(frag != null && frag instanceof ActionFragment) {
  			ActionFragment action = (ActionFragment)frag;
  			action.onTouchEvent(event);
  		}
  		return super.onTouchEvent(event);
  	}
  	
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Key presses are forwarded the same way. The default result is still returned, so the
  		// forwarding does not consume the key.
  		Fragment frag = mFragmentManager.findFragmentByTag(ActionFragment.TAG);
  		if(frag != null && frag instanceof ActionFragment) {
  			ActionFragment action = (ActionFragment)frag;
  			action.onKeyDown(keyCode, event);
  		}
  		return super.onKeyDown(keyCode, event);
  	}

    @Override
    protected void onPause()
    {
        super.onPause();
    }



    @Override
    public void onBackPressed(){
    	// While ActionFragment is attached it gets Back instead of the activity. So Back neither
    	// pops the back stack nor finishes here.
    	Fragment frag = mFragmentManager.findFragmentByTag(ActionFragment.TAG);
  		if(frag != null && frag instanceof ActionFragment) {
  			ActionFragment action = (ActionFragment) frag;
  			action.onBackPressed();
  		} else {
  			super.onBackPressed();
  		}
    }
    
    /**
     * A stored promoter takes priority; the metadata channel only seeds it when nothing is stored
     * yet. Example: stored null and metadata "X" gives "X", which is saved; later metadata "Y"
     * still yields "X". The value can remain null when both are null.
     */
    private void initPromoterValue(MNJApplication applicationContext) {
        SharedPreferences prefs = getSharedPreferences("promoter", Context.MODE_PRIVATE);
        String prefPromoter = prefs.getString("promoter", null);

        String metaChannel = ImageUtil.getMetaValue(this, "BaiduMobAd_CHANNEL");
        Log.d(TAG, String.format("prefPromoter=%s, metaChannel=%s", prefPromoter, metaChannel));
        
        if (null == prefPromoter && null != metaChannel){
        	prefPromoter = metaChannel;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("promoter", prefPromoter);
            editor.commit();
        }
        applicationContext.setPromoter(prefPromoter);
    }
    /**
     * 	设置百度统计appChannel为预留权利人
     * @param context
     */
    private void setAppChannel(Context context) {
        // Same seeding as initPromoterValue, but in the Nickelodeon_Android preferences.
        SharedPreferences prefs = getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
        String prefChannel = prefs.getString("BaiduMobAd_CHANNEL", null);
        String metaChannel = ImageUtil.getMetaValue(this, "BaiduMobAd_CHANNEL");
        Log.d(TAG, String.format("prefChannel=%s, metaChannel=%s", prefChannel, metaChannel));

        if (null == prefChannel && null != metaChannel){
            prefChannel = metaChannel;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("BaiduMobAd_CHANNEL", prefChannel);
            editor.commit();
        }

        // The channel is sent to Baidu statistics only when the stored value differs from the
        // current metadata. Example: stored "A" and metadata "B" gives setAppChannel with "A";
        // equal values lead to no call.
        if (null != prefChannel && null != metaChannel && !metaChannel.equals(prefChannel)) {
            StatService.setAppChannel(context,prefChannel,true);
        }
    }
    /**
     * 版本检查
     */
    private void updateVersionCheck() {
    	UpgradeBean upgrade = new UpgradeBean(this);
    	upgrade.checkUpgrade(true);
    }
    
	private void doFastRegist() {
		if (NetworkUtil.isOnline(getApplicationContext())) {
			// A cached DRM id is used directly. Otherwise one is fetched asynchronously and cached
			// before registering. If the callback delivers null, no request is made and nothing is
			// shown.
			String deviceId = MNJApplication.getContext().getDeviceDRMId();
			if (null != deviceId) {
				User.autoRegist(deviceId, mAutoRegistHandler);
			} else {
				DRMUtils.getDrmId(getApplicationContext(), new DRMUtils.InitCompletionListener(){                 
                    @Override            
                    public void callback(String deviceDrmId) {            
                    	if(null != deviceDrmId){
                    		MNJApplication.getContext().setDeviceDRMId(deviceDrmId);
                    		User.autoRegist(deviceDrmId, mAutoRegistHandler);
                    	}
                    }  
                });
				
			}
		} else {
			showError(getApplicationContext().getResources().getString(R.string.check_connect));
		}
	}
	
	
	private HttpResponseHandler mAutoRegistHandler = new HttpResponseHandler() {
		
		@Override
		public void onSuccess(String response) {
			// The dialog is dismissed before parsing. Any exception in the block, including a null
			// error code reaching equalsIgnoreCase, ends with the get_data_error message.
			dismissDialog();
			try {
				AutoRegResponse mResponse = new AutoRegResponse();
				mResponse.parse(new JSONObject(response));
				if (mResponse.getErrorCode().equalsIgnoreCase("0")) {
		            MNJApplication.getContext().setVipLevel(mResponse.getIntVipLevel());
		              // 注册成功
					String token = mResponse.getToken();
					String accountID = mResponse.getAccountId();
					// An account that already exists comes back with both the account id and the
					// token empty. If either one is present, the registration counts as new.
					if (TextUtils.isEmpty(accountID) && TextUtils.isEmpty(token)) {
						// 注册存在
						regExist(mResponse);
					} else {// 注册成功
						StatService.onEvent(getApplicationContext(),"FastRegister", "pass",1);
						regSuccess(mResponse);
					}
					
				} else {
					showError(getResources().getString(R.string.regist_failed));
				}
			} catch (Exception e) {
				showError(getResources().getString(
						R.string.get_data_error));
			}
		}

		@Override
		public void onFailure() {
			dismissDialog();
			showError(getResources().getString(R.string.connect_failed_check_net));
		}
	};
	
	
	private void regSuccess(AutoRegResponse mResponse) {
		// The values are stored under the same user name and password keys that
		// KTMActivity.goToLogin reads back. The auto-regist flag is saved as true.
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", mResponse.getAccountId());
		info.put("MonNickelodeonJuniorAuthenticationUsernameKey", mResponse.getUserName());
		info.put("MonNickelodeonJuniorAuthenticationPasswordKey", mResponse.getPassWord());
		info.put("MonNickelodeonJuniorivmallTokenKey", mResponse.getToken());
		info.put("MonNickelodeonJuniorIsAutoRegistKey", true);
		//保存用户名与密码
		CDNModel.getInstance().initWithAutoRegResponse(mResponse);
		User.savePreferences(info);

		// 启动proxyserver
        
        if (Boolean.parseBoolean(CDNModel.getInstance().getProxyEnable()))
        {  
            ProxyServer proxyServer = ProxyServer.getInstance();
            proxyServer.updateCdns(new String[]{"http://cdn.example"});

            try {
                if (!proxyServer.isAlive())
                    proxyServer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		if (null != mOnLoginFragmentListener) {
			mOnLoginFragmentListener.onLoginIvmallSuccess(true);
		}
	}

	private void regExist(AutoRegResponse mResponse) {
		Map<String, Object> info = new HashMap<String, Object>();
        // A mobile number is preferred as the stored user name, and the account's user name is
        // used when the mobile number is empty.
        if (!TextUtils.isEmpty(mResponse.getMobile())) {
            info.put("MonNickelodeonJuniorAuthenticationUsernameKey", mResponse.getMobile());
        }else{
            info.put("MonNickelodeonJuniorAuthenticationUsernameKey", mResponse.getUserName());
        }
		User.savePreferences(info);

		goLoginFragment(true);//用户已注册，进入登录界面
	}
	
	public void goLoginFragment(boolean showBack)
    {
        BaseFragment loginFragment = new LoginFragment(mOnLoginFragmentListener);
        FragmentTransaction addToBackStack = mFragmentManager.beginTransaction();
		addToBackStack.replace(R.id.fragment_content, loginFragment, "loginFragment");
		// With showBack set, Back returns to the previous fragment. The logout and failed-login
		// paths pass false, so the login screen replaces the content without a back-stack entry.
		if (showBack){
			addToBackStack.addToBackStack(null);
		}
		addToBackStack.commit();
    }

    public void goLaunchFragment()
    {
        BaseFragment launchFragment = new LaunchFragment(new LaunchFragment.LaunchFragmentListener()
        {
            @Override
            public void goContinue(boolean autoLoginMnj)
            {
                // During the action period the continue path goes through ActionFragment, with
                // showDirect set to true.
                if (isActionTime()) {
            		actionForMotherDay(true, autoLoginMnj);
            	}
                else {
                	hideLaunchAndGoContinue(autoLoginMnj);
                }

            }

            @Override
            public void goFrontpage()
            {
                if (isActionTime()) {
            		actionForMotherDay(false, false);
            	}
                else {
                	hideLaunchAndGoFrontpage();
                }
            }

            @Override
            public void goLogin()
            {
                goLoginFragment(true);
            }

        });
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_content, launchFragment, "launchFragment")
                .commit();
    }
}
