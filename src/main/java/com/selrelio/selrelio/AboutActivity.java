/*
 * Runs the About screen: contact links for dialing and browsing, the local database version, a
 * button that sends a database command string, and a route to the configuration screen. Network
 * replies arrive as broadcasts on bcr, which stores their text in the shared Commdata.netbackstr
 * and posts message 0 to mhdl on the main thread. For a database reply, mhdl asks SysUtil.checkdb
 * whether an update applies; confirming it downloads the file on a worker thread and closes with
 * result 1. A reply matching a detector's security string offers, once per instance, to open
 * WebActivity. SocketConnectUtil.display is kept true while the screen is visible and false once
 * it is paused, stopped or destroyed.
 */
package com.selrelio.selrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

public class AboutActivity extends Activity {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so both calls must use this same
	 * instance.
	 */
	BCReceiver bcr = new BCReceiver();
	Button butIntentToconfigure;
	TextView textaboutPhone, textaboutWeb;
	LinearLayout linearLayout1_bk_joy_contact;
	Button buttonOboutReturn, db_check_btn;

	/**
	 * Set from the "public_host_adds" preference, or Commdata.public_host_addrs when that is
	 * absent, each time a database reply is handled.
	 */
	String public_host;
	/**
	 * Latch that keeps the security dialog to one showing per activity instance; nothing sets it
	 * back to true.
	 */
	boolean webboolean = true;

	/**
	 * Only broadcasts with this action reach bcr; replies sent under any other action are not seen
	 * by this screen.
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.selrelio.selrelio.activity");
		// 注册广播
		SysUtil.registerReceiver(this, bcr, myIntentFilter);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		registerBroadcastReceiver();
		// Set to true here and again in onStart, onRestart and onResume, so the flag is true from
		// creation until the screen is paused.
		SocketConnectUtil.display = true;

		// 打电话代码块
		textaboutPhone = (TextView) findViewById(R.id.textaboutPhone);
		textaboutPhone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Intent call = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:000-000-0000"));
					startActivity(call);
				} catch (Exception ex) {
					Log.e("ToConfigure_8_Activity", "Phone");
				}
			}
		});

		// 浏览网页
		textaboutWeb = (TextView) findViewById(R.id.textaboutWeb);
		textaboutWeb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Intent it = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.vendor.example"));
					// 调用浏览器: whichever browser the device has
					startActivity(it);
				} catch (Exception e) {
					Log.e("ToConfigure_8_Activity", "Web");
				}
			}
		});
		linearLayout1_bk_joy_contact = (LinearLayout) findViewById(R.id.linearLayout1_bk_joy_contact);
		// Alpha runs from 0 to 255, so 200 leaves the contact panel background slightly
		// see-through.
		linearLayout1_bk_joy_contact.getBackground().setAlpha(200);
		// Width is two fifths of the interface width, e.g. 1000 px gives a minimum of 400 px.
		linearLayout1_bk_joy_contact.setMinimumWidth(BackgroundUtil.interfaceWidth
				* 2 / 5);
		
		db_check_btn = (Button) findViewById(R.id.about_db_check);
		db_check_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Handed off with broadcast id 11; any reply comes back through bcr and is handled
				// as message 0 in mhdl.
				String cmdstr = "*JOYRILL*DATABASE*#";
				// 构建网络命令并发送
				SysUtil.sendBC(11, cmdstr);
				
			}
		});

		// 返回按钮
		buttonOboutReturn = (Button) findViewById(R.id.buttonOboutReturn);


		// 按钮事件
		buttonOboutReturn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

		// 改变配置按钮事件
		butIntentToconfigure = (Button) findViewById(R.id.butIntentToconfigure);
		butIntentToconfigure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 启动应用的配置页面
				AboutActivity.this.startActivity(new Intent(AboutActivity.this,
						ToConfigure_0_Activity.class));

			}
		});
		
		// Called after setContentView, because showdbv looks up its TextView in the inflated
		// layout.
		showdbv();
	}
	
	/**
	 * SysUtil.checkdb judges the last reply in Commdata.netbackstr; true leads to the confirm
	 * dialog, false shows a toast instead.
	 */
	void checkdb(){
		if(SysUtil.checkdb(Commdata.netbackstr)){//判断更新数据文件
			Log.v("1111111111", "selrelio      21");
			showexitmsg();
		}
		else{
			Toast.makeText(this, getString(R.string.msg_updatedb_exist), Toast.LENGTH_LONG)
			.show();
		}
	}
	/*信息处理*/
	void showexitmsg(){
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	// Not cancelable, so the dialog closes only through the yes or no button.
	builder.setMessage(getString(R.string.msg_updatedb))
			.setCancelable(false).setPositiveButton(getString(R.string.msg_btn_yes),new DialogInterface.OnClickListener() {  
		@Override  
		public void onClick(DialogInterface dialog, int id) {
			// The download goes over the network, so it runs off the main thread; the screen
			// closes as updated only once the new database is in place.
			new Thread() {
				public void run() {
					// Blocks until the transfer ends; the result is kept final so the UI runnable
					// below can read it.
					final boolean ok = SysUtil.downFile(SocketConnectUtil.interAddrs, Commdata.FtpServicePort,
							"FTP_USER", "FTP_PASSWORD", "/home/selrelio", Commdata.dbname, Commdata.dbpath);
					Log.v("222","selrelio      21");
					// Both finishing the activity and showing a toast touch the UI, so the outcome
					// is applied on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							if (ok) {
								close(1);
							} else {
								Toast.makeText(AboutActivity.this, R.string.app_newdata, Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}.start();
	         } }).setNegativeButton(R.string.msg_btn_no,   
	               new DialogInterface.OnClickListener() {   
	            public void onClick(DialogInterface dialog, int id) {   
	                 dialog.cancel();   
	             }
				}); 
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	/**
	 * The flag reaches the calling activity as the result code: 1 after a successful download, 0
	 * when leaving with the back key.
	 */
	void close(int flag){
		
		setResult(flag);
		Log.v("333","selrelio      21");
		finish();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the display flag is cleared last.
		unregisterReceiver(bcr);
		SocketConnectUtil.display = false;
	}

	/**
	 * 广播来了
	 * 
	 */
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null)
				return;

			// A missing cmdid reads as 0 and falls to default, so only id 10 is acted on.
			int cmdid = intent.getIntExtra("cmdid", 0);
			switch (cmdid) {
			case 10:

				// 网络类型及状态处理
				int flag = intent.getIntExtra("netstate", 0);
				// Values 1 and -1 record the connection state in Commdata.netconned_flag; 3
				// carries reply text; any other value is ignored.
				switch (flag) {
				case 1:

					Commdata.netconned_flag = true;
					mhdl.sendEmptyMessage(1);
					break;
				case -1:
					Commdata.netconned_flag = false;
					mhdl.sendEmptyMessage(1);
					break;
				case 3:

					String backstrs = intent.getStringExtra("cmdbackstr");
					// Stored before the message is posted so mhdl reads this reply and not an
					// earlier one.
					Commdata.netbackstr = backstrs;
					// 交给消息循环处理
					mhdl.sendEmptyMessage(0);
					break;
				default:
					break;
				}

				break;
			default:

				break;
			}

		}
	}
	
	public Handler mhdl = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 收到网络消息填充界面并跟新界面
			switch (msg.what) {
			case 0:
				// Replies are acted on only while SocketConnectUtil.socketSingle is true.
				if (SocketConnectUtil.socketSingle) {
					// 返回数据库更新命令的应答
					if (Commdata.netbackstr.indexOf("*SELRELIO*DATABASE*") >= 0) {
						SharedPreferences sharedPreferences = Commdata.AppContext
								.getSharedPreferences(
										"data",
										MODE_PRIVATE);
						// 数据库服务器的地址

						public_host = sharedPreferences
								.getString(
										"public_host_adds",
										Commdata.public_host_addrs ) + "";
						checkdb();
					}

					// Each detector name is tried as an exact match, e.g. name "A" matches only
					// securityString + "A#".
					for (int index = 0; index < SelrelioUtil.getDetectorsAllSecurityName
							.size(); index++) {
						if (Commdata.netbackstr
								.equals(SocketConnectUtil.securityString
										+ SelrelioUtil
												.getDetectorsAllSecurityName.get(index)
										+ "#")) {
							if (webboolean == true) {
								webboolean = false;
								AlertDialog webdialog = new AlertDialog.Builder(
										AboutActivity.this)
										.setTitle(
												getString(R.string.securitywarning))
										.setPositiveButton(
												getString(R.string.securityonweb),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 启动到webActivity
														Intent intent = new Intent(
																AboutActivity.this,
																WebActivity.class);
														startActivity(intent);
														// Finishing after the launch drops this screen from
														// the back stack, so returning from WebActivity
														// skips it.
														AboutActivity.this
																.finish();
													}
												})
										.setNegativeButton(
												getString(R.string.securityoff),
												null).create();
								webdialog.show();
							}

						}
					}
				}
				break;
			}
		}
		
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

	
		// The back key leaves with result 0 and returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 当按下返回键退出程序

			close(0);

			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	void showdbv(){
		TextView mtv =(TextView) findViewById(R.id.app_dbv_txt);
		// Concatenating with "" turns the version into text; setText with a bare int would be read
		// as a resource id.
		mtv.setText(""+Commdata.DBVersion);
	}
	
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
		// Paired with onStop and onDestroy, so the flag stays false whenever the screen is not in
		// front.
		SocketConnectUtil.display = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		SocketConnectUtil.display = false;
	}

}
