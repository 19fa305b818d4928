/*
 * Keeps the socket to the player inside a background service. Activities send it broadcasts with
 * action tag_service and an int cmdid, and it reports connection changes and replies with action
 * tag_activity and cmdid 10. Cmdcn does the socket work, connectstate is its callback, and a
 * ReadNetTh loops on readcmd once a connection succeeds. After cmdid 99, a timer probes the link
 * every 4 s. When no answer is seen within 3.5 s, the service replaces the Cmdcn and the reader
 * and reconnects.
 */
package com.selrelio.selrelio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selrelio.l.Cmdcn;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SocketConnectUtil;

import java.util.Timer;
import java.util.TimerTask;

public class NetService extends Service implements Cmdcn.connback{
	private volatile Cmdcn mcmdcn;
	private CommandReceiver cr;
	private String Tag = "NetService"; 
	private Timer timer;
	private TimerTask checktask;
	private volatile ReadNetTh rth;
	boolean temp = true;
	boolean numberOne = true;
	int numberTimesdata = 4;
	boolean securityBoolean = true;
	
	final static String tag_activity  = "com.selrelio.selrelio.activity";
	final static String tag_service  = "com.selrelio.selrelio.service";
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		cr = new CommandReceiver();
		registerBroadcastReceiver();
		mcmdcn = new Cmdcn();
		mcmdcn.setcallback(this);		
		rth = new ReadNetTh();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cr);
		mcmdcn.disconnect();
		// Ends the whole app process after closing the connection, so all static state is lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	ConnectTh mc;
	@Override
	public void connectstate(int flag){
		Intent intent = new Intent();
		intent.setAction(tag_activity);
		intent.putExtra("cmdid", 10);
		intent.putExtra("netstate", flag);
		// netstate 1 means connected, -1 lost, and 3 a reply whose text is copied from
		// Cmdcn.cmdbackstr; MusicActivity.BCReceiver reads these.
		switch(flag){
		case 1:
			sendBroadcast(intent);
			// A reader that runs already goes on reading the new connection.
			if (rth.getState() == Thread.State.NEW) {
				rth.start();
			}
			break;
		case -1:
			sendBroadcast(intent);
			break;
		case 3:
			intent.putExtra("cmdbackstr", Cmdcn.cmdbackstr);
			sendBroadcast(intent);
			break;
		}
	}
	
	class ReadNetTh extends Thread{
		public void run() {
			super.run();
			// Ends once a reconnect has put a new reader in its place.
			while(SocketConnectUtil.getReadNetTh && rth == this){
				mcmdcn.readcmd();
			}
		}
	}
	
	class ConnectTh extends Thread{
		public void run() {
			super.run();
			mcmdcn.connect();
		}
	}
	
	void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(tag_service);
		SysUtil.registerReceiver(this, cr, myIntentFilter);
	}
	
	class CommandReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			if (!intent.getAction().equals(tag_service)) return;
			int cmdid = intent.getIntExtra("cmdid", 0);
			String mhostaddrs = null;
			int mhostport = 0;
			switch(cmdid){
			case 10:
				mhostaddrs = intent.getStringExtra("hostaddrs");
				// Connects only when not already connected to this same host and port, with the
				// port defaulting to 8000. The connect runs on ConnectTh, off the thread running
				// this receiver.
				mhostport = intent.getIntExtra("hostport", 8000);
				if(!checkconnect(mhostaddrs, mhostport,false)){
					Cmdcn.hostaddrs = mhostaddrs;
					Cmdcn.hostport = mhostport;
					mc = new ConnectTh();
					mc.start();
				}
				break;
			case 11:
				String cmd = intent.getStringExtra("sendcmd");
				mcmdcn.sendcmd(cmd);
				break;
			case 12:
				mhostaddrs = intent.getStringExtra("hostaddrs");
				mhostport = intent.getIntExtra("hostport", 8000);
				// Reports the current state to activities as netstate 1 or -1 without changing it.
				checkconnect(mhostaddrs,mhostport,true);
				break;
			case 99:
			//定期的にnetcheckを実行する用 
				if (SocketConnectUtil.socketTempOnOff) {
					checktask = new TimerTask(){
						@Override
						public void run() {
							netcheck();
						}
					};
					timer = new Timer();
					timer.schedule(checktask, 2000, 4000);
					
					SocketConnectUtil.socketTempOnOff = false;
				}
				break;
			}
		}
	}
	
	/**
	 * 判断连接状态，true:连接正常，false:断开连接
	 */
	boolean checkconnect(String hostaddrs, int hostport, boolean flag){
		boolean ret = false;
		// Any exception from the check counts as disconnected; with flag set, the result is also
		// broadcast through connectstate.
		try{
			if(mcmdcn.isconnect() == true &&
					Cmdcn.hostaddrs.equals(hostaddrs) &&
					Cmdcn.hostport == hostport){
				ret = true;
				if(flag){
					connectstate(1);
				}
			}else{
				ret = false;
				if(flag){
					connectstate(-1);
				}
			}
		}catch(Exception e){
			ret = false;
			if(flag){
				connectstate(-1);
			}
		}
		
		return ret;
	}
	
	void netcheck() {
		// Clears the answer marker before probing; readJudgeThread treats it as no answer if it is
		// still empty 3.5 s later.
		mcmdcn.readJudge = "";
		SysUtil.sendBC(11, "*SELRELIO*CONNECT#");
		
		// temp allows one pending check at a time and turns true again when that check ends,
		// normally before the next 4 s tick.
		if(temp){
			//スタート条件フラグ true の状態
			temp = false;
			new readJudgeThread().start();
		}
	}
	
	MyHandler01 handler01=null;
	
	class readJudgeThread extends Thread{
		public void run() {
			super.run();
			try {
				Thread.sleep(3500);
				// On no answer, the toast is posted to the main looper because this worker thread
				// cannot show it. A new Cmdcn gets a fresh, unstarted reader and connects. The old
				// reader loop stops because rth no longer points to it, and connectstate(1), when
				// called, starts the new one.
				if (mcmdcn.readJudge == "") {
					handler01=new MyHandler01(getMainLooper());
					Message message=handler01.obtainMessage(1);
					handler01.sendMessage(message);
					
					Log.e("netService", "off");
					
					mcmdcn.disconnect();
					mcmdcn = new Cmdcn();
					mcmdcn.setcallback(NetService.this);
					rth = new ReadNetTh();
					mcmdcn.connect();
					
				}else {
					Log.v("netService", "on");
				}
				
				
				temp = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	class MyHandler01 extends Handler{
		/*
		 * 在线程里面创建Handler
		 */
		public MyHandler01(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					// Shown only while SocketConnectUtil.display is set, which MusicActivity does
					// while it is visible.
					if (SocketConnectUtil.display) {
						Toast.makeText(NetService.this, getString(R.string.login_reconnect), Toast.LENGTH_SHORT).show();
					}
					
					break;
				}
		}
	}
	
	public void sendNotification(String sendText) {
		
	}

	/**
	 * Sets securityBoolean back to true after a 10 s wait.
	 */
	class myThreadNumberSecurity extends Thread{
		
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(10000);
				securityBoolean = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
