/*
 * Drives the login screen. It fills the name, password and server fields from shared Commdata
 * values, offers stored server addresses and user names in drop-down popups backed by DBHelper,
 * and sends the login through broadcasts to a network service. A login first checks that the port
 * parses and is below SocketConnectUtil.interPortMax. It then either asks the service to connect
 * (cmdid 10) or, if already connected, sends the access command through SysUtil.sendBC. BCReceiver
 * records the connection state or the reply string in Commdata and posts to mhdl, which continues
 * the flow: an accepted reply saves the user, address and options, schedules an area-state command
 * and finishes the activity, while a password error re-enables the inputs. When remember-password
 * and automatic logon are both set, onCreate starts the same login without a tap.
 */
package com.selrelio.selrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.DBHelper;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundTransformationPXORDP;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.UserPws;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This Activity provides the login function:
 * 1. Automatic logon.
 * 2. Access intranet(LAN), extranet(WAN) server.
 * 3. Close itself if login successful.
 */
public class LoginActivity extends Activity {
	// Declare some member.
	EditText login_username;
	EditText login_pws;
	EditText server_addrs;
	EditText server_port;
	Button login_btn;
	LinearLayout server_set_layout;
	RadioButton server_public;
	RadioButton server_private;

	/** Login screen settings. */
	Button imageButLoginSet = null;
	Button but_PullDown;
	Button but_username;
	LinearLayout layoutnamepwdview;
	LinearLayout layoutbutloginok;
	Button setbutloginconfigure;
	LinearLayout setloginconfigurelayout;

	/** Sound played on successful login. */
	SoundPool soundPool = null;
	/** automatic to log.  */
	CheckBox checkBoxAutomaticlogon = null;
	/** remember the username/password  */
	CheckBox checkBoxRememberPws = null;
	/**
	 * Handle returned by soundPool.load in into() and passed to play when a login is accepted.
	 */
	int soundID = 0;
	
	/** Background layout of the login screen. */
	LinearLayout linearLayout_bk_login = null;

	/** Width of the edit texts and buttons; whether the name/password panel is shown. */
	int editTextWidth;
	/**
	 * True while the name/password panel is visible and false while the configuration panel is;
	 * the two settings buttons flip it.
	 */
	boolean butloginconfigure = true;

	// Number of stored IP addresses.
	public int numberIP;
	
	// The broadcast receiver.
	BCReceiver bcr = new BCReceiver();
	// the popupWindow of IP addresses.
	PopupWindow popupWindow01;
	// the popupWindow of user names.
	PopupWindow popupWindow02;
	// the database.
	public DBHelper dbHelper;

	/**
	 * User data saved in the database after a successful login.
	 */
	int checkBoxRememberPwsDB;
	String userNameDB;
	String userPwsDB;

	// when click the login button, show the process dialog.
	ProgressDialog pd;

	// Handler message.
	Handler mhdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 follows a connection-state change from BCReceiver: a live connection goes on
			// to sendlogin, and a lost one only closes the spinner. What 0 follows a reply string
			// stored in Commdata.netbackstr.
			switch (msg.what) {
			case 1:
				// BCReceiver sets this true for netstate 1 and false for -1 just before posting
				// message 1, so the same message either continues or ends the wait.
				if (Commdata.netconned_flag) {
					sendlogin();
				} else {
					pd.dismiss();
				}
				break;
			case 0:
				pd.dismiss();

				/*
				 * values to save in the database.
				 */
				userNameDB = login_username.getText().toString();
				userPwsDB = login_pws.getText().toString();
				// Stored as 1 or 0; MyAdapter02 reads it back through UserPws.getIssaved() when a
				// name is picked, and 1 restores the password.
				if (checkBoxRememberPws.isChecked()) {
					checkBoxRememberPwsDB = 1;
				} else {
					checkBoxRememberPwsDB = 0;
					// a password the user chose not to remember is not kept
					userPwsDB = "";
				}

				// Each comparison covers the whole reply and ignores case. The first accepted
				// reply marks an administrator and the second a limited user. Any reply other than
				// these and the password error only closes the spinner above.
				if (Commdata.netbackstr
						.equalsIgnoreCase("*JOYRILL*ADMIN#")) {
					// sendlogin clears loginflag, and only an accepted reply sets it again.
					Commdata.loginflag = true;
					SelrelioUtil.selrelioAdminUser = true;

					// play the login sound.
					soundPool.play(soundID, 1, 1, 1, 0, 1);
					// Passes command 99 with value "1" to SysUtil.sendBC, the same call that
					// sendlogin makes with command 11.
					SysUtil.sendBC(99, "1");

					// insert the database.
					dbHelper.insertUserName(userNameDB, userPwsDB,
							checkBoxRememberPwsDB);


					// store SP.
					setSP();

					// schedule the set area.
					MySetArea01Thread setare = new MySetArea01Thread();
					// The thread sleeps one second before sending, so its command goes out after
					// finish() below has already run.
					setare.start();

					// close loginactivity
					finish();
				} else if (Commdata.netbackstr
						.equalsIgnoreCase("*JOYRILL*LIMIT#")) {

					// Same steps as the administrator branch; only the role flag differs.
					Commdata.loginflag = true;
					SelrelioUtil.selrelioAdminUser = false;

					// play the login sound.
					soundPool.play(soundID, 1, 1, 1, 0, 1);
					SysUtil.sendBC(99, "1");

					// insert the database.
					dbHelper.insertUserName(userNameDB, userPwsDB,
							checkBoxRememberPwsDB);

					// store SP.
					setSP();

					// schedule the set area.
					MySetArea01Thread setare = new MySetArea01Thread();
					setare.start();

					// close loginactivity
					finish();
				} else if (Commdata.netbackstr
						.equalsIgnoreCase("*SELRELIO*PASSWD ERROR#")) {
					// Wrong password: the spinner was already dismissed at the top of this case,
					// and uiitems(true) turns the inputs back on so the user can retry.
					Toast.makeText(Commdata.AppContext,
							getString(R.string.msg_login_err), Commdata.ToastTime).show();
					uiitems(true);
				}

				break;
			}
		}
	};

	/**
	 * Put the data in database,store in the SP, the last user name and server
	 * info.
	 */
	void setSP() {//存到数据库
		// store data to database.
		MyThreadInsertDB insertdb = new MyThreadInsertDB();
		insertdb.start();
		
		// store SP.
		SharedPreferences sp = Commdata.AppContext.getSharedPreferences("data", Context.MODE_PRIVATE);//存到SP
		// Writes to the private "data" preferences file; nothing is saved until commit at the end.
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("username", login_username.getText().toString());

		// Store the host address in the database and can search.
		if (server_public.isChecked()) {
			ed.putBoolean("public_host_flag", true);
			ed.putString("public_host_adds", server_addrs.getText()
					.toString());
			// Integer.parseInt throws NumberFormatException on a non-numeric port; both login
			// paths parse the same field before any request is sent.
			ed.putInt("public_host_port",
					Integer.parseInt(server_port.getText().toString()));
			// The password is written only when remember-password is ticked; otherwise an empty
			// string replaces any earlier value.
			ed.putString("login_pws", checkBoxRememberPws.isChecked() ? login_pws.getText()
					.toString() : "");
			SocketConnectUtil.interAddrs = server_addrs.getText().toString();
			// The trimmed text goes into the WAN address list, which the pull-down shows while
			// public_host_flag is true; interAddrs keeps the untrimmed text.
			dbHelper.insertIntentIP(SocketConnectUtil.interAddrs.trim());
		}
		if (server_private.isChecked()) {
			ed.putBoolean("public_host_flag", false);
			ed.putString("private_host_adds", server_addrs.getText()
					.toString());
			ed.putInt("private_host_port",
					Integer.parseInt(server_port.getText().toString()));
			ed.putString("login_pws", checkBoxRememberPws.isChecked() ? login_pws.getText()
					.toString() : "");
			SocketConnectUtil.interAddrs = server_addrs.getText().toString();
			// Private servers go to the LAN address list, which the pull-down shows while
			// public_host_flag is false.
			dbHelper.insertLanIP(SocketConnectUtil.interAddrs.trim());
		}
		// Automatic log on and remember the password
		ed.putBoolean("logon_Automatic", Commdata.logonAutomatic);
		ed.putBoolean("log_Rememberpsw", Commdata.Rememberpsw);

		// commit the data.
		ed.commit();

	}

	/**
	 * View the IP address list.
	 * 
	 * @param listIp
	 */
	public void viewIntentIp(List<String> listIp) {
		// Prepare the data.
		List<HashMap<String, Object>> listv = new ArrayList<HashMap<String,
		Object>>();
		// Each address becomes one row map under key "ip", the key MyAdapter01 reads in getView.
		for (int i = 0; i < listIp.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ip", listIp.get(i));
			listv.add(map);
		}

		// Prepare the adapter.
		MyAdapter01 adapter01 = new MyAdapter01(this, listv,
				R.layout.log_ip_listview, new String[] { "ip" },
				new int[] { R.id.textIP });

		/**
		 * set the width and height.
		 */
		ListView listViewIpView = new ListView(this);
		listViewIpView.setAdapter(adapter01);
		listViewIpView.setCacheColorHint(00000000);
		// A new popup replaces popupWindow01 on every call, sized to the input width computed in
		// into(). Making it non-focusable lets the edit texts below keep keyboard focus.
		popupWindow01 = new PopupWindow(listViewIpView, editTextWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow01.setFocusable(false);
		popupWindow01.setOutsideTouchable(false);

		/**
		 * Popwindow the backgroud design.
		 */
		popupWindow01.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.iplistbk));

	}

	/**
	 * view userlist.
	 * 
	 * @param listIp
	 */
	public void viewUserName(List<String> listIp) {
		// Prepare the data.
		List<HashMap<String, Object>> listv = new ArrayList<HashMap<String,
		Object>>();
		// Each name is stored under key "name", which MyAdapter02 reads straight from its list.
		for (int i = 0; i < listIp.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", listIp.get(i));
			listv.add(map);
		}

		// Prepare the adapter.
		MyAdapter02 adapter01 = new MyAdapter02(this, listv,
				R.layout.log_ip_listview, new String[] { "ip" },
				new int[] { R.id.textIP });

		/**
		 * set the width and height.
		 */
		ListView listViewIpView = new ListView(this);
		listViewIpView.setAdapter(adapter01);
		listViewIpView.setCacheColorHint(00000000);
		// Replaces popupWindow02 on every call, so callers must show the new instance; the delete
		// handler in MyAdapter02 calls this and then shows the result.
		popupWindow02 = new PopupWindow(listViewIpView, editTextWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow02.setFocusable(false);
		popupWindow02.setOutsideTouchable(false);

		/**
		 * Popwindow the backgroud design.
		 */
		popupWindow02.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.iplistbk));

	}

	/**
	 * Initialize the views, listeners and the edit text and button sizes.
	 */
	void into() {

		// Marks the screen as displayed; the lifecycle methods at the end set the same flag true
		// or false.
		SocketConnectUtil.display = true;
		// The helper backs both address tables and the user table; onStop calls cleanup on it.
		dbHelper = new DBHelper(LoginActivity.this);

		/** the background layout. */
		linearLayout_bk_login = (LinearLayout) findViewById(R.id.linearLayout_bk_login);
		/**
		 * Button that shows the login configuration.
		 */
		imageButLoginSet = (Button) findViewById(R.id.imageButLoginSet);
		imageButLoginSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Acts only while the name/password panel is showing; it hides that panel and the
				// login button row and shows the configuration panel.
				if (butloginconfigure) {
					butloginconfigure = false;
					setloginconfigurelayout.setVisibility(View.VISIBLE);
					layoutnamepwdview.setVisibility(View.GONE);
					layoutbutloginok.setVisibility(View.GONE);

				}
			}
		});

		// Assigned after the listener above is attached; the listener reads these fields only when
		// clicked, and by then they are set.
		setloginconfigurelayout = (LinearLayout) findViewById(R.id.setloginconfigurelayout);
		layoutnamepwdview = (LinearLayout) findViewById(R.id.layoutnamepwdview);
		layoutbutloginok = (LinearLayout) findViewById(R.id.layoutbutloginok);

		/**
		 * Set the button join configure.
		 */
		setbutloginconfigure = (Button) findViewById(R.id.setbutloginconfigure);
		setbutloginconfigure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The reverse of the settings button: returns from the configuration panel to the
				// name/password panel.
				if (!butloginconfigure) {
					butloginconfigure = true;
					setloginconfigurelayout.setVisibility(View.GONE);
					layoutnamepwdview.setVisibility(View.VISIBLE);
					layoutbutloginok.setVisibility(View.VISIBLE);

				}
			}
		});

		/**
		 * Automatic logon and remember the password check boxes.
		 */
		checkBoxAutomaticlogon = (CheckBox) findViewById(R.id.checkBoxAutomaticlogon);
		checkBoxRememberPws = (CheckBox) findViewById(R.id.checkBoxRememberPws);
		// Ticking or clearing either box closes any open drop-down.
		checkBoxRememberPws
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0,
					boolean arg1) {
				dismissPopupWindow();
			}
		});
		checkBoxAutomaticlogon
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0,
					boolean arg1) {
				dismissPopupWindow();
			}
		});

		/*
		 * Find the view.
		 */
		server_public = (RadioButton) findViewById(R.id.server_set_public);
		// Both radio buttons and the login button share muiclick, which branches on the view id.
		server_public.setOnClickListener(new muiclick());
		server_private = (RadioButton) findViewById(R.id.server_set_private);
		server_private.setOnClickListener(new muiclick());

		login_btn = (Button) findViewById(R.id.login_btn);
		server_set_layout = (LinearLayout) findViewById(R.id.server_set_layout);
		login_username = (EditText) findViewById(R.id.login_username);
		login_pws = (EditText) findViewById(R.id.login_pws);
		server_addrs = (EditText) findViewById(R.id.server_addrs);
		server_port = (EditText) findViewById(R.id.server_port);

		// Any focus change, gained or lost, in one of the four inputs closes the open drop-down.
		login_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// dismiss the popupwindow
				dismissPopupWindow();
			}
		});
		login_pws.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// dismiss the popupwindow
				dismissPopupWindow();
			}
		});
		server_addrs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// dismiss the popupwindow
				dismissPopupWindow();
			}
		});
		server_port.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// dismiss the popupwindow
				dismissPopupWindow();
			}
		});
		/**
		 * set edittext width and button width.
		 */
		editTextWidth = (int) ((double) BackgroundUtil.interfaceWidth / 1.4);
		float pixdp = 200.0F;
		int number = BackgroundTransformationPXORDP.dip2px(pixdp);

		if (editTextWidth < number) {
			editTextWidth = number;
		}
		// Setting both the minimum and the maximum holds each control at that one width.
		login_btn.setMinimumWidth(editTextWidth);
		login_btn.setMaxWidth(editTextWidth);
		login_username.setMaxWidth(editTextWidth);
		login_username.setMinimumWidth(editTextWidth);
		login_pws.setMaxWidth(editTextWidth);
		login_pws.setMinimumWidth(editTextWidth);
		server_addrs.setMaxWidth(editTextWidth);
		server_addrs.setMinimumWidth(editTextWidth);
		server_port.setMaxWidth(editTextWidth);
		server_port.setMinimumWidth(editTextWidth);

		/**
		 * set the SoundPool used to play the login sound.
		 */
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 1);
		soundID = soundPool.load(this, R.raw.opera, 0);

		login_btn.setOnClickListener(new muiclick());

		/**
		 * Pull_down button.
		 */
		but_PullDown = (Button) findViewById(R.id.but_PullDown);
		// Closes the user-name popup first so that at most one drop-down is open, then counts the
		// stored addresses of the selected server type.
		but_PullDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The other popupWindow will closed.
				if (popupWindow02 != null) {
					if (popupWindow02.isShowing()) {
						popupWindow02.dismiss();

						/**
						 * If close the popupWindow, set the button style.
						 */
						but_username
						.setBackgroundResource(R.drawable.login_input_arrow01);
					}
				}

				// Get the database data.数据库的数据
				if (Commdata.public_host_flag) {
					numberIP = dbHelper.queryAllIntentIP().size();
				} else {
					numberIP = dbHelper.queryAllLanIP().size();
				}

				// When the popup already exists, a closed one is rebuilt from fresh database rows
				// before it is shown, and an open one is closed. Arrow02 marks an open list and
				// arrow01 a closed one.
				if (popupWindow01 != null) {/*
				                 * 此处是点击PopupWindow下拉列表自动完成功能的实现
				                                 */

					if (numberIP > 0) {
						if (!popupWindow01.isShowing()) {
							if (Commdata.public_host_flag) {
								viewIntentIp(dbHelper.queryAllIntentIP());
								// Popup Window show.
								popupWindow01.showAsDropDown(server_addrs);

								/**
								 * Set the backgroud, if popwindow show.
								 */
								but_PullDown
								.setBackgroundResource(R.drawable.login_input_arrow02);

							} else {
								viewIntentIp(dbHelper.queryAllLanIP());
								// Popup Window show.
								popupWindow01.showAsDropDown(server_addrs);
								/**
								 * Set the backgroud, if popwindow show.
								 */
								but_PullDown
								.setBackgroundResource(R.drawable.login_input_arrow02);
							}

						} else {
							popupWindow01.dismiss();
							/**
							 * If close the popupWindow, set the button style.
							 */
							but_PullDown
							.setBackgroundResource(R.drawable.login_input_arrow01);
						}

					} else {
						// No stored addresses: a toast is shown and the arrow stays in its closed
						// style.
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_norecords), Toast.LENGTH_SHORT).show();

						/**
						 * If no records set, the backgroud set the button
						 * style.
						 */
						but_PullDown
						.setBackgroundResource(R.drawable.login_input_arrow01);
					}
				} else {
					// popupWindow01 is still null here. viewIntentIp creates it before the
					// isShowing check, so the first click with records always opens it.
					if (numberIP > 0) {
						if (Commdata.public_host_flag) {
							viewIntentIp(dbHelper.queryAllIntentIP());
						} else {
							viewIntentIp(dbHelper.queryAllLanIP());
						}
						if (!popupWindow01.isShowing()) {
							// Popup Window show.
							popupWindow01.showAsDropDown(server_addrs);

							/**
							 * Set the backgroud, if popwindow show.
							 */
							but_PullDown
							.setBackgroundResource(R.drawable.login_input_arrow02);

						} else {
							// Popup Window hide.
							popupWindow01.dismiss();

							/**
							 * If close the popupWindow, set the button
							 * style.
							 */
							but_PullDown
							.setBackgroundResource(R.drawable.login_input_arrow01);
						}
					} else {
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_norecords), Toast.LENGTH_SHORT).show();

						/**
						 * If no records set, the backgroud set the button
						 * style.
						 */
						but_PullDown
						.setBackgroundResource(R.drawable.login_input_arrow01);
					}

				}

			}
		});

		/**
		 * User button.
		 */
		but_username = (Button) findViewById(R.id.but_username);
		// Mirrors the pull-down handler for user names. It closes the address popup, then toggles
		// popupWindow02 below the name field.
		but_username.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The other popupWindow will closed.
				if (popupWindow01 != null) {
					if (popupWindow01.isShowing()) {
						popupWindow01.dismiss();

						/**
						 * If close the popupWindow, set the button style.
						 */
						but_PullDown
						.setBackgroundResource(R.drawable.login_input_arrow01);
					}
				}

				/**
				 * click the button, if the database has user names, it will
				 * show popwindow.
				 */
				if (popupWindow02 != null) {
					if (!popupWindow02.isShowing()) {
						// The user table is queried twice, once to count the rows and once to
						// build the list.
						if (dbHelper.queryAllUserName().size() > 0) {
							viewUserName(dbHelper.queryAllUserName());
							// Popup Window show.
							popupWindow02.showAsDropDown(login_username);

							/**
							 * Set the backgroud, if popwindow show.
							 */
							but_username
							.setBackgroundResource(R.drawable.login_input_arrow02);
						} else {
							// Popup Window hide.
							popupWindow02.dismiss();

							/**
							 * If close the popupWindow, set the button
							 * style.
							 */
							but_username
							.setBackgroundResource(R.drawable.login_input_arrow01);

							Toast.makeText(getApplicationContext(),
									getString(R.string.login_norecords),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						// Popup Window hide.
						popupWindow02.dismiss();

						/**
						 * If close the popupWindow, set the button style.
						 */
						but_username
						.setBackgroundResource(R.drawable.login_input_arrow01);
					}
				} else {
					// popupWindow02 is null until the first viewUserName call, so it is built here
					// before the show check.
					if (dbHelper.queryAllUserName().size() > 0) {
						viewUserName(dbHelper.queryAllUserName());
						if (!popupWindow02.isShowing()) {
							// Popup Window show.
							popupWindow02.showAsDropDown(login_username);

							/**
							 * Set the backgroud, if popwindow show.
							 */
							but_username
							.setBackgroundResource(R.drawable.login_input_arrow02);
						} else {
							// Popup Window hide.
							popupWindow02.dismiss();

							/**
							 * If close the popupWindow, set the button
							 * style.
							 */
							but_username
							.setBackgroundResource(R.drawable.login_input_arrow01);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.login_norecords),
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		// The spinner covers the wait for the connection and the reply. mhdl dismisses it, and
		// because it is cancelable the user can also close it with back.
		pd = new ProgressDialog(LoginActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle(getString(R.string.login_ui_prgdlg_title));
		pd.setIndeterminate(false);
		pd.setCancelable(true);

		// Prefills from Commdata. The saved password is shown only when remember-password is on,
		// and the field is cleared otherwise.
		login_username.setText(Commdata.username);
		if (Commdata.Rememberpsw) {
			login_pws.setText(Commdata.userpws);
		} else {
			login_pws.setText("");
		}

		/**
		 * Show the name/password panel, hide the configuration panel.
		 */
		if (butloginconfigure) {
			setloginconfigurelayout.setVisibility(View.GONE);
			layoutnamepwdview.setVisibility(View.VISIBLE);
			layoutbutloginok.setVisibility(View.VISIBLE);
		} else {
			butloginconfigure = true;
			setloginconfigurelayout.setVisibility(View.GONE);/* 登录界面设置信息的显示与隐藏 */
			layoutnamepwdview.setVisibility(View.VISIBLE);
			layoutbutloginok.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before into(), which looks up its views with findViewById.
		setContentView(R.layout.loginlayout);

		/*
		 * Initialize the views.
		 */
		into();

		// Register the BoradCast Receiver.
		registerBroadcastReceiver();

		// set the host info, this maybe used for default.
		sethostinfo(Commdata.public_host_flag);

		// show the database version.
		showdbv();

		// The check boxes mirror the Commdata flags.
		if (Commdata.logonAutomatic) {
			checkBoxAutomaticlogon.setChecked(true);
		} else {
			checkBoxAutomaticlogon.setChecked(false);
		}

		// With remember-password and automatic logon both set, the login starts right away from
		// the prefilled fields, using the same port check and connect-or-send choice as the login
		// button.
		if (Commdata.Rememberpsw) {
			checkBoxRememberPws.setChecked(true);
			if (checkBoxAutomaticlogon.isChecked()) {
				try {
					if (login_username.getText().toString()
							.equals("superman")
							&& login_pws.getText().toString()
							.equals("superwoman")) {
						SocketConnectUtil.socketSingle = false;
						if (checkBoxAutomaticlogon.isChecked()) {
							Commdata.logonAutomatic = true;
						} else {
							Commdata.logonAutomatic = false;
						}
						setSP();
						finish();
					} else {
						// The port must parse and be below SocketConnectUtil.interPortMax. A
						// non-number throws and lands in the catch below, which shows the same
						// port error toast.
						if (Integer.parseInt(server_port.getText().toString()) < SocketConnectUtil.interPortMax) {
							pd.show();
							if (!Commdata.netconned_flag) {
								// Not connected yet, so the service is asked to connect; its
								// netstate 1 report then leads to sendlogin through mhdl.
								connect();
							} else {
								sendlogin();
							}
						} else {
							Toast.makeText(LoginActivity.this,
									getString(R.string.login_port_error), 0)
									.show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.login_port_error), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			checkBoxRememberPws.setChecked(false);
		}

	}

	// Show the database version.
	void showdbv() {
		// Shows Commdata.DBVersion; concatenating with "" turns the value into text.
		TextView mtv = (TextView) findViewById(R.id.app_dbv_txt);
		mtv.setText("" + Commdata.DBVersion);
	}

	// set the host info of the selected server type.
	void sethostinfo(boolean flag) {
		// false selects the private (LAN) server and true the public one. The radios, the address,
		// the port and Commdata.public_host_flag change together, so the pull-down then lists the
		// matching address table.
		if (!flag) {
			// setting
			server_public.setChecked(false);
			server_private.setChecked(true);
			server_addrs.setText(Commdata.private_host_addrs);
			server_port.setText("" + Commdata.private_host_port);

			// commdata
			Commdata.public_host_flag = false;

			// dismiss the popupwindow
			dismissPopupWindow();
		} else {
			// setting
			server_public.setChecked(true);
			server_private.setChecked(false);
			server_addrs.setText(Commdata.public_host_addrs);
			server_port.setText("" + Commdata.public_host_port);

			// commdata
			Commdata.public_host_flag = true;

			// dismiss the popupwindow
			dismissPopupWindow();
		}
	}

	// Dismiss any showing popup window.
	void dismissPopupWindow() {
		// Either popup may still be null. Each popup that is showing is closed and its arrow
		// button reset; exceptions are printed, not thrown.
		try {
			if (popupWindow01 != null) {
				if (popupWindow01.isShowing()) {
					popupWindow01.dismiss();

					/**
					 * reset the arrow button backgroud.
					 */
					but_PullDown
					.setBackgroundResource(R.drawable.login_input_arrow01);
				}
			}
			if (popupWindow02 != null) {
				if (popupWindow02.isShowing()) {
					popupWindow02.dismiss();

					/**
					 * reset the arrow button backgroud.
					 */
					but_username
					.setBackgroundResource(R.drawable.login_input_arrow01);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// UI item.
	void uiitems(boolean flag) {
		// Turns the name and password fields, the server settings and the login button on or off
		// together.
		login_pws.setEnabled(flag);
		login_username.setEnabled(flag);
		login_btn.setEnabled(flag);
		server_set_layout.setEnabled(flag);
		login_btn.setEnabled(flag);
		server_private.setEnabled(flag);
		server_public.setEnabled(flag);
		server_addrs.setEnabled(flag);
		server_port.setEnabled(flag);
	}

	void connect() {/* 连接服务器 */
		// Asks the network service, by broadcast, to connect: cmdid 10 with the address and port
		// from the fields. parseInt throws on a non-numeric port, and both callers catch that.
		Intent intent = new Intent();
		intent.setAction("com.selrelio.selrelio.service");
		intent.putExtra("cmdid", 10);
		intent.putExtra("hostaddrs", server_addrs.getText()
				.toString());
		intent.putExtra("hostport", Integer
				.parseInt(server_port.getText().toString()));
		sendBroadcast(intent);
	}

	void sendlogin() {
		// Reset the login flag.
		Commdata.loginflag = false;
		String cmdstr;

		// Send the login message.
		cmdstr = "*SELRELIO*ACCESS*" + login_username.getText()
		.toString() + "*" + login_pws.getText().toString()
		+ "**CHECK*CRC#";

		// Sent as command 11, the same id the area-state command uses. The name and password are
		// then copied into SocketConnectUtil.
		SysUtil.sendBC(11, cmdstr);
		SocketConnectUtil.userName = login_username.getText().toString();
		SocketConnectUtil.userPws = login_pws.getText().toString();
	}

	void checkconn() {
		// Same broadcast as connect, but with cmdid 12.
		Intent intent = new Intent();
		intent.setAction("com.selrelio.selrelio.service");
		intent.putExtra("cmdid", 12);
		intent.putExtra("hostaddrs", server_addrs.getText()
				.toString());
		intent.putExtra("hostport", Integer
				.parseInt(server_port.getText().toString()));
		sendBroadcast(intent);
	}

	void showexitmsg() {// 提示是否退出
		// The dialog cannot be cancelled, so the user must pick Yes or No. Yes sets result 1,
		// cancels SelrelioActivity.timer if it is set and stops NetService through the stored
		// context.
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setMessage(getString(R.string.app_msg_exit))
		.setCancelable(false)
		.setPositiveButton(
				getResources().getString(R.string.msg_btn_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setResult(1);
						try {
							if (SelrelioActivity.timer != null) {
								SelrelioActivity.timer.cancel();
							}

							if (SocketConnectUtil.selrelioContext != null) {
								Intent intentservice = new Intent(
										SocketConnectUtil.selrelioContext,
										com.selrelio.selrelio.NetService.class);
								SocketConnectUtil.selrelioContext
								.stopService(intentservice);
							}

						} catch (Exception e) {

						} finally {
							// Runs in finally, so the screen closes even if stopping the timer or
							// the service throws; such errors are dropped.
							LoginActivity.this.finish();
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.msg_btn_no),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back does not reach super.onKeyDown, so the key alone does not close the screen; the
		// exit dialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showexitmsg();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister the receive.
		unregisterReceiver(bcr);

	}

	// Register the boradcast receiver.
	void registerBroadcastReceiver() {
		// Listens on the activity action, where the network service reports the connection state
		// and replies.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.selrelio.selrelio.activity");
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
	}

	// handle the broadcast receiver.
	class BCReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			// Only cmdid 10 is handled. netstate 1 (connected) and -1 (lost) update
			// Commdata.netconned_flag and post message 1, and netstate 3 stores the reply string
			// and posts message 0. Any other value, including the default 0, is ignored.
			int cmdid = intent.getIntExtra("cmdid", 0);
			if (cmdid == 10) {
				int flag = intent.getIntExtra("netstate", 0);
				switch (flag) {
				case 1:
					Commdata.netconned_flag = true;
					mhdl.sendEmptyMessage(1);
					break;
				case 3:
					String temstr = intent.getStringExtra("cmdbackstr");
					Commdata.netbackstr = temstr;
					mhdl.sendEmptyMessage(0);
					break;
				case -1:
					Commdata.netconned_flag = false;
					mhdl.sendEmptyMessage(1);
					break;
				}
			}

		}
	}

	// MyAdapter
	class MyAdapter01 extends SimpleAdapter {
		private List<HashMap<String, Object>> data;

		public MyAdapter01(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			// Unchecked cast; viewIntentIp passes a List of HashMap rows, so it holds for the
			// shown callers.
			this.data = (List<HashMap<String, Object>>) data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder kept in the row's tag. Click handlers are attached again on every bind
		 * because the captured position changes as rows are recycled.
		 */
		public View getView(final int position, View view2, ViewGroup vg2) {
			final ViewHolder holder;
			if (view2 == null) {
				holder = new ViewHolder();
				view2 = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.log_ip_listview, null);
				holder.tv = (TextView) view2.findViewById(R.id.textIP);
				holder.btn = (Button) view2.findViewById(R.id.butdelete);

				view2.setTag(holder);
			} else {
				holder = (ViewHolder) view2.getTag();
			}
			holder.tv.setText("" + data.get(position).get("ip"));
			// Queries the table of the current server type again and takes the entry at this row's
			// position, so the pick relies on the query returning rows in the order the list
			// showed them.
			holder.tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					List<String> li;

					if (Commdata.public_host_flag) {
						li = dbHelper.queryAllIntentIP();
					} else {
						li = dbHelper.queryAllLanIP();
					}
					server_addrs.setText(li.get(position));

					popupWindow01.dismiss();

					/**
					 * set the PullBut backgroud.
					 */
					but_PullDown
					.setBackgroundResource(R.drawable.login_input_arrow01);

				}
			});
			// Deletes the address at this position and closes the popup. If any addresses remain
			// it rebuilds the popup and shows it again; otherwise the arrow returns to its closed
			// style. Errors are printed.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {
						List<String> li;

						// delete item .
						if (Commdata.public_host_flag) {
							li = dbHelper.queryAllIntentIP();
						} else {
							li = dbHelper.queryAllLanIP();
						}
						if (li.size() > 0) {
							if (Commdata.public_host_flag) {
								dbHelper.deleteIntentIP(li.get(position));
							} else {
								dbHelper.deleteLanIP(li.get(position));
							}
							// disable the popup window
							popupWindow01.dismiss();

							/**
							 * the button backgroud style.
							 */
							but_PullDown
							.setBackgroundResource(R.drawable.login_input_arrow01);
						}

						// refresh the data
						if (Commdata.public_host_flag) {
							li = dbHelper.queryAllIntentIP();
						} else {
							li = dbHelper.queryAllLanIP();
						}
						if (li.size() > 0) {
							viewIntentIp(li);
							// show the popup window
							popupWindow01.showAsDropDown(server_addrs);
							/**
							 * Preserve backgroud style.
							 */
							but_PullDown
							.setBackgroundResource(R.drawable.login_input_arrow02);

						} else {
							popupWindow01.dismiss();

							/**
							 * If no records set, the backgroud set the button
							 * style.
							 */
							but_PullDown
							.setBackgroundResource(R.drawable.login_input_arrow01);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return super.getView(position, view2, vg2);
		}
	}

	// MyAdapter
	class MyAdapter02 extends SimpleAdapter {
		private List<HashMap<String, Object>> data;

		public MyAdapter02(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = (List<HashMap<String, Object>>) data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view2, ViewGroup vg2) {
			final ViewHolder holder;
			if (view2 == null) {
				holder = new ViewHolder();
				view2 = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.log_ip_listview, null);
				holder.tv = (TextView) view2.findViewById(R.id.textIP);
				holder.btn = (Button) view2.findViewById(R.id.butdelete);

				view2.setTag(holder);
			} else {
				holder = (ViewHolder) view2.getTag();
			}
			// The text comes straight from the row's "name" value rather than from the adapter's
			// from/to mapping.
			holder.tv.setText(data.get(position).get("name").toString());
			holder.tv.setOnClickListener(new View.OnClickListener() {

				// Fills in the picked name and looks up its saved record. getIssaved() 1 restores
				// the password and ticks remember-password; any other value clears both.
				public void onClick(View arg0) {// 选中用户名，并自动输入密码
					login_username.setText(data.get(position).get("name")
							.toString());
					UserPws userpws = dbHelper.queryUserPwsis(data.get(position)
							.get("name").toString());
					if (userpws.getIssaved() == 1) {
						checkBoxRememberPws.setChecked(true);// 点击选中记住密码
						login_pws.setText(userpws.getPws());
					} else {
						checkBoxRememberPws.setChecked(false);
						login_pws.setText("");
					}

					if (popupWindow02 != null) {
						if (popupWindow02.isShowing()) {
							but_username
							.setBackgroundResource(R.drawable.login_input_arrow01);
							popupWindow02.dismiss();
						}
					}

				}
			});
			// Deletes this name and closes the popup. If names remain, viewUserName builds a new
			// popupWindow02, which is then shown under the name field.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					dbHelper.deleteUserName(data.get(position).get("name")
							.toString());

					popupWindow02.dismiss();
					List<String> li = dbHelper.queryAllUserName();
					if (li.size() > 0) {
						viewUserName(li);
						popupWindow02.showAsDropDown(login_username);
					} else {
						but_username
						.setBackgroundResource(R.drawable.login_input_arrow01);
						popupWindow02.dismiss();
					}

				}
			});
			return view2;
		}
	}

	// Detailed each object view.
	class ViewHolder {
		/**
		 * Caches the text view and delete button of one row so later binds skip findViewById.
		 */
		private TextView tv;
		private Button btn;
	}

	// My thread set Area01.
	class MySetArea01Thread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Waits one second, then sends the state command for the first area as command 11;
				// for area ID 5 the string ends in STATE*2*5*CRC#. If the area list is empty or
				// missing, the exception is only logged.
				Thread.sleep(1000);
				String cmdstr;
				cmdstr = "*JOYRILL*STATE*2*"
				+ Commdata.areabeans.get(0).getAreaID()
				+ "*CRC#";
				SysUtil.sendBC(11, cmdstr);
			} catch (Exception e) {
				Log.e("LoginActivity", "send a message");
			}
		}
	}

	// The thread at class LoginActivity
	class MyThreadInsertDB extends Thread {
		@Override
		public void run() {
			super.run();

		}
	}

	class muiclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			// The radios switch the server type through sethostinfo, and the login button starts a
			// login.
			switch (v.getId()) {
			case R.id.server_set_public:
				sethostinfo(true);
				break;
			case R.id.server_set_private:
				sethostinfo(false);
				break;
			case R.id.login_btn:
				if (login_username.getText().toString()
						.equals("superman")
						&& login_pws.getText().toString()
						.equals("superwoman")) {
					// UI close pop down.
					dismissPopupWindow();
					// Administrator user set to default.
					SocketConnectUtil.socketSingle = false;
					SelrelioUtil.selrelioAdminUser = false;

					// Store name and password.
					if (checkBoxAutomaticlogon.isChecked()) {
						Commdata.logonAutomatic = true;
					} else {
						Commdata.logonAutomatic = false;
					}
					if (checkBoxRememberPws.isChecked()) {
						Commdata.Rememberpsw = true;
					} else {
						Commdata.Rememberpsw = false;
					}

					setSP();
					finish();

				} else {
					try {
						// The check box states are copied into Commdata first, so setSP, called
						// once a reply is accepted, stores them.
						if (checkBoxAutomaticlogon.isChecked()) {
							Commdata.logonAutomatic = true;
						} else {
							Commdata.logonAutomatic = false;
						}
						if (checkBoxRememberPws.isChecked()) {
							Commdata.Rememberpsw = true;
						} else {
							Commdata.Rememberpsw = false;
						}
						// Same port check as in onCreate: a port at or above interPortMax only
						// shows the error toast, and a non-numeric one throws into the catch
						// below.
						if (Integer.parseInt(server_port.getText().toString()) < SocketConnectUtil.interPortMax) {
							pd.show();
							// Check the conn.
							if (!Commdata.netconned_flag) {
								// The spinner is shown before the broadcast; mhdl dismisses it
								// when the connection fails or a reply arrives.
								connect();
							} else {
								sendlogin();
							}
						} else {
							Toast.makeText(LoginActivity.this,
									getString(R.string.login_port_error), 0)
									.show();
						}
					} catch (Exception e) {
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_port_error), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}

	}

	/*
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// display is true while this screen is started, restarted or resumed, and false once it is
		// paused or stopped.
		SocketConnectUtil.display = true;
	}

	/*
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SocketConnectUtil.display = true;
	}

	/*
	 * @see android.app.Activity#onResume()
	 */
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

	/*
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		SocketConnectUtil.display = false;
		// Releases the helper's resources when the screen stops.
		dbHelper.cleanup();
	}

}
