/*
 * Feeds a gallery of area name labels, one per entry of the text array. The selected label is
 * drawn wider, with the tab1 background and the text size given to the constructor; the others use
 * the narrower width, tab2 and SelrelioUtil.mainButSize. All heights and widths come from static
 * SelrelioUtil fields, which must be set before any view is drawn.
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

public class AreaGalleryAdapter extends BaseAdapter{

	Context context = null;
	String[] text = null;
	LayoutInflater layoutInflater = null;
	
	/**
	 * Starts at 0, so the first label shows as selected until setSelectItem is called.
	 */
	private int selectItem;
	int size = 0;
	
	public AreaGalleryAdapter(Context context,String[] text,int size) {
		this.context = context;
		this.text = text;
		layoutInflater = LayoutInflater.from(this.context);
		this.size = size;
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
	/**
	 * Redraws only when the index actually changes, so repeating the current selection costs
	 * nothing.
	 */
	public void setSelectItem(int selectItem) {
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh view is inflated on every call instead of reusing convertView.
		convertView = layoutInflater.inflate(R.layout.areagallerylayout, null);
		TextView items = (TextView)convertView.findViewById(R.id.buttonAreaGallery);
		items.setText(text[position]);
		
		items.setMinimumHeight(SelrelioUtil.areaButGalleryHeight);
		items.setMaxHeight(SelrelioUtil.areaButGalleryHeight);
		
		if(selectItem == position){
			items.setMaxWidth(SelrelioUtil.areaButGalleryWidth02);
			items.setMinimumWidth(SelrelioUtil.areaButGalleryWidth02);
			items.setTextSize(size);
			items.setBackgroundResource(R.drawable.tab1);
			items.setTextColor(Color.BLACK);
		}else{
			items.setMaxWidth(SelrelioUtil.areaButGalleryWidth01);
			items.setMinimumWidth(SelrelioUtil.areaButGalleryWidth01);
			items.setTextSize(SelrelioUtil.mainButSize);
			items.setBackgroundResource(R.drawable.tab2);
			items.setTextColor(Color.BLACK);
		}
		
		return convertView;
	}

	
}
