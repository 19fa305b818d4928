/*
 * Feeds a gallery of numbers, each shown as text at a minimum width of
 * TimersUtil.galleryTextWidth. The selected number is black in galleryTextSize01 and the rest are
 * gray in galleryTextSize02. setSelectItem moves the highlight and redraws only when the index
 * changes, and each call to getView inflates a new view.
 */
package com.selrelio.tool;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelio.selrelio.R;

public class TimeAdapter01 extends BaseAdapter{
	Context myContextAdapter = null;
	int[] text = null;
	LayoutInflater layoutInflater = null;
	int mGalleryItemBackground;
	/**
	 * Starts at 0, so the first number appears selected before any call.
	 */
	private int selectItem;
	public TimeAdapter01(Context context, int[] text){
		myContextAdapter = context;
		this.text = text;
		layoutInflater = LayoutInflater.from(myContextAdapter);
	}
	
	@Override
	public int getCount() {
		return text.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(R.layout.securitygallery, null);
		TextView tv = (TextView)convertView.findViewById(R.id.securitText);
		tv.setMinimumWidth(TimersUtil.galleryTextWidth);
		// Appending an empty string turns the int into its decimal text, so 7 becomes "7".
		tv.setText(text[position]+"");
		if(selectItem == position){
			tv.setTextSize(TimersUtil.galleryTextSize01);
			tv.setTextColor(Color.BLACK);
		}else{
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(TimersUtil.galleryTextSize02);
		}
		
		return convertView;
	}

}
