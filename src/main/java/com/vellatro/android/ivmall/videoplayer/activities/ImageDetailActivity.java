/*
 * Shows a full-screen, swipeable pager of the pictures passed in the launching intent. It can
 * rotate the shown picture, run a timed slide show, and send the current picture to a renderer
 * chosen through the DMC calls. Header and footer bars slide out 4 s after the last interaction.
 * That timer and the slide-show steps are both messages on one AvoidLeakHandler, so the handler
 * must exist before the first timer reset in onCreate. The static mIsProjecting flag is read by
 * the page listener, the rotate task and the handler. While it is set, every page change or
 * rotation pushes the current picture to the renderer again.
 */
package com.vellatro.android.ivmall.videoplayer.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatro.android.ivmall.videoplayer.adapters.ImageViewPagerAdapter;
import com.vellatro.android.ivmall.videoplayer.adapters.ProjectDeviceAdapter;
import com.vellatro.android.ivmall.videoplayer.beans.Picture;
import com.vellatro.android.ivmall.videoplayer.utils.DepthPageTransformer;
import com.vellatro.android.ivmall.videoplayer.utils.ImageCache;
import com.vellatro.android.ivmall.videoplayer.utils.ImageFetcher;
import com.vellatro.android.ivmall.videoplayer.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import middleware.dlna.DMC;
import middleware.dlna.RenderList;

public class ImageDetailActivity extends FragmentActivity implements OnClickListener {
    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * Handler message for one slide-show step; handling it advances a page and re-posts itself, so
     * the show runs until the pending message is removed.
     */
    private static final int MSG_WHAT_PLAY_SLIDE = 1;
    /**
     * Static, so it is shared by every instance of this activity; onDestroy clears it so a later
     * instance does not start out believing it is projecting.
     */
    private static boolean mIsProjecting = false;
    private ImageViewPagerAdapter mViewPagerAdapter;
    private ViewPager mPager;
    private ImageFetcher mImageFetcher;
    private TranslateAnimation mSlideInTopAnimation;
    private TranslateAnimation mSlideOutTopAnimation;
    private TranslateAnimation mSlideInBottomAnimation;
    private TranslateAnimation mSlideOutBottomAnimation;
    private RelativeLayout mHeader;
    private RelativeLayout mFooter;
    private ImageButton mBackBtn;
    private ImageButton mRotateBtn;
    private ImageButton mPlayBtn;
    private ImageButton mProjectBtn;
    private TextView mTitle;
    /**
     * Handler message that hides the header and footer; resetTimerForHidingUI keeps exactly one
     * pending, 4000 ms after the latest interaction.
     */
    private static final int MSG_WHAT_HIDE_UI = 3;
    private static final String IMAGE_CACHE_DIR = "images";
    /**
     * Pictures keyed by int, read from the "ivmp_picture_list" extra and handed unchanged to the
     * pager adapter.
     */
    private SparseArray<Picture> mPictures;
    private Dialog mProjectdialog;
    private AvoidLeakHandler mHandler;
    /**
     * UUID of the renderer picked in the project dialog; projectImage makes it active before every
     * URL it opens.
     */
    private String mCurUUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initImageFether();
        // Must be created before resetTimerForHidingUI runs further down, which posts to it.
        mHandler = new AvoidLeakHandler(this);

        Bundle bdl = getIntent().getExtras();
        mPictures = bdl.getSparseParcelableArray("ivmp_picture_list");

        setContentView(R.layout.image_detail_pager);
        mPager = (ViewPager) findViewById(R.id.pager);
        mBackBtn = (ImageButton) findViewById(R.id.back);
        mRotateBtn = (ImageButton) findViewById(R.id.rotate);
        mPlayBtn = (ImageButton) findViewById(R.id.play_pause);
        mProjectBtn = (ImageButton) findViewById(R.id.project);
        mTitle = (TextView) findViewById(R.id.pic_title);
        mHeader = (RelativeLayout) findViewById(R.id.header);
        mFooter = (RelativeLayout) findViewById(R.id.footer);

        initAnitmation();
        setupDMC();
        resetTimerForHidingUI();

        mViewPagerAdapter = new ImageViewPagerAdapter(getSupportFragmentManager(), mPictures);
        mPager.setAdapter(mViewPagerAdapter);
        // Keeps two pages on each side alive, so the fragment for the current page is registered
        // when the rotate button or projectImage looks it up.
        mPager.setOffscreenPageLimit(2);

        mPager.setPageTransformer(true, new DepthPageTransformer());

        // -1 means no index was passed, and the pager stays on its first page.
        int item = getIntent().getIntExtra("picture_list_cur_index", -1);
        if (item != -1) {
            Log.d("ender", "item=" + item);
            mPager.setCurrentItem(item);
        }

        // The title is the 1-based position over the total: index 2 of 10 pictures shows "3/10".
        mTitle.setText((mPager.getCurrentItem() + 1) + "/" + mViewPagerAdapter.getCount());
        mPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTitle.setText((position + 1) + "/" + mViewPagerAdapter.getCount());

                if (mIsProjecting) {
                    // While projecting, each newly selected page is sent to the renderer,
                    // including pages reached by the slide show.
                    projectImage();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Fires repeatedly during any scroll, including the animated slide-show steps, so
                // each movement restarts the 4 s hide countdown.
                resetTimerForHidingUI();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDetailActivity.this.finish();
            }
        });

        mRotateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageDetailFragment curretnFragment = (ImageDetailFragment) mViewPagerAdapter
                        .getRegisteredFragment(mPager.getCurrentItem());
                final ImageView imgView = (ImageView) curretnFragment.getView().findViewById(R.id.imageView);

                if (imgView != null) {
                    // Rotation starts from the bitmap currently shown, not from the source file,
                    // so repeated presses add 90 degrees each time.
                    final Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
                    RotateAndSaveImageTask TaskRotate = new RotateAndSaveImageTask(imgView, curretnFragment);
                    TaskRotate.execute(bitmap);
                }

                resetTimerForHidingUI();
            }
        });

        mPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Show slide */
                startPlaySlide();

                resetTimerForHidingUI();
            }
        });

        mProjectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsProjecting) {
                    stopProjection();
                } else
                    showProjectDialog();

                resetTimerForHidingUI();
            }

        });

    }

    /**
     * Rotates on a worker thread and writes the result to storage in doInBackground, then updates
     * the view, the fragment and the renderer on the UI thread in onPostExecute.
     */
    private class RotateAndSaveImageTask extends AsyncTask<Bitmap, Void, String> {

        private ImageView mImageView;
        private Bitmap mRotatedBitmap;
        private ImageDetailFragment mFragment;

        public RotateAndSaveImageTask(ImageView imageView, ImageDetailFragment fragment) {
            mImageView = imageView;
            mFragment = fragment;
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            mRotatedBitmap = Utils.RotateBitmap(params[0], 90.0F);

            // The file is named after the fragment's index, so rotating the same picture again
            // overwrites its earlier rotated file; null comes back when writing fails.
            return getRotatedFilePath(mRotatedBitmap, String.valueOf(mFragment.getIndex()));
        }

        @Override
        protected void onPostExecute(String result) {
            // The rotated bitmap is shown even when saving it failed.
            mImageView.setImageBitmap(mRotatedBitmap);

            // projectImage uses this path instead of the original URL whenever getRotatedImageUrl
            // returns non-null.
            mFragment.setRotatedImageUrl(result);

            if (mIsProjecting) {
                // Re-sends the picture so the renderer shows the rotated version.
                projectImage();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Writes the bitmap to the external storage root as "ivmip_<fileName>_rotate.jpg"; fileName
     * "3" gives ivmip_3_rotate.jpg. Returns null when opening or writing throws, after printing
     * the exception.
     */
    private String getRotatedFilePath(Bitmap bmp, String fileName) {

        OutputStream fOut = null;
        String filePath = Environment.getExternalStorageDirectory().toString();
        File file = new File(filePath, "ivmip_" + fileName + "_rotate.jpg"); // the File to save to

        try {
            fOut = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut); // saving the Bitmap to a file as a JPEG with quality 100
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file.getPath();
    }

    /**
     * Decides by the header alone; header and footer are always shown or hidden together, so their
     * states match.
     */
    public void toggleController() {
        if (mHeader.getVisibility() == View.VISIBLE) {
            hideController();
        } else {
            showController();
        }
    }

    /**
     * Four 500 ms slides, each moving a bar by its own full height. The top bar moves between -1
     * (above) and 0, and the bottom bar between 0 and +1 (below). setFillAfter keeps each bar
     * where its animation ends.
     */
    private void initAnitmation() {
        mSlideInTopAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        mSlideInTopAnimation.setDuration(500);
        mSlideInTopAnimation.setFillAfter(true);

        mSlideOutTopAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        mSlideOutTopAnimation.setDuration(500);
        mSlideOutTopAnimation.setFillAfter(true);

        mSlideInBottomAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        mSlideInBottomAnimation.setDuration(500);
        mSlideInBottomAnimation.setFillAfter(true);

        mSlideOutBottomAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mSlideOutBottomAnimation.setDuration(500);
        mSlideOutBottomAnimation.setFillAfter(true);

    }

    // Slides the header and footer out of view.
    private void hideController() {
        // The visibility check turns repeated calls into no-ops, for example a hide timer firing
        // while the bars are already gone.
        if (mHeader.getVisibility() == View.VISIBLE) {
            mHeader.startAnimation(mSlideOutTopAnimation);
            mHeader.setVisibility(View.GONE);
            mFooter.startAnimation(mSlideOutBottomAnimation);
            mFooter.setVisibility(View.GONE);
        }

    }

    // Stops the slide show and slides the header and footer back into view.
    private void showController() {
        // Showing the bars always ends a running slide show, so a tap during the show stops it.
        stopPlaySlide();
        // Only animates when the bars are hidden, but the hide countdown below restarts either
        // way.
        if (mHeader.getVisibility() == View.GONE) {
            mHeader.startAnimation(mSlideInTopAnimation);
            mHeader.setVisibility(View.VISIBLE);
            mFooter.startAnimation(mSlideInBottomAnimation);
            mFooter.setVisibility(View.VISIBLE);
        }

        resetTimerForHidingUI();
    }

    private void resetTimerForHidingUI() {
        // Removing the pending message first means only the latest interaction counts. Touches at
        // 0 s and 3 s hide the bars at 7 s, not at 4 s.
        mHandler.removeMessages(MSG_WHAT_HIDE_UI);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_UI, 4000);
    }

    private void showProjectDialog() {
        resetTimerForHidingUI();

        boolean tempflag = false;
        int len = 0;
        ListView lv = null;
        ProjectDeviceAdapter listAdapter;

        // A new dialog is built only when none exists or the old one is no longer showing, so
        // repeated taps never stack dialogs.
        if (mProjectdialog == null)
            tempflag = true;
        else if (!mProjectdialog.isShowing())
            tempflag = true;

        if (tempflag) {
            mProjectdialog = new Dialog(this, R.style.projectDialogTheme);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.ivmvp_project_dialog_container, null);
            mProjectdialog.setContentView(layout);

            // Device discovery runs synchronously on the UI thread; a null result is treated as
            // zero devices.
            final RenderList[] devices = DMC.DMC_Refresh();

            if (devices != null) {
                len = devices.length;
                Log.d("ender", "devices.leng=" + devices.length);
            }

            lv = (ListView) layout.findViewById(R.id.ivmvp_project_dialog_listview);

            final ArrayList<String> myStringArrayList = new ArrayList<String>();

            for (int i = 0; i < len; i++) {
                myStringArrayList.add(devices[i].getName());
            }

            // no device found
            if (len == 0) {
                // A single placeholder row; since len stays 0, no click listener is attached
                // below, so tapping it does nothing.
                myStringArrayList.add(getResources().getString(R.string.ivmvp_project_dialog_device_not_found));
            }

            listAdapter = new ProjectDeviceAdapter(this, myStringArrayList);

            lv.setAdapter(listAdapter);

            if (len > 0) {
                lv.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mIsProjecting = true;

                        // List rows were added in device order, so the clicked position indexes
                        // devices directly.
                        mCurUUID = devices[position].getUUID();

                        // startProjection sets the flag again, hides the bars and sends the
                        // current picture before the dialog closes.
                        startProjection();

                        mProjectdialog.dismiss();
                    }
                });
            }

            mProjectdialog.show();
        }
    }

    private void projectImage() {
        ImageDetailFragment currentFragment = (ImageDetailFragment) mViewPagerAdapter.getRegisteredFragment(mPager
                .getCurrentItem());

        String path;
        // A rotated copy, once saved, takes priority over the original image URL.
        if (currentFragment.getRotatedImageUrl() == null) {
            path = currentFragment.getImageUrl();
        } else {
            path = currentFragment.getRotatedImageUrl();
        }
        Log.d("ender", "image path=" + path);

        // Order matters: select the renderer, give it the URL, then start playback.
        DMC.DMC_SetActive(mCurUUID);

        DMC.DMC_OpenUrl(path);
        DMC.DMC_Play();

        // Shows the 1-based page number being sent, followed by four dots.
        Toast.makeText(this, mPager.getCurrentItem() + 1 + "....", Toast.LENGTH_SHORT).show();
    }

    /**
     * The listener only logs. It changes no state, so projection state is driven solely by the
     * calls this class makes.
     */
    private void setupDMC() {
        DMC.setCallbackListener(new DMC.DMC_CallbackListener() {
            @Override
            public void callback(int what, int status, String str, int playtime, int totalTime) {
                switch (what) {
                    case 0:
                        Log.d("dlna", "REFRESH");
                        break;
                    case 1:
                        Log.d("dlna", "OPNEURL");
                        break;
                    case 2:
                        Log.d("dlna", "PLAY");
                        break;
                    case 3:
                        Log.d("dlna", "STOP");
                        break;
                    case 4:
                        Log.d("dlna", "PAUSE");
                        break;
                    case 5:
                        Log.d("dlna", "SEEK");
                        break;
                    case 6:
                        Log.d("dlna", "GETVOLUME");
                        break;
                    case 7:
                        Log.d("dlna", "SETVOLUME");
                        break;
                    case 8:
                        Log.d("dlna", "GETPOSITON");
                        Log.d("dlna", "para=" + playtime);
                        Log.d("dlna", "totalTime=" + totalTime);
                        break;
                    case 9:
                        Log.d("dlna", "GETTRANSPORTINFO");
                        // For this callback the playtime argument carries a transport-state code
                        // rather than a time.
                        switch (playtime) {
                            case 0:
                                Log.d("dlna", "PLAYING");
                                break;
                            case 1:
                                Log.d("dlna", "STOPPED");
                                break;
                            case 2:
                                Log.d("dlna", "PAUSED");
                                break;
                            case 3:
                                Log.d("dlna", "RECORDING");
                                break;
                            case 4:
                                Log.d("dlna", "TRANSITIONING");
                                break;
                            case 5:
                                Log.d("dlna", "NO_MEDIA");
                                break;
                            default:
                                Log.d("dlna", "UNKNOWN");
                                break;
                        }
                        break;
                    default:
                        Log.d("dlna", "UNKNOWN");
                        break;
                }
            }
        });

    }

    /**
     * Builds the image loader with a 25% memory cache in the "images" directory. Its target size
     * is the longer screen side, so images fit either orientation: a 1080x1920 display gives 1920.
     */
    private void initImageFether() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;
        final int longest = (height > width ? height : width);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this, longest);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams, true);
        mImageFetcher.setImageFadeIn(false);
    }

    /**
     * ViewPager clamps the index, so on the last page this stays put while the slide-show loop
     * keeps running.
     */
    private void moveToNextSlide() {
        int nextItem = mPager.getCurrentItem() + 1;
        mPager.setCurrentItem(nextItem, true);
    }

    /**
     * The first step is posted with no delay, so the show advances at once; later steps follow the
     * handler's delay.
     */
    private void startPlaySlide() {
        hideController();
        mHandler.sendEmptyMessage(MSG_WHAT_PLAY_SLIDE);
    }

    private void stopPlaySlide() {
        // Removing the pending message ends the loop, because each step only continues by
        // re-posting itself.
        mHandler.removeMessages(MSG_WHAT_PLAY_SLIDE);
    }

    private void startProjection() {
        mIsProjecting = true;
        // Swaps the button background so the next tap on it calls stopProjection.
        mProjectBtn.setBackgroundResource(R.drawable.ivmip_project_btn_exit_selector);
        hideController();
        projectImage();
    }

    private void stopProjection() {
        mIsProjecting = false;
        mProjectBtn.setBackgroundResource(R.drawable.ivmvp_project_btn_selector);
        // Tells the renderer to stop and restores the normal button background.
        DMC.DMC_Stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mHeader.getVisibility() == View.VISIBLE) {
                hideController();
            } else {
                showController();
            }
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which clears the early-exit flag again; pending cache writes are
        // flushed before the activity leaves the foreground.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static flag and stopping the renderer here keeps projection from outliving
        // this screen.
        if (mIsProjecting) {
            mIsProjecting = false;
            DMC.DMC_Stop();
        }
        if (mProjectdialog != null) {
            mProjectdialog.dismiss();
        }
        super.onDestroy();
        // Runs after super.onDestroy, closing the fetcher's cache as the last step.
        mImageFetcher.closeCache();
    }

    /**
     * Returns the single fetcher built in onCreate, so every caller shares one cache.
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void onClick(final View v) {
        toggleController();
    }

    /**
     * Holds the activity only weakly, so delayed hide or slide messages cannot keep a destroyed
     * activity in memory; messages arriving after it is collected are dropped.
     */
    private static class AvoidLeakHandler extends Handler {
        private final WeakReference<ImageDetailActivity> mActivity;

        public AvoidLeakHandler(final ImageDetailActivity activity) {
            mActivity = new WeakReference<ImageDetailActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ImageDetailActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_WHAT_PLAY_SLIDE:
                    // Clears any duplicate step, for example from pressing play twice, so only one
                    // slide message is pending.
                    removeMessages(MSG_WHAT_PLAY_SLIDE);
                    activity.moveToNextSlide();
                    int time = 4000;
                    // While projecting, each slide lasts 8000 ms instead of 4000 ms.
                    if (mIsProjecting) {
                        time = 8000;
                    }
                    sendEmptyMessageDelayed(MSG_WHAT_PLAY_SLIDE, time);
                    break;
                case MSG_WHAT_HIDE_UI:
                    activity.hideController();
                    break;
                default:
                    break;
            }
        }
    }
}
