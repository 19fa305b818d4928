/*
 * Runs the home screen. On creation it stores screen sizes, the context and the database folder in
 * shared static fields, reads settings and the device database, shows the first area's page,
 * starts NetService, and then opens the login screen. Area buttons and the function buttons share
 * one Uiclick, and the menu changes the background, opens configuration for admin users, or signs
 * out. NetService replies arrive as broadcasts: the receiver puts the text in Commdata.netbackstr,
 * and the handler acts on it on the main thread. A result of 1 from login closes this screen, and
 * a result of 1 from the about screen reloads everything.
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
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrelio.l.AreaBean;
import com.selrelio.l.CommandsBean;
import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.SceneBean;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.AreaGalleryAdapter;
import com.selrelio.tool.BackgroundAdapter;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 待机界面: the launcher. Loads the settings and the device database, shows one page per area and
 * opens the login screen.
 */
public class SelrelioActivity extends Activity {
	/**
	 * Created in onCreate and given this activity through its ja field before any click listener
	 * is attached.
	 */
	public static Uiclick uiclick;
	public static Timer timer;
	/** Parameters row that holds the index of the chosen background. */
	static final String BACKGROUND_PARAMETER = "BackageImage";
	/**
	 * The array order fixes the stored value: dialog position n and a saved Parameters value of n
	 * both select backgrounds[n].
	 */
	static final int[] backgrounds = { R.drawable.a1, R.drawable.a13, R.drawable.a17, R.drawable.a18 };
	/**
	 * Login and about results come back to onActivityResult under these two codes.
	 */
	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_ABOUT = 2;

	LinearLayout main_page;
	LinearLayout cntpage;
	Gallery mainGallery;
	AreaGalleryAdapter areaGalleryAdapter;
	// 当前显示的地区
	int areaIndex = 0;
	/**
	 * Stays false while a security warning dialog is open, so a second matching reply cannot open
	 * another one.
	 */
	boolean webboolean = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	BCReceiver bcr = new BCReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The shared context and the database folder are set before SysUtil and Dbclass are used
		// further down.
		Commdata.AppContext = this;
		SocketConnectUtil.selrelioContext = this;
		// This is the parent folder of the database file plus a trailing slash, so file names can
		// be appended to it directly.
		Commdata.dbpath = getDatabasePath(Commdata.dbname).getParent() + "/";
		SysUtil sysUtil = new SysUtil();
		sysUtil.readSP();
		sysUtil.copydbfile();
		// This must run before loaddata, because the area gallery adapter takes
		// SelrelioUtil.mainTextSize from the values set here.
		setsizes();

		uiclick = new Uiclick();
		uiclick.ja = this;
		main_page = (LinearLayout) findViewById(R.id.main_page);
		cntpage = (LinearLayout) findViewById(R.id.cntpage);
		mainGallery = (Gallery) findViewById(R.id.mainGallery);
		mainGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 房间按钮的id为100+地区序号
				view.setId(100 + position);
				uiclick.onClick(view);
			}
		});
		// The five function buttons all share the single Uiclick listener.
		int[] functionIds = { R.id.scene_btn01, R.id.timing_but01, R.id.music_btn01,
				R.id.security_btn01, R.id.web_monitor_btn01 };
		for (int id : functionIds) {
			findViewById(id).setOnClickListener(uiclick);
		}
		findViewById(R.id.update_btn01).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SelrelioActivity.this, AboutActivity.class), REQUEST_ABOUT);
			}
		});

		// The order matters. setArea needs the pages and adapter that loaddata builds, and false
		// sends no state request at start. Login is opened last, and its result returns through
		// onActivityResult.
		loaddata();
		setArea(0, false);
		registerBroadcastReceiver();
		startService(new Intent(this, NetService.class));
		startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
	}

	/** Screen sizes that the pages, dialogs and other screens are laid out with. */
	void setsizes() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		BackgroundUtil.interfaceWidth = dm.widthPixels;
		BackgroundUtil.interfaceHeight = dm.heightPixels;
		BackgroundUtil.windowDensity = dm.density;
		BackgroundUtil.dialogWidth = dm.widthPixels / 3;
		BackgroundUtil.dialogHeight = dm.heightPixels / 3;
		// Integer division throughout: on an 800-pixel-high screen this gives 88, the image size
		// 58, the button height 66 and the gallery height 58.
		SelrelioUtil.mainLayoutHeight = dm.heightPixels / 9;
		SelrelioUtil.mainImageHeightWidth = SelrelioUtil.mainLayoutHeight * 2 / 3;
		SelrelioUtil.buttonHeight = SelrelioUtil.mainLayoutHeight * 3 / 4;
		SelrelioUtil.mainTextWidth = dm.widthPixels / 4;
		SelrelioUtil.buttonWidth = dm.widthPixels / 6;
		SelrelioUtil.butOneWidth = dm.widthPixels / 3;
		SelrelioUtil.seekBarWidth = dm.widthPixels / 3;
		SelrelioUtil.mainTextSize = 14;
		SelrelioUtil.mainButSize = 12;
		SelrelioUtil.areaButGalleryHeight = SelrelioUtil.mainLayoutHeight * 2 / 3;
		SelrelioUtil.areaButGalleryWidth01 = dm.widthPixels / 4;
		SelrelioUtil.areaButGalleryWidth02 = dm.widthPixels / 3;
	}

	/** Reads the device database and builds the area pages and the area gallery. */
	void loaddata() {
		// Fresh lists on each call, so a reload after the about screen replaces the old data
		// instead of appending to it.
		Commdata.scenebeans = new ArrayList<SceneBean>();
		Commdata.areabeans = new ArrayList<AreaBean>();
		InstructionUtil.listCommandsBeans = new ArrayList<CommandsBean>();
		Dbclass db = new Dbclass();
		// The database is opened before the queries and closed after them, and each select fills
		// the list passed to it.
		db.openDatabase();
		db.getBaseInfo();
		db.selectScene(Commdata.scenebeans);
		db.selectArea(Commdata.areabeans);
		db.getDetectorsAllSecurityName();
		db.selectConfigureParametersImage(BACKGROUND_PARAMETER);
		db.closeDatabase();
		// This runs after the Parameters read, so the page uses whatever background value that
		// read left.
		showbackground();

		// Names follow areabeans order, so gallery position i is areabeans index i, which setArea
		// and the click handler rely on.
		String[] names = new String[Commdata.areabeans.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = Commdata.areabeans.get(i).getAreaName();
		}
		areaGalleryAdapter = new AreaGalleryAdapter(this, names, SelrelioUtil.mainTextSize);
		mainGallery.setAdapter(areaGalleryAdapter);
	}

	void showbackground() {
		try {
			// Text that is null or not a number throws here and falls back to background 0.
			BackgroundUtil.backgroundID = Integer.parseInt(BackgroundUtil.backgroundString);
		} catch (Exception e) {
			BackgroundUtil.backgroundID = 0;
		}
		main_page.setBackgroundResource(backgrounds[BackgroundUtil.backgroundID]);
	}

	/** Shows the page of area index and, when flag is set, asks the gateway for its state. */
	public void setArea(int index, boolean flag) {
		// index must lie within Commdata.areabeans. The old page is removed first because the
		// chosen area's layout can have only one parent.
		areaIndex = index;
		cntpage.removeAllViews();
		cntpage.addView(Commdata.areabeans.get(index).mll);
		// The gallery's highlight and scroll position follow the page shown.
		areaGalleryAdapter.setSelectItem(index);
		mainGallery.setSelection(index);
		if (flag) {
			sendstate();
		}
	}

	void sendstate() {
		// The current area's ID is placed between a fixed prefix and the suffix; an area with ID 1
		// gives a line ending in 1*CRC#.
		SysUtil.sendBC(11, "*JOYRILL*STATE*2*" + Commdata.areabeans.get(areaIndex).getAreaID() + "*CRC#");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other login result leaves this screen open.
		if (requestCode == REQUEST_LOGIN && resultCode == 1) {
			// 用户确认退出
			finish();
		} else if (requestCode == REQUEST_ABOUT && resultCode == 1) {
			// 数据库已更新
			loaddata();
			// true, so that a state request goes out for the reloaded first area.
			setArea(0, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// String resource ids double as item ids, which is what onOptionsItemSelected switches on.
		menu.add(0, R.string.setimagebk, 0, R.string.setimagebk);
		menu.add(0, R.string.settoconfigure, 0, R.string.settoconfigure);
		menu.add(0, R.string.signout, 0, R.string.signout);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.setimagebk:
			showbackgrounddialog();
			break;
		case R.string.settoconfigure:
			// Only admin users reach configuration; anyone else gets a toast.
			if (SelrelioUtil.selrelioAdminUser) {
				startActivity(new Intent(this, ToConfigureActivity.class));
			} else {
				Toast.makeText(this, R.string.login_permission, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.string.signout:
			// This reuses the login request code, so choosing to exit from login also closes this
			// screen.
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
			break;
		}
		return true;
	}

	/** 背景选择: the choice shows at once and is saved in Parameters. */
	void showbackgrounddialog() {
		View view = getLayoutInflater().inflate(R.layout.interface_bg_dialogbox, null);
		Gallery myGallery = (Gallery) view.findViewById(R.id.myGallery);
		myGallery.setAdapter(new BackgroundAdapter(this, backgrounds));
		// Declared final so that the item click can dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position is kept as text, the same form as the stored value, so
				// showbackground parses it back and the choice is saved at once.
				BackgroundUtil.backgroundString = "" + position;
				showbackground();
				Dbclass db = new Dbclass();
				db.openDatabase();
				db.updateConfigureParameters(BACKGROUND_PARAMETER, BackgroundUtil.backgroundString);
				db.closeDatabase();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// display is true only while this screen is resumed.
		SocketConnectUtil.display = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SocketConnectUtil.display = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(bcr);
	}

	void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(NetService.tag_activity);
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
	}

	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only cmdid 10 with netstate 3 carries reply text; every other broadcast is ignored.
			if (intent != null && intent.getIntExtra("cmdid", 0) == 10
					&& intent.getIntExtra("netstate", 0) == 3) {
				Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
				// The text travels through the shared static field, not the message, which only
				// wakes the handler on the main thread.
				mhdl.sendEmptyMessage(0);
			}
		}
	}

	Handler mhdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String backstr = Commdata.netbackstr;
			// Checks run in this order: a state reply, then an exact OK compared without case,
			// then a detector alarm.
			if (backstr.indexOf("*SELRELIO*STATE*") >= 0) {
				// 更新当前地区的设备状态
				if (SysUtil.getItemstate(backstr)) {
					// Only when getItemstate returns true does each device of the area shown call
					// ItemUpdate.
					AreaBean areaBean = Commdata.areabeans.get(areaIndex);
					for (int i = 0; i < areaBean.devicebeans.size(); i++) {
						areaBean.devicebeans.get(i).ItemUpdate();
					}
				}
			} else if (backstr.equalsIgnoreCase("*JOYRILL*OK#")) {
				// An OK reply triggers a state request for the area on screen.
				sendstate();
			} else if (SelrelioUtil.getDetectorsAllSecurityName != null && webboolean
					&& backstr.startsWith(SocketConnectUtil.securityString)
					&& SelrelioUtil.getDetectorsAllSecurityName.contains(
							backstr.replace(SocketConnectUtil.securityString, "").replace("#", ""))) {
				// 布防提备: the reply names one detector
				webboolean = false;
				// The detector name is the reply with the securityString prefix and every '#'
				// removed (prefix plus "Door#" gives "Door"), and it must be contained in the
				// detectors' name list.
				new AlertDialog.Builder(SelrelioActivity.this)
						.setTitle(getString(R.string.securitywarning))
						.setPositiveButton(getString(R.string.securityonweb),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The positive button opens WebActivity and the negative
										// button only closes; either way, dismissal resets
										// webboolean.
										startActivity(new Intent(SelrelioActivity.this, WebActivity.class));
									}
								})
						.setNegativeButton(getString(R.string.securityoff), null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								webboolean = true;
							}
						})
						.create().show();
			}
		}
	};
}
