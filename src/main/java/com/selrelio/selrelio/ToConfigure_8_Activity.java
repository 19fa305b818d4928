/*
 * Contact screen whose phone and web text views launch the system dialer and a browser view. A
 * single click handler on the activity routes all three views by id. Alongside this, it listens
 * for NetService broadcasts the same way as ToConfigure_7_Activity: the receiver stores connection
 * state and reply strings in Commdata and posts to mhdl, which may show a single warning dialog
 * leading to WebActivity. Lifecycle callbacks keep SocketConnectUtil.display true while the screen
 * is started or resumed, and false once it is paused, stopped or destroyed.
 */
package com.selrelio.selrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

//联系我们
public class ToConfigure_8_Activity extends Activity implements View.OnClickListener {
	Button buttonReturn08;
	TextView textPhone;
	TextView textWeb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toconfigure_08);
		IntentFilter myIntentFilter = new IntentFilter(NetService.tag_activity);
		// bcr is declared further down as a field initializer, but field initializers run before
		// onCreate, so it is already built here.
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
		//socket连接工具标识(告知后台界面正在显示)
		SocketConnectUtil.display = true;
		textPhone = (TextView) this.findViewById(R.id.textPhone);
		textWeb = (TextView) this.findViewById(R.id.textWeb);
		textPhone.setOnClickListener(this);
		textWeb.setOnClickListener(this);
		buttonReturn08 = (Button) this.findViewById(R.id.buttonReturn08);
		buttonReturn08.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.buttonReturn08:
				finish();
				break;
			//拨打电话
			case R.id.textPhone:
			try
			{
			    // ACTION_DIAL only opens the dialer with the number filled in; the user still has
			    // to place the call, so no call permission is involved.
			    Intent callIntent = new Intent(Intent.ACTION_DIAL);
			    callIntent.setData(Uri.parse("tel:" + "400-000-0000"));
			    startActivity(callIntent);
			}
			catch(Exception e)
			{
				// If no app can handle the intent, startActivity throws and the failure is only
				// logged, leaving the screen as it was.
				Log.e("ToConfigure_8_Activity", "Phone");
			}
				break;
			//访问WEB
			case R.id.textWeb:
			try
			{
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
		        // Whichever browser the device has opens the site.
		        startActivity(it);
			}
			catch(Exception e)
			{
				Log.e("ToConfigure_8_Activity", "Web");
			}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Cleared on the first matching reply and never reset here, so the warning dialog appears at
	 * most once per instance of this screen.
	 */
	boolean webboolean = true;
	BCReceiver bcr = new BCReceiver();
	Handler mhdl = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
					try
					{
						for(int i=0 ; i < SelrelioUtil.getDetectorsAllSecurityName.size() ; i++ )
						{
							// Each detector name is tried in turn. The reply must equal
							// securityString + name + "#" exactly, and the flag check keeps later
							// matches from opening a second dialog.
							if((Commdata.netbackstr).equals(SocketConnectUtil.securityString + SelrelioUtil.getDetectorsAllSecurityName.get(i) + "#") && webboolean==true)
							{
								webboolean = false;
								final AlertDialog builder01 = new AlertDialog.Builder(ToConfigure_8_Activity.this).setTitle(getString(R.string.securitywarning))
								.setPositiveButton(getString(R.string.securityonweb),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent =new Intent(ToConfigure_8_Activity.this , WebActivity.class );  
										startActivity(intent);
										// Finishing after starting WebActivity removes this screen
										// from the back stack, so pressing back from the web view
										// does not return here.
										ToConfigure_8_Activity.this.finish();
									}
								}).setNegativeButton(getString(R.string.securityoff), null).create();
								builder01.show();
							}
						}
					}
					catch(Exception e)
					{
						
					}
					break;
				case 1:
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onRestart() {
		super.onRestart();
		SocketConnectUtil.display = true;
	}
	@Override
	protected void onStart() {
		super.onStart();
		SocketConnectUtil.display = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		SocketConnectUtil.display = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		SocketConnectUtil.display = false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		SocketConnectUtil.display = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
		SocketConnectUtil.display = false;
	}
	
	
	//BroadcastReceiver
	
	
	class BCReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent==null)
			{
				return ;
			}
			//过滤出命令接收
			int cmdid = intent.getIntExtra("cmdid", 0);
			if(cmdid == 10)
			{
				int netstate = intent.getIntExtra("netstate", 0);
				switch(netstate)
				{
					case -1:
					//连接断开
					Commdata.netconned_flag = false;
					mhdl.sendEmptyMessage(1);
					break;
					case 1:
					//已经连接	
					Commdata.netconned_flag = true;
					mhdl.sendEmptyMessage(1);
					break;
					case 3:
					//取得返回值
					Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
					mhdl.sendEmptyMessage(0);
					break;
					default:
					break;
				}
			}
		}
	}
}
