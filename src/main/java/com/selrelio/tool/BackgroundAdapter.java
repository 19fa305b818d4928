/*
 * Supplies background image choices, one ImageView for each drawable resource id in img, stretched
 * with FIT_XY. getItem and getItemId both return that resource id rather than the position.
 */
package com.selrelio.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.selrelio.selrelio.R;

public class BackgroundAdapter extends BaseAdapter{
	
	Context myContextAdapter = null;
	int[] img = null;
	LayoutInflater layoutInflater = null;
	
	public BackgroundAdapter(Context context,int[] img){
		myContextAdapter = context;
		this.img = img;
		layoutInflater = LayoutInflater.from(myContextAdapter);
	}
	
	@Override
	public int getCount() {
		return img.length;
	}

	@Override
	public Object getItem(int position) {
		return img[position];
	}

	@Override
	public long getItemId(int position) {
		return img[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		convertView = layoutInflater.inflate(R.layout.interface_bg_img, null);
		ImageView ivImg = (ImageView)convertView.findViewById(R.id.myImg);
		// Minimum size comes from BackgroundUtil dialog dimensions set elsewhere beforehand.
		ivImg.setMinimumHeight(BackgroundUtil.dialogHeight);
		ivImg.setMinimumWidth(BackgroundUtil.dialogWidth);
		ivImg.setImageResource(img[position]);
		ivImg.setScaleType(ScaleType.FIT_XY);
		return convertView;
	}

}
