/*
 * Shows the end-of-session screen with three buttons: resume the interrupted video for its
 * remaining time, start a fresh session, or close the profile and play a closing video. Resume and
 * restart first go through ControleParentalActivity when parental control is on, and its result
 * comes back through onActivityResult to parentalControlFinish or parentalControlRestart. The
 * isLoading flag blocks repeated taps while an action is in progress. Profile listener callbacks,
 * onResume, or a message that AvoidLeakHandler receives 6 seconds after each tap clear it again.
 * In parallel, setQrCode shows a cached QR image while its expiry window lasts, or otherwise
 * fetches a new one from the server.
 */
package com.selnozo.nickelodeon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.LoginModel;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.view.MenuButton;
import com.google.zxing.WriterException;

import entity.QrCodeResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.QrCodeUtil;

import view.AlertDialog;

/**
 * The mProfile used throughout is inherited through ProfileActivity, and every profile-dependent
 * path checks it for null first.
 */
public class SessionOverActivity extends ProfileActivity {
    private static final String TAG = "SessionOverActivity";
    /**
     * The only message AvoidLeakHandler reacts to; each guarded tap schedules it 6 seconds ahead
     * so isLoading is cleared even if no profile callback or resume arrives.
     */
    public static final int MSG_WHAT_INIT_LOADING = 0;
    /**
     * Intent extra keys read in onCreate; the time-left and content-id keys are also reused as
     * extra names when forwarding to MoviePlayerActivity in BackToPlay.
     */
    public static final String SessionOverMediaURLKey = "mediaURLKey";
    /**
     * Holds a MediaSerie ordinal rather than the enum itself, and onCreate indexes values() with
     * it.
     */
    public static final String SessionOverMediaSerie = "mediaSerieKey";
    public static final String SessionOverCurrentPosition = "mediaCurrentPosition";
    public static final String SessionOverContentId = "mediaContentId";
    public static final String SessionOverTimeLeftKey = "mediaTimeLeft";
    /**
     * BackToPlay always sends this extra as false.
     */
    public static final String IsSessionOver = "isSessionOver";
    /**
     * Request codes for ControleParentalActivity, so onActivityResult knows which action the PIN
     * check was guarding.
     */
    private static final int RESTART_CONTROLE_PARENTAL_CODE = 0;
    private static final int FINISH_CONTROLE_PARENTAL_CODE = 1;


    private String mMediaURL;
    private MediaSerie mMediaSerie;
    /**
     * Milliseconds, since onCreate divides by 60000 for the button label and parentalControlFinish
     * by 1000 for the session duration.
     */
    private int mMediaTimeLeft = 0;
    private int mMediaCurrentPosition = 0;
    /**
     * Overwritten in onCreate by getStringExtra, which yields null when the extra is absent.
     */
    private String mContentId = "";

    private ImageView mQr_Code;
    /**
     * Created per instance; its delayed messages reach this activity only through a weak
     * reference.
     */
    private Handler mHandler = new AvoidLeakHandler(this);
    private AlertDialog mAlertDialog;
    /**
     * Set by a guarded tap; while true, further finish, restart and quit taps are ignored.
     */
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_over_tab_1);

        TextView letter = (TextView) findViewById( R.id. session_over_letter_des );
        setFontColor(getResources().getString(R.string.micro_letter_qrcode), Color.RED, 26, 28, letter) ;
        mQr_Code = (ImageView) findViewById(R.id.session_over_Qr);
        
        mMediaURL = getIntent().getStringExtra(SessionOverMediaURLKey);
        // Default 0 selects the first constant, and an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException here.
        mMediaSerie = MediaSerie.values()[getIntent().getIntExtra(SessionOverMediaSerie, 0)];
        mMediaTimeLeft = getIntent().getIntExtra(SessionOverTimeLeftKey, 0);
        mMediaCurrentPosition = getIntent().getIntExtra(SessionOverCurrentPosition, 0);
        mContentId = getIntent().getStringExtra(SessionOverContentId);
        
        DebugLog.d(TAG, "SessionOverActivity mMediaTimeLeft = " + mMediaTimeLeft);
        DebugLog.d(TAG, "SessionOverActivity mMediaCurrentPosition = " + mMediaCurrentPosition);
        final MenuButton finish = (MenuButton) findViewById(R.id.menuButton1);
        
        // Picks the resume-button label from whole minutes left: 45,000 ms gives 0 minutes and the
        // "none" wording, 300,000 ms gives 5 and the plural "5" text, while 6,000,000 ms (100
        // minutes) or a zero/negative value uses the label without a time.
        if (mMediaTimeLeft > 0) {
            int minutes = mMediaTimeLeft / 60000;
            if (minutes == 0) {
                finish.setButtonTitle(String.format(getResources().getString(R.string.session_over_finish),
                        String.format(" %s", getResources().getString(R.string.player_overlay_duree_restante_none_new))));
            } else if (minutes > 0 && minutes < 100) {
                // getQuantityString gets minutes twice, once to choose the plural form and once as
                // the format argument.
                finish.setButtonTitle(String.format(getResources().getString(R.string.session_over_finish),
                        String.format(" %s", getResources().getQuantityString(R.plurals.player_overlay_duree_restante_value, minutes, minutes))));
            } else {
                finish.setButtonTitle(getResources().getString(R.string.session_over_finish_no_time));
            }
        } else {
            finish.setButtonTitle(getResources().getString(R.string.session_over_finish_no_time));
        }
        
        final View restart = findViewById(R.id.menuButton2);
        final View quit = findViewById(R.id.menuButton3);

        // One listener serves all three buttons and tells them apart by comparing the clicked view
        // with the captured views.
        final View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == finish) {
                    if (!isLoading) {
                        isLoading = true;
                        // Removing any pending message first keeps only one 6-second failsafe
                        // pending, measured from the latest tap.
                        mHandler.removeMessages(MSG_WHAT_INIT_LOADING);
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING, 6000);
                        // With parental control on, the action continues only after the PIN screen
                        // returns through onActivityResult; otherwise it runs at once as if the
                        // check had succeeded.
                        if (MNJApplication.isParentalControlStateOn()) {
                            Intent intent = new Intent(SessionOverActivity.this, ControleParentalActivity.class);
                            startActivityForResult(intent, FINISH_CONTROLE_PARENTAL_CODE);
                        } else {
                            parentalControlFinish(RESULT_OK);
                        }
                    }
                } else if ( v == restart ) {
                    if (!isLoading) {
                        isLoading = true;
                        mHandler.removeMessages(MSG_WHAT_INIT_LOADING);
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING, 6000);
                        if (MNJApplication.isParentalControlStateOn()) {
                            Intent intent = new Intent(SessionOverActivity.this, ControleParentalActivity.class);
                            startActivityForResult(intent, RESTART_CONTROLE_PARENTAL_CODE);
                        } else {
                            parentalControlRestart(RESULT_OK);
                        }
                    }
                } else if ( v == quit ) {
                    // Quit does nothing without a profile; the listener is installed before the
                    // isLoading check so closeProfile's outcome is always observed.
                    if (mProfile != null) {
                        mProfile.setProfileListener(new Profile.ProfileListener() {

                            @Override
                            public void onProfileUpdated() {
                                // Only onProfileClosed leaves the screen; every other profile
                                // outcome just re-enables the buttons.
                                isLoading = false;
                            }

                            @Override
                            public void onProfileSaved() {
                                isLoading = false;
                            }

                            @Override
                            public void onProfileSaveFailed() {
                                isLoading = false;
                            }

                            @Override
                            public void onProfileForceClosed() {
                                isLoading = false;
                            }

                            @Override
                            public void onProfileDeleted() {
                                isLoading = false;
                            }

                            @Override
                            public void onProfileClosed() {
                                // Detaches the listener before navigating so later profile events
                                // do not reach this finishing activity.
                                mProfile.setProfileListener(null);
                                Intent intent = new Intent(SessionOverActivity.this, MoviePlayerActivity.class);
                                // MoviePlayerActivity receives the class name to open after this
                                // video, along with the URL and content id that MNJApplication
                                // returns for the given index.
                                intent.putExtra("nextActivityClass", EndOfServiceActivity.class.getName());
                                intent.putExtra("videoUrl", MNJApplication.getVideoUrl(getResources(), 16));
                                intent.putExtra("contentId", MNJApplication.getVideoContentId(16));
                                intent.putExtra("HideBackButton", true);
                                intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
                                // REORDER_TO_FRONT brings an existing MoviePlayerActivity in the
                                // task forward instead of stacking a new one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                                finish();
                                isLoading = false;
                            }
                        });
                        if (!isLoading) {
                            isLoading = true;
                            mHandler.removeMessages(MSG_WHAT_INIT_LOADING);
                            mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING, 6000);
                            mProfile.closeProfile();
                        }
                    }
                }
            }
        };
         
        finish.setOnClickListener(listener);
        restart.setOnClickListener(listener);
        quit.setOnClickListener(listener);
        setQrCode();
    }

    // Intentionally does nothing: the text is not highlighted.
    protected void setFontColor(String text, int color, int start, int end, TextView letter) {
    }


    /**
     * Runs with RESULT_OK directly or with the PIN screen's result. With a profile and success it
     * flags the session so the episode may end, shortens the session to the remaining seconds and
     * resumes playback. With a profile but no success nothing happens, and isLoading waits for the
     * timer or onResume. Without a profile it shows a dialog whatever the result code.
     */
    private void parentalControlFinish (int resultCode) {
        if (resultCode == RESULT_OK && mProfile != null) {
            try {
                // A missing profile session only skips the flag, and the duration update and
                // resume still run.
                if (mProfile.getProfileSession() != null) {
                    DebugLog.d(TAG,"SessionOverActivity setMayEndEpisode(true)");
                    mProfile.getProfileSession().setMayEndEpisode(true);
                }
                // The remaining time, in seconds, becomes the new session duration.
                mProfile.setProfileSessionDuration(mMediaTimeLeft / 1000);
                BackToPlay();
            } catch (Exception e ) {

            }
        } else if (mProfile == null){
            // Created lazily and kept in the field, so the restart path reuses the same dialog.
            if (mAlertDialog == null) {
                mAlertDialog = new AlertDialog(this);
            }

            // Both dialog buttons get this listener, so either choice logs out and closes the
            // screen.
            final View.OnClickListener mListener = new View.OnClickListener() {  

                @Override  
                public void onClick(View v) { 
                    LoginModel.getInstance().Logout(SessionOverActivity.this);
                    mAlertDialog.dismiss();  
                    finish();
                }  
            };

            mAlertDialog.init(getResources().getString(R.string.start_session_error), mListener,mListener);
            mAlertDialog.show();
        }
    }

    /**
     * On success with a profile, closes the profile and starts the feature film from the beginning
     * once onProfileClosed reports completion. The missing-profile case mirrors
     * parentalControlFinish.
     */
    private void parentalControlRestart(int resultCode) {
        if (resultCode == RESULT_OK && mProfile != null) {
            mProfile.setProfileListener(new Profile.ProfileListener() {

                @Override
                public void onProfileUpdated() {
                    isLoading = false;
                }

                @Override
                public void onProfileSaved() {
                    isLoading = false;                
                }

                @Override
                public void onProfileSaveFailed() {
                    isLoading = false;
                }

                @Override
                public void onProfileForceClosed() {
                    isLoading = false;
                }

                @Override
                public void onProfileDeleted() {
                    isLoading = false;
                }

                @Override
                public void onProfileClosed() {
                    isLoading = false;
                    DebugLog.d(TAG, "onProfileClosed");
                    mProfile.setProfileListener(null);
                    Intent intent = new Intent(SessionOverActivity.this, MoviePlayerActivity.class);
                    // START status plus forceReprise, unlike BackToPlay, which sends RESUME with a
                    // forced position.
                    intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal());
                	intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM.ordinal());
                    intent.putExtra("forceReprise", true);
                    startActivity(intent);
                    finish();
                }
            });
            // The outcome arrives through the listener installed above, and only onProfileClosed
            // navigates away.
            mProfile.closeProfile();
        } else if (mProfile == null) {
            if (mAlertDialog == null) {
                mAlertDialog = new AlertDialog(this);
            }

            final View.OnClickListener mListener = new View.OnClickListener() {  

                @Override  
                public void onClick(View v) { 
                    LoginModel.getInstance().Logout(SessionOverActivity.this);
                    mAlertDialog.dismiss();  
                    finish();
                }  
            };

            mAlertDialog.init(getResources().getString(R.string.start_session_error), mListener,mListener);
            mAlertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown request codes fall through and are ignored.
        switch (requestCode) {
            case RESTART_CONTROLE_PARENTAL_CODE:
                parentalControlRestart(resultCode);
                break;

            case FINISH_CONTROLE_PARENTAL_CODE:
                parentalControlFinish(resultCode);
                break;
        }
    }

    /**
     * Restarts the player in RESUME mode at the stored position and time left. The series and URL
     * are forwarded only when non-null, so the player is not forced to a null value. This activity
     * then finishes.
     */
    private void BackToPlay() {
        Intent intent = new Intent(this, MoviePlayerActivity.class);
        intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.RESUME.ordinal());
        intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM.ordinal());
        if (mMediaSerie != null) {
            intent.putExtra("forceMediaSerieKey", mMediaSerie.ordinal());
        }
        intent.putExtra(IsSessionOver, false);
        if (mMediaURL != null) {
            intent.putExtra("forceURLKey", mMediaURL);
        }
        intent.putExtra("forceVideoPositionKey", mMediaCurrentPosition);
        intent.putExtra(SessionOverTimeLeftKey, mMediaTimeLeft);
        intent.putExtra(SessionOverContentId, mContentId);

        startActivity(intent);
        finish();
    }
    
    @Override
    protected void onResume() {
    	// Clearing the flag here re-enables the buttons whenever the screen becomes visible again,
    	// for example after the PIN screen is dismissed.
    	isLoading = false;
    	super.onResume();
    }
    
    
	/**
	 * Static, holding the activity only weakly, so a pending delayed message does not keep a
	 * finished activity in memory; if the activity is gone the message is dropped.
	 */
	private static class AvoidLeakHandler extends Handler {
		private final WeakReference<SessionOverActivity> mActivity;

		public AvoidLeakHandler(SessionOverActivity activity) {
			mActivity = new WeakReference<SessionOverActivity>(activity);
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			DebugLog.d(TAG, "handleMessage msg.what = " + msg.what);
			SessionOverActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_WHAT_INIT_LOADING: {
					activity.isLoading = false;
					break;
				}
				}
			}
		}
	}
	
	 /**
	  * Only logs, then lets the superclass handle the change.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	        DebugLog.d(TAG, "login onConfigurationChanged");
	        super.onConfigurationChanged(newConfig);
     }
	 
	 
	 /**
	  * The expiry is stored in seconds and compared in milliseconds. With expire_seconds 300 and a
	  * QR fetched 120,000 ms ago, 120,000 < 300,000, so the cached file is shown; at 300,000 ms or
	  * more, or if the file cannot be decoded, a new code is fetched. Without an expiry, a new
	  * code is always fetched.
	  */
	 private  void setQrCode() {
		 if (MNJApplication.expire_seconds != null && MNJApplication.expire_seconds > 0) {
			 Long currentTime = System.currentTimeMillis();
			 Long expire_seconds = MNJApplication.expire_seconds * 1000;
			 // A missing start time counts as 0, which makes the elapsed time the full epoch time
			 // and forces a refetch.
			 Long startTime = MNJApplication.qrStartTime != null ? MNJApplication.qrStartTime : 0;
			 if ((currentTime - startTime) >= expire_seconds) {
				 getQrCode();
			 } else {
				 Bitmap qrBitmap = BitmapFactory.decodeFile(QrCodeUtil.qrDir +QrCodeUtil.qrFileName);
				 if (qrBitmap != null) {
					 mQr_Code.setImageBitmap(qrBitmap);
				 } else {
					 getQrCode();
				 }
			 }
		 } else {
			 getQrCode();
		 }
	 }
	 
	/**
	 * Posts the client type and the stored login token, if any, to the QR endpoint. A response
	 * with error code "0" records the fetch time and expiry that setQrCode checks next time, then
	 * renders the returned URL as a 200×200 code with the logo embedded. Error codes and request
	 * failures fall back to defaultQrCode. An empty response or a parse exception leaves the
	 * current image unchanged.
	 */
	private  void getQrCode() {

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("client", "android");
			String token = MyApp.getContext()
					.getSharedPreferences(
							"Nickelodeon_Android", 0)
					.getString("MonNickelodeonJuniorivmallTokenKey",
							null);
			// The token field is omitted entirely when no non-empty token is stored.
			if (token != null && !token.isEmpty()) {
				jsonParams.put("token", token);
			}
			String url = "https://api.media-service.example/mnj/user/qrCodeGen.action";
			HttpUtil.SendRequest(url, jsonParams.toString(),
					new HttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							if (response != null && !response.isEmpty()) {
								DebugLog.e("qrcode", response);

								QrCodeResponse codeResponse = new QrCodeResponse();

								try {
									codeResponse.parse(new JSONObject(response));

									if (codeResponse != null
											&& codeResponse.getErrorCode()
													.equals("0")) {
										MNJApplication.qrStartTime = System.currentTimeMillis();
										MNJApplication.expire_seconds = codeResponse.getExpire_seconds();
										try {
											// The URL's bytes in the platform charset are reread
											// as ISO-8859-1, one char per byte, before encoding;
											// an ASCII URL passes through unchanged.
											Bitmap bitmap = QrCodeUtil
													.encode(new String(codeResponse.getUrl().getBytes(),"ISO-8859-1"),
															200,
															200,
															BitmapFactory.decodeResource(
																	getResources(),
																	R.drawable.ivmall_logo));

											mQr_Code.setImageBitmap(bitmap);
										} catch (WriterException e) {
											e.printStackTrace();
										}
									} else {
										if (codeResponse != null
												&& codeResponse
														.getErrorMessage() != null
												&& !codeResponse
														.getErrorMessage()
														.isEmpty()) {
											DebugLog.e("qrCode",
													codeResponse.getErrorMessage());
										}
										defaultQrCode();
									}
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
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
	 * Prefers the QR image file in QrCodeUtil's directory and uses the bundled drawable only when
	 * that file is missing or cannot be decoded.
	 */
	private  void defaultQrCode() {
		 Bitmap qrBitmap = BitmapFactory.decodeFile(QrCodeUtil.qrDir +QrCodeUtil.qrFileName);
			if (qrBitmap != null) {
				mQr_Code.setImageBitmap(qrBitmap);
			} else {
				mQr_Code.setImageResource(R.drawable.ewm);
			}
	}
}
