/*
 * Supplies the rows of a scene list. The count comes from Commdata.n_scene, and each row shows an
 * icon from the app assets with the scene's display name. The icon's asset path is FileAssets.path
 * plus the last "/" segment of the scene's image path.
 */
package com.selrelio.selrelio;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.selrelio.tool.FileAssets;
import com.selrelio.tool.SelrelioUtil;

import java.io.IOException;
import java.io.InputStream;

public class sceneAdapter extends BaseAdapter {

	/**
	 * getView indexes Commdata.scenebeans by position, so this count must not exceed that list's
	 * size.
	 */
	public int getCount() {
		return Commdata.n_scene;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row with no parent.
		View item = LayoutInflater.from(Commdata.AppContext).inflate(
				R.layout.scenelist, null);
		TextView scenelist_tv = (TextView) item.findViewById(R.id.scenelist_tv);
		// 读图片路径分割
		String[] imagePathSegmentation = Commdata.scenebeans.get(position)
				.getImgIco().split("/");
		// For example, "img/scene/home.png" gives "home.png". A path with no "/" is used whole.
		String imagePathRead = imagePathSegmentation[imagePathSegmentation.length - 1];
		// 读图片Path
		String path = FileAssets.path + imagePathRead;
		Bitmap bitmap001 = getImageFromAssetsFile(path);
		Log.v("sceneAdapter", path);
		ImageView scenelist_img = (ImageView) item
				.findViewById(R.id.scenelist_img);
		scenelist_img.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
		scenelist_img.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
		scenelist_img.setImageBitmap(bitmap001);
		scenelist_tv.setText(Commdata.scenebeans.get(position)
				.getScenedisplayname());
		return item;
	}

	/**
	 * Reads through FileAssets.sceneActivity's AssetManager. A missing file logs the IOException
	 * and returns null, which leaves the ImageView empty.
	 */
	public Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = FileAssets.sceneActivity.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}
}
