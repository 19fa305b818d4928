/*
 * Shows a configuration value read from the local database and closes when its return button is
 * pressed, while also listening for network broadcasts from NetService. The receiver copies
 * connection state and reply strings into Commdata, then posts a message to mhdl on the main
 * thread. When a reply matches a detector name, mhdl raises a one-time warning dialog that can
 * jump to WebActivity. The lifecycle callbacks keep SocketConnectUtil.display true while the
 * screen is started or resumed, and false once it is paused, stopped or destroyed.
 */
package com.selrelio.selrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

//应用更新说明
public class ToConfigure_7_Activity extends Activity {
	Button buttonReturn07;
	TextView textView2;
	Dbclass db;
	/**
	 * Created along with the activity, so the same instance is registered in onCreate and
	 * unregistered in onDestroy; that pairing only works while it stays one object.
	 */
	BCReceiver bcr = new BCReceiver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.toconfigure_07);
		IntentFilter myIntentFilter = new IntentFilter(NetService.tag_activity);
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
		//socket连接工具标识(告知后台界面正在显示)
		SocketConnectUtil.display = true;
		textView2 = (TextView) this.findViewById(R.id.textView7toconfigure);
		if(db == null)
		{
			db = new Dbclass();
		}
		// The database is opened only for the single DataVersion lookup and closed straight after,
		// so no connection stays open while the screen is shown.
		db.openDatabase();
		String numberAppVersion = db.selectConfigureParameters("DataVersion");
		db.closeDatabase();
		textView2.setText(numberAppVersion);
		buttonReturn07 = (Button) this.findViewById(R.id.buttonReturn07);
		buttonReturn07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToConfigure_7_Activity.this.finish();
			}
		});
	}
	/**
	 * Cleared on the first matching reply and never set back in this class, so each instance of
	 * this screen shows the warning dialog at most once.
	 */
	boolean webboolean = true;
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
						// A reply matches when it equals securityString, then a detector name,
						// then '#'; for a detector named D the expected text is securityString +
						// "D#".
						for(int i=0 ; i < SelrelioUtil.getDetectorsAllSecurityName.size() ; i++ )
						{
							if((Commdata.netbackstr).equals(SocketConnectUtil.securityString + SelrelioUtil.getDetectorsAllSecurityName.get(i) + "#") && webboolean==true)
							{
								webboolean = false;
								final AlertDialog builder01 = new AlertDialog.Builder(ToConfigure_7_Activity.this).setTitle(getString(R.string.securitywarning))
								.setPositiveButton(getString(R.string.securityonweb),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent =new Intent(ToConfigure_7_Activity.this , WebActivity.class );  
										startActivity(intent);
										ToConfigure_7_Activity.this.finish();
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
		// Pairs with the registration in onCreate and uses the same bcr instance.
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
