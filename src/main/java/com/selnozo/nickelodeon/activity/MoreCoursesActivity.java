/*
 * Shows a list of course series beside a list of the episodes in the selected series. On each
 * resume it reads the token and playing content id from the intent, then loads data via loadData.
 * loadData tries an in-memory expirable cache first, keyed by series guid or by the media serie
 * parsed from the content id. On any cache miss it sends a network request through ContentModel,
 * whose reply comes back to mHandler to be shown and cached. Both lists are placed at large
 * positions near the middle of the int range, offset by the selected item's index. A swipe, the up
 * and down buttons or the D-pad each move the series position and reload episodes through
 * refreshEpisodeRecyclerView.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.ContentModel;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.RecyclerAdapter;
import com.selnozo.nickelodeon.model.SeriesRecyclerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import entity.ContentEpisode;
import entity.ContentSeries;
import entity.SeriesContentListRequest;
import entity.SeriesContentListResponse;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import utils.DebugLog;
import utils.ExpirableCache;
import utils.NetworkUtil;

public class MoreCoursesActivity extends HLBaseActivity {

    private static final String TAG = "MoreCoursesActivity";

    // Message Variables
    public static final int MSG_WHAT_CONTENT_SERIES_QUERY = 450;
    /**
     * SUCCEED carries a SeriesContentListResponse in msg.obj, which mHandler shows and caches;
     * FAILURE only shows an error.
     */
    public static final int MSG_WHAT_CONTENT_SERIES_SUCCEED = 451;
    public static final int MSG_WHAT_CONTENT_SERIES_FAILURE = 452;

    // Image Config
    private static final int IMAGE_CORNER_RADIUS = 10;
    private static final int MARGIN = 12;
    private static final int CORNER_RADIUS = 24;
    /**
     * Vertical distance in pixels between touch-down and touch-up on the series list that must be
     * exceeded before the gesture counts as a swipe.
     */
    private static final int GESTURE_SCROLL_THRESHOLD = 20;

    // Views
    private ImageButton mClose;
    private ImageView mSeriesThumb;
    private ImageButton mUp;
    private ImageButton mDown;
    private SelnozoTextView mSeriesTitle;
    private RecyclerView mRecyclerView;
    private RecyclerView mSeriesRecyclerView;

    private String mPlayVideoContentId;
    private String mIvmallToken;
    private String mProfileId;
    /**
     * Guid of the series the user last moved to. When non-null, onResume loads that series instead
     * of the one derived from the playing content id.
     */
    private String mSeriesGuid;
    /**
     * Starts true and becomes false once the user changes series; it is handed to each new
     * RecyclerAdapter.
     */
    private boolean mInitFocusable;
    /**
     * Set by the series list touch listener. The flags are cleared on ACTION_DOWN, set on
     * ACTION_UP, and read when scrolling goes idle.
     */
    private float downY, upY;
    private boolean scrollUp;
    private boolean scrollDown;
    /**
     * Current adapter position of the series list, a large value near Integer.MAX_VALUE / 2; the
     * up and down buttons move it by one.
     */
    private int firstVisiblePosition;
    /**
     * Position of the episode to highlight, and the position the episode list scrolls to, which is
     * two items earlier.
     */
    private int mHighlightPosition;
    private int mToPosition;

    // Image loader
    private DisplayImageOptions imageOptions;
    private ImageLoadingListener animateFirstListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_courses);
        // Must run before initView, which attaches listeners to these fields.
        findViewById();
        initImageOptions();
        mInitFocusable = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets getIntentValues, and the adapters given getIntent(),
        // see the new extras. Clearing mSeriesGuid makes onResume load the series of the new
        // content id instead of the previously picked guid.
        setIntent(intent);
        getIntentValues();
        mSeriesGuid = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so listeners and layout managers are rebuilt each time the
        // activity returns to the front.
        getIntentValues();
        initView();
        if (mSeriesGuid != null) {
            loadData(mSeriesGuid);
        } else {
            loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The URI list is static and shared by every listener instance; clearing it makes images
        // fade in again the next time they load.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void findViewById() {
        mClose = (ImageButton) findViewById(R.id.series_close);
        mUp = (ImageButton) findViewById(R.id.series_up);
        mDown = (ImageButton) findViewById(R.id.series_down);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSeriesRecyclerView = (RecyclerView) findViewById(R.id.seriesRecyclerView);
    }

    private void initImageOptions() {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding, e.g. 10 dp at density 2.0 gives 20.5, truncated to
        // 20 px.
        int cornerRadius = (int) (IMAGE_CORNER_RADIUS * density + 0.5f);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    private void initView() {
        mClose.setOnClickListener(this);
        mUp.setOnClickListener(this);
        mDown.setOnClickListener(this);

        // Episode and series RecyclerViews
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSeriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Returns false so the RecyclerView still performs the scroll; this listener only records
        // the gesture direction.
        mSeriesRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                    scrollUp = false;
                    scrollDown = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upY = event.getY();
                    // Example: down at y=300, up at y=270 gives 30 > 20, so scrollUp is set for an
                    // upward finger movement. A movement of 20 px or less sets neither flag.
                    if (downY - upY > GESTURE_SCROLL_THRESHOLD) {
                        scrollUp = true;
                    } else if (upY - downY > GESTURE_SCROLL_THRESHOLD) {
                        scrollDown = true;
                    }
                }
                return false;
            }
        });
        mSeriesRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, an upward swipe selects the last visible series and a
                // downward swipe the first. The list snaps to that item and its episodes are
                // loaded. With neither flag set, nothing changes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (scrollUp) {
                        firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        recyclerView.scrollToPosition(firstVisiblePosition);
                        refreshEpisodeRecyclerView(firstVisiblePosition);
                    } else if (scrollDown) {
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        recyclerView.scrollToPosition(firstVisiblePosition);
                        refreshEpisodeRecyclerView(firstVisiblePosition);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Looks up the series at an adapter position and loads its episodes by guid, cache first. It
     * records the guid so later resumes reload this series and turns off initial focus. A null
     * item leaves all state unchanged.
     */
    private void refreshEpisodeRecyclerView(int position) {
        SeriesRecyclerAdapter seriesRecyclerAdapter = (SeriesRecyclerAdapter) mSeriesRecyclerView.getAdapter();
        ContentSeries contentSeries = seriesRecyclerAdapter.getItem(position);
        if (contentSeries != null) {
            mSeriesGuid = contentSeries.guid;
            mInitFocusable = false;
            loadData(contentSeries.guid);
        }
    }

    private void getIntentValues() {
        Intent intent = getIntent();
        // Token and playing content id drive both the cache key and the web request.
        mIvmallToken = intent.getStringExtra("mnj.login.ivmall.TOKEN");
        mPlayVideoContentId = intent.getStringExtra("mnj.play.video.CONTENTID");
        mProfileId = intent.getStringExtra("profileId");
    }

    private void showCoursesView(SeriesContentListResponse seriesContentResponse) {
        List<ContentSeries> seriesList = seriesContentResponse.getSeriesList();
        // The series list and the up/down buttons are shown only for a non-empty series list. The
        // episode list is passed on regardless, and showCoursesEpisodeView ignores it when empty.
        if (seriesList != null && !seriesList.isEmpty()) {
            ContentSeries selectedContentSeries = seriesContentResponse.getSelectedSeries();
            showCoursesSeriesView(seriesList, selectedContentSeries);
            mUp.setVisibility(View.VISIBLE);
            mDown.setVisibility(View.VISIBLE);
        }
        List<ContentEpisode> episodeList = seriesContentResponse.getEpisodeList();
        showCoursesEpisodeView(episodeList);
    }

    private void showCoursesSeriesView(List<ContentSeries> seriesList, ContentSeries selectedContentSeries) {
        // -1 when the selected series is null or not equal to any list entry; the list then starts
        // at the middle position.
        int position = seriesList.indexOf(selectedContentSeries);
        SeriesRecyclerAdapter recyclerAdapter = new SeriesRecyclerAdapter(this, mSeriesRecyclerView, getIntent(), seriesList, imageOptions, animateFirstListener);
        final int MIDDLE_VALUE = Integer.MAX_VALUE / 2;
        // The middle position is made a multiple of the list size, so adding an index keeps that
        // index as the remainder. Example: MIDDLE_VALUE 1073741823 with 5 series gives remainder
        // 3, so the middle is 1073741820; selected index 2 gives 1073741822.
        int middlePosition = MIDDLE_VALUE - (MIDDLE_VALUE % seriesList.size());
        firstVisiblePosition = middlePosition;
        if (position != -1) {
            firstVisiblePosition += position;
        }
        mSeriesRecyclerView.setAdapter(recyclerAdapter);
        mSeriesRecyclerView.setHasFixedSize(true);
        mSeriesRecyclerView.scrollToPosition(firstVisiblePosition);
        // Paging slop makes the list need a larger drag before it starts scrolling.
        mSeriesRecyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
    }

    private void showCoursesEpisodeView(List<ContentEpisode> episodeList) {
        if (episodeList == null || episodeList.isEmpty()) {
            return;
        }
        // A probe built from the playing content id, so indexOf can find the matching episode
        // through ContentEpisode.equals.
        ContentEpisode myContentEpisode = new ContentEpisode(mPlayVideoContentId);
        int position = episodeList.indexOf(myContentEpisode);
        final int MIDDLE_VALUE = Integer.MAX_VALUE / 2;
        // Same middle-position scheme as the series list. A null or empty episodeList returns
        // early above, so the modulo never divides by zero.
        int middlePosition = MIDDLE_VALUE - (MIDDLE_VALUE % episodeList.size());
        // Example: 10 episodes with the playing one at index 3 gives middle 1073741820, highlight
        // 1073741823 and scroll target 1073741821. Without a match, the highlight stays on the
        // middle position.
        mHighlightPosition = middlePosition;
        mToPosition = middlePosition;
        if (position != -1) {
            mToPosition += position;
            mHighlightPosition = mToPosition;
        }
        mToPosition -= 2;
        // Receives both the raw list index (-1 when not found) and the virtual highlight position.
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter(this, mRecyclerView, getIntent(), episodeList, mPlayVideoContentId, position, mHighlightPosition, mInitFocusable);
        mRecyclerView.setAdapter(recyclerAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.scrollToPosition(mToPosition);
    }

    /**
     * Any exception from the cache path, such as an unknown serie, a missing or expired entry, or
     * a failure while showing, falls back to the network.
     */
    private void loadData() {
        try {
            loadDataFromCache();
        } catch (Exception e) {
            loadDataFromWeb();
        }
    }

    private void loadData(String guid) {
        try {
            loadDataFromCache(guid);
        } catch (Exception e) {
            loadDataFromWeb(guid);
        }
    }

    private void loadDataFromCache() throws Exception {
        loadDataFromCache(null);
    }

    /**
     * Signals a miss by throwing. Lookup uses the guid cache when a guid is given; otherwise it
     * parses the serie from the playing content id and throws for UNKNOWN.
     */
    private void loadDataFromCache(String guid) throws Exception {
        ExpirableCache.CachedValue<SeriesContentListResponse> cachedValue;
        if (guid != null) {
            cachedValue = MNJApplication.GUID_SERIES_CACHE.getCachedValue(guid);
        } else {
            MediaSerie mediaSerie = ContentModel.parseMediaSerieName(mPlayVideoContentId);
            if (MediaSerie.UNKNOWN == mediaSerie) {
                throw new Exception(MediaSerie.UNKNOWN.toString());
            }
            cachedValue = MNJApplication.SERIES_CACHE.getCachedValue(mediaSerie);
        }
        if (cachedValue != null && !cachedValue.isExpired()) {
            DebugLog.i(TAG, "loadDataFromCache()");
            SeriesContentListResponse seriesContentResponse = cachedValue.getValue();
            showCoursesView(seriesContentResponse);
        } else {
            throw new Exception("Cached value is expired.");
        }
    }

    private void loadDataFromWeb() {
        loadDataFromWeb(null);
    }

    private void loadDataFromWeb(String guid) {
        DebugLog.i(TAG, String.format("loadDataFromWeb(%s)", guid));
        // When offline, only an error is shown and no request is made. The dialog opened here is
        // dismissed by mHandler on success.
        if (NetworkUtil.isOnline(this)) {
            create_dialog();
            ContentModel contentModel = new ContentModel(this, mHandler);
            // The request names the series by guid when one is given, otherwise by the playing
            // content id.
            SeriesContentListRequest seriesContentRequest = new SeriesContentListRequest(mIvmallToken);
            if (guid != null) {
                seriesContentRequest.setGuid(guid);
            } else {
                seriesContentRequest.setContentId(mPlayVideoContentId);
            }
            contentModel.querySeriesContentList(seriesContentRequest);
        } else {
            showError(getResources().getString(R.string.check_connect));
        }
    }

    private void loadSeriesImage(ImageView imageView, String imagePath) {
        try {
            ImageLoader.getInstance().displayImage(imagePath, imageView, imageOptions, animateFirstListener);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage());
        }
    }

    private void saveDataToCache(SeriesContentListResponse serieContentResponse) {
        // Stores under the response's guid when present, otherwise under the serie parsed from the
        // content id. A response with neither an id nor a known serie is not cached.
        String guid = serieContentResponse.getSeriesGuid();
        if (guid != null) {
            MNJApplication.GUID_SERIES_CACHE.put(guid, serieContentResponse);
        } else {
            MediaSerie mediaSerie = ContentModel.parseMediaSerieName(mPlayVideoContentId);
            if (MediaSerie.UNKNOWN != mediaSerie) {
                MNJApplication.SERIES_CACHE.put(mediaSerie, serieContentResponse);
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so replies from ContentModel are
     * handled on that thread and may touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_CONTENT_SERIES_SUCCEED:
                    dismissDialog();
                    if (msg.obj != null) {
                        SeriesContentListResponse seriesContentListResponse = (SeriesContentListResponse) msg.obj;
                        showCoursesView(seriesContentListResponse);
                        // Shown before caching, so the cached entry is exactly what was displayed.
                        saveDataToCache(seriesContentListResponse);
                    }
                    break;
                case MSG_WHAT_CONTENT_SERIES_FAILURE:
                    showError(getResources().getString(R.string.get_data_error));
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        MNJApplication.getSoundPlayer().playClick();
        switch (view.getId()) {
            case R.id.series_close:
                finish();
                break;
            case R.id.series_up:
                // Up moves to the next position and down to the previous one. Because positions
                // start near the middle of the int range, repeated presses stay far from both
                // ends.
                firstVisiblePosition++;
                mSeriesRecyclerView.scrollToPosition(firstVisiblePosition);
                refreshEpisodeRecyclerView(firstVisiblePosition);
                break;
            case R.id.series_down:
                firstVisiblePosition--;
                mSeriesRecyclerView.scrollToPosition(firstVisiblePosition);
                refreshEpisodeRecyclerView(firstVisiblePosition);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.d(TAG, "keyCode=" + keyCode);
        boolean consumed = false;
        // D-pad up and down are taken over only while the matching arrow button has focus. Back
        // first triggers the close button's finish and is then still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isSeriesUpFocus()) {
            consumed = true;
            mUp.performClick();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isSeriesDownFocus()) {
            consumed = true;
            mDown.performClick();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mClose.performClick();
            }
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private boolean isSeriesUpFocus() {
        return getCurrentFocus() == findViewById(R.id.series_up);
    }

    private boolean isSeriesDownFocus() {
        return getCurrentFocus() == findViewById(R.id.series_down);
    }

    /**
     * Image loading listener that hides the target ImageView while loading and runs an optional
     * frame animation in animView. When loading finishes it shows the image, fading it in only the
     * first time its URI is displayed, and hides the animation.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        ImageView animView;

        /**
         * Shared by all instances and synchronized; it grows by one entry per new URI until
         * cleared in onDestroy.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ImageView v = (ImageView) view;
            v.setVisibility(View.INVISIBLE);
            if (animView != null) {
                // animView's drawable must be an AnimationDrawable, or this cast fails.
                AnimationDrawable animationDrawable = (AnimationDrawable) animView.getDrawable();
                animationDrawable.start();
                animView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // A null bitmap leaves the image hidden, but the animation is still stopped and hidden
            // below.
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.round_corner);
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // 500 ms fade, applied once per URI; later loads of the same URI appear
                    // without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
            if (animView != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) animView.getDrawable();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                animView.setVisibility(View.GONE);
            }
        }

        public void setAnimView(ImageView animView) {
            this.animView = animView;
        }
    }
}
