/*
 * Supplies the rows of a popup menu list as plain label strings, built once by one of two
 * constructors. One constructor turns video quality entries into localized labels and notes which
 * row matches the current quality; the other takes each render entry's name. getView reuses row
 * views through a ViewHolder tag and sets the label. Only in quality mode does it also color the
 * text, giving the current row its own color.
 */
package com.vellatro.android.ivmall.videoplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellatro.android.ivmall.videoplayer.activities.R;

import java.util.ArrayList;
import java.util.List;

import middleware.dlna.RenderList;
import middleware.media.Utils;
import middleware.media.VideoQuality;

public class MenuPopAdapter extends BaseAdapter {
	
	private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds display labels only; getItem returns these strings, not the VideoQuality or RenderList
     * objects they came from.
     */
    private ArrayList<String> myStringArray;
    private int mCurselected = 0;
    private boolean isQualitys = false;
    
    public MenuPopAdapter(Context context, List<VideoQuality> menus,int mCurQuality,boolean isQualitys) {
    	mContext = context;    		
		mInflater = LayoutInflater.from(mContext);
		this.isQualitys = isQualitys;
		
		myStringArray = new ArrayList<String>();
    	if(menus!=null){
    		for (int i = 0; i < menus.size(); i++) {
    			String tempString = null;
    			// Remembers the row position whose quality equals mCurQuality. It stays 0
    			// when nothing matches, so the first row is highlighted in quality mode.
    			if(mCurQuality == menus.get(i).getVideoQuality()){
    				// Taken before the label is appended, so it is the index the matching label
    				// will get: qualities 0, 2, 3 with mCurQuality 2 give mCurselected 1.
    				mCurselected = myStringArray.size();
    			}
    			switch (menus.get(i).getVideoQuality()) {
				case 0:
					tempString = mContext.getResources().getString(R.string.video_definition_auto);
					break;
				case 1:
					tempString = mContext.getResources().getString(R.string.video_definition_480p);
					break;
				case 2:
					tempString = mContext.getResources().getString(R.string.video_definition_720p);
					break;
				case 3:
					tempString = mContext.getResources().getString(R.string.video_definition_1080p);
					break;
				case 4:
					tempString = mContext.getResources().getString(R.string.video_definition_xh);
					break;
				default:
					break;
				}
    			// Codes outside 0 to 4 leave tempString null and add no row, so later labels shift
    			// up: codes 0, 7, 2 give two rows, from video_definition_auto and
    			// video_definition_720p.
    			if(tempString!=null)
    				myStringArray.add(tempString);
    		}
    	}
	}
    
    /**
     * mCurselected stays 0 here, so if isQualitys is passed as true the first row is the one
     * colored as current.
     */
    public MenuPopAdapter(Context context, RenderList[] menus, boolean isQualitys) {
    	mContext = context;    		
		mInflater = LayoutInflater.from(mContext);
		this.isQualitys = isQualitys;
		
		myStringArray = new ArrayList<String>();
    	if(menus!=null){
    		for (int i = 0; i < menus.length; i++) {
    			myStringArray.add(menus[i].getName());
    		}
    	}
    }

    @Override  
    public int getCount() {  
        return  myStringArray.size();
    }  
    @Override  
    public Object getItem(int index) {  
        return myStringArray.get(index);
    }  
    @Override  
    public long getItemId(int index) {  
        // The list is fixed after construction, so a row's position serves as a stable id.
        return index;
    }  
    
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {    
        ViewHolder holder = null;
        if (convertView == null) {  
        	convertView = mInflater.inflate(R.layout.view_menu_popupwindow_item, null);  
        	holder = new ViewHolder();  
        	holder.name = (TextView) convertView.findViewById(R.id.menu_pop_name);
        	convertView.setTag(holder);
        } else {  
        	holder = (ViewHolder)convertView.getTag(); 
        }

        holder.name.setText(myStringArray.get(position));

        if(isQualitys){
	        // Recycled rows keep their last text color, so each branch sets one; without that, a
	        // reused view from the current row would keep the highlight.
	        if(position == mCurselected){
	        	holder.name.setTextColor(mContext.getResources().getColor(R.color.quality_listview_cur_color));
	        }else {
	        	if(Utils.getPlayerSelectLevel() == 9){
		        	holder.name.setTextColor(mContext.getResources().getColor(R.color.video_font_gray));
	        	}else {
	        		holder.name.setTextColor(mContext.getResources().getColor(R.color.quality_listview_text_color));
				}
			}
        }
        return convertView;  
    } 
    
    /**
     * Caches the row's TextView in the view tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView name;
    }
}
