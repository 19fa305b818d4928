/*
 * Shows the scene list and turns a tapped row into a scene command string, which is passed to
 * SysUtil.sendBC with code 11. Replies arrive as broadcasts on the action
 * "com.selrelio.selrelio.activity". BCReceiver filters them, stores the network flag or reply text
 * in Commdata, and posts a message to the Handler mhdl. The handler shows a toast on an OK reply
 * and may offer to open WebActivity when the reply names a detector. The lifecycle callbacks keep
 * SocketConnectUtil.display true while the activity is started or resumed, and false once it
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.FileAssets;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

/**
 * 场景界面
 */
public class SceneActivity extends Activity {
	BCReceiver bcr = new BCReceiver(); // 广播
	/**
	 * Starts true and is set to false the first time the detector dialog is shown; nothing sets it
	 * back.
	 */
	boolean webboolean = true;
	Button butSeceneReturn;
	sceneAdapter sa;
	ListView scenelist_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.scenelayout);
		// Publishes this instance through a static field, cleared again in onDestroy.
		FileAssets.sceneActivity = this;
		registerBroadcastReceiver(); // 注册广播
		SocketConnectUtil.display = true;

		// 返回按钮
		butSeceneReturn = (Button) this.findViewById(R.id.butSeceneReturn);
		butSeceneReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 场景列表
		scenelist_view = (ListView) findViewById(R.id.scenelist_view);
		scenelist_view.setCacheColorHint(0); // 点击Item防止ListView背景变黑解决方法
		scenelist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position is used directly as an index into Commdata.scenebeans, so the
				// rows must be in that list's order; a scene ID of 4 gives
				// "*JOYRILL*SCENE*4**CRC#".
				String cmdstr = "*JOYRILL*SCENE*"
						+ Commdata.scenebeans.get(arg2).getSceneID()
						+ "**CRC#";
				SysUtil.sendBC(11, cmdstr);
			}
		});
		// A new adapter is created on each call to setAdapter.
		setAdapter();
	}

	// 设置适配器
	void setAdapter() {
		sa = new sceneAdapter();
		scenelist_view.setAdapter(sa);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocketConnectUtil.display = false;
		// Pairs with registerBroadcastReceiver in onCreate; the receiver stays registered through
		// pause and stop and is removed only here.
		unregisterReceiver(bcr);
		// The identity check leaves the static field alone if another SceneActivity has already
		// stored itself there.
		if (FileAssets.sceneActivity == this) {
			FileAssets.sceneActivity = null;
		}
	}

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

	/**
	 * 场景广播接收器
	 * */
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent != null) {
				// 命令ID
				int cmdid = intent.getIntExtra("cmdid", 0);
				// Only command ID 10 is handled; a missing extra reads as 0 and is dropped, and so
				// is any netstate other than 1, -1 or 3.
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
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread and may touch views and show dialogs. Message 0 means a reply is waiting in
	 * Commdata.netbackstr; message 1 means the connection flag changed, and it does nothing here.
	 */
	Handler mhdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 命令回复
				int i;
				// The OK toast and the detector scan are independent, so an OK reply still runs
				// the loop below.
				if (Commdata.netbackstr
						.equalsIgnoreCase("*JOYRILL*OK#")) {
					Toast.makeText(Commdata.AppContext,
							getString(R.string.msg_scene_succeed),
							Toast.LENGTH_LONG).show();
				}
				// The reply names one detector; webboolean keeps the dialog to once for the life
				// of the activity.
				for (i = 0; i < SelrelioUtil.getDetectorsAllSecurityName.size(); i++) {
					// 布防提备
					if (Commdata.netbackstr.equals(SocketConnectUtil.securityString
							+ SelrelioUtil.getDetectorsAllSecurityName.get(i)
							+ "#")
							&& webboolean == true) {
						// 设置对话框
						webboolean = false;
						// Reached only when the reply equals SocketConnectUtil.securityString plus
						// a detector name plus "#"; the positive button opens WebActivity and
						// finishes this activity, while the negative button only closes the
						// dialog.
						new AlertDialog.Builder(SceneActivity.this)
								.setTitle(getString(R.string.securitywarning))
								.setPositiveButton(
										getString(R.string.securityonweb),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														SceneActivity.this,
														WebActivity.class);
												startActivity(intent);
												finish();
											}
										})
								.setNegativeButton(
										getString(R.string.securityoff), null)
								.create().show();
					}
				}
				break;
			case 1:
				// 网络改变
				break;
			default:
				break;
			} // END switch (msg.what) {
		}
	};

}
