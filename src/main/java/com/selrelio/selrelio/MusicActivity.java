/*
 * Controls playback on a remote MP3 player. Each button, list tap or phone shake becomes a text
 * command sent with id 11, and NetService's receiver handles that id by passing the text to its
 * connection. On creation the activity asks for the song list. The reply comes back through
 * BCReceiver, which stores the text and posts to mhdl, where it is parsed into ls and the list is
 * rebuilt. Playback state lives in static MusicUtil fields, so it outlives this activity. Shake
 * handling starts short timer threads that share the volatile flags below and send view changes
 * back through mhdl.
 */
package com.selrelio.selrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundTransformationPXORDP;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.MusicUtil;
import com.selrelio.tool.SocketConnectUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends Activity implements View.OnClickListener, SensorEventListener{
	
	ListView mp3list;
	musicAdapter mapt;
	/**
	 * Song names from the latest list reply, and the list the adapter shows; null until the first
	 * reply arrives.
	 */
	List<String> ls;
	
	BCReceiver bcr = new BCReceiver();
	SensorManager mSensorManager; 
	/**
	 * Shake flags: sensorData true lets a shake open a new counting window; sensortimes true lets
	 * a shake be counted and is set again 200 ms later; sensornumber counts shakes within the
	 * window; sensorStopbool true means a double shake has paused playback, so the next shake
	 * resumes it.
	 */
	volatile boolean sensorData = true;
	volatile boolean sensortimes = true;
	static volatile int sensornumber = 0; 

	volatile boolean sensorStopbool = false;
	
	/**
	 * Lets the security dialog in mhdl appear at most once per instance of this activity.
	 */
	boolean webboolean = true;
	Button buttonMusicReturn;
	
	ImageView img_otherlast = null,image_startAndStop = null,
			img_othernext = null,img_stop = null,img_volume = null;
	
	private int windowWidth; 
	private int windowHeight; 
	private PopupWindow popupWindow = null; 
	
	//音量控制部分
	SeekBar seekBar_music; 
	Button but_of; 
	//顯示音量調節窗口的標記 
	boolean showMusicSound = true;
	
	/**
	 * Builds a fresh volume popup on each opening, seeding the slider from MusicUtil.musicSound
	 * and the mute button label from musicMuteAndOpen. It needs butWidth from onCreate: an
	 * interface width of 720 gives a 120-wide button.
	 */
	public void initPopupWindow() {
		LinearLayout windowLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialogsound, null, false);
		seekBar_music = (SeekBar) windowLayout.findViewById(R.id.seekBar_music);
		seekBar_music.setProgress(MusicUtil.musicSound);
		
		seekBar_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the final slider position is sent, on release, with ' 1' after the level as
				// in the unmute command. Sending a volume also ends mute, so the label and flag
				// are updated and the popup closes.
				MusicUtil.musicSound = seekBar_music.getProgress();
				seekBar_music.setProgress(seekBar_music.getProgress());
				
				SysUtil.sendBC(11, "*JOYRILL*MP3*VOLUME*" + MusicUtil.musicSound + " 1*CRC#");
				
				but_of.setText(R.string.music_dialog_off);
				
				MusicUtil.musicMuteAndOpen = true;
				
				popupWindow.dismiss();
				showMusicSound = true;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		
		but_of = (Button) windowLayout.findViewById(R.id.but_of);
		
		but_of.setMaxWidth(butWidth);
		but_of.setMinimumWidth(butWidth);
		
		if (MusicUtil.musicMuteAndOpen) {
			but_of.setText(R.string.music_dialog_off);
		}else {
			but_of.setText(R.string.music_dialog_on);
		}
		but_of.setOnClickListener(this);
		
		// The popup spans the interface width and is 75 dp tall, converted to pixels.
		popupWindow = new PopupWindow(windowLayout, BackgroundUtil.interfaceWidth, BackgroundTransformationPXORDP.dip2px(75));

		// 記錄彈出窗體的寬和高
		windowWidth = popupWindow.getWidth();
		windowHeight = popupWindow.getHeight();
	}
	
	/**
	 * Toggles the popup below the volume icon. showMusicSound true means it is hidden, so one
	 * click builds and shows it and the next dismisses it.
	 */
	public void getMyWindow(View v) {
		
		if (!showMusicSound) {
			popupWindow.dismiss();
			showMusicSound = true;
		}else {
			initPopupWindow();
			// 將彈出窗體顯示在某視圖的正下方
			popupWindow.showAsDropDown(v);
			showMusicSound = false;
		}
	}
	
	int butWidth = 0;
	int butHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.musiclayout);
		
		SocketConnectUtil.display = true; 
		
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE); 
		
		
		// The mute button width is a sixth of the interface width; initPopupWindow reads it.
		butWidth = BackgroundUtil.interfaceWidth / 6;
		
		buttonMusicReturn = (Button) findViewById(R.id.buttonMusicReturn);
		buttonMusicReturn.setOnClickListener(this);
		
		image_startAndStop = (ImageView) findViewById(R.id.image_startAndStop);
		
		img_otherlast = (ImageView) findViewById(R.id.img_otherlast);
		img_othernext = (ImageView) findViewById(R.id.img_othernext);
		
		img_stop = (ImageView) findViewById(R.id.img_stop);
		img_volume = (ImageView) findViewById(R.id.img_volume);
		
		// stopAndStart true shows the play icon, false the pause icon, matching the last state
		// kept in MusicUtil.
		if (MusicUtil.stopAndStart) {
			image_startAndStop.setBackgroundResource(R.drawable.other_play);
		}else {
			image_startAndStop.setBackgroundResource(R.drawable.other_pasue);
		}
		
		img_otherlast.setOnClickListener(this);
		image_startAndStop.setOnClickListener(this);
		img_othernext.setOnClickListener(this);
		img_stop.setOnClickListener(this);
		img_volume.setOnClickListener(this);
		
		// Registered before the list request below so that the reply broadcast can be received.
		registerBroadcastReceiver();
		
		mp3list = (ListView) findViewById(R.id.mp3_list);
		mp3list.setCacheColorHint(0);
		mp3list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The row position indexes ls directly, because the adapter shows ls in order. The
				// chosen song plays at once, and its row is kept in viewListNumber for setAdapter
				// and the next and previous buttons.
				MusicUtil.musicNameCurrent = ls.get(arg2);
				String cmdstr = "*JOYRILL*MP3*PLAY*"+ MusicUtil.musicNameCurrent + "*CRC# ";
				SysUtil.sendBC(11, cmdstr);
				
				mp3list.setItemChecked(arg2, true);
				MusicUtil.viewListNumber = arg2;
				
				image_startAndStop.setBackgroundResource(R.drawable.other_pasue);
				//戳停和開始開關
				MusicUtil.stopAndStart = false;
				
			}
		} );
		//獲取列表
		SysUtil.sendBC(11, "*JOYRILL*MP3*LIST**CRC#");
	}
	
	/**
	 * Called on every list reply; it checks the row saved in MusicUtil.viewListNumber, which
	 * survives across openings of this screen.
	 */
	void setAdapter(){
		mp3list.setAdapter(new ArrayAdapter<String>(this, 
				android.R.layout.select_dialog_singlechoice, ls));
		mp3list.setChoiceMode( ListView.CHOICE_MODE_SINGLE);  
		mp3list.setItemChecked(MusicUtil.viewListNumber, true);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Turns off NetService's reconnect toast and stops reply broadcasts reaching this
		// instance.
		SocketConnectUtil.display = false; 
		unregisterReceiver(bcr);
	}
	
	void registerBroadcastReceiver() { 
		// 创建intentFilter  
		IntentFilter myIntentFilter = new IntentFilter();  
		// 添加NetService发给界面的广播动作
		myIntentFilter.addAction(NetService.tag_activity);			
		// 注册广播		
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
	}
	
	class BCReceiver extends BroadcastReceiver{  
		@Override  
		public void onReceive(Context context, 
		Intent intent) {  
			
			if (intent == null) {
				return;
			}
			// cmdid 10 carries news from NetService.connectstate: netstate 1 means connected and
			// -1 disconnected, and 3 carries a reply in cmdbackstr, which is stored in Commdata
			// and parsed in mhdl case 0.
			int cmdid = intent.getIntExtra("cmdid", 0);
			
			if (cmdid == 10) {
				int flag = intent.getIntExtra("netstate", 0);
				switch (flag) {
				case 1: //連接上 
					Commdata.netconned_flag = true;
					mhdl.sendEmptyMessage(1);
					break;
				case -1://連接斷開 
					Commdata.netconned_flag = false;
					mhdl.sendEmptyMessage(1);
					break;
				case 3: //讀取內容 
					Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
					mhdl.sendEmptyMessage(0);
					break;
				}
			}
		}
	}

	/**
	 * Runs on the thread that created the activity, so the sensor threads post 11 and 12 here to
	 * change views; 0 parses the stored reply.
	 */
	Handler mhdl = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (SocketConnectUtil.socketSingle) {
					try {
						// A reply containing the song-list prefix is treated as a list. The prefix
						// is removed, the rest is split on newlines, and only lines where '.mp3'
						// appears after the first character are kept; for example
						// 'a.mp3\nlog\nb.mp3' gives [a.mp3, b.mp3].
						if (Commdata.netbackstr.indexOf("*JOYRILL*MP3*") >= 0) {
							
								String cmdrecv = Commdata.netbackstr.replace("*JOYRILL*MP3*", "");
								String[] strs = cmdrecv.split("\n");
								if (ls != null) {
									ls.clear(); ls = null;
								}
								ls = new ArrayList<String>();
								
								for (String ms : strs) {
									if (ms.indexOf(".mp3") > 0) {
										ls.add(ms);
									}
								}
								
								if (!ls.isEmpty()) {
									// The first song becomes the one the play button restarts
									// after a stop.
									MusicUtil.musicNameCurrent = ls.get(0);
								}
								
								// each list reply shows its own songs
								setAdapter();
							
						}
						
						// A reply that exactly equals securityString, then a detector name from
						// SelrelioUtil, then '#' raises a warning. Its positive button opens
						// WebActivity and closes this screen. The catch below drops any exception
						// from this handling.
						for (int i = 0; i < SelrelioUtil.getDetectorsAllSecurityName.size(); i++) {
							if ( Commdata.netbackstr.equals(SocketConnectUtil.securityString 
									+ SelrelioUtil.getDetectorsAllSecurityName.get(i) + "#") && webboolean) {
								webboolean = false;
								
								//対話框
								new AlertDialog.Builder(MusicActivity.this).setTitle(getString(R.string.securitywarning))
													.setPositiveButton(getString(R.string.securityonweb), 
														new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog, int which) {
																//跳到網頁監視中
																Intent intent = new Intent(MusicActivity.this, WebActivity.class);
																startActivity(intent);
																
																MusicActivity.this.finish();
															}
														})
													.setNegativeButton(getString(R.string.securityoff), null).create().show();
							}
						}
					} catch (Exception e) {
					}
				}
				
				break;
			case 11:
				
				// Posted after a single shake skipped forward, so the advanced row is checked and
				// the pause icon shown.
				mp3list.setItemChecked(MusicUtil.viewListNumber, true);
				//戳停和開始開關
				image_startAndStop.setBackgroundResource(R.drawable.other_pasue);
				
				break;
			case 12:
				// Posted after a double shake paused playback.
				image_startAndStop.setBackgroundResource(R.drawable.other_play);
				
				break;
			}
		}
	};
	
	//实现点击事件
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
			case R.id.but_of:
				//切换静音和打开
				if (MusicUtil.musicMuteAndOpen) {
					// Muting sends the current level with ' 0' and unmuting resends it with ' 1',
					// so the level is kept across mute.
					but_of.setText(R.string.music_dialog_on);
					MusicUtil.musicMuteAndOpen = false;
					SysUtil.sendBC(11, "*JOYRILL*MP3*MUTE*" + MusicUtil.musicSound + " 0*CRC#");
				}else {
					but_of.setText(R.string.music_dialog_off);
					MusicUtil.musicMuteAndOpen = true;
					SysUtil.sendBC(11, "*JOYRILL*MP3*VOLUME*" + MusicUtil.musicSound + " 1*CRC#");
				}
				popupWindow.dismiss();
				showMusicSound = true;
				
				break;
			case R.id.buttonMusicReturn:
				//返回键
				finish();
				
				break;
	        case R.id.img_volume: 
				//弹出音量调节窗口
	        	getMyWindow(v);
				break;		
	        case R.id.img_stop: 
				//停止播放
	        	SysUtil.sendBC(11, "*JOYRILL*MP3*STOP**CRC#");
				
	        	// Marks a full stop, so the play button next sends PLAY with the current song
	        	// instead of PAUSE.
	        	MusicUtil.musicStopBoolean = true;
				
	        	image_startAndStop.setBackgroundResource(R.drawable.other_play);
				//戳停和開始開關
				MusicUtil.stopAndStart = true;
				
				break;		
	        case R.id.img_othernext://下一曲，至下一頁
	        	
	        	SysUtil.sendBC(11, "*JOYRILL*MP3*NEXT**CRC#");
				
				// Moves the checked row in step with the player's next command.
				MusicUtil.viewListNumber ++;
				
				mp3list.setItemChecked(MusicUtil.viewListNumber, true);
	            break; 
	        case R.id.image_startAndStop:
	        	
	        	// After a stop, play restarts the current song. Otherwise the same PAUSE command
	        	// is sent to pause or resume, and the branches differ only in the icon and
	        	// stopAndStart. Without a current song a toast is shown instead.
	        	if (MusicUtil.musicStopBoolean) {
	        		String cmdstr = "*JOYRILL*MP3*PLAY*"+MusicUtil.musicNameCurrent+"*CRC# ";
					SysUtil.sendBC(11, cmdstr);
					
					MusicUtil.musicStopBoolean = false;
					
					image_startAndStop.setBackgroundResource(R.drawable.other_pasue);
					//戳停和開始開關
					MusicUtil.stopAndStart = false;
				}else {
					//戳停和開始開關
					if (MusicUtil.stopAndStart) {
						if (MusicUtil.musicNameCurrent != "") {
							//傳送開始指令
							SysUtil.sendBC(11, "*JOYRILL*MP3*PAUSE**CRC#");
							
							image_startAndStop.setBackgroundResource(R.drawable.other_pasue);
							//戳停和開始開關
							MusicUtil.stopAndStart = false;
						}else {
							Toast.makeText(getApplicationContext(), R.string.music_noservice, Toast.LENGTH_SHORT).show();
						}
					}else {
						if (MusicUtil.musicNameCurrent != "") {
							SysUtil.sendBC(11, "*JOYRILL*MP3*PAUSE**CRC#");
							
							image_startAndStop.setBackgroundResource(R.drawable.other_play);
							//戳停和開始開關
							MusicUtil.stopAndStart = true;
						}else {
							Toast.makeText(getApplicationContext(), R.string.music_noservice, Toast.LENGTH_SHORT).show();
						}
					}
				}
	        	
	        		
	            break;
	        case R.id.img_otherlast:
	        	SysUtil.sendBC(11, "*JOYRILL*MP3*PREV**CRC#");
				
				// Moves the checked row back in step with the previous command.
				MusicUtil.viewListNumber --;
				mp3list.setItemChecked(MusicUtil.viewListNumber, true);
	            break;   
		}  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The sensor listener lives between onResume and onPause, so shakes act only while this
		// screen is in front.
		SocketConnectUtil.display = true; 
        //注册
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	protected void onStop() {
    	mSensorManager.unregisterListener(this);
    	SocketConnectUtil.display = false; 
		super.onStop();
	}
	
	@Override
	protected void onPause() {
    	mSensorManager.unregisterListener(this);
    	SocketConnectUtil.display = false; 
		super.onPause();
	}
	
	
	/**
	 * Counts one shake, then after 200 ms lets the next be counted, so readings from one jolt
	 * within that span count once.
	 */
	class MyTimesSensor extends Thread {

		@Override
		public void run() {
			try {
				sensornumber ++;
				Thread.sleep(200);
				sensortimes = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Resumes after a double-shake pause by sending the same PAUSE command the play button uses
	 * for both pause and resume. After 500 ms it returns to normal shake counting.
	 */
	class MyTimesSensorStopbool extends Thread {

		@Override
		public void run() {
			try {
				Log.v("musicActivity003", sensornumber + "");
				SysUtil.sendBC(11, "*JOYRILL*MP3*PAUSE**CRC#");
				Thread.sleep(500);
				sensorStopbool = false;
				sensorData = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			super.run();
		}
	}
	
	
	/**
	 * Closes the 500 ms window opened by the first shake. A count of 1 skips to the next song; 2
	 * or more pauses and sets sensorStopbool. 300 ms later the count resets and a new window may
	 * open. Example: shakes at 0 and 250 ms give a count of 2 at 500 ms, so playback pauses.
	 */
	class MyTimesSensorOK extends Thread {

		@Override
		public void run() {
			try {
				Thread.sleep(500);
				if (sensornumber == 1) {
					SysUtil.sendBC(11, "*JOYRILL*MP3*NEXT**CRC#");
					
					MusicUtil.viewListNumber ++;
					
					mhdl.sendEmptyMessage(11);
				}else if (sensornumber >= 2) {
					mhdl.sendEmptyMessage(12);
					//暂停
					SysUtil.sendBC(11, "*JOYRILL*MP3*PAUSE**CRC#");
					MusicUtil.stopAndStart = true;
					
					sensorStopbool = true;
				}
				Thread.sleep(300);
				sensornumber = 0;
				sensorData = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			super.run();
		}
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
            int sensorType = event.sensor.getType();  
            float[] values = event.values; 
            if (sensorType == Sensor.TYPE_ACCELEROMETER) { 
            	
            	// Any axis beyond 15 m/s² in either direction counts as a shake; gravity alone is
            	// about 9.8, so holding the phone still does not trigger it.
            	if (Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15 ) {
            		if (!sensorStopbool) {
            			if (sensortimes) {
            				sensortimes = false;
            				new MyTimesSensor().start(); 
            			}
						
						if (sensorData) {
							sensorData = false;
							new MyTimesSensorOK().start();
						}
            		}else if (sensorData) {
						// one shake resumes once
						sensorData = false;
						image_startAndStop.setBackgroundResource(R.drawable.other_pasue);
						//戳停和開始開關
						MusicUtil.stopAndStart = false;
						
						new MyTimesSensorStopbool().start();
					}
            	}
            }
        } catch (Exception e) {
        	e.printStackTrace();  
        } 
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	protected void onRestart() {
			super.onRestart();
			SocketConnectUtil.display = true; 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// display tracks whether this screen is visible: onCreate, onStart, onRestart and onResume
		// set it, and onPause, onStop and onDestroy clear it.
		SocketConnectUtil.display = true; 
	}
	
}
