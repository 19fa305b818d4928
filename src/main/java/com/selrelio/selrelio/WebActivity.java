/*
 * Shows a camera's web page in a WebView and turns swipes into pan commands sent to the camera as
 * HTTP GET requests. onCreate reads the camera host, port, user name and password from the
 * configuration database, loads the page and builds four direction requests. dispatchTouchEvent
 * feeds every touch to the gesture detector, whose onScroll and onFling start one background
 * thread per direction. A broadcast receiver passes network state and command replies to the mhdl
 * handler, which may raise an alarm dialog. SocketConnectUtil.display is true while the activity
 * is started or resumed and false after it is paused, stopped or destroyed.
 */
package com.selrelio.selrelio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebActivity extends Activity implements
		android.view.View.OnClickListener,
		GestureDetector.OnGestureListener {
	/**
	 * Every button here is registered with this activity's onClick in inte.
	 */
	Button butDown, butUp, butRight, butLeft, butRefresh, butOn, butOff,
			but001, but002, but003, but004, but005;
	LinearLayout webViewLinearlayout = null;
	int layoutnumber = 0;
	WebView webView = null;
	Intent intent = null;
	Dbclass db = null;
	private Handler mHandler = new Handler();
	/**
	 * Filled as a side effect of readParametersPrivate or readParametersPublic. They stay null if
	 * onCreate skips the socketSingle branch.
	 */
	String name = null, pwd = null;
	/**
	 * Throttle for onScroll. It is false while a scroll batch is pending, and myThreadScroll sets
	 * it back to true after 350 ms.
	 */
	boolean data = true;
	GestureDetector gestureDetector = null;
	/**
	 * Each is null until onCreate finishes its socketSingle branch. onScroll and onFling test
	 * httpGetRight for that reason.
	 */
	HttpGet httpGetRight = null, httpGetLeft = null, httpGetUp = null,
			httpGetDown = null;
	/**
	 * Written by whichever direction thread finishes last.
	 */
	HttpResponse httpResponse = null;
	String urlRight = null, urlLeft = null, urlUp = null, urlDown = null,
			myWebUri;
	Button buttonWebReturn = null;
	/**
	 * Once cleared, the alarm dialog is never shown again by this activity instance.
	 */
	boolean webboolean = true;

	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout.
	 */
	private void inte() {
		SocketConnectUtil.display = true;
		webView = (WebView) findViewById(R.id.webView);
		butDown = (Button) findViewById(R.id.butDown);
		butUp = (Button) findViewById(R.id.butUp);
		butLeft = (Button) findViewById(R.id.butLeft);
		butRight = (Button) findViewById(R.id.butRight);
		butRefresh = (Button) findViewById(R.id.butRefresh);
		butOn = (Button) findViewById(R.id.butOn);
		butOff = (Button) findViewById(R.id.butOff);
		but001 = (Button) findViewById(R.id.but001);
		but002 = (Button) findViewById(R.id.but002);
		but003 = (Button) findViewById(R.id.but003);
		but004 = (Button) findViewById(R.id.but004);
		but005 = (Button) findViewById(R.id.but005);
		butDown.setOnClickListener(this);
		butUp.setOnClickListener(this);
		butLeft.setOnClickListener(this);
		butRight.setOnClickListener(this);
		butRefresh.setOnClickListener(this);
		butOn.setOnClickListener(this);
		butOff.setOnClickListener(this);
		but001.setOnClickListener(this);
		but002.setOnClickListener(this);
		but003.setOnClickListener(this);
		but004.setOnClickListener(this);
		but005.setOnClickListener(this);
		// The activity serves as both the context and the listener, so the gesture callbacks below
		// receive the events.
		gestureDetector = new GestureDetector(this);
		buttonWebReturn = (Button) findViewById(R.id.buttonWebReturn);
		buttonWebReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	/**
	 * Concatenates the unpadded hex code of each char. For example, "ab" gives "6162", and '\n'
	 * gives the single digit "a".
	 */
	String enc(String str) {
		String strHex = "";
		for (int x = 0; x < str.length(); x++) {
			strHex += Integer.toHexString(str.charAt(x));
		}
		return strHex;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weblayout);
		IntentFilter myIntentFilter = new IntentFilter(NetService.tag_activity);
		// Paired with unregisterReceiver in onDestroy.
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
		inte();
		try {
			// When this is false, the WebView stays empty and the request fields stay null, so
			// gestures send nothing.
			if (SocketConnectUtil.socketSingle) {
				if (Commdata.public_host_flag) {
					Log.e("web", "public");
					List<String> parametersPublic = readParametersPublic();
					myWebUri = "http://" + SocketConnectUtil.interAddrs + ":"
							+ parametersPublic.get(0).toString() + "/";
				} else {
					List<String> parametersPrivate = readParametersPrivate("Cam1ip");
					myWebUri = "http://" + parametersPrivate.get(0).toString() + ":"
							+ parametersPrivate.get(1).toString() + "/";
				}
				Log.e("web", myWebUri);
				String url = "user=" + name + "&pwd=" + pwd + "&res=255";
				enc(url);
				WebSettings webSettings = webView.getSettings();
				// WebView treats the value as a percentage, so the page opens at 186 percent zoom.
				webView.setInitialScale(186);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(myWebUri);
				// Keeps every navigation inside this WebView: the client loads the URL itself and
				// returns true.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						Log.i("web", "loaduri--->" + url);
					}
				});
				new HttpGet(myWebUri);
				Log.e("wdb", "httpget---->>" + myWebUri);
				// The four URLs differ only in command: 6 for right, 3 for left, 1 for up and 2
				// for down. The user name and password travel in the query string.
				urlRight = myWebUri
						+ "cgi-bin/decoder_control.cgi?onestep=0&command=6&user="
						+ name + "&pwd=" + pwd + "&res=0&1357281836896";
				urlLeft = myWebUri
						+ "cgi-bin/decoder_control.cgi?onestep=0&command=3&user="
						+ name + "&pwd=" + pwd + "&res=0&1357281836896";
				urlUp = myWebUri
						+ "cgi-bin/decoder_control.cgi?onestep=0&command=1&user="
						+ name + "&pwd=" + pwd + "&res=0&1357281836896";
				urlDown = myWebUri
						+ "cgi-bin/decoder_control.cgi?onestep=0&command=2&user="
						+ name + "&pwd=" + pwd + "&res=0&1357281836896";
				httpGetRight = new HttpGet(urlRight);
				httpGetLeft = new HttpGet(urlLeft);
				httpGetUp = new HttpGet(urlUp);
				httpGetDown = new HttpGet(urlDown);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	BCReceiver bcr = new BCReceiver();

	/**
	 * Acts only on cmdid 10, and a missing extra reads as 0. Netstate -1 and 1 set the connection
	 * flag and post message 1. Netstate 3 stores the reply string and posts message 0 so the
	 * handler can check it.
	 */
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getIntExtra("cmdid", 0) == 10) {
					int flag = intent.getIntExtra("netstate", 0);
					switch (flag) {
					case -1:
						Commdata.netconned_flag = false;
						mhdl.sendEmptyMessage(1);
						break;

					case 1:
						Commdata.netconned_flag = true;
						mhdl.sendEmptyMessage(1);
						break;

					case 3:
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

	/**
	 * Opens the database and returns the value stored under the key ip, followed by the Camip1port
	 * value. It also sets name and pwd, reading them before closing the database.
	 */
	List<String> readParametersPrivate(String ip) {
		List<String> paraValue001 = new ArrayList<String>();
		if (db == null)
			db = new Dbclass();
		db.openDatabase();
		paraValue001.add(db.selectConfigureParameters(ip));
		paraValue001
				.add(db.selectConfigureParameters("Camip1port"));
		name = db.selectConfigureParameters("Cam1username");
		pwd = db.selectConfigureParameters("Cam1userpasswd");
		db.closeDatabase();
		return paraValue001;

	}

	/**
	 * Same as readParametersPrivate, but returns only the port, because the host comes from
	 * SocketConnectUtil.interAddrs.
	 */
	List<String> readParametersPublic() {
		List<String> paraValue02 = new ArrayList<String>();
		if (db == null)
			db = new Dbclass();
		db.openDatabase();
		paraValue02
				.add(db.selectConfigureParameters("Camip1port"));
		name = db.selectConfigureParameters("Cam1username");
		pwd = db.selectConfigureParameters("Cam1userpasswd");
		db.closeDatabase();
		return paraValue02;
	}

	// Shows the security warning dialog once when a matching alarm string arrives
	Handler mhdl = new Handler() {

		// The Handler is built on the thread that creates the activity, the main thread, so the
		// dialog is shown on the UI thread. A reply matches a detector when it equals
		// securityString + the detector name + "#". For example, a prefix "S:" and the name "Door"
		// match "S:Door#". Errors such as a null reply are caught and printed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					for (int i = 0; i < SelrelioUtil.getDetectorsAllSecurityName
							.size(); i++) {
						if (Commdata.netbackstr
								.equals(SocketConnectUtil.securityString
										+ SelrelioUtil.getDetectorsAllSecurityName.get(i) + "#")) {
							if (webboolean) {
								webboolean = false;
								new AlertDialog.Builder(WebActivity.this)
										.setTitle(
												getString(R.string.securitywarning))
										.setNegativeButton(
												getString(R.string.securityoff), null)
										.create().show();
							}
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		/** 返回键 **/
		switch (v.getId()) {
		case R.id.buttonWebReturn:
			this.finish();
			break;
		}
	}

	// 以下是触摸手势识别函数
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The distances run from the down point e1 to the current point e2. For example, down at
	 * (300,200) and now at (200,210) gives dx = 100, so only the right request is sent. A diagonal
	 * move past 50 px on both axes sends a horizontal and a vertical request.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The camera requests are built in onCreate; without them there is nothing to send.
		if (SocketConnectUtil.socketSingle && httpGetRight != null) {
			if (data) {
				data = false;
				try {
					if (e1.getX() - e2.getX() > 50) {
						new myThreadScrollRight().start();
					}
					if (e1.getX() - e2.getX() < -50) {
						new myThreadScrollLeft().start();
					}
					if (e1.getY() - e2.getY() < -50) {
						new myThreadScrollUp().start();
					}
					if (e1.getY() - e2.getY() > 50) {
						new myThreadScrollDown().start();
					}
					// Started even when no threshold was crossed, so the throttle always reopens.
					new myThreadScroll().start();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Uses the same thresholds without the data throttle, so a swipe that ends in a fling can send
	 * a second request after the scroll's request.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The camera requests are built in onCreate; without them there is nothing to send.
		if (SocketConnectUtil.socketSingle && httpGetRight != null) {
			try {
				if (e1.getX() - e2.getX() > 50) {
					new myThreadScrollRight().start();
				}
				if (e1.getX() - e2.getX() < -50) {
					new myThreadScrollLeft().start();
				}
				if (e1.getY() - e2.getY() < -50) {
					new myThreadScrollUp().start();
				}
				if (e1.getY() - e2.getY() > 50) {
					new myThreadScrollDown().start();
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Sleeps off the UI thread. If interrupted, data stays false and later scrolls are ignored.
	 */
	class myThreadScroll extends Thread {
		public void run() {
			try {
				Thread.sleep(350);
				data = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Each direction thread performs its request off the main thread, where Android disallows
	 * network calls. Each thread uses a fresh DefaultHttpClient.
	 */
	class myThreadScrollDown extends Thread {
		public void run() {
			try {
				httpResponse = new DefaultHttpClient().execute(httpGetDown);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	class myThreadScrollUp extends Thread {
		public void run() {
			try {
				httpResponse = new DefaultHttpClient().execute(httpGetUp);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	class myThreadScrollLeft extends Thread {
		public void run() {
			try {
				httpResponse = new DefaultHttpClient().execute(httpGetLeft);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	class myThreadScrollRight extends Thread {
		public void run() {
			try {
				httpResponse = new DefaultHttpClient().execute(httpGetRight);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Every touch is passed to the detector before normal dispatch, and its result is ignored, so
	 * the WebView still receives the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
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
		// Balances the registration made in onCreate.
		unregisterReceiver(bcr);
		SocketConnectUtil.display = false;
	}
}
