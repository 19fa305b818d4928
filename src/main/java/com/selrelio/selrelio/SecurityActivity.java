/*
 * Lets the user arm or disarm, either at once or after a delay picked on two galleries for minutes
 * and seconds, by building a SECURITY command and passing it to SysUtil.sendBC with code 11. On
 * creation it also sends a CHECK query so that the reply can set the button's starting state.
 * Replies arrive as broadcasts that BCReceiver filters and stores in Commdata before posting to
 * mhdl on the main thread. mhdl updates the button from CHECK or OK replies and may offer to open
 * WebActivity when a reply names a detector. The click listener and the handler share the fields
 * buttonONOFF and temp, and SocketConnectUtil.display follows the activity's visible lifecycle.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundTransformationPXORDP;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.TimeAdapter01;
import com.selrelio.tool.TimeAdapter02;
import com.selrelio.tool.TimersUtil;

public class SecurityActivity extends Activity {
	BCReceiver bcr = new BCReceiver(); // 广播
	/**
	 * Set to false the first time the detector dialog is shown, so that dialog appears at most
	 * once per activity instance.
	 */
	boolean webboolean = true;

	LinearLayout linearLayout_yanshi;

	/**
	 * Holds the last command built by the arm/disarm button.
	 */
	String cmdstr;
	/**
	 * True while the button shows the armed state. Each press flips it and CHECK replies overwrite
	 * it, so the next press sends the opposite command.
	 */
	boolean buttonONOFF;
	// 最近一次发送的是布防(true)还是撤防(false)
	boolean temp;
	// 布防
	Button buttonSecuritylayout;

	// 分秒
	TextView timesTextViewMM, timesTextViewSS;
	Gallery securityGalleryMM, securityGallerySeconds;
	// 立即/延时选择
	RadioButton security_rightnow_rbtn, security_delay1_rbtn;
	// 存储分秒数据
	int timeMM, timeSS;
	// 分秒数据源
	int[] textmm, textss;

	// 返回按钮
	Button butSecurityReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securitylayout);
		registerBroadcastReceiver(); // 注册广播
		SocketConnectUtil.display = true;

		// 按屏幕尺寸计算控件大小
		int heightxp = BackgroundTransformationPXORDP
				.px2dip(BackgroundUtil.interfaceHeight);
		// A 50 dp height converted to pixels, used as the button's minimum height.
		int heightdp = BackgroundTransformationPXORDP.dip2px(50);
		// All sizes here come from integer division of the screen size; if px2dip returns 660, the
		// gallery text sizes are 30 and 26 and the minute/second labels get 44.
		TimersUtil.galleryTextSize01 = heightxp / 22;
		TimersUtil.galleryTextSize02 = heightxp / 25;
		TimersUtil.galleryTextWidth = BackgroundUtil.interfaceWidth / 7;
		int widthHHMMSize = heightxp / 15;

		buttonSecuritylayout = (Button) findViewById(R.id.buttonSecuritylayout);
		// The button is fixed at half the screen width, with its maximum height at one thirteenth
		// of the screen height.
		buttonSecuritylayout.setMaxWidth(BackgroundUtil.interfaceWidth / 2);
		buttonSecuritylayout.setMinimumWidth(BackgroundUtil.interfaceWidth / 2);
		buttonSecuritylayout
				.setMaxHeight((int) (BackgroundUtil.interfaceHeight / 13));
		buttonSecuritylayout.setMinimumHeight(heightdp);
		buttonSecuritylayout
				.setTextSize(TimersUtil.galleryTextSize01);

		// 分秒显示
		timesTextViewMM = (TextView) findViewById(R.id.timesTextViewMM);
		timesTextViewSS = (TextView) findViewById(R.id.timesTextViewSS);
		timesTextViewMM.setTextSize(widthHHMMSize);
		timesTextViewSS.setTextSize(widthHHMMSize);

		// 布防按键 回调方法实现
		buttonSecuritylayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cmdstr = "";
				// When buttonONOFF is false this press arms. The flag and the button's look change
				// at once, before any reply, and temp records the choice for the OK handler.
				if (!buttonONOFF) {
					if (security_rightnow_rbtn.isChecked()) {
						// Immediate mode sends delay flag 0 with an empty time field.
						cmdstr = "*SELRELIO*SECURITY*ALARM*" + 0 + "**CRC#";
						temp = true;
					}
					if (security_delay1_rbtn.isChecked()) {
						temp = true;
						// The delayed form carries the time as 0:minutes:seconds; for example, 2
						// minutes 5 seconds gives "*SELRELIO*SECURITY*ALARM*1*0:2:5*52587#".
						cmdstr = "*SELRELIO*SECURITY*ALARM*" + 1 + "*"
								+ "0:" + timeMM + ":" + timeSS + "*52587#";
					}
					// 发送布防广播
					SysUtil.sendBC(11, cmdstr);
					buttonONOFF = true;
					buttonSecuritylayout
							.setBackgroundResource(R.drawable.blue_button_bg_press);
					buttonSecuritylayout.setText(R.string.security_Deployment);
				} else {
					// 撤防
					if (security_rightnow_rbtn.isChecked()) {
						cmdstr = "*SELRELIO*SECURITY*DISALARM*" + 0 + "**CRC#";
						temp = false;
					}
					if (security_delay1_rbtn.isChecked()) {
						temp = false;
						// Same layout as the delayed arm command but with DISALARM; 0 minutes 45
						// seconds gives "*SELRELIO*SECURITY*DISALARM*1*0:0:45*52587#".
						cmdstr = "*SELRELIO*SECURITY*DISALARM*" + 1 + "*"
								+ "0:" + timeMM + ":" + timeSS + "*52587#";
					}
					// 发送撤防广播
					SysUtil.sendBC(11, cmdstr);
					buttonONOFF = false;
					buttonSecuritylayout
							.setBackgroundResource(R.drawable.blue_button_bg_normal);
					buttonSecuritylayout.setText(R.string.security_Disarm);

				}
			}
		});

		// 填入0到59
		textmm = new int[60];
		textss = new int[60];
		// Each array holds 0 to 59 with index equal to value, so a gallery position maps straight
		// to minutes or seconds.
		for (int i = 0; i < 60; i++) {
			textss[i] = i;
		}
		// 填入0到59
		for (int i = 0; i < 60; i++) {
			textmm[i] = i;
		}
		// -----------------------------------------------Gallery秒使用适配
		securityGallerySeconds = (Gallery) findViewById(R.id.securityGallerySeconds);
		// 设置微件位置
		securityGallerySeconds.setMinimumWidth(BackgroundUtil.interfaceWidth * 2
				/ 5);
		securityGallerySeconds.setMinimumHeight(BackgroundUtil.interfaceHeight / 8);

		final TimeAdapter01 timeAdapterSS = new TimeAdapter01(this, textss);
		securityGallerySeconds.setAdapter(timeAdapterSS);
		// Opens the seconds gallery at position 30, which is 30 seconds; timeSS is set only in
		// onItemSelected.
		securityGallerySeconds.setSelection(30);
		securityGallerySeconds.setFocusableInTouchMode(true);
		securityGallerySeconds
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 接收选中的秒数
						timeSS = textss[arg2];
						timesTextViewSS.setText(timeSS + "");
						timeAdapterSS.setSelectItem(arg2);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// -----------------------------------------------Gallery分使用适配
		securityGalleryMM = (Gallery) findViewById(R.id.securityGalleryMM);
		// 设置微件位置
		securityGalleryMM.setMinimumWidth(BackgroundUtil.interfaceWidth * 2 / 5);
		securityGalleryMM.setMinimumHeight(BackgroundUtil.interfaceHeight / 8);
		final TimeAdapter02 timeAdapterMM = new TimeAdapter02(this, textmm);
		securityGalleryMM.setAdapter(timeAdapterMM);
		// Opens the minutes gallery at position 1, which is one minute.
		securityGalleryMM.setSelection(1);
		securityGalleryMM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// 接收选中的分钟数
				timeMM = textmm[arg2];
				timesTextViewMM.setText(timeMM + "");
				timeAdapterMM.setSelectItem(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 延时布局
		linearLayout_yanshi = (LinearLayout) findViewById(R.id.linearLayout_yanshi);
		// 选择按扭
		security_rightnow_rbtn = (RadioButton) findViewById(R.id.security_rightnow_rbtn);
		security_delay1_rbtn = (RadioButton) findViewById(R.id.security_delay1_rbtn);

		// 设定监听器
		security_rightnow_rbtn.setOnClickListener(new muiclick());
		// Both radio buttons share one listener class, which switches on the view ID.
		security_delay1_rbtn.setOnClickListener(new muiclick());

		// 返回按钮
		butSecurityReturn = (Button) this.findViewById(R.id.butSecurityReturn);
		butSecurityReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Sent last, after the receiver is registered and the button exists, so that the CHECK
		// reply can set the button's starting state.
		SysUtil.sendBC(11, "*SELRELIO*SECURITY*CHECK*CRC#");// 查询是否布防

	} // onCreate---END

	// 注册广播
	void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.selrelio.selrelio.activity");
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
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
	};

	@Override
	protected void onResume() {
		super.onResume();
		SocketConnectUtil.display = true;
	};

	@Override
	protected void onPause() {
		super.onPause();
		SocketConnectUtil.display = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		SocketConnectUtil.display = false;
	} // END

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocketConnectUtil.display = false;
		// The only place the receiver is unregistered; it stays active while the activity is
		// paused or stopped.
		unregisterReceiver(bcr);
	}

	/**
	 * 安防广播接收器
	 * */
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent != null) {
				// 命令ID
				int cmdid = intent.getIntExtra("cmdid", 0);
				// Only command ID 10 is handled; a missing cmdid or netstate reads as 0 and is
				// ignored.
				if (cmdid != 10) {
					return;
				}
				// 网络状态
				int flag = intent.getIntExtra("netstate", 0);
				switch (flag) {
				case 1:
					// 网络连接
					Commdata.netconned_flag = true;
					mhdl.sendEmptyMessage(1);
					break;
				case -1:
					// 网络断开连接
					Commdata.netconned_flag = false;
					mhdl.sendEmptyMessage(1);
					break;
				case 3:
					// 命令回复
					Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
					mhdl.sendEmptyMessage(0);
					break;
				default:
					break;
				}
			}
		}
	} // END

	/**
	 * Runs on the main thread, because it is created along with the activity. Message 0 means a
	 * reply is waiting in Commdata.netbackstr; message 1 from the receiver has no case here and is
	 * ignored.
	 */
	Handler mhdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A CHECK reply of 255 or 0 sets both the flag and the button's look. A plain OK
				// reply only redraws the button from temp and leaves buttonONOFF as the last click
				// set it.
				if (Commdata.netbackstr
						.equals("*SELRELIO*SECURITY*CHECK*255#")) {// 已布防
					buttonONOFF = true;
					buttonSecuritylayout
							.setBackgroundResource(R.drawable.blue_button_bg_press);
					buttonSecuritylayout.setText(R.string.security_Deployment);
				} else if (Commdata.netbackstr
						.equals("*SELRELIO*SECURITY*CHECK*0#")) {// 已撤防
					buttonONOFF = false;
					buttonSecuritylayout
							.setBackgroundResource(R.drawable.blue_button_bg_normal);
					buttonSecuritylayout.setText(R.string.security_Disarm);
				} else if (Commdata.netbackstr.equals("*JOYRILL*OK#")) {// 命令回复ok
					if (temp) {
						buttonSecuritylayout
								.setBackgroundResource(R.drawable.blue_button_bg_press); // 设置按扭布局
						buttonSecuritylayout
								.setText(R.string.security_Deployment);
					} else {
						buttonSecuritylayout
								.setBackgroundResource(R.drawable.blue_button_bg_normal);
						buttonSecuritylayout.setText(R.string.security_Disarm);
					}
				}
				int i;
				// The detector scan runs for every reply; any exception inside it is printed and
				// the handler then returns normally.
				try {
					for (i = 0; i < SelrelioUtil.getDetectorsAllSecurityName
							.size(); i++) {
						// 布防提备
						if (Commdata.netbackstr
								.equals(SocketConnectUtil.securityString
										+ SelrelioUtil.getDetectorsAllSecurityName.get(i)
										+ "#")
								&& webboolean == true) {
							// 设置对话框
							webboolean = false;
							// The positive button opens WebActivity and finishes this screen; the
							// negative one just closes the dialog.
							new AlertDialog.Builder(SecurityActivity.this)
									.setTitle(
											getString(R.string.securitywarning))
									.setPositiveButton(
											getString(R.string.securityonweb),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															SecurityActivity.this,
															WebActivity.class);
													startActivity(intent);
													finish();
												}
											})
									.setNegativeButton(
											getString(R.string.securityoff),
											null).create().show();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			} // END switch (msg.what) {
		}
	};

	/***
	 * 立即/延时单选按钮监听器
	 */
	class muiclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// INVISIBLE hides the delay layout but keeps its space, so the views around it do not
			// shift when the mode changes.
			switch (v.getId()) {
			case R.id.security_rightnow_rbtn:
				// 立即
				linearLayout_yanshi.setVisibility(View.INVISIBLE);
				break;
			case R.id.security_delay1_rbtn:
				// 延时
				linearLayout_yanshi.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

}// END
