/*
 * Single click listener shared by the main screen's views, which sorts each clicked view by the
 * numeric range of its id. Ids above 0x7f000000 are layout buttons that open feature activities or
 * a camera address in a viewer. Ids 100–199 pick a room through ja. Any other id is unpacked into
 * bytes that choose a device type, a device and an action; most actions become a command string
 * from Dbclass.BuildCmd, broadcast through SysUtil.sendBC. The db field is created lazily, and
 * each helper opens and closes it around its queries.
 */
package com.selrelio.selrelio;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.selrelio.l.Commdata;
import com.selrelio.l.Dbclass;
import com.selrelio.l.SysUtil;
import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.SocketConnectUtil;

import java.util.ArrayList;
import java.util.List;

public class Uiclick implements  View.OnClickListener{
	//是待机界面
	public SelrelioActivity ja;
	Dbclass db;
	public void onClick(View v) {
		int vid = v.getId();

		// A fresh Dbclass is created on each click and used only for BuildCmd; the lazily created
		// db field serves the helper reads.
		Dbclass mdb = new Dbclass();
		if(vid>0x7f000000)
		{
			switch(vid)
			{
				//情景按钮点击
				case R.id.scene_btn01:
					Intent intent001 = new Intent(Commdata.AppContext , SceneActivity.class);
					Commdata.AppContext.startActivity(intent001);
					break;
				//定时按钮点击
				case R.id.timing_but01:
					Intent intent002 = new Intent(Commdata.AppContext , TimesActivity.class);
					Commdata.AppContext.startActivity(intent002);
					break;
				//音乐按钮点击
				case R.id.music_btn01:
					Intent intent003 = new Intent(Commdata.AppContext , MusicActivity.class);
					Commdata.AppContext.startActivity(intent003);
					break;
				//报警按钮点击
				case R.id.security_btn01:
					Intent intent004 = new Intent(Commdata.AppContext , SecurityActivity.class);
					Commdata.AppContext.startActivity(intent004);
					break;
				//网络监控按钮点击
				case R.id.web_monitor_btn01:
					String webUri = getUriString();
					// The built-in local account has no camera address.
					if (webUri == null)
						break;
					// Nothing is started when getUriString returns null, which happens whenever
					// SocketConnectUtil.socketSingle is false.
					Intent intent005 = new Intent();
					intent005.setAction("android.intent.action.VIEW");
					Uri uri = Uri.parse(webUri);
					intent005.setData(uri);
					Commdata.AppContext.startActivity(intent005);
					break;
			}
		}
		else if(vid>=100 && vid<200)
		{
			//设置房间按钮的TAG
			SelrelioUtil.changingRoom = true;
			// The remainder keeps the room number: id 103 selects area 3, and id 100 selects area
			// 0.
			ja.setArea(vid%100, true);
		}
		else
		{
			//设备按钮的TAG
			byte[] idbys = SysUtil.intToByteArray(vid);
			// Only bytes 1 to 3 are read. did is masked to 0–255, while dtid and wid stay signed
			// but are matched only against small positive values. For bytes {0, 1, 5, 2} this
			// gives dtid 1, did 5 and wid 2, which builds Light_Close for device 5.
			int dtid = idbys[1];
			int did = idbys[2] & 0xFF;
			int wid = idbys[3];
			String cmdstr = "";
			boolean cmdflg = false;
			switch(dtid)
			{
				case 0x01:
				//照明控制按钮的处理
					switch(wid)
					{
						//亮灯
						case 0x01:
							cmdstr = mdb.BuildCmd(dtid, did, "Light_Open");
							cmdflg = true;
							break;
						//暗灯
						case 0x02:
							cmdstr = mdb.BuildCmd(dtid, did, "Light_Close");
							cmdflg = true;
							break;
						default:
							break;
					}
					break;
				case 0x03:
				//窗帘控制按钮的处理
					cmdstr = cmdstr +dtid+"*"+did+"*";
					switch(wid)
					{
						//开窗帘
						case 0x01:
							cmdstr = mdb.BuildCmd(dtid, did, "Curtain_Open");
							cmdflg = true;
							break;
						//关窗帘
						case 0x02:
							cmdstr = mdb.BuildCmd(dtid, did, "Curtain_Close");
							cmdflg = true;
							break;
						//停窗帘
						case 0x03:
							cmdstr = mdb.BuildCmd(dtid, did, "Curtain_Stop");
							cmdflg = true;
							break;
						default:
							break;
					}
					break;
				case 0x04:
					//插座，按开按钮
					switch(wid)
					{
						//开插座
						case 0x01:
							cmdstr = mdb.BuildCmd(dtid,did,"Socket_Open");
							cmdflg = true;
							break;
						//关插座
						case 0x02:
							cmdstr = mdb.BuildCmd(dtid,did,"Socket_Close");
							cmdflg = true;
							break;
						default:
							break;
					}
					break;
				case 0x06:
					// The chosen type and device are stored in InstructionUtil, and the command
					// read runs before InstructionActivity starts; no command is broadcast for
					// this type.
					InstructionUtil.dtid = dtid;
					InstructionUtil.did = did;
					readdb(did);
					Intent intent006 = new Intent(Commdata.AppContext , InstructionActivity.class);
					Commdata.AppContext.startActivity(intent006);
					break;
				case 0x07:
				//照明控制按钮的处理
					switch(wid)
					{
						//亮灯
						case 0x01:
							cmdstr = mdb.BuildCmd(dtid,did,"light_open");
							cmdflg = true;
							break;
						//暗灯
						case 0x02:
							cmdstr = mdb.BuildCmd(dtid,did,"light_close");
							cmdflg = true;
							break;
						default:
							break;
					}
					break;
				case 0x09:
				//窗帘控制按钮的处理
					cmdstr = cmdstr +dtid+"*"+did+"*";
					switch(wid)
					{
						//开窗帘
						case 0x01:
							cmdstr = mdb.BuildCmd(dtid,did,"Curtain_open");
							cmdflg = true;
							break;
						//关窗帘
						case 0x02:
							cmdstr = mdb.BuildCmd(dtid,did,"Curtain_close");
							cmdflg = true;
							break;
						//停窗帘
						case 0x03:
							cmdstr = mdb.BuildCmd(dtid,did,"Curtain_stop");
							cmdflg = true;
							break;
						default:
							break;
					}
					break;
				case 0x0A:
					//插座，按开按钮
					switch(wid)
					{
						//开插座
						case 0x01:
							cmdstr = mdb.BuildCmd(dtid,did,"Socket_open");
							cmdflg = true;
							break;
						//关插座
						case 0x02:
							cmdstr = mdb.BuildCmd(dtid,did,"Socket_off");
							cmdflg = true;
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			// An unknown action leaves cmdflg false, and a BuildCmd result of one character or
			// fewer is also dropped, so nothing is broadcast in either case.
			if(cmdflg && cmdstr.length()>1)
			{
				SysUtil.sendBC(11, cmdstr);
			}
		}
	}
	
	/*
	 * 创建url
	 */
	public  String getUriString()
	{
		// Stays null unless SocketConnectUtil.socketSingle is true.
		String myuri = null;
		if(SocketConnectUtil.socketSingle)
		{
			if(Commdata.public_host_flag)
			{
				Log.e("web","public");
				List<String> parametersPublic = readParametersPublic();
				myuri = "http://"+SocketConnectUtil.interAddrs+":"+parametersPublic.get(0).toString()+"/";
			}
			else
			{
				List<String> parametersPrivate = readParametersPrivate("Cam1ip");
				myuri = "http://"+parametersPrivate.get(0).toString()+":"+parametersPrivate.get(1).toString()+"/";
			}
		}
		Log.e("web","myuri---->"+myuri);
		return myuri;
	}
	
	void readdb(int deviceID)
	{
		if(db == null)
		{
			db = new Dbclass();
		}
		db.openDatabase();
		db.selectCommandsAllData(deviceID);
		db.closeDatabase();
	}
	
	List<String>  readParametersPrivate(String ip)
	{
		List<String> paraValue01 = new ArrayList<String>();
		if(db == null)
		{
			db = new Dbclass();
		}
		db.openDatabase();
		// Index 0 holds the value for the requested key and index 1 the port, which is the order
		// getUriString reads them in.
		paraValue01.add(db.selectConfigureParameters(ip));
		paraValue01.add(db.selectConfigureParameters("Camip1port"));
    	db.closeDatabase();
    	return paraValue01;
	}
	List<String>  readParametersPublic()
	{
		List<String> paraValue02 = new ArrayList<String>();
		if(db == null)
		{
			db = new Dbclass();
		}
		db.openDatabase();
		// Only the port is read, since the public address comes from SocketConnectUtil.interAddrs.
		paraValue02.add(db.selectConfigureParameters("Camip1port"));
    	db.closeDatabase();
    	return paraValue02;
	}
}
