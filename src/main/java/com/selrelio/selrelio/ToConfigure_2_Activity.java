/*
 * Shows and edits four network values of a connected unit: three address-like values in editText21
 * to editText23 and a port number in editText24. Button presses send text commands through
 * SysUtil.sendBC. Replies come back as broadcasts; BCReceiver stores each one in the shared
 * Commdata.netbackstr field and then posts message 0 to mhdl. The handler turns a known status
 * reply into a toast, fills the four fields from a matching address reply, and may offer a
 * security dialog that leads to WebActivity. The lifecycle methods keep SocketConnectUtil.display
 * true while this screen runs and set it false once it pauses, stops or is destroyed.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

public class ToConfigure_2_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * button22 asks for the current values, button23 sends the edited ones, and button21Return
	 * closes the screen.
	 */
	Button button21Return, button22, button23;
	EditText editText21, editText22, editText23, editText24;
	/**
	 * Starts true and is cleared the first time a security reply arrives, so this screen shows the
	 * security dialog at most once in its lifetime.
	 */
	boolean webboolean = true;
	// 用来注册一个广播接收器
	BCReceiver bcr = new BCReceiver();
	// 界面消息处理
	Handler mhdl = new Handler() {
		// Handles message 0, which BCReceiver posts after storing a reply; it reads
		// Commdata.netbackstr as it stands when the message runs, not a value carried in the
		// message. The 1 the receiver posts on connection changes falls to default and does
		// nothing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 命令返回
				// Any exception in this block, for example from a null Commdata.netbackstr, is
				// caught by the empty outer catch, and the reply is dropped without feedback.
				try {
					// Status replies are compared ignoring case. Each known reply maps to one
					// toast and skips the address parsing below.
					if (Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#")) {
						Toast.makeText(Commdata.AppContext,
								R.string.app_set_reboot, Commdata.ToastTime).show();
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
						// 获取返回字符串信息

						boolean matched = Commdata.netbackstr
								.matches("\\*\\bJOYRILL\\*\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}.\\d{1,3}:\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}:\\d{1,5}#");
						// The pattern needs *JOYRILL*, then three groups of four
						// one-to-three-digit numbers, then a final number of one to five digits,
						// all joined by colons and ending in #. Any other reply leaves the fields
						// as they were.
						if (matched == true) {
							try {
								// For "*SELRELIO*a:b:c:d#", splitting on '*' gives ["", "SELRELIO",
								// "a:b:c:d#"], so temps[2] holds the colon-separated values.
								String[] temps = Commdata.netbackstr.split("\\*");
								String[] temps02 = temps[2].split(":");

								Log.v("ToConfigure_2", temps02[0] + "   "
										+ temps02[1] + "   " + temps02[2]
										+ "   " + temps02[3]);
								// 去掉最后一项末尾的#
								String s[] = temps02[3].split("#");

								editText21.setText(temps02[0]);
								editText22.setText(temps02[1]);
								editText23.setText(temps02[2]);
								editText24.setText(s[0]);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
					// The reply names one detector; webboolean stops any repeat.
					for (int i = 0; i < SelrelioUtil.getDetectorsAllSecurityName
							.size(); i++) {
						if (Commdata.netbackstr
								.equals(SocketConnectUtil.securityString
										+ SelrelioUtil.getDetectorsAllSecurityName.get(i)
										+ "#")
								&& webboolean == true) {
							// Cleared before the dialog is built, so a later identical reply on
							// this screen finds it false and shows nothing.
							webboolean = false;
							android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
									ToConfigure_2_Activity.this);
							// The positive button opens WebActivity and finishes this screen. The
							// negative button has no listener, so it only dismisses the dialog.
							builder.setTitle(
									ToConfigure_2_Activity.this.getString(R.string.securitywarning))
									.setPositiveButton(
											ToConfigure_2_Activity.this.getString(R.string.securityonweb),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													Intent intent = new Intent(
															ToConfigure_2_Activity.this,
															WebActivity.class);

													ToConfigure_2_Activity.this
															.startActivity(intent);
													ToConfigure_2_Activity.this
															.finish();
												}
											})
									.setNegativeButton(
											ToConfigure_2_Activity.this.getString(R.string.securityoff),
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
	 * Registers the receiver before anything else so that replies to later button presses reach
	 * mhdl; onDestroy undoes this registration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toconfigure_02);
		registerBroadcastReceiver();
		SocketConnectUtil.display = true;
		// 输入框的宽度
		int etlong = BackgroundUtil.interfaceWidth / 2;
		button21Return = (Button) findViewById(R.id.button21Return);
		button22 = (Button) findViewById(R.id.button22);
		button23 = (Button) findViewById(R.id.button23);
		editText21 = (EditText) findViewById(R.id.editText21);
		// Each field gets the phone keypad and a fixed width of half of
		// BackgroundUtil.interfaceWidth; with a width of 720, each field is held at 360.
		editText21.setInputType(InputType.TYPE_CLASS_PHONE);
		editText21.setMaxWidth(etlong);
		editText21.setMinimumWidth(etlong);
		editText22 = (EditText) findViewById(R.id.editText22);
		editText22.setInputType(InputType.TYPE_CLASS_PHONE);
		editText22.setMaxWidth(etlong);
		editText22.setMinimumWidth(etlong);
		editText23 = (EditText) findViewById(R.id.editText23);
		editText23.setInputType(InputType.TYPE_CLASS_PHONE);
		editText23.setMaxWidth(etlong);
		editText23.setMinimumWidth(etlong);
		editText24 = (EditText) findViewById(R.id.editText24);
		editText24.setInputType(InputType.TYPE_CLASS_PHONE);
		editText24.setMaxWidth(etlong);
		editText24.setMinimumWidth(etlong);
		button21Return.setOnClickListener(this);
		button22.setOnClickListener(this);
		button23.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button21Return:
			this.finish();
			break;
		case R.id.button22:
			// Sends the request with command id 11. The answer arrives later through BCReceiver
			// and fills the fields in mhdl.
			SysUtil.sendBC(11, "*JOYRILL*CONFIG*IP*GET**CRC#");
			break;
		case R.id.button23:
			boolean et21, et22, et23, et24;
			et21 = isIpAddress(editText21.getText().toString());
			et22 = isIpAddress(editText22.getText().toString());
			et23 = isIpAddress(editText23.getText().toString());
			et24 = isInteger(editText24.getText().toString());
			if (et21 == true && et22 == true && et23 == true && et24 == true) {
				SysUtil.sendBC(11, "*JOYRILL*CONFIG*IP*SET*"
						+ editText21.getText().toString() + ":"
						+ editText22.getText().toString() + ":"
						+ editText23.getText().toString() + ":"
						+ editText24.getText().toString() + "*CRC#");
			}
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
		 * Handles only broadcasts with cmdid 10. Within those, netstate -1 and 1 update
		 * Commdata.netconned_flag, and netstate 3 hands the reply text to mhdl. A missing cmdid or
		 * netstate reads as 0 and is ignored.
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
					// The reply reaches the handler only through this shared static field, so the
					// handler reads whatever the field holds when message 0 is processed.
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
	 * 验证输入的IP格式
	 * 
	 * @param value
	 */
	private boolean isIpAddress(String value) {
		int start = 0;
		// An empty string is one empty block and returns false.
		int end = value.indexOf('.');
		int numBlocks = 0;

		// Using <= means an empty block after a trailing dot still gets checked, so 1.2.3. fails
		// on its empty last block instead of stopping at three blocks.
		while (start <= value.length()) {

			// When no further dot is found, the block runs to the end of the string.
			if (end == -1) {
				end = value.length();
			}

			try {
				int block = Integer.parseInt(value.substring(start, end));
				if ((block > 255) || (block < 0)) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}

			numBlocks++;

			start = end + 1;
			end = value.indexOf('.', start);
		}
		return numBlocks == 4;
	}

	/**
	 * 验证是否为数字格式
	 * 
	 * @param value
	 */
	public static boolean isInteger(String value) {
		// Accepts anything Integer.parseInt accepts, including a leading minus sign. An empty or
		// non-numeric string returns false.
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * display is set true on each step into the foreground and false on each step out, so it stays
	 * true from onCreate or onRestart until onPause.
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
		// Undoes the registration made in onCreate, so broadcasts stop reaching this screen's
		// handler.
		unregisterReceiver(bcr);
	}
}
