/*
 * Collects device details, sends them as URL-encoded reports to a statistics server and keeps the
 * resulting playback level in the app's private preferences. reportStatus and reportCpuInfo build
 * XML reports from Build and CpuInfo data and call httpGetReport, which sends each request on a
 * worker thread and never makes the caller wait. For message 200 the server's answer is written to
 * the "select_level_tmp" key and passed to Utils. The preference keys "select_level",
 * "select_level_tmp", "hasReport", "hasReport1" and "hasReportCpuInfo" are shared by these
 * methods. The remaining public methods wrap native calls for device info and DRM.
 */
package middleware.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import middleware.media.helper.BuildHelper;
import middleware.media.helper.CpuInfo;
import utils.DebugLog;

public class PlayerUtils
{

    private static final String TAG = PlayerUtils.class.getName();
    /**
     * Sends a playback-status report and, on the first such report for a status, also asks the
     * server for a level. The level being reported is read from "select_level_tmp", so it is the
     * last level the server gave, not the one confirmed in "select_level".
     */
    static public void reportStatus(int status)
    {  
        int updatelevel = 0;
        // Since && binds tighter than ||, this runs when a confirmed level exists that differs
        // from the pending one, or when no status-0 report has been confirmed and either no
        // status-1 report was sent or this is status 0.
        if((getIntvalue("select_level") != 0) && (getIntvalue("select_level") != getIntvalue("select_level_tmp")) || 
                getIntvalue("hasReport") == 0 && (getIntvalue("hasReport1") == 0 || status == 0)
                )
        {
            int code = 0;
            // The play code is the level times ten for status 0 and the level followed by 01 for
            // status 1, e.g. level 4 gives 40 or 401; other levels or statuses leave it at 0.
            int level_value = getIntvalue("select_level_tmp");
            if(level_value == 1)
            {
                if(status == 0)
                {
                    code = 10;
                }
                else if(status == 1)
                {
                    code = 101;
                }
            }
            else if(level_value == 2)
            {
                if(status == 0)
                {
                    code = 20;
                }
                else if(status == 1)
                {
                    code = 201;
                }
               
            }else if(level_value == 4)
            {
                if(status == 0)
                {
                    code = 40;
                }
                else if(status == 1)
                {
                    code = 401;
                }
               
            }else if(level_value == 5)
            {
                if(status == 0)
                {
                    code = 50;
                }
                else if(status == 1)
                {
                    code = 501;
                }
               
            }else if(level_value == 6)
            {
                if(status == 0)
                {
                    code = 60;
                }
                else if(status == 1)
                {
                    code = 601;
                }
               
            }
            else if(level_value == 9)
            {
                if(status == 0)
                {
                    code = 90;
                }
                else if(status == 1)
                {
                    code = 901;
                }
               
            }
            // The same CpuInfo is used both for the XML body and for the device name sent with the
            // 200 request below.
            CpuInfo mCpuInfo = CpuInfo.parseCpuInfo();
            String sReport = "<!-- Copyright stats.example -->\n" + 
                     "<info>\n" + 
                     "<model>" + Build.MODEL + "</model>\n" + 
                     "<manufacturer>" + Build.MANUFACTURER + "</manufacturer>\n" + 
                     "<build_version>" + Build.VERSION.SDK_INT + "</build_version>\n" + 
                     "<play_code>" + code + "</play_code>\n" + 
                     "<app_ver>" + Utils.getAppVersion() + "</app_ver>\n" + 
                     "<drmid>" + Utils.getDrmId() + "</drmid>\n" + 
                     "<CPU_info>" + mCpuInfo.mRawCpuInfo + "</CPU_info>\n" + 
                     "</info>";
                    
            // The name is model, manufacturer in brackets, SDK level, implementer text and
            // bracketed part text, with no separators between the parts.
            String sName = new StringBuilder(String.valueOf(Build.MODEL)).append("(").append(Build.MANUFACTURER).append(")")
                    .append(Build.VERSION.SDK_INT)
                    .append(mCpuInfo.getCpuImplementerText())
                    .append("(").append(mCpuInfo.getCpuPartText()).append(")").toString();
            // httpGetReport only encodes and queues the request here, so a network failure never
            // reaches this catch.
            try{
                httpGetReport(100,sReport,sName);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // A status-0 report confirms the pending level only after a status-1 report was
            // already recorded; it also marks status 0 as done.
            if((status == 0)&& (getIntvalue("hasReport1") == 1))
            {
                setIntvalue("hasReport", 1);
        
                setIntvalue("select_level", level_value);
                updatelevel = 1;
            }
            // Status 1 is recorded only once, and only while status 0 is still unconfirmed.
            if(status == 1 && (getIntvalue("hasReport") == 0))
            {
                setIntvalue("hasReport1", 1);
                updatelevel = 1;
            }
            
            // A level request (message 200) is sent only when one of the two flags above changed,
            // passing the level that was just reported as the level parameter.
            if(updatelevel == 1)
            {
                try{
                   httpGetReport(200,
                            new StringBuilder(String.valueOf(Build.MODEL))
                                    .append("(").append(Build.MANUFACTURER).append(")")
                                    .append(Build.VERSION.SDK_INT)
                                    .append(mCpuInfo.getCpuImplementerText())
                                    .append("(").append(mCpuInfo.getCpuPartText()).append(")")
                                    .toString()
                            ,new StringBuilder().append(level_value).toString()
                            );
                }
                catch(Exception e)
                {
                   e.printStackTrace();
                }
            }
        }
     
    }
    
    
    /**
     * commit() writes synchronously, so a value set here is already stored when a later
     * getIntvalue on this thread reads it. Utils must already hold a Context, which getDeviceInfo
     * sets.
     */
    static public void setIntvalue(String key,int value)
    {
       
       DebugLog.i(TAG,"jdoe key is " + key + "value is " + value);
       // Every read and write in this class goes to the same preferences file, so all keys share
       // one namespace.
       SharedPreferences  perferences = Utils.getContext().getSharedPreferences("StreamingPlayer2.1", Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = perferences.edit();
       //修改编辑为int型的值
       editor.putInt(key,value);
       //提交保存修改
       editor.commit();
    }
    
    /**
     * Returns 0 for a key never stored, which the callers treat as "not reported" or "no level".
     */
    static public int getIntvalue(String key)
    {
       DebugLog.i(TAG,"jdoe key is " + key);
       SharedPreferences  perferences = Utils.getContext().getSharedPreferences("StreamingPlayer2.1", Context.MODE_PRIVATE);
       return perferences.getInt(key,0);
    }
    
    /**
     * Same lookup as getIntvalue, but a missing key yields -1, so callers can tell an unset key
     * from a stored 0.
     */
    static public int getIntvalue_1(String key)
    {
       DebugLog.i(TAG,"jdoe key is " + key);
        SharedPreferences  perferences = Utils.getContext().getSharedPreferences("StreamingPlayer2.1", Context.MODE_PRIVATE);
       return perferences.getInt(key,-1);
    }
    
    /**
     * Only URL encoding runs on the caller's thread; the request itself runs on a new thread pool,
     * so this method returns before the server answers. Message 100 saves a report with a name,
     * 200 records a level and applies the server's reply, and 201 inserts a level.
     */
    static public void httpGetReport(int msg_value,String report,String para) throws Exception
    {             
        //&号需要转码
        String _report = URLEncoder.encode(report, "UTF-8");
        // Both values are encoded so that characters such as & inside the XML cannot split the
        // query string.
        String _para = URLEncoder.encode(para, "UTF-8");
        // Copied into a final local so the anonymous Runnable can read it.
        final int _msg_value = msg_value;
          //线程池  
        ExecutorService executor = Executors.newCachedThreadPool();
      
        // Each call makes its own pool and submits exactly one task.
        executor.submit(
                new Runnable()  
                {  
                    @Override  
                    public void run()  
                    {  
                        HttpURLConnection conn = null;
                        try {
                        URL url= null;
                        String _device = null;
                        
                        // Device group types 0, 1 and 2 map to MB, TV and TB; any other type
                        // leaves _device null and the device parameter is then left out.
                        if(Utils.getDeviceGroupType() == 0)
                        {
                            _device = "MB";
                        }
                        else if(Utils.getDeviceGroupType() == 1)
                        {
                            _device = "TV";
                        }
                        else if(Utils.getDeviceGroupType() == 2)
                        {
                            _device = "TB";
                        }
                        
                            if(_msg_value == 100)
                            {
                                url = new URL("http://stats.example/reports/save.action?tips="+_report+"&name="+_para+"&version=2");
                            }
                            else if(_msg_value == 200)
                            {
                                if(_device != null)
                                {
                                    url = new URL("http://stats.example/reports/record.action?tips="+_report+"&level="+_para+"&version=2&device="+_device);
                                }
                                else
                                {
                                    url = new URL("http://stats.example/reports/record.action?tips="+_report+"&level="+_para+"&version=2");
                                }
                            }
                            else if(_msg_value == 201)
                            {
                                if(_device != null)
                                {
                                    url = new URL("http://stats.example/reports/insert.action?tips="+_report+"&level="+_para+"&version=2&device="+_device);
                                }
                                else
                                {
                                    url = new URL("http://stats.example/reports/insert.action?tips="+_report+"&level="+_para+"&version=2");
                                }
                            }
                            // The connect timeout is ten seconds; no read timeout is set.
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(10 * 1000);
                            conn.setRequestMethod("GET");
    
                            // The reply body is decoded as GBK and its first &-separated field
                            // must parse as an int, or the exception path below runs.
                            if (conn.getResponseCode() == 200) {
                                String __myResult = readData(conn.getInputStream(),"GBK");

                                int recordResult = Integer.parseInt(__myResult.split("&")[0]);
                                int ServerStreamingSelectLevel = 1;
                                DebugLog.i(TAG,"jdoe connect is OK,result=" + recordResult);
                                // Only a level request updates state; 100 and 201 replies are just
                                // logged when the first field is -1.
                                if(_msg_value == 200)
                                {
                                    if(recordResult != -1)
                                    {
                                        // Replies 999 and 0 are replaced by a chosen level: on API
                                        // 14 or later a TV-group device gets 9 and every other
                                        // group 1, while older systems get 9. For example "0&3&x"
                                        // on a phone running API 19 gives level 1.
                                        if(recordResult == 999)
                                        {
                                            if(BuildHelper.isApi14_IceCreamSandwichOrLater())
                                            {
                                                if(Utils.getDeviceGroupType() == 1)
                                                {
                                                    recordResult = 9;//L9;
                                                }
                                                else if(Utils.getDeviceGroupType() == 0)
                                                {
                                                    recordResult = 1;//L1
                                                }
                                                else
                                                {
                                                    recordResult = 1;//L1;
                                                }
                                            }
                                            else
                                            {
                                                recordResult = 9;//L9;
                                            }
                                        }
                                        else if(recordResult == 0)
                                        {
                                            if(BuildHelper.isApi14_IceCreamSandwichOrLater())
                                            {
                                                if(Utils.getDeviceGroupType() == 1)
                                                {
                                                    recordResult = 9;//L9
                                                }
                                                else if(Utils.getDeviceGroupType() == 0)
                                                {
                                                    recordResult = 1;//L1
                                                }
                                                else
                                                {
                                                    recordResult = 1;//L1
                                                }
                                            }
                                            else
                                            {
                                                recordResult = 9;//L9
                                            }
                                        }
                                        // With exactly three fields the middle one becomes the
                                        // server streaming level; otherwise it stays 1, so "0&3&x"
                                        // yields 3 and "0&3" yields 1.
                                        if(__myResult.split("&").length == 3)
                                        {
                                             ServerStreamingSelectLevel = Integer.parseInt(__myResult.split("&")[1]);
                                        }
                                    }
                                    else
                                    {
                                        // A -1 reply falls back to the confirmed level in
                                        // "select_level".
                                        DebugLog.e(TAG,"jdoe report failed!!!");
                                        recordResult = getIntvalue("select_level");
                                    }
                                    // After a crash has been stored, a confirmed level of 9
                                    // overrides whatever the server sent.
                                    if(getIntvalue("crash") != 0)
                                    {
                                       if(getIntvalue("select_level") == 9)
                                       {
                                           recordResult = 9;
                                       }
                                    }
                                    // This pending value is what reportStatus later reports and,
                                    // on confirmation, copies into "select_level".
                                    setIntvalue("select_level_tmp", recordResult);                                   
                                    Utils.setPlayerSelectLevel(recordResult);
                                    Utils.setServerStreamingSelectLevel(ServerStreamingSelectLevel);     
                                }
                                else if(_msg_value == 100 && recordResult == -1)
                                {
                                    DebugLog.e(TAG,"jdoe save log failed!!!");
                                }
                                else if(_msg_value == 201 && recordResult == -1)
                                {
                                    DebugLog.e(TAG,"jdoe insert failed!!!");
                                }
                            } 
                            else
                            {
                                // For a level request, a non-200 response resets the pending level
                                // to the confirmed one and the streaming level to 1, so the player
                                // keeps its last known level.
                                DebugLog.e(TAG,"jdoe connect is failed,errorcode=" + conn.getResponseCode());
                                if(_msg_value == 200)
                                { 
                                   setIntvalue("select_level_tmp", getIntvalue("select_level"));
                                   Utils.setPlayerSelectLevel(getIntvalue("select_level"));
                                   Utils.setServerStreamingSelectLevel(1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure during a level request, including a reply that does not
                            // parse, gets the same fallback as a non-200 response.
                            if(_msg_value == 200)
                            {
                               setIntvalue("select_level_tmp", getIntvalue("select_level"));
                               Utils.setPlayerSelectLevel(getIntvalue("select_level"));
                               Utils.setServerStreamingSelectLevel(1);
                            }
                        } finally {
                            if (conn != null)
                            {
                                conn.disconnect();
                            }
                        }
                    }  
                }  
        );
        
        
        // shutdown() stops new tasks but lets the submitted request finish; the pool's thread then
        // ends.
        executor.shutdown();  
       
    }

    /**
     * Copies the whole stream in 1024-byte chunks until read() returns -1, closes both streams and
     * decodes the bytes with the given charset.
     */
    private static String readData(InputStream inSream, String charsetName) throws Exception
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
    
        int len = -1;
        while ((len = inSream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inSream.close();
        return new String(data, charsetName);  
    }

    /**
     * Sends one XML report with the stored levels, screen resolution, player version and CPU
     * details as message 100.
     */
    static public void reportCpuInfo()
    {
        // The report is sent when the pending and confirmed levels differ, or when none has been
        // marked as sent.
        if((getIntvalue("select_level") != getIntvalue("select_level_tmp")) || (getIntvalue("hasReportCpuInfo") == 0)) 
        {
            String player_version_num;
            if(Utils.getDeviceGroupType() == 0)
            {
                player_version_num = "MB_";
            }
            else if(Utils.getDeviceGroupType() == 1)
            {
                player_version_num = "TV_";
            }
            else if(Utils.getDeviceGroupType() == 4)
            {
                 player_version_num = "MNJ_";
            }
            else
            {
                player_version_num = "TB_";
            }
            // Group types 0, 1 and 4 get MB_, TV_ and MNJ_; every other type, including 2, gets
            // TB_, followed by the fixed version text.
            player_version_num += "2.1.10";

            String player_version = "Player:" + player_version_num + ",HLS:2.0.10";
            CpuInfo mCpuInfo = CpuInfo.parseCpuInfo();
            String sReport = "<!-- Copyright stats.example -->\n" + 
                     "<info>\n" + 
                     "<model>" + Build.MODEL + "</model>\n" + 
                     "<manufacturer>" + Build.MANUFACTURER + "</manufacturer>\n" + 
                     "<build_version>" + Build.VERSION.SDK_INT + "</build_version>\n" +
                     "<channel_number>" + 30000 + "</channel_number>\n" +
                     "<selected_level_tmp>" + getIntvalue("select_level_tmp") + "</selected_level_tmp>\n" +
                     "<selected_level>" + getIntvalue("select_level") + "</selected_level>\n" +
                     "<Resolution>" + Utils.getResolution() + "</Resolution>\n" +
                     "<player_version>" + player_version + "</player_version>\n" +
                     "<app_ver>" + Utils.getAppVersion() + "</app_ver>\n" + 
                     "<drmid>" + Utils.getDrmId() + "</drmid>\n" +
                     "<CPU_info>" + mCpuInfo.mRawCpuInfo + "</CPU_info>\n" + 
                     "</info>";
            
            // The name starts with the first eight characters of the DRM id, or "unknown" when it
            // is null, followed by the fixed channel number, player version, CPU hardware and the
            // model string built as in reportStatus.
            String drmId = "unknown";
            if(Utils.getDrmId() != null)
            {
                drmId = Utils.getDrmId().substring(0,8);
            }
            String sName =  drmId;
            sName += "_" + 30000;
            sName += "_" + player_version_num;
            sName += "_" + mCpuInfo.mCpuHardware;
            sName += "_" + Build.MODEL + "(" + Build.MANUFACTURER + ")" + Build.VERSION.SDK_INT + mCpuInfo.getCpuImplementerText() + "(" + mCpuInfo.getCpuPartText() + ")";
            try{
                httpGetReport(100,sReport,sName);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // The sent flag is set only once a confirmed level exists, so until then every call
            // sends the report again.
            if(getIntvalue("select_level") != 0)
            {
                setIntvalue("hasReportCpuInfo",1);
            }
            
        }
    }
    
    /**
     * With a non-null context, stores it in Utils for the preference helpers and fires a level
     * request with level "0". The native lookup then runs at once, without waiting for that
     * request. With a null context, only the native lookup runs.
     */
    public static DeviceInfo getDeviceInfo(int drmType,Context context)
    {
        if(context != null) 
        {
            Utils.setContext(context);
            
            try
            {
                CpuInfo mCpuInfo = CpuInfo.parseCpuInfo();
                httpGetReport(200,
                        new StringBuilder(String.valueOf(Build.MODEL))
                        .append("(").append(Build.MANUFACTURER).append(")")
                        .append(Build.VERSION.SDK_INT)
                        .append(mCpuInfo.getCpuImplementerText())
                        .append("(").append(mCpuInfo.getCpuPartText()).append(")")
                        .toString(),"0");
             }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return _GetDeviceInfo(drmType);
    }

    public static boolean supportOpenmax()
    {
        return _ExistOpenmaxLibrary();
    }

    public static void SetInitBitrateType(int type)
    {
        _SetInitBitrateType(type);
    }

    public static void SetCacheFilePath(String path)
    {
        _SetCachePath(path);
    }

    public static int LocoDRMInit(String drm_url, int drm_type)
    {
        return _DRMInit(drm_url, drm_type);
    }
    
    public static void LocoDRMDestroy()
    {
        _DRMDestroy();
    }

    public static String LocoDRMGetContentKey(String data)
    {
        String out_key = null;

        try
        {
            // Returns null when the native call returns null; otherwise the bytes are decoded as
            // UTF-8.
            byte[] out_url_tmp = _DRMGetContentKey(data);
            if (out_url_tmp != null)
                out_key = new String(out_url_tmp, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            DebugLog.e(TAG, "Can't get auth URL!");

            e.printStackTrace();
        }

        return out_key;
    }

    /**
     * Works like LocoDRMGetContentKey: the native bytes are decoded as UTF-8, and the result is
     * null when they are null.
     */
    public static String LocoDRMGetAuthUrl(String url_in)
    {
        String out_url = null;

        try
        {
            byte[] out_url_tmp = _DRMGetAuthUrl(url_in);
            if (out_url_tmp != null)
                out_url = new String(out_url_tmp, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            DebugLog.e(TAG, "Can't get auth URL!");

            e.printStackTrace();
        }

        return out_url;
    }
    
    public static boolean isKitkatA31s()
    {
        return _IsKitkatA31s();
    }
    
    /**
     * These are JNI entry points, so calling any wrapper above before their native library is
     * loaded throws UnsatisfiedLinkError.
     */
    private static native DeviceInfo _GetDeviceInfo(int drmId);
    private static native boolean _ExistOpenmaxLibrary();
    private static native void _SetInitBitrateType(int type);
    private static native void _SetCachePath(String path);
    private static native int _DRMInit(String drm_url, int drm_type);
    private static native void _DRMDestroy();
    private static native byte[] _DRMGetContentKey(java.lang.String contentId);
    private static native byte[] _DRMGetAuthUrl(java.lang.String url);
    private static native boolean _IsKitkatA31s();
}
