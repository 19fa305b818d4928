/*
 * Reads and sets the clock of the remote host. The get button sends a fixed time request. The set
 * button turns the date field (year/month/day) and the time field (hour:minute) into a set command
 * in month/day/year:hour/minute/00 order. Both requests go through SysUtil.sendBC with code 11.
 * Replies arrive through BCReceiver into Commdata.netbackstr and are handled on the main thread by
 * mhdl, which shows a toast for the known status replies, fills both fields from a time reply, and
 * may offer a one-time security dialog. SocketConnectUtil.display is kept true while the screen is
 * started or resumed and false otherwise.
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selrelio.l.Commdata;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

/**
 * 设置界面.
 * 		@获取和设置主机时间
 */
public class ToConfigure_1_Activity extends Activity implements android.view.View.OnClickListener {
	EditText etToconfigure_11 = null;  //日期输入框 
	EditText etToconfigure_12 = null;  //时间输入框 
	
	/**
	 * Registered in onCreate through registerBroadcastReceiver and removed in onDestroy; the two
	 * calls must stay paired.
	 */
	BCReceiver bcr = new BCReceiver(); //注册广播用于接收转发网络状态和传递数据
	
	/**
	 * Cleared the first time the security dialog is shown, so each instance of this screen shows
	 * it at most once.
	 */
	boolean webboolean = true;
	
	Button butToconfigure_11=null; //获取时间按钮
	Button butToconfigure_12=null; //设置时间按钮
	
	Button buttonReturn01=null;  //带回按钮	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.toconfigure_01);
		
		//-----------注册广播
   		registerBroadcastReceiver();
   		
		SocketConnectUtil.display = true;
		
		// Both fields are fixed at half of BackgroundUtil.interfaceWidth; for example 720 gives
		// 360.
		int etlong = BackgroundUtil.interfaceWidth/2;
		etToconfigure_11 = (EditText)findViewById(R.id.etToconfigure_11);
		etToconfigure_11.setInputType(InputType.TYPE_CLASS_PHONE); //设置输入模式为数字
		etToconfigure_11.setMaxWidth(etlong);
		etToconfigure_11.setMinimumWidth(etlong);
		
		etToconfigure_12 = (EditText)findViewById(R.id.etToconfigure_12);
		etToconfigure_12.setInputType(InputType.TYPE_CLASS_PHONE); //设置输入模式为数字
		etToconfigure_12.setMaxWidth(etlong);
		etToconfigure_12.setMinimumWidth(etlong);
		
		
		butToconfigure_11 = (Button)findViewById(R.id.butToconfigure_11);
		butToconfigure_12 = (Button)findViewById(R.id.butToconfigure_12);
		
		///带回按钮
		buttonReturn01=(Button)findViewById(R.id.buttonReturn01);
		butToconfigure_11.setOnClickListener(this);
		butToconfigure_12.setOnClickListener(this);
		
		buttonReturn01.setOnClickListener(this);
	}

    /**
     * A single listener serves the three buttons and dispatches by view id; any other id falls
     * through to default and does nothing.
     */
    public void onClick(View v)
    {
		switch(v.getId()) 
		{
			case R.id.buttonReturn01:
			{
				finish();
			}
				break;
			
			case R.id.butToconfigure_11:
			{
				// Sends a fixed request string. A reply in the time format is parsed in mhdl case
				// 0, which fills both fields.
				SysUtil.sendBC(11,"*JOYRILL*CONFIG*TIME*GET**CRC#");  
			}
				break;	
				
		    case R.id.butToconfigure_12:
		    {
				// The date must be typed as year/month/day and the time as hour:minute. For input
				// "12/3/4" and "5:6", the command carries 3/4/12:5/6/00 before *CRC#, and the
				// seconds are always 00. Because parseInt drops leading zeros, "05" is sent as 5.
				String timeyyr = etToconfigure_11.getText().toString();
				String timefm= etToconfigure_12.getText().toString();
				try
				{
					// Too few pieces make the index in the log line throw, and non-numeric pieces
					// make parseInt throw. Both cases land in the catch and show the format toast
					// without sending anything. Pieces beyond the third date part or the second
					// time part are ignored.
					String[] numberTimesYYR = timeyyr.split("/");
					Log.v("r002",numberTimesYYR[0]+"   "+numberTimesYYR[1]+"   "+numberTimesYYR[2]);
					int nian = Integer.parseInt(numberTimesYYR[0]);
					int yue = Integer.parseInt(numberTimesYYR[1]);
					int ri = Integer.parseInt(numberTimesYYR[2]);
					
					String[] numberTimesSFM = timefm.split(":");
					int shi = Integer.parseInt(numberTimesSFM[0]);
					int fen = Integer.parseInt(numberTimesSFM[1]);
					Log.v("r003",shi+"   "+fen);
					
					SysUtil.sendBC(11,"*JOYRILL*CONFIG*TIME*SET*"+yue+"/"+ri+"/"+nian+":"+shi+"/"+fen+"/00*CRC#");
					Log.v("r004",numberTimesYYR[0]+"   "+numberTimesYYR[1]+"   "+numberTimesYYR[2]+"   "+shi+"   "+fen);
				 }
			     catch(Exception e)
			     {
			    	 Toast.makeText(getApplicationContext(), getString(R.string.toconfigure_txgsbzq),Toast.LENGTH_SHORT).show(); 
			     }
		    }
			  break;
			  
			default:
				break;
		}     	   
    }
    
    
	//----注册广播
  	void registerBroadcastReceiver() 
  	{  
  	    // Listens on a literal action string, which has to equal the action the replies are
  	    // broadcast with, or nothing reaches bcr.
  	    IntentFilter myIntentFilter = new IntentFilter();  
  	    myIntentFilter.addAction("com.selrelio.selrelio.activity");     
  	    
  	    //注册广播      
  	    SysUtil.registerReceiver(this, bcr, myIntentFilter);
  	} 	
    
  	
  	
	//接收网络状态和数据的广播
	class BCReceiver extends BroadcastReceiver
	{
		/**
		 * Only intents with cmdid 10 are handled. Netstate 1 and -1 update Commdata.netconned_flag
		 * and post message 1, which mhdl ignores. Netstate 3 stores the reply in
		 * Commdata.netbackstr and posts message 0 for processing on the main thread.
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
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 0://网络信息
                {        	
                	// Status replies are checked first, ignoring case: the OK reply shows the
                	// success toast and each of the four error replies shows its own message. Any
                	// other reply is then tried as a time reply.
                	if(Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#"))
                	{
               			Toast.makeText(Commdata.AppContext, 
                   			R.string.app_set_ok
                   		, Commdata.ToastTime).show();   
                	}
                	else
                	{
                		if(Commdata.netbackstr.equalsIgnoreCase("*SELRELIO*ERROR1#"))
                    	{
                			Toast.makeText(Commdata.AppContext, 
                    			R.string.app_set_softwareerror
                    		, Commdata.ToastTime).show();   
                    	}
                		else
                		{
                			if(Commdata.netbackstr.equalsIgnoreCase("*SELRELIO*ERROR2#"))
                        	{
                       			Toast.makeText(Commdata.AppContext, 
                           			R.string.app_set_failure
                           		, Commdata.ToastTime).show();   
                        	}
                    		else
                    		{
                    			if(Commdata.netbackstr.equalsIgnoreCase("*SELRELIO*ERROR3#"))
                            	{
                         			Toast.makeText(Commdata.AppContext, 
                               			R.string.app_set_nonumber
                               		, Commdata.ToastTime).show();   
                            	}
                        		else
                        		{
                        			if(Commdata.netbackstr.equalsIgnoreCase("*SELRELIO*ERROR4#"))
                                	{
                             			Toast.makeText(Commdata.AppContext, 
											R.string.app_set_noformat
                                   		, Commdata.ToastTime).show();   
                                	}
                            		else
                            		{
                            			try
		                        		{
		                    				// A time reply is recognised by piece counts alone:
		                    				// five "/" pieces, three "*" pieces and two ":"
		                    				// pieces. For example "*T*3/4/12:5/6/00#" gives 5,
		                    				// then 3 (the first piece is empty), then 2, so it is
		                    				// accepted. Replies with other counts are silently
		                    				// skipped.
		                    				int number01 = Commdata.netbackstr.split("/").length;
		                    				int number02 = Commdata.netbackstr.split("\\*").length;
		                    				int number03 = Commdata.netbackstr.split(":").length;
		                    				
		                    				Log.v("r001",number01+"   "+number02+"   "+number03);
		                    				
		                    				if(number01==5&&number02==3&&number03==2)
		                    				{
		                        				Log.v("r002",number01+"   "+number02+"   "+number03);
		                    					String[] number004 = new String[number02];
		                    					// Takes the text after the last '*', cuts it at '#',
		                    					// and splits date from time at ':'. In the example,
		                    					// "3/4/12" becomes "12/3/4" in the date field and
		                    					// "5/6/00" becomes "5:6" in the time field. This is
		                    					// the same layout the set button reads back.
		                    					String[] numberTemp01 = Commdata.netbackstr.split("\\*");
		                    					String numberTemp02 = numberTemp01[numberTemp01.length-1].split("#")[0];
		                    					String[] numberTemp03 = numberTemp02.split(":");
		                    					
		                    					String[] numberYYR04 = numberTemp03[0].split("/");
		                    					String[] numberSFM4 = numberTemp03[1].split("/");
		                    					
                    							etToconfigure_11.setText(new StringBuilder().append(numberYYR04[2])
                    								.append("/").append(numberYYR04[0])
                    								.append("/").append(numberYYR04[1])
  										    	);
                    							etToconfigure_12.setText(new StringBuilder().append(numberSFM4[0])
                    								.append(":").append(numberSFM4[1])
 										    	);
                    							
                    							Log.v("r002",numberTemp03[0]+"");
                    							Log.v("r002",numberTemp03[1]+"");
		                    				}
		                    			}
		                        		catch(Exception e)
		                        		{
		                        			// Any exception while splitting or indexing a reply
		                        			// that passed the counts ends in the software-error
		                        			// toast, and the fields are left unchanged.
		                        			Toast.makeText(getApplicationContext(), R.string.app_set_softwareerror, Toast.LENGTH_SHORT).show(); 
		                        		}
                            		}
                        		}
                    		}
                		}
                	}
                	
                    // Runs for every reply, after the status and time checks above. It compares
                    // the reply exactly with securityString + name + "#" for each name in
                    // SelrelioUtil.getDetectorsAllSecurityName.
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
                			    // stays false, so the dialog is not raised again.
                			    new AlertDialog.Builder(ToConfigure_1_Activity.this)
                			    
                			    	.setTitle(ToConfigure_1_Activity.this.getString(R.string.securitywarning))
                			    	.setPositiveButton(ToConfigure_1_Activity.this.getString(R.string.securityonweb),new DialogInterface.OnClickListener() 
                			    	{
                			    		public void onClick(DialogInterface dialog, int which)
                			    		{
                			    			Intent intent = new Intent(ToConfigure_1_Activity.this,WebActivity.class);
                			    			startActivity(intent);	
                		                    finish(); 
                			    		}
                			    	})
                			    	
                			    	.setNegativeButton(ToConfigure_1_Activity.this.getString(R.string.securityoff), null)
                			    	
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
	 * Paired with onStart, onRestart and onResume, which set the shared flag true. Here and in
	 * onStop and onDestroy it is cleared, so it is false whenever this screen is paused or hidden.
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

	//销毁Activity时，注销广播接收器
	protected void onDestroy() 
	{
        super.onDestroy();
        
        // Undoes the registration from registerBroadcastReceiver; Context.unregisterReceiver
        // throws IllegalArgumentException for a receiver it does not hold.
        unregisterReceiver(bcr);
        
        SocketConnectUtil.display = false;    //设置画面显示
        
    }	
	
}
