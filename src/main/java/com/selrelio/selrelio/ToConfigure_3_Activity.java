/*
 * Reads and sets a user ID on a connected unit through a single text field. button32 sends a GET
 * command and button33 sends the field's text in a SET command, both through SysUtil.sendBC.
 * Replies come back as broadcasts; BCReceiver stores each one in the shared Commdata.netbackstr
 * field and then posts message 0 to mhdl. The handler shows a toast for known status replies,
 * copies the ID into editText31 from a USERID reply, and may offer a security dialog that leads to
 * WebActivity. SocketConnectUtil.display is kept true while the screen runs and false once it
 * pauses, stops or is destroyed.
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
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

public class ToConfigure_3_Activity extends Activity implements
		View.OnClickListener {
	Button button32, button33, buttonReturn31;
	EditText editText31;
	// 用来注册一个广播接收器
	BCReceiver bcr = new BCReceiver();

	boolean webboolean = true;

	// 界面消息处理
	Handler mhdl = new Handler() {
		// Only message 0 does any work. The 1 the receiver posts on connection changes falls to
		// default and does nothing. Each pass reads Commdata.netbackstr as it stands when the
		// message runs.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 命令返回
				// A plain OK reply shows the success toast, and each of ERROR1 to ERROR4 shows its
				// own toast. These replies skip the ID parsing below.
				if (Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#")) {
					Toast.makeText(Commdata.AppContext,
							R.string.toconfigure_xgcg, Commdata.ToastTime).show();
				} else if (Commdata.netbackstr
						.equalsIgnoreCase("*SELRELIO*ERROR1#")) {
					Toast.makeText(Commdata.AppContext,
							R.string.app_set_softwareerror, Commdata.ToastTime).show();
				} else if (Commdata.netbackstr
						.equalsIgnoreCase("*SELRELIO*ERROR2#")) {
					Toast.makeText(Commdata.AppContext,
							R.string.app_set_failure, Commdata.ToastTime).show();
				} else if (Commdata.netbackstr
						.equalsIgnoreCase("*SELRELIO*ERROR3#")) {
					Toast.makeText(Commdata.AppContext,
							R.string.app_set_nonumber, Commdata.ToastTime).show();
				} else if (Commdata.netbackstr
						.equalsIgnoreCase("*SELRELIO*ERROR4#")) {
					Toast.makeText(Commdata.AppContext,
							R.string.app_set_noformat, Commdata.ToastTime).show();
				} else {
					// Example: *JOYRILL*USERID*1234# splits on * into an empty string, JOYRILL,
					// USERID and 1234#, and the # split leaves 1234 for editText31. A reply with
					// USERID but no fourth part throws on temps[3], and the empty catch ignores
					// it.
					try {
						// 获取返回字符串信息
						String[] temps = Commdata.netbackstr.split("\\*");
						// 获取第三位返回指令
						if (Commdata.netbackstr.split("\\*").length > 2
								&& temps[2].equals("USERID")) {
							// 获取第四位返回值(用户名)
							String[] temps2 = temps[3].split("#");
							editText31.setText(temps2[0]);
						}
					} catch (Exception e) {
					}
				}

				// The security check runs for every reply, including the status replies handled
				// above. Any exception inside it is swallowed.
				try {
					// The reply names one detector. webboolean makes sure the dialog appears at
					// most once.
					for (int i = 0; i < SelrelioUtil.getDetectorsAllSecurityName
							.size(); i++) {
						if (Commdata.netbackstr
								.equals(SocketConnectUtil.securityString
										+ SelrelioUtil.getDetectorsAllSecurityName.get(i)
										+ "#")
								&& webboolean == true) {
							webboolean = false;
							android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
									ToConfigure_3_Activity.this);
							// The positive button opens WebActivity and finishes this screen. The
							// negative button has no listener and only dismisses the dialog.
							builder.setTitle(
									ToConfigure_3_Activity.this.getString(R.string.securitywarning))
									.setPositiveButton(
											ToConfigure_3_Activity.this.getString(R.string.securityonweb),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													Intent intent = new Intent(
															ToConfigure_3_Activity.this,
															WebActivity.class);

													ToConfigure_3_Activity.this
															.startActivity(intent);
													ToConfigure_3_Activity.this
															.finish();

												}

											})
									.setNegativeButton(
											ToConfigure_3_Activity.this.getString(R.string.securityoff),
											null).create().show();
						}
					}
				} catch (Exception e) {
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registers the receiver first so that replies reach mhdl; onDestroy unregisters it. The field
	 * gets the phone keypad and a fixed width of half of BackgroundUtil.interfaceWidth, for
	 * example 360 for a width of 720.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toconfigure_03);
		registerBroadcastReceiver();
		SocketConnectUtil.display = true;
		buttonReturn31 = (Button) findViewById(R.id.buttonReturn31);
		button32 = (Button) findViewById(R.id.button32);
		button33 = (Button) findViewById(R.id.button33);
		editText31 = (EditText) findViewById(R.id.editText31);
		editText31.setInputType(InputType.TYPE_CLASS_PHONE);
		// 单项输入框的宽度
		int etlong = BackgroundUtil.interfaceWidth / 2;
		editText31.setMaxWidth(etlong);
		editText31.setMinimumWidth(etlong);
		buttonReturn31.setOnClickListener(this);
		button32.setOnClickListener(this);
		button33.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonReturn31:
			this.finish();
			break;
		case R.id.button32:
			// Asks the unit for its user ID with command id 11. The answer arrives later through
			// BCReceiver and is written into editText31 by mhdl.
			SysUtil.sendBC(11, "*JOYRILL*USERID*GET**CRC#");
			break;
		case R.id.button33:
			// The user ID is sent without any checks, so an empty field sends
			// "*SELRELIO*USERID*SET**CRC#".
			SysUtil.sendBC(11, "*JOYRILL*USERID*SET*"
					+ editText31.getText().toString() + "*CRC#");
			break;
		default:
			break;
		}
	}

	/**
	 * 向系统中注册广播接收
	 */
	void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("com.selrelio.selrelio.activity");
		// 注册广播
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
	}

	/**
	 * 广播接收器
	 */
	class BCReceiver extends BroadcastReceiver {
		/**
		 * Handles only cmdid 10. Within those, netstate -1 and 1 set Commdata.netconned_flag, and
		 * netstate 3 stores the reply in the shared Commdata.netbackstr and posts message 0.
		 * Missing extras read as 0 and are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// 获取命令ID
			int cmdid = intent.getIntExtra("cmdid", 0);

			// 根据命令ID进行分拣
			if (cmdid == 10) {
				// 获取网络状态
				int flag = intent.getIntExtra("netstate", 0);
				// 根据网络状态决定操作项目
				switch (flag) {
				case -1: // 退出状态
					Commdata.netconned_flag = false;
					mhdl.sendEmptyMessage(1);
					break;

				case 1:// 连接上网络
					Commdata.netconned_flag = true;
					mhdl.sendEmptyMessage(1);
					break;

				case 3:// 命令返回
					Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
					mhdl.sendEmptyMessage(0);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * display is true from onCreate or onRestart through onResume, and false from onPause on.
	 */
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
		SocketConnectUtil.display = false;
		// Pairs with the registration made in onCreate, so broadcasts stop reaching this screen's
		// handler.
		unregisterReceiver(bcr);
	}
}
