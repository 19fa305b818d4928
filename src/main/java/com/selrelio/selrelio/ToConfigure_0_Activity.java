/*
 * Lets the user edit and save the internal and external server address and port, and switch
 * automatic login on or off. onCreate fills four fields from the "data" SharedPreferences, falling
 * back to Commdata defaults, and wires three controls: the checkbox saves its state at once, the
 * save button validates and writes the four values, and the return button closes the screen. A
 * broadcast receiver passes network replies to a main-thread Handler, which may offer a one-time
 * security dialog. The lifecycle methods set SocketConnectUtil.display true while the screen is
 * started or resumed and false once it is paused, stopped or destroyed.
 */
package com.selrelio.selrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

/**
 * 设置界面.
 * 		@设置服务器地址和端口
 * 		@设置是否自动登陆
 */
public class ToConfigure_0_Activity extends Activity {
	EditText etToconfigure_01 = null; //内网服务端IP输入框	
	EditText etToconfigure_02 = null; //内网服务端PORT输入框	
	EditText etToconfigure_03 = null; //外网服务端IP输入框	
	EditText etToconfigure_04 = null; //外网服务端PORT输入框
	
	Button butToconfigure_01 = null;  //设置保存按钮	
	Button buttonReturn00=null;  //带回按钮	
 	
	Dbclass db;
	BCReceiver bcr = new BCReceiver(); //用于接收网络状态和传递数据的广播接收器
	
	CheckBox checkBoxLoginAutomatic = null;  //设置进入程序是否自动登陆的复选框
	
	/**
	 * Starts true and is cleared the first time the security dialog is shown, so each instance of
	 * this screen raises that dialog at most once.
	 */
	boolean webboolean = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.toconfigure_00);
		// Only broadcasts whose action is NetService.tag_activity reach bcr; this registration
		// pairs with unregisterReceiver in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter(NetService.tag_activity);
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
        
		checkBoxLoginAutomatic = (CheckBox)findViewById(R.id.checkBoxLoginAutomatic);
		
		// Every field gets the same fixed width, half of BackgroundUtil.interfaceWidth; for
		// example 720 gives 360 as both minimum and maximum.
		int etlong = BackgroundUtil.interfaceWidth/2;
		SocketConnectUtil.display = true;
		
		//内网服务端IP
		etToconfigure_01 = (EditText)findViewById(R.id.etToconfigure_01);	
		etToconfigure_01.setInputType(InputType.TYPE_CLASS_PHONE); //设置输入模式为数字
		etToconfigure_01.setMinimumWidth(etlong);
		etToconfigure_01.setMaxWidth(etlong);
		
		//内网服务端PORT 
		etToconfigure_02 = (EditText)findViewById(R.id.etToconfigure_02);	
		etToconfigure_02.setInputType(InputType.TYPE_CLASS_PHONE); //设置输入模式为数字
		etToconfigure_02.setMinimumWidth(etlong);
		etToconfigure_02.setMaxWidth(etlong);
		
		//外网服务端IP	
		etToconfigure_03 = (EditText)findViewById(R.id.etToconfigure_03);		
		// No input type is set for the external address here, so whatever the layout declares
		// applies.
		etToconfigure_03.setMinimumWidth(etlong);
		etToconfigure_03.setMaxWidth(etlong);
		
		//外网服务端PORT 
		etToconfigure_04 = (EditText)findViewById(R.id.etToconfigure_04);	
		etToconfigure_04.setInputType(InputType.TYPE_CLASS_PHONE); //设置输入模式为数字
		etToconfigure_04.setMinimumWidth(etlong);
		etToconfigure_04.setMaxWidth(etlong);
				
		// Saved values take priority over the Commdata defaults, and the keys read here are the
		// same ones the save button writes, so a saved change appears the next time this screen
		// opens. Ports are stored as int and turned into text by StringBuilder.append.
		SharedPreferences sp = Commdata.AppContext.getSharedPreferences("data", Context.MODE_PRIVATE);		
		etToconfigure_01.setText(new StringBuilder().append(sp.getString("private_host_adds", Commdata.private_host_addrs)));
		etToconfigure_02.setText(new StringBuilder().append(sp.getInt("private_host_port", Commdata.private_host_port)));
		etToconfigure_03.setText(new StringBuilder().append(sp.getString("public_host_adds", Commdata.public_host_addrs)));
		etToconfigure_04.setText(new StringBuilder().append(sp.getInt("public_host_port", Commdata.public_host_port)));
		
		
		// The checkbox starts from the in-memory Commdata.logonAutomatic, not from the stored
		// logon_Automatic key, so the click handler below updates both together.
		checkBoxLoginAutomatic.setChecked(Commdata.logonAutomatic);		
		
		//点击事件监听
		checkBoxLoginAutomatic.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//-----设置保存数据初始化-----
			   		SharedPreferences sp = Commdata.AppContext.getSharedPreferences("data", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					//---------------------------
					 if(checkBoxLoginAutomatic.isChecked())
					 {
						 Toast.makeText(getApplicationContext(), getString(R.string.item_on),Toast.LENGTH_SHORT).show(); 
						 
						 Commdata.logonAutomatic = true;
						 
						 editor.putBoolean("logon_Automatic", true);
					 }
					 else
					 {
						 Toast.makeText(getApplicationContext(), getString(R.string.item_off),Toast.LENGTH_SHORT).show();
						 
						 Commdata.logonAutomatic = false;
						 
						 editor.putBoolean("logon_Automatic", false);
					 }
					 
					 editor.commit();	
				}
			}
		);		
		
		
		
		///带回按钮
		buttonReturn00=(Button)findViewById(R.id.buttonReturn00);
		buttonReturn00.setOnClickListener(
			new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					 finish();
				}
			}
		);			
		
		////保存IP配置
		butToconfigure_01 = (Button)findViewById(R.id.butToconfigure_01);
		butToconfigure_01.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				// Any empty field stops the save with a toast and leaves the stored values
				// untouched.
				if
				(
						etToconfigure_01.getText().toString().equals("") 
					||  etToconfigure_02.getText().toString().equals("")
					||  etToconfigure_03.getText().toString().equals("")
					||  etToconfigure_04.getText().toString().equals("")
				)
				{
					Toast.makeText(getApplicationContext(), 
						getString(R.string.toconfigure_qzysjmyt)
					,Toast.LENGTH_LONG).show(); 
					
					return;
				}
			   	
			    // Only the internal address and the two ports are validated; the external address
			    // is stored exactly as typed once it is non-empty.
			    boolean temp1 = isIpAddress(etToconfigure_01.getText().toString());
			    boolean temp2 = isInteger(etToconfigure_02.getText().toString());

			    boolean temp4 = isInteger(etToconfigure_04.getText().toString());					
					
				if (!temp1||!temp2||!temp4)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.toconfigure_txgsbzq),Toast.LENGTH_LONG).show(); 
				}
				else
				{
					// Both ports have already passed isInteger, so parseInt is expected to succeed
					// here. Any exception still ends in the port-error toast, and if it happens
					// before commit nothing is written.
					try 
					{
			    		SharedPreferences sp = Commdata.AppContext.getSharedPreferences("data", Context.MODE_PRIVATE);
			    		SharedPreferences.Editor editor = sp.edit();			    						    		
			    		
			    		editor.putString("private_host_adds", etToconfigure_01.getText().toString());
			    		editor.putInt("private_host_port", Integer.parseInt(etToconfigure_02.getText().toString()));
			    		editor.putString("public_host_adds", etToconfigure_03.getText().toString());
			    		editor.putInt("public_host_port", Integer.parseInt(etToconfigure_04.getText().toString()));			    		
			    		editor.commit();		    		
						
						Toast.makeText(getApplicationContext(), 
							getString(R.string.app_set_ok)
						,Toast.LENGTH_SHORT).show();
					} 
					catch (Exception e) 
					{
						Toast.makeText(ToConfigure_0_Activity.this, 
							getString(R.string.login_port_error)
						, Toast.LENGTH_SHORT).show();
					}
				}				
			}
		});		
		

		
	}

    /**
     * 判断IP地址.
     */
	private boolean isIpAddress(String value)
	{
		int start = 0;
		boolean rets = false;
		int end = value.indexOf('.');
		int numBlocks = 0;
 
		// The <= test makes a trailing dot yield one more, empty piece, so "1.2.3.4." fails in
		// parseInt and returns false. An empty string and ".." fail the same way.
		while (start <= value.length())
		{
			if (end == -1)
			{
				end = value.length();
			}
 
			try
			{
				int block = Integer.parseInt(value.substring(start, end));
 
				// parseInt accepts a leading minus sign, so a piece such as "-1" is rejected by
				// this range check rather than by the catch.
				if ((block > 255) || (block < 0))
				{
					return false;	
				}
			}
			catch (NumberFormatException e)
			{
				return false;
			}     
 
			numBlocks++;
 
			start = end + 1;
			end = value.indexOf('.', start);
		}
		
		// Strings with three or five valid pieces reach this point and are rejected only by the
		// count.
		if (numBlocks==4)
		{
			rets = true;
		}
 
		return rets;
	}     
	
    /**
     * 判断PORT地址.
     */
    public static boolean isInteger(String value) 
    {  
    	// Returns true only for text that parses to an int strictly between 0 and
    	// SocketConnectUtil.interPortMax. "0", a negative number, the maximum itself, or
    	// non-numeric text such as "80a" all give false.
    	boolean rets = false;
    	
    	try  
        {      	
    		int numBlocks = Integer.parseInt(value);
       	
    		if ((numBlocks)>0 && (numBlocks)<(SocketConnectUtil.interPortMax))
    		{
   		   		rets = true;
    		}			
        } 
        catch(NumberFormatException e)  
        { 	         
        } 
    	
    	return rets;
    }   	
	
	
	//接收网络状态和数据的广播
	class BCReceiver extends BroadcastReceiver
	{
		/**
		 * Only intents with cmdid 10 are handled. Netstate 1 and -1 record the connection in
		 * Commdata.netconned_flag and post message 1, which mhdl drops in its default branch.
		 * Netstate 3 stores the reply text in Commdata.netbackstr and posts message 0. Any other
		 * netstate is ignored.
		 */
		public void onReceive(Context context, Intent intent) 
		{
			if(intent==null) return ;

			int commdid = intent.getIntExtra("cmdid", 0);
			if(commdid!=10) return ;
						
			int connflag = intent.getIntExtra("netstate", 0);

			switch(connflag)
			{
				case 1:
				{
					Commdata.netconned_flag = true;     
					mhdl.sendEmptyMessage(1);
				}
					break;
					
				case -1:
				{
					Commdata.netconned_flag = false;  
					mhdl.sendEmptyMessage(1);
				}
					break;
					
				case 3:
				{
					Commdata.netbackstr = intent.getStringExtra("cmdbackstr");  // 获取广播数据
					mhdl.sendEmptyMessage(0);
				}
					break;
			}

		}
	}
	
	
    //广播消息处理	
	Handler mhdl = new Handler() 
	{
        // Runs on the thread that created mhdl, so the dialog below is built off the receiver
        // callback.
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 0://网络信息
                {                    
                    // Compares the latest reply with securityString + name + "#" for each name in
                    // SelrelioUtil.getDetectorsAllSecurityName; the match must be exact, case
                    // included. The first match while webboolean is true shows the dialog, and
                    // later matches are skipped.
                    for(int i=0;i<SelrelioUtil.getDetectorsAllSecurityName.size();i++)
                	{                		
                			if
                			(
                				Commdata.netbackstr.equals
                				( 
                					SocketConnectUtil.securityString+SelrelioUtil.getDetectorsAllSecurityName.get(i)+"#"
                				)
                				&&webboolean
                			)
                			{
                				webboolean = false;
                				
                			    // The positive button opens WebActivity and closes this screen.
                			    // The negative button only dismisses the dialog, and webboolean
                			    // stays false, so the dialog does not come back.
                			    new AlertDialog.Builder(ToConfigure_0_Activity.this)
                			    
                			    	.setTitle(ToConfigure_0_Activity.this.getString(R.string.securitywarning))
                			    	.setPositiveButton(ToConfigure_0_Activity.this.getString(R.string.securityonweb),new DialogInterface.OnClickListener() 
                			    	{
                			    		public void onClick(DialogInterface dialog, int which)
                			    		{
                			    			Intent intent = new Intent(ToConfigure_0_Activity.this,WebActivity.class);
                			    			startActivity(intent);	
                		                    finish(); 
                			    		}
                			    	})
                			    	
                			    	.setNegativeButton(ToConfigure_0_Activity.this.getString(R.string.securityoff), null)
                			    	
                			    	.create()
                			    	.show();                				
                			}
                	}             	
                }
                    break;
                default:
                    break;

            }
        }
    };		
	
	protected void onRestart()
	{
		super.onRestart();
		
		SocketConnectUtil.display = true;    
	}	
	
	protected void onStart() 
    {
    	super.onStart();
    	
    	SocketConnectUtil.display = true;    		
    }	
	
	protected void onResume() 
    {
    	super.onResume();  	
    	
    	SocketConnectUtil.display = true;    //设置画面显示    		
    }	
	
	/**
	 * display is shared static state: onRestart, onStart and onResume set it true and the three
	 * teardown callbacks set it false, so it is false whenever this screen is paused or hidden.
	 */
	protected void onPause() 
    {
    	super.onPause();
    	
    	SocketConnectUtil.display = false;    //设置画面显示
    	
    }
	
	protected void onStop() 
    {
    	super.onStop();
    	
    	SocketConnectUtil.display = false;    //设置画面显示	
    	
    }		

	protected void onDestroy() 
	{
        super.onDestroy();
        // Pairs with the registration in onCreate; Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver it does not hold.
        unregisterReceiver(bcr);
        
    	SocketConnectUtil.display = false;    //设置画面显示
        
    }	
	
}
