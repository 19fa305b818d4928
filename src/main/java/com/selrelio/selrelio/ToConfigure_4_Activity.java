/*
 * Sends a reboot or a reset command to a connected unit, each behind a yes/no confirmation dialog.
 * Confirming sets temp to record which command was sent and then sends it through SysUtil.sendBC.
 * The reply comes back as a broadcast that BCReceiver stores in Commdata.netbackstr before posting
 * message 0 to mhdl. The handler picks the success toast according to temp, shows error toasts for
 * the known error replies, and may offer a security dialog that leads to WebActivity.
 * SocketConnectUtil.display is true while the screen runs and false once it pauses, stops or is
 * destroyed.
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
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

public class ToConfigure_4_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * butReturn43 closes the screen; buttoconfigure41 and buttoconfigure42 open the reboot and
	 * reset confirmation dialogs.
	 */
	Button butReturn43, buttoconfigure41, buttoconfigure42;
	// 用来注册一个广播接收器
	BCReceiver bcr = new BCReceiver();
	// true: 最近一次操作为重启; false: 恢复出厂设置
	boolean temp = true;
	/**
	 * Starts true and is cleared the first time a security reply is seen, so the dialog below is
	 * shown at most once per screen.
	 */
	boolean webboolean = true;
	// 界面消息处理
	Handler mhdl = new Handler() {
		// Only message 0 does any work; the 1 the receiver posts on connection changes falls to
		// default. A reply that matches no status string shows no toast and is only checked
		// against the security names.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 命令返回
				if (Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#")) {
					// temp holds the value set by the last confirmed dialog. It starts true, so an
					// OK that arrives before any confirmation shows the reboot toast.
					if (temp) {
						Toast.makeText(Commdata.AppContext,
								R.string.app_set_reboot, Commdata.ToastTime).show();
					} else {
						Toast.makeText(Commdata.AppContext,
								R.string.app_set_Initialization, Commdata.ToastTime).show();
					}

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
				}
				// Runs for every reply, OK and errors included. Each name in
				// SelrelioUtil.getDetectorsAllSecurityName is tried as securityString plus the
				// name plus #, and any exception, such as one from a null reply, is swallowed.
				try {
					for (int i = 0; i < SelrelioUtil.getDetectorsAllSecurityName
							.size(); i++) {
						if (Commdata.netbackstr
								.equals(SocketConnectUtil.securityString
										+ SelrelioUtil.getDetectorsAllSecurityName.get(i)
										+ "#")
								&& webboolean == true) {
							webboolean = false;
							android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
									ToConfigure_4_Activity.this);
							// The positive button opens WebActivity and finishes this screen. The
							// negative button has no listener and only dismisses the dialog.
							builder.setTitle(
									ToConfigure_4_Activity.this.getString(R.string.securitywarning))
									.setPositiveButton(
											ToConfigure_4_Activity.this.getString(R.string.securityonweb),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													Intent intent = new Intent(
															ToConfigure_4_Activity.this,
															WebActivity.class);

													ToConfigure_4_Activity.this
															.startActivity(intent);
													ToConfigure_4_Activity.this
															.finish();

												}

											})
									.setNegativeButton(
											ToConfigure_4_Activity.this.getString(R.string.securityoff),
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
	 * Registers the receiver first so that replies reach mhdl; onDestroy unregisters it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toconfigure_04);
		registerBroadcastReceiver();
		SocketConnectUtil.display = true;
		butReturn43 = (Button) findViewById(R.id.butreturn43);
		buttoconfigure41 = (Button) findViewById(R.id.buttoconfigure41);
		buttoconfigure42 = (Button) findViewById(R.id.buttoconfigure42);
		butReturn43.setOnClickListener(this);
		buttoconfigure41.setOnClickListener(this);
		buttoconfigure42.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.butreturn43:
			this.finish();
			break;
		case R.id.buttoconfigure41:
			// Nothing is sent until the user taps yes; tapping no only cancels the dialog.
			new AlertDialog.Builder(ToConfigure_4_Activity.this)
					.setMessage(
							ToConfigure_4_Activity.this
									.getString(R.string.toconfigure_reboot))
					.setPositiveButton(
							ToConfigure_4_Activity.this
									.getString(R.string.msg_btn_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Set before sending, so the handler already sees true when
									// the OK reply comes back and shows the reboot toast.
									temp = true;
									SysUtil.sendBC(11,
											"*JOYRILL*CONFIG*REBOOT***CRC#");
								}

							})
					.setNegativeButton(
							ToConfigure_4_Activity.this
									.getString(R.string.msg_btn_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.cancel();
								}
							}).create().show();
			break;
		case R.id.buttoconfigure42:
			new AlertDialog.Builder(ToConfigure_4_Activity.this)
					.setMessage(
							ToConfigure_4_Activity.this
									.getString(R.string.toconfigure_reset))
					.setPositiveButton(
							ToConfigure_4_Activity.this
									.getString(R.string.msg_btn_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Set to false before sending, so an OK reply shows the reset
									// toast rather than the reboot one.
									temp = false;
									SysUtil.sendBC(11, "*JOYRILL*RESET**CRC#");
								}
							})
					.setNegativeButton(
							ToConfigure_4_Activity.this
									.getString(R.string.msg_btn_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.cancel();
								}
							}).create().show();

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
		 * netstate 3 passes the reply on to mhdl. Missing extras read as 0 and are ignored.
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
					// handler reads whatever it holds when message 0 runs.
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
