/*
 * Holds one device row together with the LinearLayout that shows it. ItemUpdate turns State into a
 * status string through Dbclass.Cmd2Stats, then sets the row's views by DeviceTypeID: types 1 and
 * 4 are on/off images, type 2 drives a SeekBar and a text field, and type 3 picks one of three
 * images. Itemll must be assigned before ItemUpdate is called, and other type ids change nothing.
 */
package com.selrelio.l;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrelio.selrelio.R;

public class DeviceBean {
	int AreaID;
	int DeviceID;
	String DeviceName;
	int DeviceTypeID;
	String DeviceDes;
	int Enabled;
	int Index;
	int State;
	public	LinearLayout Itemll;
	/**
	 * Touches views, so on Android it must run on the UI thread.
	 */
	public void ItemUpdate()
	{
		String sts;
		Dbclass mdb = new Dbclass();
		sts = mdb.Cmd2Stats(this.DeviceID, this.State);
		ImageView iv = null;
		int n_sts_imgid = R.drawable.lamplight_off;

		// This image view, found inside Itemll, is used by all four cases.
		iv = (ImageView) Itemll.findViewById(R.id.dt_imgview);
		switch (this.DeviceTypeID)
		{
		case 1:
			// Any status other than Light_Open, compared case-insensitively, shows the off image.
			if (sts.equalsIgnoreCase("Light_Open"))
			{
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
			} else {
				n_sts_imgid = R.drawable.lamplight_off;
				iv.setImageResource(n_sts_imgid);
			}

			break;
		case 2:
			TextView tv;
			tv = (TextView) Itemll.findViewById(R.id.dt2_txtview2);

			int tmp;
			// The id is built from four bytes: 0, byte 3 of the type id array, byte 3 of the
			// device id array, and 1.
			byte[] ncmd = new byte[4];
			byte[] t1 = SysUtil.intToByteArray(this.DeviceTypeID);
			byte[] t2 = SysUtil.intToByteArray(this.DeviceID);

			ncmd[0] = (byte) 0x00;
			ncmd[1] = (byte) t1[3];
			ncmd[2] = (byte) t2[3];
			ncmd[3] = (byte) 0x01;

			// the seek bar's view id is built from the type and device id bytes
			tmp = SysUtil.byteToInt2(ncmd);

			// findViewById returns null when no view in Itemll has this computed id, so the row
			// must have been built with a SeekBar under the same id.
			SeekBar sb = (SeekBar) Itemll.findViewById(tmp);
			// The range 0 to 16 maps as follows: Dimmer_Min gives 0 and the off image, Dimmer_1 to
			// Dimmer_15 give their own number, and Dimmer_Max gives 16.
			sb.setMax(16);

			// These are separate ifs, but the strings differ, so at most one matches. An unmatched
			// status leaves the seek bar, the text and the image unchanged.
			if (sts.equalsIgnoreCase("Dimmer_1"))
			{
				sb.setProgress(1);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("1");
			}
			if (sts.equalsIgnoreCase("Dimmer_2"))
			{
				sb.setProgress(2);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("2");
			}
			if (sts.equalsIgnoreCase("Dimmer_3"))
			{
				sb.setProgress(3);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("3");
			}
			if (sts.equalsIgnoreCase("Dimmer_4"))
			{
				sb.setProgress(4);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("4");
			}
			if (sts.equalsIgnoreCase("Dimmer_5"))
			{
				sb.setProgress(5);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("5");
			}
			if (sts.equalsIgnoreCase("Dimmer_6"))
			{
				sb.setProgress(6);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("6");
			}
			if (sts.equalsIgnoreCase("Dimmer_7"))
			{
				sb.setProgress(7);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("7");
			}
			if (sts.equalsIgnoreCase("Dimmer_8"))
			{
				sb.setProgress(8);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("8");
			}
			if (sts.equalsIgnoreCase("Dimmer_9"))
			{
				sb.setProgress(9);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("9");
			}
			if (sts.equalsIgnoreCase("Dimmer_10"))
			{
				sb.setProgress(10);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("10");
			}
			if (sts.equalsIgnoreCase("Dimmer_11"))
			{
				sb.setProgress(11);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("11");
			}
			if (sts.equalsIgnoreCase("Dimmer_12"))
			{
				sb.setProgress(12);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("12");
			}
			if (sts.equalsIgnoreCase("Dimmer_13"))
			{
				sb.setProgress(13);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("13");
			}
			if (sts.equalsIgnoreCase("Dimmer_14"))
			{
				sb.setProgress(14);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("14");
			}
			if (sts.equalsIgnoreCase("Dimmer_15"))
			{
				sb.setProgress(15);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("15");
			}
			if (sts.equalsIgnoreCase("Dimmer_Min"))
			{
				sb.setProgress(0);
				n_sts_imgid = R.drawable.lamplight_off;
				iv.setImageResource(n_sts_imgid);
				tv.setText("0");
			}
			if (sts.equalsIgnoreCase("Dimmer_Max"))
			{
				sb.setProgress(16);
				n_sts_imgid = R.drawable.lamplight_on;
				iv.setImageResource(n_sts_imgid);
				tv.setText("16");
			}
			break;
		case 3:
			// If the status matches none of the three, the current image stays.
			if (sts.equalsIgnoreCase("Curtain_Open"))
			{
				n_sts_imgid = R.drawable.curtain_open;
				iv.setImageResource(n_sts_imgid);
			}
			if (sts.equalsIgnoreCase("Curtain_Close"))
			{
				n_sts_imgid = R.drawable.curtain_close;
				iv.setImageResource(n_sts_imgid);
			}
			if (sts.equalsIgnoreCase("Curtain_Stop"))
			{
				n_sts_imgid = R.drawable.curtain_stop;
				iv.setImageResource(n_sts_imgid);
			}
			break;

		case 4:
			// Any status other than Socket_Open shows the off image.
			if (sts.equalsIgnoreCase("Socket_Open"))
			{
				n_sts_imgid = R.drawable.socket_on;
				iv.setImageResource(n_sts_imgid);
			} else {
				n_sts_imgid = R.drawable.socket_off;
				iv.setImageResource(n_sts_imgid);
			}
			break;

		}

	}
	public int getAreaID() {
		return AreaID;
	}
	public void setAreaID(int areaID) {
		AreaID = areaID;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public int getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public int getDeviceTypeID() {
		return DeviceTypeID;
	}
	public void setDeviceTypeID(int deviceTypeID) {
		DeviceTypeID = deviceTypeID;
	}
	public String getDeviceDes() {
		return DeviceDes;
	}
	public void setDeviceDes(String deviceDes) {
		DeviceDes = deviceDes;
	}
	public int getEnabled() {
		return Enabled;
	}
	public void setEnabled(int enabled) {
		Enabled = enabled;
	}
	public int getIndex() {
		return Index;
	}
	public void setIndex(int index) {
		Index = index;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}

}
