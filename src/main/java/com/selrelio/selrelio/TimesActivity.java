/*
 * Shows one row per stored timer, each with an icon, a name and a toggle button, and keeps the
 * button labels in step with the device over broadcasts. onCreate builds the rows from
 * TimersUtil.timersBeansList into the static TimersUtil.timesLayout and then asks for every
 * timer's state. Replies arrive in BCReceiver and are handed to mhdl, which updates the labels by
 * row index or shows a security dialog. Button ids, timesButtonsList positions and timersBeansList
 * positions must stay aligned, because clicks and replies both look a row up by that shared index.
 * SocketConnectUtil.display is true while the screen is started and false from onPause onward.
 */
package com.selrelio.selrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundTransformationPXORDP;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.FileAssets;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;
import com.selrelio.tool.TimersUtil;
import com.selrelio.tool.TimesButtons;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

//自动开关的界面
public class TimesActivity extends Activity implements View.OnClickListener  {
	
	int numberID=1000;
	Button butTimesReturn;
	Dbclass db;
	/**
	 * Entry i holds the button and its on flag for timersBeansList entry i and for the button
	 * whose view id is i.
	 */
	List<TimesButtons> timesButtonsList;
	LinearLayout lin_times;
	BCReceiver bcr=new BCReceiver();
	int ii=0;
	/**
	 * Fixed width for each row's name text, set to one third of BackgroundUtil.interfaceWidth in
	 * onCreate; for example, 720 gives 240.
	 */
	int timesTextLong=0;
	boolean webboolean=true;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeslayout);
		registerBroadcastReceiver();//注册广播
		SocketConnectUtil.display=true;
		timesTextLong=BackgroundUtil.interfaceWidth/3;
		timesButtonsList=new ArrayList<TimesButtons>();
		// The list is replaced with an empty one before the database read, so the row loop
		// iterates only what it holds after selectTimersAll.
		TimersUtil.timersBeansList=new ArrayList<>();//用新建的自定义对象链表添加
		//---------------------
		if(db==null){//当前数据库对象是否存在
			db=new Dbclass();
			db.openDatabase();//打开数据库
			db.selectTimersAll();
			db.closeDatabase();
			
			// timesLayout is static and may still hold rows from an earlier instance, so its
			// children are dropped before a new layout replaces it.
			if(TimersUtil.timesLayout!=null){
				TimersUtil.timesLayout.removeAllViews();
				TimersUtil.timesLayout.removeAllViewsInLayout();
				}
				TimersUtil.timesLayout=new LinearLayout(this);//动态画LinearLayout
				TimersUtil.timesLayout.setOrientation(LinearLayout.VERTICAL);
				TimersUtil.timesLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				Log.v("timesActivity",""+TimersUtil.timersBeansList.size());
				
				for (int i = 0; i < TimersUtil.timersBeansList.size() ; i++) {
					TimesButtons timesButtons=new TimesButtons();
					LinearLayout il=(LinearLayout)LinearLayout.inflate(this,
							R.layout.timeslist,null);
					il.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,BackgroundTransformationPXORDP.dip2px(85)));
					LinearLayout lin_bk_timeslist=(LinearLayout)il.findViewById(R.id.lin_bk_timeslist);
					lin_bk_timeslist.getBackground().setAlpha(200);
					ImageView img_timeslist=(ImageView)il.findViewById(R.id.img_timeslist);
					TextView text_timeslist=(TextView)il.findViewById(R.id.text_timeslist);
					text_timeslist.setMaxWidth(timesTextLong);
					text_timeslist.setMinimumWidth(timesTextLong);
					
					timesButtons.buttonTime=(Button)il.findViewById(R.id.buttonTimes);
					// Buttons take a quarter of the interface width; for example, 720 gives 180.
					int butWidth=BackgroundUtil.interfaceWidth/4;
					timesButtons.buttonTime.setMaxWidth(butWidth);
					timesButtons.buttonTime.setMinimumWidth(butWidth);
					
					//----图片操作
					String imagePathRead="";
					// Only the last '/' segment of the stored icon path is kept and looked up
					// under FileAssets.path; for example, "x/y/icon.jpg" gives FileAssets.path +
					// "icon.jpg".
					String imagePathSegmentation[]=TimersUtil.timersBeansList.get(i).getImgIco().split("/");
					imagePathRead=imagePathSegmentation[imagePathSegmentation.length-1];
					String path=FileAssets.path+imagePathRead;
					// Null comes back when the asset cannot be read, and the row then shows no
					// picture.
					Bitmap bitmap001=this.getImageFromAssetsFile(path);		
					
					Log.v("TimesActivity","" + path);										
					img_timeslist.setImageBitmap(bitmap001);
					
					
					//-----------------------------------------
					text_timeslist.setText(TimersUtil.timersBeansList.get(i).getName());
					// Every row starts as the "off" label with on=true; the real states come
					// from the TIMER CHECK reply requested at the end of onCreate.
					timesButtons.buttonTime.setText(R.string.times_off);//改变按钮的文字状态	
					timesButtons.buttonTime.setId(i);//第一个为0，第二个为1。。。。
					timesButtons.buttonTime.setOnClickListener(this);//点击事件
					timesButtons.on=true;//点击事件的值
					timesButtonsList.add(timesButtons);
					TimersUtil.timesLayout.addView(il);
				}
		}//执行完if
		//--------------------
		butTimesReturn=(Button)findViewById(R.id.butTimesReturn);
		butTimesReturn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lin_times=(LinearLayout)findViewById(R.id.lin_times);//id实例化lin_times
		// The rows are attached before the TIMER CHECK request below is sent, so the reply handled
		// in mhdl finds every button already in timesButtonsList.
		lin_times.addView(TimersUtil.timesLayout);//添加view到lin_times
		//获得定时器状态
		SysUtil.sendBC(11,"*JOYRILL*TIMER*CHECK*CRC#");
	}
	//JPG图片读取
	public Bitmap getImageFromAssetsFile(String fileName){  
	    // Stays null when the asset cannot be opened, and BitmapFactory.decodeStream also gives
	    // null for data it cannot decode, so callers receive null instead of an exception.
	    Bitmap image = null; 
	    AssetManager am=getResources().getAssets();  
	    try {  
	        InputStream is = am.open(fileName);  
	        image = BitmapFactory.decodeStream(is);  
	        is.close();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	    return image;  
	}
	
	@Override
	public void onClick(View v) {
		
	// Button ids equal row indexes, so this linear search finds the clicked row and stops at it; a
	// view whose id matches no index is ignored.
	for(int i=0;i<TimersUtil.timersBeansList.size();i++){
		if(v.getId()==i){//当点击按钮ID为0，说明点击了第一个按钮。依此类推。
			// on=true sends 0 and shows the "off" label; on=false sends 1 and shows "on", as
			// the check reply does. The command carries the timer's stored id, not the row index.
			if(timesButtonsList.get(i).on==true){//true开启，false关闭
		// For example, a timer stored with id 5 and on=true sends "*JOYRILL*TIMER*5*0*CRC#".
		SysUtil.sendBC(11, "*JOYRILL*TIMER*"+TimersUtil.timersBeansList.get(i).getId()+"*0*CRC#");//找出定时器状态发送指令
				//sendBC控制类型，控制内容（指令+关键值）
				timesButtonsList.get(i).on=false;
				timesButtonsList.get(i).buttonTime.setBackgroundResource(R.drawable.blue_button_bg_normal);//关闭
				timesButtonsList.get(i).buttonTime.setText(R.string.times_off);//改变按钮的文字状态	
			}else{
		SysUtil.sendBC(11, "*JOYRILL*TIMER*"+TimersUtil.timersBeansList.get(i).getId()+"*1*CRC#");//找出定时器状态发送指令
				timesButtonsList.get(i).on=true;
				timesButtonsList.get(i).buttonTime.setBackgroundResource(R.drawable.blue_button_bg_press);//开启
				timesButtonsList.get(i).buttonTime.setText(R.string.times_on);//改变按钮的文字状态	
			}
			break;
			}//执行完if
		}//执行完for
	}//执行完onClick

	
	
	 //接收网络返回的指令状态
    class BCReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int cmdId=0;
			// A null intent is ignored, and only cmdid 10, which carries network state and
			// replies, is acted on.
			if(intent==null)return;
			cmdId=intent.getIntExtra("cmdid", 0);
			if(cmdId==10){
				// States 1 and -1 record the link in Commdata.netconned_flag; state 3 stores the
				// reply text and passes it to mhdl.
				int flag = intent.getIntExtra("netstate",0);
	    		switch(flag){
	    		case 1:
	    			Commdata.netconned_flag=true;
	    			mhdl.sendEmptyMessage(1);
	    			break;
	    			
	    		case -1:
	    			Commdata.netconned_flag=false;
	    			mhdl.sendEmptyMessage(1);
	    			break;
	    		case 3://网络接收到返回数据
	    			Commdata.netbackstr = intent.getStringExtra("cmdbackstr");
	    			// The reply is processed in mhdl, which was created on the main thread with
	    			// the activity, so its views are changed there.
	    			mhdl.sendEmptyMessage(0);
	    			break;
	    		}
			}
		}
    }
    //注册广播
    void registerBroadcastReceiver(){
    	IntentFilter myIntentFilter=new IntentFilter();
    	myIntentFilter.addAction("com.selrelio.selrelio.activity");
    	// Registered on every create and unregistered in onDestroy.
    	SysUtil.registerReceiver(this, bcr, myIntentFilter);
    }
    
    Handler mhdl=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
				// An OK reply, as sent after a toggle, triggers a fresh TIMER CHECK so the labels
				// follow the device.
				if(Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#")){//返回ok
					SysUtil.sendBC(11, "*JOYRILL*TIMER*CHECK*CRC#");
				}else if(Commdata.netbackstr.equalsIgnoreCase("*SELRELIO*ERROR2#")){
					Toast.makeText(Commdata.AppContext,R.string.times_notdata,Commdata.ToastTime).show();
				}else{
					String[] ss = Commdata.netbackstr.split("\\*");
					// For example, "*JOYRILL*TIMER*1:1;2:0;#" splits into "", "JOYRILL", "TIMER"
					// and "1:1;2:0;#", so field 2 is "TIMER" and the last field holds the states.
					String[] numberTemp01 = Commdata.netbackstr.split("\\*");
					if(numberTemp01[2].equals("TIMER")){
						String[] numberTemp02 = numberTemp01[numberTemp01.length-1].split(";");
						// Splitting "1:1;2:0;#" on ';' gives "1:1", "2:0" and "#"; the length-1
						// bound skips the trailing piece, and entry i sets row i whatever number
						// comes before the colon.
						for(int i=0;i<numberTemp02.length-1;i++){
							String[] numberTemp03 = numberTemp02[i].split(":");//开启/关闭
								// A value other than "1" or "0" leaves that row unchanged.
								if(numberTemp03[1].equals("1")){
									timesButtonsList.get(i).buttonTime.setText(R.string.times_on);//改变按钮的文字状态	
									timesButtonsList.get(i).on=true;//true开启，false关闭
									timesButtonsList.get(i).buttonTime.setBackgroundResource(R.drawable.blue_button_bg_press);//开启
								}else if(numberTemp03[1].equals("0")){
									timesButtonsList.get(i).buttonTime.setText(R.string.times_off);//改变按钮的文字状态	
									timesButtonsList.get(i).on=false;//true开启，false关闭
									timesButtonsList.get(i).buttonTime.setBackgroundResource(R.drawable.blue_button_bg_normal);//关闭
								}
						}
					}
				}
				// The reply names one detector; webboolean keeps the dialog to a single showing.
				for (int i = 0; i < SelrelioUtil.getDetectorsAllSecurityName.size(); i++) {//判断安全状态
					// The match is exact and case-sensitive: the whole reply must equal
					// securityString, then the detector name, then "#".
					if(Commdata.netbackstr.equals(SocketConnectUtil.securityString+SelrelioUtil.getDetectorsAllSecurityName.get(i)+"#")){
						if(webboolean){
							webboolean=false;
							new AlertDialog.Builder(TimesActivity.this)
		    				.setTitle(TimesActivity.this.getString(R.string.securitywarning))//提示:
		    				.setPositiveButton(TimesActivity.this.getString(R.string.securityonweb), 
		    						new DialogInterface.OnClickListener(){
		    					public void onClick(DialogInterface dialog,int which){
		    						// Choosing the web option opens WebActivity and closes this
		    						// screen; the negative button only dismisses the dialog.
		    						Intent intent = new Intent(TimesActivity.this,WebActivity.class);
		    						startActivity(intent);
		    						finish();
		    				}
		    				})
		    				.setNegativeButton(TimesActivity.this.getString(R.string.securityoff),null)
		    				.create()
		    				.show();
						}
					}
				}	
				} catch (Exception e) {
					// Any parse failure, such as a null reply, a reply with fewer than three '*'
					// fields or more state entries than rows, ends here and shows the app_newdata
					// toast.
					Toast.makeText(getApplicationContext(),R.string.app_newdata,Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1://网络状态
				
				break;
			}
		}
    };
    
    @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {

          // The back key finishes the activity here, and the event still goes on to the default
          // handling.
          if (keyCode == KeyEvent.KEYCODE_BACK) {

              finish();

          }
		return super.onKeyDown(keyCode, event);

      }
    /**
     * SocketConnectUtil.display is a shared static flag that ToConfigureActivity also sets: true
     * from onRestart, onStart and onResume, false from onPause, onStop and onDestroy.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	SocketConnectUtil.display=true;
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	SocketConnectUtil.display=true;
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	SocketConnectUtil.display=true;
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	SocketConnectUtil.display=false;
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	SocketConnectUtil.display=false;
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	SocketConnectUtil.display=false;
    	// This matches the registration made in registerBroadcastReceiver during onCreate.
    	unregisterReceiver(bcr);
    }
}
