/*
 * Shows one button per entry in InstructionUtil.listCommandsBeans, three to a row, under the
 * device name read from Dbclass for InstructionUtil.did. Each button's id is 20000 plus its list
 * index; onClick maps the id back to that index and broadcasts a command string built from
 * InstructionUtil.dtid, did and the entry's command value. Replies arrive through bcr, which
 * stores the text in Commdata.netbackstr and posts message 0 to mhdl: an OK reply shows a toast,
 * and a reply matching a detector's security string offers, once per instance, to open
 * WebActivity. SocketConnectUtil.display is true while the screen is visible and false once it is
 * paused, stopped or destroyed.
 */
package com.selrelio.selrelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.l.AreaBean;
import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.BackgroundTransformationPXORDP;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

/**
 * 添加命令执行按钮的activity
 * */
public class InstructionActivity extends Activity implements View.OnClickListener {
	// 声明TableLayout对象
	TableLayout tableLayout_instruction = null;
	// 声明TableRow对象
	
	TableRow tableRowInstruction = null;
	// 声明Button对象
	Button buttonInstruction = null;
	// 按钮起始id
	int setButtonInstructionID = 20000;
	// 判断每行放几个button
	int setNumberCirculation = 0;
	// 声明LinearLayout对象
	LinearLayout linearLayout = null;

	TextView instructionlayot_text = null;
	
	
	
	
	//声明一个已处理过地区信息的数据类
	AreaBean areaBean = null;
	//声明一个数据库操作类
	Dbclass dbclass = null;
	
	Button insertReturn = null;
	/**
	 * Set to false the first time the security dialog opens and never reset, so later alarm
	 * replies show nothing on this instance.
	 */
	boolean webboolean = true;//防止弹出过多的web
	BCReceiver bcr = new BCReceiver();
	
	
	/**
	 * Runs on the main thread and reads the reply that bcr stored just before posting.
	 */
	Handler mhdl = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 收到网络消息填充界面并跟新界面
			switch(msg.what){
			case 0:
				if (SocketConnectUtil.socketSingle) {
					// 反馈命令
					if (Commdata.netbackstr.equalsIgnoreCase("*JOYRILL*OK#")) {
						Toast
								.makeText(
										Commdata.AppContext,
										getString(R.string.sendsuccess),Commdata.ToastTime).show();
					}

					// Exact comparison with securityString + detector name + "#"; a reply carrying
					// extra text matches no detector.
					for (int index = 0; index < SelrelioUtil.getDetectorsAllSecurityName.size(); index++) {
						// 判断警报网页
						if (Commdata.netbackstr.equals(SocketConnectUtil.securityString+ SelrelioUtil.getDetectorsAllSecurityName.get(index)+ "#")) {
							if (webboolean == true) {
								webboolean = false;
								AlertDialog WebDialog = new AlertDialog.Builder(
										InstructionActivity.this)
										.setTitle(
												getString(R.string.securitywarning))
										.setPositiveButton(
												getString(R.string.securityonweb),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 启动到webActivity
														Intent intent = new Intent(
																InstructionActivity.this,
																WebActivity.class);
														startActivity(intent);
														InstructionActivity.this.finish();
													}
												})
										.setNegativeButton(
												getString(R.string.securityoff),
												null).create();
								WebDialog.show();
							}
						}
					}

				}

				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructionlayout);
		// The receiver gets only broadcasts whose action is NetService.tag_activity.
		IntentFilter myIntentFilter = new IntentFilter(NetService.tag_activity);
		SysUtil.registerReceiver(this, bcr, myIntentFilter);
		SocketConnectUtil.display = true;
		// ///////////////////获取页面上的设备名称
		dbclass = new Dbclass();
		// The database is opened only long enough to read the device name, then closed before the
		// layout is built.
		dbclass.openDatabase();
		String instructionName = dbclass
				.getCommandsDeviceName(InstructionUtil.did);
		dbclass.closeDatabase();

		//////////////////////动态更新//////////////////////////////////////////////
		// 获取动态加载页面的id为tableLayout_instruction
		tableLayout_instruction = (TableLayout) findViewById(R.id.tableLayout_instruction);
		
		int number = InstructionUtil.listCommandsBeans.size();
	
		// ///////////////////获取页面上的设备名称textview
		instructionlayot_text = (TextView) findViewById(R.id.instructionlayot_text);
		instructionlayot_text.setText(instructionName);

		// Top row gap is one twenty-second of the interface height, e.g. 1100 px gives 50 px.
		int tableRow_sideline = BackgroundUtil.interfaceHeight / 22;// 获取内部类侧边距
		//只是处理指令的显示和点击时的发生指令
		try {
			// i 只在内层循环中递增，每个按钮一次
			for (int i = 0; i < InstructionUtil.listCommandsBeans.size();) {

				tableRowInstruction = new TableRow(InstructionActivity.this);

				if (i == 0) {
					// Only the first row gets the larger top gap; every later row gets 10 px.
					tableRowInstruction.setPadding(0, tableRow_sideline, 0, 0);// 定义最顶层的边距
				} else {
					tableRowInstruction.setPadding(0, 10, 0, 0);// 定义非顶层边距
				}
				// 判断setNumberCirculation的数值
				if (InstructionUtil.listCommandsBeans.size() - i > 3) {
					setNumberCirculation = 3;
				} else {
					setNumberCirculation = InstructionUtil.listCommandsBeans
							.size()
							- i;
				}
				
				//获取内部button的高度和宽度
				int buttonWidth = BackgroundUtil.interfaceWidth / 4;
				int buttonHeight = BackgroundUtil.interfaceHeight / 15;
				
				// 根据每循环一行的数目再次循环添加button
				int table_distance = BackgroundTransformationPXORDP.dip2px(6 + 8 + 6 + 6);
				int linearlayoutWidth = (BackgroundUtil.interfaceWidth-table_distance)/3;
				for (int j = 0; j < setNumberCirculation; j++) {

					linearLayout = new LinearLayout(InstructionActivity.this);
					linearLayout.setMinimumWidth(linearlayoutWidth);
					

					buttonInstruction = new Button(InstructionActivity.this);
					//设置button上的字体颜色
					buttonInstruction.setTextColor(Color.BLACK);
					buttonInstruction.setTextSize(SelrelioUtil.mainButSize);
					buttonInstruction.setBackgroundResource(R.drawable.but_bkimg);

					// The counter starts at 20000 and rises once per button in list order, so the
					// button for index i gets id 20000 + i, the rule onClick depends on.
					buttonInstruction.setId(setButtonInstructionID);
					buttonInstruction.setText(InstructionUtil.listCommandsBeans.get(i).getCommandDisplayName());
					
					//设置button的宽度
					buttonInstruction.setMinimumWidth(buttonWidth);
					buttonInstruction.setMaxWidth(buttonWidth);
					
					buttonInstruction.setMinimumHeight(buttonHeight);
					buttonInstruction.setMaxHeight(buttonHeight);
					//加上不能进行换行的代码

					buttonInstruction.setSingleLine();
					buttonInstruction.setOnClickListener(this);
					
					// 计算id
					setButtonInstructionID = setButtonInstructionID + 1;
					// 特定显示某些button右对齐或者左对齐
					
					linearLayout.addView(buttonInstruction);
					// Right, center and left gravity in the three cells pull a row's buttons
					// toward the middle of the screen.
					if (j == 0) {
						linearLayout.setPadding(3, 3, 3, 3);
						linearLayout.setGravity(Gravity.RIGHT);
					} else if (j == 1) {
						linearLayout.setPadding(3, 3, 3, 3);
						linearLayout.setGravity(Gravity.CENTER);
					} else if (j == 2) {
						linearLayout.setPadding(3, 3, 3, 3);
						linearLayout.setGravity(Gravity.LEFT);
					}
					
					tableRowInstruction.addView(linearLayout);//每判断一个就添加一个按钮放到TabelRow里面
					i = i + 1;
					Log.e("instructionActivity_id", buttonInstruction.getId()+"");
				}
				// The row is attached only after all its buttons are added.
				tableLayout_instruction.addView(tableRowInstruction);
			}
		} catch (Exception e) {
			
		}
		
		
		insertReturn = (Button) findViewById(R.id.insertReturn);
		
		insertReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InstructionActivity.this.finish();
			}
		});

	}
	
	//内部按钮的监听事件
	@Override
	public void onClick(View v) {
		// 根据id取出value
		for (int i = 0; i < InstructionUtil.listCommandsBeans.size(); i++) {
			// Recomputes the id each index was given in onCreate; the loop stops at the first
			// match.
			int setButtonInstructionID = 20000 + i;
			if (v.getId() == (setButtonInstructionID)) {
				// Fields are joined by "*", e.g. dtid 2, did 5 and value ON give
				// "*SELRELIO*COMMAND*2*5*ON*CRC#".
				String cmdstr = "*SELRELIO*COMMAND*"+InstructionUtil.dtid+"*"+InstructionUtil.did
				+"*"
				+InstructionUtil.listCommandsBeans.get(i).getCommandValue()
				+"*CRC#";
				// 根据对应的命令发送
				SysUtil.sendBC(11, cmdstr);
				break;
		   }
		}
		
		
	}

	
	///////////////////////////////////////生命流程/////////////////////////////////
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
		// Pairs with the registration in onCreate, then clears the display flag.
		unregisterReceiver(bcr);
		SocketConnectUtil.display = false;
	}
	/**
	 * 广播类
	 */
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)return;
			
			int cmdid = intent.getIntExtra("cmdid", 0);
			switch (cmdid) {
				case 10:
					// 网络类型及状态处理
					int flag = intent.getIntExtra("netstate", 0);
					// Value 3 carries reply text; 1 and -1 record connection state; other values
					// are ignored.
					switch (flag) {
						case 1:
							Commdata.netconned_flag = true;
							mhdl.sendEmptyMessage(1);
							break;
						case -1:
							Commdata.netconned_flag = false;
							mhdl.sendEmptyMessage(1);
							break;
						case 3:
		
							String backstrs = intent.getStringExtra("cmdbackstr");
							// Stored before posting so the handler works on this reply.
							Commdata.netbackstr = backstrs;
							// 交给消息循环处理
							mhdl.sendEmptyMessage(0);
							break;
					}
			
				break;
				default:
			
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key finishes the screen and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 当按下返回键退出程序
			
			finish();
	
		}
		return super.onKeyDown(keyCode, event);
	}


	
	

}
