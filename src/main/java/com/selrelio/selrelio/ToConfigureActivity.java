/*
 * Shows a fixed five-entry configuration menu in which each entry opens its own settings activity,
 * chosen by the item's position. While the menu is open it listens for network broadcasts filtered
 * by NetService.tag_activity. A security reply naming a known detector brings up, at most once per
 * instance, a dialog that can switch to WebActivity. SocketConnectUtil.display follows the same
 * visible/hidden lifecycle as the other screens.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

import java.util.ArrayList;
import java.util.List;

public class ToConfigureActivity extends Activity {
	ListView listViewlistViewDeploy = null; //声明列表
	ArrayAdapter arrayAdapter=null;
	Button buttonReturn;
	Intent intent = null;
	boolean webboolean=true;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	BCReceiver bcr=new BCReceiver();
	//列表中各项条目的内容
	public List<String> getMyData(){   
		// The order here fixes the click mapping in onCreate: the entry at index 0 opens
		// ToConfigure_1_Activity, and so on through index 4, which opens ToConfigure_8_Activity.
		List<String> temp =new ArrayList<String>();   
		temp.add(getString(R.string.toconfigure_hosttime));   
		temp.add(getString(R.string.toconfigure_mainparameters));   
		temp.add(getString(R.string.toconfigure_user));   
		temp.add(getString(R.string.toconfigure_initialization));   
		temp.add(getString(R.string.toconfigure_aboutus)); //各项条目内容对接
		return temp;    
 	}   
	@Override 
	protected void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.toconfigure);
		IntentFilter myIntentFilter = new IntentFilter(NetService.tag_activity);
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
		SocketConnectUtil.display=true;
		//--------------------------------
		buttonReturn=(Button)findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//--------------------------------
		listViewlistViewDeploy=(ListView)findViewById(R.id.listViewlistViewDeploy); //重新关联listViewlistViewDeploy
		// A cache colour hint of 0 is transparent, so the window background stays visible while
		// the list scrolls.
		listViewlistViewDeploy.setCacheColorHint(0);
		arrayAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, getMyData());  
		listViewlistViewDeploy.setAdapter(arrayAdapter); //必须设置此项关联listViewlistViewDeploy与arrayAdapter  
		//当项目被选择的时候将会执行下面的函数。  
		listViewlistViewDeploy.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		   	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
		   		// ArrayAdapter reports each item's id as its position, so ids 0 to 4 follow the
		   		// order of getMyData, and any other id opens nothing.
		   		if(id==0){//-------------------各项条目内容对接
		    		// The intent field is overwritten on every click and only used to start the
		    		// chosen activity.
		    		intent = new Intent(ToConfigureActivity.this,ToConfigure_1_Activity.class); //对接Activity
		    		startActivity(intent); //启动对象的Activity
		    	}else if(id==1){//-------------------各参数在此设置
		    		intent = new Intent(ToConfigureActivity.this,ToConfigure_2_Activity.class);//对接Activity
		    		startActivity(intent);//启动对象的Activity
		    	}else if(id==2){//-------------------各参数在此设置
		    		intent = new Intent(ToConfigureActivity.this,ToConfigure_3_Activity.class);//对接Activity
		    		startActivity(intent);
		    	}else if(id==3){//-------------------各参数在此设置
		    		intent = new Intent(ToConfigureActivity.this,ToConfigure_4_Activity.class);//对接Activity
		    		startActivity(intent);
		    	}else if(id==4){//-------------------各参数在此设置
		    		intent = new Intent(ToConfigureActivity.this,ToConfigure_8_Activity.class);//对接Activity
		    		startActivity(intent);
		    	}
		   	}  
		}); 
	} 
	
	 //接收网络返回的指令状态
    class BCReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int cmdId=0;
			// A null intent is ignored; only cmdid 10 updates Commdata.netconned_flag or stores
			// the reply text for mhdl.
			if(intent==null)return;
			cmdId=intent.getIntExtra("cmdid", 0);
			if(cmdId==10){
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
	    			mhdl.sendEmptyMessage(0);
	    			break;
	    		}
			}
		}
    }
    /**
     * Only message 0, a stored reply, is examined, and only for a security match; other replies
     * are not parsed here.
     */
    Handler mhdl=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Any exception during the check, for example from a null Commdata.netbackstr, is
				// caught without a message.
				try {
				// The reply names one detector; webboolean limits the security dialog to one
				// showing per instance.
				for (int i = 0; i < SelrelioUtil.getDetectorsAllSecurityName.size(); i++) {//判断安全状态
					// For example, with a detector named "Door" the reply must equal
					// securityString + "Door#" exactly.
					if(Commdata.netbackstr.equals(SocketConnectUtil.securityString+SelrelioUtil.getDetectorsAllSecurityName.get(i)+"#")){
						if(webboolean){
							webboolean=false;
							new AlertDialog.Builder(ToConfigureActivity.this)
		    				.setTitle(ToConfigureActivity.this.getString(R.string.securitywarning))//提示:
		    				.setPositiveButton(ToConfigureActivity.this.getString(R.string.securityonweb), 
		    						new DialogInterface.OnClickListener(){
		    					public void onClick(DialogInterface dialog,int which){
		    						// Switching to WebActivity also finishes this menu, so
		    						// returning from the web screen skips it.
		    						Intent intent = new Intent(ToConfigureActivity.this,WebActivity.class);
		    						startActivity(intent);
		    						finish();
		    				}
		    				})
		    				.setNegativeButton(ToConfigureActivity.this.getString(R.string.securityoff),null)
		    				.create()
		    				.show();
						}
					}
				}	
				} catch (Exception e) {
				}
				break;
			case 1://网络状态
				break;
			}
		}
    };
    /**
     * Same visibility flag handling as TimesActivity: true from restart, start and resume, false
     * from pause onward.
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
    	// This pairs with the registration in onCreate, so each created instance unregisters its
    	// own receiver.
    	unregisterReceiver(bcr);
    	SocketConnectUtil.display=false;
    }
}
