/*
 * Holds the state of one stream: the bandwidth list with a quality level and an index for each
 * entry, the current bandwidth and its index, whether the stream is live, whether it has I-frames,
 * and its total time. Fields are package-private, so code in this package can set them directly
 * without the setters.
 */
package middleware.media;

public class StreamInfo 
{
    /**
     * The three arrays start at 16 entries; this count is stored separately from their length.
     */
    int bandwidth_count;
    //bandwidth list
    int[] bandwidth = new int[16];    
    //video Quality Level
    int[] video_quality_Level = new int[16];
    //已选择ts bandwidth列表中的第几位
    int[] bandwidth_index= new int[16];
    //当前码率
    int cur_bandwidth;
    //当前选择的bandwidth index
    int cur_bandwidth_index;
    
    //是否为直播
    boolean is_live;
    //是否含有I帧
    boolean has_iframe;
    
    //视频总时长
    int total_time;

    public int getBandwidth_count() 
    {
        return bandwidth_count;
    }
    public void setBandwidth_count(int bandwidth_count) 
    {
        this.bandwidth_count = bandwidth_count;
    }
    /**
     * Returns the array itself, not a copy, so a caller writing into it changes this object.
     */
    public int[] getBandwidth() 
    {
        return bandwidth;
    }
    /**
     * Replaces the reference, so the array may have a length other than 16 after this call.
     */
    public void setBandwidth(int[] bandwidth) 
    {
        this.bandwidth = bandwidth;
    }
    public int[] getVideo_quality_Level() 
    {
        return video_quality_Level;
    }
    public void setVideo_quality_Level(int[] video_quality_Level) 
    {
        this.video_quality_Level = video_quality_Level;
    }
    public int[] getBandwidth_index() 
    {
        return bandwidth_index;
    }
    public void setBandwidth_index(int[] bandwidth_index) 
    {
        this.bandwidth_index = bandwidth_index;
    }
    public int getCur_bandwidth() 
    {
        return cur_bandwidth;
    }
    public void setCur_bandwidth(int cur_bandwidth) 
    {
        this.cur_bandwidth = cur_bandwidth;
    }
       
    public int getCur_bandwidth_index() 
    {
        return cur_bandwidth_index;
    }
    public void setCur_bandwidth_index(int cur_bandwidth_index) 
    {
        this.cur_bandwidth_index = cur_bandwidth_index;
    }
    public boolean isIs_live() 
    {
        return is_live;
    }
    public void setIs_live(boolean is_live) 
    {
        this.is_live = is_live;
    }
    public boolean isHas_iframe() 
    {
        return has_iframe;
    }
    public void setHas_iframe(boolean has_iframe) 
    {
        this.has_iframe = has_iframe;
    }
    public int getTotal_time() 
    {
        return total_time;
    }
    public void setTotal_time(int total_time) 
    {
       this.total_time = total_time;
    }
    
}
