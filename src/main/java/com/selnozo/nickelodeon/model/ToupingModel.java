/*
 * Lets the user pick a DLNA renderer and casts the current video to it through the DMC middleware,
 * reporting playback state back to the caller through a Handler. seekDevices stores the caller's
 * context, URL, local player and handler, then refreshes the renderer list off the main thread and
 * passes it to showDevicesList. showDevicesList builds one reusable dialog whose item clicks call
 * setupDMC1, or post MSG_WHAT_STOP_TOUPING for the first row. setupDMC1 starts playback on the
 * chosen renderer and registers a callback that turns position and transport reports into handler
 * messages. The local position captured at cast start is used for a one-time seek, and it is added
 * to reported positions until a seek acknowledgement resets it.
 */
package com.selnozo.nickelodeon.model;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import ivmallplayer.SurfaceViewUtil;

import middleware.dlna.DMC;
import middleware.dlna.RenderList;
import utils.DebugLog;

import utils.ToastUtils;
import utils.Utils;

/**
 * 投屏业务类
 */
public class ToupingModel {

    /**
     * Message codes posted to the caller's handler; for MSG_WHAT_GET_POSITION, arg1 carries the
     * position in milliseconds and arg2 the total length as reported by the renderer.
     */
    public static final int MSG_WHAT_SEND_REQUEST_FOR_POSITION = 0;
    public static final int MSG_WHAT_GET_POSITION = 1;
    public static final int MSG_WHAT_STATUS_PLAYING = 2;
    public static final int MSG_WHAT_STATUS_STOPPED = 3;
    public static final int MSG_WHAT_STATUS_PAUSED = 4;
    public static final int MSG_WHAT_SEND_SEEK_REQUEST = 5;
    public static final int MSG_WHAT_STOP_TOUPING = 6;
    public static final int MSG_WHAT_STARTED_TOUPING = 7;
    public static final int MSG_WHAT_REQUEST_POSITION = 8;

    /**
     * Caller's handler that receives every message this class sends, from the dialog click
     * listener and from the DMC callbacks.
     */
    private Handler handler;
    private Context mContext;
    /**
     * Renderer list shown in the dialog, one longer than the refreshed list because index 0 is a
     * placeholder row used to stop casting.
     */
    private RenderList[] tempdevices;
    private DevicesItemAdaptor adaptor;
    private Dialog dialogDevices;
    private SurfaceViewUtil mSurfaceViewUtil;
    /**
     * Local player position in milliseconds, captured when casting starts. It is added to renderer
     * position reports until action 5 resets it to 0.
     */
    private int mCurrentPosition;

    private String videoUrl;

    private String mUUID;

    /**
     * One-shot flag: while true, the next position report can trigger the catch-up seek. It is
     * cleared when the seek is issued and set again on STOPPED and by each setupDMC1 call.
     */
    private boolean isDmcSeek = true;

    /**
     * 判断是否能调用dmc接口
     */
    public boolean checkDevices(){
        // Runs the refresh synchronously on the calling thread. A null array throws inside the
        // try, so it yields false like any other exception.
        try {
            RenderList[] devices = DMC.DMC_Refresh();
            // True only when at least one renderer was returned.
            if (devices.length > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isDmcSeek() {
        return isDmcSeek;
    }

    public void setDmcSeek(boolean isDmcSeek) {
        this.isDmcSeek = isDmcSeek;
    }

    /**
     * 搜索可投屏设备
     */
    public void seekDevices(final Context mContext, String videoUrl
            , SurfaceViewUtil mSurfaceViewUtil, Handler mHandler, final boolean istouping) {
        // These fields must be set before the dialog or setupDMC1 runs, because the click listener
        // and the callbacks read them rather than the method arguments.
        this.mSurfaceViewUtil = mSurfaceViewUtil;
        handler = mHandler;
        this.mContext = mContext;
        this.videoUrl = videoUrl;
        // When already casting, the existing dialog is reshown without refreshing devices. If no
        // dialog was ever built, nothing happens.
        if (istouping) {
            if (dialogDevices != null) {
                dialogDevices.show();
            }
            return;
        }
        //在后台刷新设备列表
        new AsyncTask<Object, Object, RenderList[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected RenderList[] doInBackground(Object... params) {
                RenderList[] devices = null;
                // Any exception leaves devices null, which onPostExecute treats the same as an
                // empty list.
                try {
                    devices = DMC.DMC_Refresh();
                } catch (Exception e) {
                }
                return devices;
            }

            @Override
            protected void onPostExecute(RenderList[] result) {
                super.onPostExecute(result);
                // Runs on the main thread, so the dialog and toast can be created here.
                if (result != null && result.length > 0) {
                    showDevicesList(result);
                } else {
                    ToastUtils.showToast(mContext
                            , mContext.getResources().getString(R.string.seek_devices_null)
                            , false, false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 展示可用投屏设备
     *
     * @param devices
     */
    private void showDevicesList(final RenderList[] devices) {
        // Returns without any effect when the dialog is already visible, so repeated refreshes do
        // not rebuild a list the user is looking at.
        if (devices != null && devices.length > 0 && (dialogDevices == null || !dialogDevices.isShowing())) {
            // Example: with 2 renderers, tempdevices has length 3; row 0 is the stop entry, and
            // rows 1 and 2 hold devices[0] and devices[1].
            tempdevices = new RenderList[devices.length + 1];
            tempdevices[0] = new RenderList();
            tempdevices[0].setName(mContext.getResources().getString(R.string.touping_devices_no1));
            for (int i = 0; i < devices.length; i++) {
                tempdevices[i + 1] = devices[i];
            }
            // The dialog and its listeners are created once and reused. Later calls only swap the
            // new array into the existing adapter.
            if (dialogDevices == null) {
                dialogDevices = new Dialog(mContext, R.style.dialog);
                dialogDevices.setContentView(R.layout.devices_dialog);
                ListView devicesList = (ListView) dialogDevices.findViewById(R.id.device_list);
                View mCancel = dialogDevices.findViewById(R.id.cancel_btn);
                mCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MNJApplication.getSoundPlayer().playClick();
                        dialogDevices.dismiss();
                    }
                });
                adaptor = new DevicesItemAdaptor(mContext, tempdevices);
                devicesList.setAdapter(adaptor);
                devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                        // 播放声音
                        MNJApplication.getSoundPlayer().playClick();
                        // The listener reads the tempdevices field, so it always sees the array
                        // from the latest refresh. Rows with a UUID start casting; row 0, built
                        // with only a name, falls to the stop branch.
                        if (tempdevices != null && position < tempdevices.length && tempdevices[position].getUUID() != null) {
                            try {
                                if (videoUrl != null) {
                                    setupDMC1(tempdevices[position].getUUID(), videoUrl);
                                }
                            } catch (Exception e) {

                            }
                        } else if (position == 0) {
                            //停止投屏
                            handler.sendEmptyMessage(MSG_WHAT_STOP_TOUPING);
                        }
                        // Dismissed in every case, including when the start attempt throws.
                        dialogDevices.dismiss();
                    }
                });
            } else {
                if (tempdevices != null && tempdevices.length > 0) {
                    ListView devicesList = (ListView) dialogDevices.findViewById(R.id.device_list);
                    if (devicesList.getAdapter() != null) {
                        ((DevicesItemAdaptor) devicesList.getAdapter()).setDevices(tempdevices);
                        ((DevicesItemAdaptor) devicesList.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
            dialogDevices.show();
        }
    }

    /**
     * 重新开始投屏
     *
     * @param url
     */
    public void reStartDmc(String url) {
        // Replaces the stored URL even when no device has been chosen yet. Casting restarts only
        // if setupDMC1 or setupDmc has previously recorded a UUID.
        videoUrl = url;
        if (mUUID != null) {
            setupDMC1(mUUID, videoUrl);
        }
    }

    /**
     * 开始投屏
     *
     * @param UUID
     * @param url
     */
    private void setupDmc(final String UUID, final String url) {
        // Captures the local position before casting so the renderer can later be seeked to it.
        if (mSurfaceViewUtil != null) {
            mCurrentPosition = mSurfaceViewUtil.getCurrentPosition();
        }
        // A null or empty UUID or URL skips casting entirely, with no message and no toast.
        if (UUID != null && !UUID.isEmpty() && url != null && !url.isEmpty()) {
            try {
                //发送投屏中消息
                handler.sendEmptyMessage(MSG_WHAT_STARTED_TOUPING);
                mUUID = UUID;
                // Same action 8 and 9 handling as in setupDMC1, except that no action resets
                // mCurrentPosition. Every position report therefore keeps the captured offset
                // added.
                DMC.setCallbackListener(new DMC.DMC_CallbackListener() {

                    @Override
                    public void callback(int action, int errornum, String data, int para, int total_sec) {
                        switch (action) {
                            case 8:
                                if (isDmcSeek && mCurrentPosition >= 10 * 1000 && para > 0) {
                                    DebugLog.d("dmclog", "DMC  case 8 _Seek Position = " + mCurrentPosition);
                                    DebugLog.d("dmclog", "DMC  case 8 _Seek Position = " + Utils.secondsToTimer(mCurrentPosition / 1000));
                                    isDmcSeek = false;
                                    new AsyncTask<Object, Object, Object>() {
                                        @Override
                                        protected Object doInBackground(Object... params) {
                                            try {
                                                DMC.DMC_Seek(Utils.secondsToTimer(mCurrentPosition / 1000));
                                            } catch (Exception e) {
                                            }
                                            return null;
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                DebugLog.d("dmclog", "DMC  case 8 _Seek para = " + para);
                                Message msg = new Message();
                                msg.what = MSG_WHAT_GET_POSITION;
                                msg.arg1 = para * 1000 + mCurrentPosition;
                                msg.arg2 = total_sec;
                                handler.sendMessage(msg);
                                break;
                            case 9:
                                switch (para) {
                                    case 0:
                                        handler.sendEmptyMessage(MSG_WHAT_STATUS_PLAYING);
                                        break;
                                    case 1:
                                        handler.sendEmptyMessage(MSG_WHAT_STATUS_STOPPED);
                                        isDmcSeek = true;
                                        break;
                                    case 2:
                                        handler.sendEmptyMessage(MSG_WHAT_STATUS_PAUSED);
                                        break;
                                }
                                break;
                        }
                    }
                });
                // Device selection, URL open and play must run in this order on a pool thread,
                // since the DMC calls are blocking.
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        DMC.DMC_SetActive(UUID);
                        DMC.DMC_OpenUrl(url);
                        DMC.DMC_Play();
                        DebugLog.d("dmclog", "DMC  _Play");
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                ToastUtils.showToast(mContext
                        , mContext.getResources().getString(R.string.do_touping_error)
                        , false, false);
            }
        }
    }

    private void setupDMC1(final String UUID, final String url) {
        // Stored so reStartDmc can resend a new URL to the same renderer.
        mUUID = UUID;
        if (mSurfaceViewUtil != null) {
            mCurrentPosition = mSurfaceViewUtil.getCurrentPosition();
        }
        //发送投屏中消息
        handler.sendEmptyMessage(MSG_WHAT_STARTED_TOUPING);
        // Re-arms the catch-up seek for this new session.
        isDmcSeek = true;
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // Same order as in setupDmc, then a transport info request so action 9 reports the
                // initial state.
                DMC.DMC_SetActive(UUID);
                DMC.DMC_OpenUrl(url);
                DMC.DMC_Play();
                DebugLog.d("dmclog", "DMC  _Play");
                DMC.DMC_GetTransportInfo();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        DMC.setCallbackListener(new DMC.DMC_CallbackListener() {
            @Override
            public void callback(int action, int errornum, String data, int para, int total_sec) {
                switch (action) {
                    case 0:
                        DebugLog.d("dlna", "REFRESH");
                        break;
                    case 1:
                        DebugLog.d("dlna", "OPNEURL");
                        break;
                    case 2:
                        DebugLog.d("dlna", "PLAY");
                        break;
                    case 3:
                        DebugLog.d("dlna", "STOP");
                        break;
                    case 4:
                        DebugLog.d("dlna", "PAUSE");
                        break;
                    case 5:
                        DebugLog.d("dlna", "SEEK");
                        // Once the seek completes, the renderer's own position already includes
                        // the offset, so it is no longer added.
                        mCurrentPosition = 0;
                        break;
                    case 6:
                        DebugLog.d("dlna", "GETVOLUME");
                        break;
                    case 7:
                        DebugLog.d("dlna", "SETVOLUME");
                        break;
                    case 8:
                        // Seeks only once, only when at least 10 s of local playback exist, and
                        // only after the renderer reports a position above zero. Example: local
                        // 65000 ms gives a seek to Utils.secondsToTimer(65).
                        if (isDmcSeek && mCurrentPosition >= 10 * 1000 && para > 0) {
                            DebugLog.d("dmclog", "DMC  case 8 _Seek Position = " + mCurrentPosition);
                            DebugLog.d("dmclog", "DMC  case 8 _Seek Position = " + Utils.secondsToTimer(mCurrentPosition / 1000));
                            isDmcSeek = false;
                            new AsyncTask<Object, Object, Object>() {
                                @Override
                                protected Object doInBackground(Object... params) {
                                    try {
                                        DMC.DMC_Seek(Utils.secondsToTimer(mCurrentPosition / 1000));
                                    } catch (Exception e) {
                                    }
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (mCurrentPosition < 10 * 1000) {
                            // Below 10 s no seek is sent, so the renderer plays from zero.
                            mCurrentPosition = 0;
                        }
                        DebugLog.d("dlna", "GETPOSITON");
                        DebugLog.d("dlna", "para=" + para);
                        DebugLog.d("dlna", "totalTime=" + total_sec);
                        // A report at or past the total length is treated as the end of playback.
                        if (total_sec > 0 && total_sec <= para) {
                            handler.sendEmptyMessage(MSG_WHAT_STATUS_STOPPED);
                        }
                        Message msg = new Message();
                        msg.what = MSG_WHAT_GET_POSITION;
                        // Example: before the seek is acknowledged, para 3 with mCurrentPosition
                        // 65000 gives 68000. After action 5, the same para gives 3000.
                        msg.arg1 = para * 1000 + mCurrentPosition;
                        msg.arg2 = total_sec;
                        handler.sendMessage(msg);
                        break;
                    case 9:
                        DebugLog.d("dlna", "GETTRANSPORTINFO");
                        switch (para) {
                            case 0:
                                DebugLog.d("dlna", "sample_dmc PLAYING");
                                // On PLAYING, a position request is queued two seconds ahead on
                                // the caller's handler, as well as the immediate status message.
                                handler.sendEmptyMessageDelayed(MSG_WHAT_REQUEST_POSITION, 2000);
                                handler.sendEmptyMessage(MSG_WHAT_STATUS_PLAYING);
                                break;
                            case 1:
                                DebugLog.d("dlna", "STOPPED====");
                                handler.sendEmptyMessage(MSG_WHAT_STATUS_STOPPED);
                                // Re-arms the one-shot seek so a later session can catch up again.
                                isDmcSeek = true;
                                break;
                            case 2:
                                DebugLog.d("dlna", "PAUSED");
                                handler.sendEmptyMessage(MSG_WHAT_STATUS_PAUSED);
                                break;
                            case 3:
                                DebugLog.d("dlna", "RECORDING");
                                break;
                            case 4:
                                DebugLog.d("dlna", "TRANSITIONING");
                                break;
                            case 5:
                                DebugLog.d("dlna", "NO_MEDIA");
                                break;
                            default:
                                DebugLog.d("dlna", "UNKNOWN");
                                break;
                        }
                        break;
                    default:
                        DebugLog.d("dlna", "UNKNOWN");
                        break;
                }
            }
        });
    }

    /**
     * 投屏设备列表适配器
     */
    public class DevicesItemAdaptor extends BaseAdapter {

        /**
         * Shares the tempdevices array passed in; setDevices replaces the reference before
         * notifyDataSetChanged.
         */
        private RenderList[] Mydevices;
        private LayoutInflater mInflater;
        private Context context;

        public DevicesItemAdaptor(Context context, RenderList[] devices) {
            this.context = context;
            this.Mydevices = devices;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return Mydevices != null ? Mydevices.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position < Mydevices.length ? Mydevices[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles row views, keeping the text view in the tag so findViewById runs only when
            // a row is first inflated.
            ViewHolder vh;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.devices_list_item, null);
                vh = new ViewHolder();
                vh.name = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            if (Mydevices != null && position < Mydevices.length) {
                // Row 0 shows the placeholder name set in showDevicesList.
                vh.name.setText(Mydevices[position].getName());
            }
            return convertView;
        }

        public RenderList[] getDevices() {
            return Mydevices;
        }

        public void setDevices(RenderList[] devices) {
            Mydevices = devices;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        class ViewHolder {
            TextView name;
        }
    }

    public void GetDMCPosition() {
        // Queries the renderer position on a pool thread. An exception leaves the result at 0.
        new AsyncTask<Object, Object, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                int tempPosition = 0;
                try {
                    DebugLog.d("dmclog", "DMC   _GetPosition");
                    tempPosition = DMC.DMC_GetPosition();
                } catch (Exception e) {
                }
                return tempPosition;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Lets the caller override the offset that position reports add and that the catch-up seek
     * targets.
     */
    public void setmCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }
}
