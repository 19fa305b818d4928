/*
 * Static helpers built around the shared Commdata fields. Saved settings and a seed database file
 * are loaded at start, and files move to and from an FTP server. Incoming text messages are parsed
 * either into a database-version check or into id:state pairs that are written into the device
 * beans under Commdata.areabeans. Command strings go out as broadcasts. Everything that touches
 * preferences, resources or broadcasts reads Commdata.AppContext, so that context must be set
 * before these helpers are called.
 */
package com.selrelio.l;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.selrelio.selrelio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class SysUtil {
	
/**
 * Loads the private "data" preferences into Commdata fields, with a built-in default for any
 * missing key; for example, both ports default to 8000 and Rememberpsw defaults to true. Some key
 * names differ from the field names, as with "public_host_adds", so whatever writes these values
 * must use exactly the keys read here.
 */
public void readSP(){
	SharedPreferences pref=Commdata.AppContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	Commdata.public_host_flag=pref.getBoolean("public_host_flag", false);
	Commdata.public_host_addrs=pref.getString("public_host_adds", "camera-host.example");
	Commdata.public_host_port=pref.getInt("public_host_port", 8000);
	Commdata.private_host_addrs=pref.getString("private_host_adds", "192.168.1.66");
	Commdata.private_host_port=pref.getInt("private_host_port", 8000);
	
	Commdata.username=pref.getString("username", "superman");
	Commdata.userpws=pref.getString("login_pws", "superwoman");
	
	Commdata.logonAutomatic=pref.getBoolean("logon_Automatic", false);
	Commdata.Rememberpsw=pref.getBoolean("log_Rememberpsw", true);
	
	
}
	
/**
 * Seeds the database on first start by copying the raw zjdata resource to dbpath+dbname, and does
 * nothing if that file already exists. The two parts are joined directly, so dbpath must end with
 * a separator.
 */
public void copydbfile(){

		String dbpathfile = Commdata.dbpath+Commdata.dbname;
		
		File dbfile = new File(dbpathfile);
		if(!dbfile.exists()){
			File path = new File(Commdata.dbpath);
			
			
			// mkdir creates only the last directory level, so the parent of dbpath must already
			// exist; otherwise opening the output throws and the catch below deletes the file.
			if (!path.exists())
				path.mkdir();
			
			InputStream is = Commdata.AppContext.getResources().openRawResource(R.raw.zjdata);
			OutputStream os = null;
			try {
				os = new FileOutputStream(dbpathfile);
				byte[] buffer = new byte[2048];
				int length = 0;
				// Copies in 2048-byte chunks until read returns no more data; any exception ends
				// the copy.
				while ( (length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				
			} catch (Exception e) {
				// A part copy is removed, so the next start copies again.
				dbfile.delete();
			} finally {
				// Both streams are closed here whether the copy succeeded or failed, and any error
				// from close is dropped.
				try {
					is.close();
					if (os != null)
						os.close();
				} catch (Exception e) {
				}
			}
			
			

		}
		
	}

	/**
	 * 删除指定文件夹下所有文件（数据库文件除外）
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 */
	private static void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists() || (!file.isDirectory()))
			return;

		File temp = null;
		String[] tempList = file.list();
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				// The file path is compared with dbpath+dbname ignoring case, so the database file
				// is kept; subfolders are never entered.
				if(!temp.getPath().equalsIgnoreCase(Commdata.dbpath+Commdata.dbname))
				temp.delete();
			}

		}
	}

	/**
	 * Packs an int big-endian: 0x01020304 gives {1, 2, 3, 4}, and -1 gives four 0xFF bytes.
	 */
	public static byte[] intToByteArray(int i) { 
		byte[] result = new byte[4]; 
		result[0] = (byte)((i >> 24) & 0xFF); 
		result[1] = (byte)((i >> 16) & 0xFF); 
		result[2] = (byte)((i >> 8) & 0xFF); 
		result[3] = (byte)(i & 0xFF); 
		return result; 
		}

	/**
	 * Reverses intToByteArray by reading the first four bytes big-endian, so {0, 0, 1, 0} gives
	 * 256. The 0xFF mask stops negative bytes from sign-extending, and an array shorter than four
	 * throws.
	 */
	public static int byteToInt2(byte[] b) { 
		 int ret = 0; 
		 for (int i = 0; i < 4; i++) { 
			 ret <<= 8; 
			 ret |= b[i] & 0xFF; 
			 } 
		 return ret; 
   } 

	/**
	 * Broadcasts a command string with its id on the "com.selrelio.selrelio.service" action;
	 * failures are swallowed.
	 */
	public static void sendBC(int cmdid,String cmdstr){
		 Log.d("send", cmdstr);
		 try{
			 Intent intent = new Intent();
			 intent.setAction("com.selrelio.selrelio.service");
			 intent.putExtra("cmdid", cmdid);
			 intent.putExtra("sendcmd", cmdstr);
			 Commdata.AppContext.sendBroadcast(intent);
		 }catch(Exception e){
		
		 }
		}

	/**
	 * Registers a receiver that only this app's broadcasts reach; from API 33 a receiver says so
	 * with RECEIVER_NOT_EXPORTED.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Returns true only when login succeeded and the whole file came; the file is fetched beside
	 * the local one, which it replaces only then.
	 */
	public static boolean downFile(String url,int port,String username,
			String password,String remotePath,String fileName,String localPath){
		boolean success = false; 
			    FTPClient ftp = new FTPClient();
			    try {int reply; 
			    // UTF-8 control encoding keeps non-ASCII path names intact, and both the connect
			    // and data waits are capped at 25 seconds.
			    ftp.setControlEncoding("UTF-8");
			    ftp.setConnectTimeout(25000);
			    ftp.setDataTimeout(25000);
			    ftp.connect(url, port);
			    ftp.login(username, password);
			    reply = ftp.getReplyCode(); 
			    // Only the reply to login is checked; a negative reply disconnects and returns
			    // false.
			    if (!FTPReply.isPositiveCompletion(reply)) {
			    ftp.disconnect();
			    return success; 
			    } 
			    ftp.enterLocalPassiveMode();
			    File localfile = new File(localPath + "/" + fileName);
			    File partfile = new File(localPath + "/" + fileName + ".part");
			    // Downloading into a .part file leaves the existing local file untouched until the
			    // download is whole; for example, dir/a.db is replaced by dir/a.db.part only after
			    // retrieveFile returns true.
			    OutputStream File = new FileOutputStream(partfile);
			    boolean got;
			    try {
			    got = ftp.retrieveFile(remotePath+"/"+fileName, File);
			    } finally {
			    File.close();
			    }
			    ftp.logout();  
	              success = got && partfile.renameTo(localfile); 
			    } catch (Exception e) { 

			    } finally { 
			    if (ftp.isConnected()) { 
			    try { 
			    ftp.disconnect(); 
			    } catch (Exception e) { 

			    } 
			    } 
			    } 
			    return success;
	}
	
	/**
	 * Uploads input as filename inside path. It returns true once connect, login, store, close and
	 * logout have all run without an exception; the results of changeWorkingDirectory and
	 * storeFile are not read.
	 */
	public static boolean uploadFile(String url,int port,String username,
			String password,String path,String filename, InputStream input) {
			    boolean success = false; 
			    FTPClient ftp = new FTPClient(); 
			    try { 
			    int reply; 
			    ftp.connect(url, port);
			    ftp.login(username, password);
			    reply = ftp.getReplyCode(); 
			    if (!FTPReply.isPositiveCompletion(reply)) {
			    ftp.disconnect();
			    return success; 
			    }
			    ftp.changeWorkingDirectory(path);
			    ftp.storeFile(filename, input);
			    input.close();
			    ftp.logout();
	              success = true; 
			    } catch (Exception e) { 

			    } finally { 
			    if (ftp.isConnected()) { 
			    try { 
			    ftp.disconnect(); 
			    } catch (Exception e) { 

			    } 
			    } 
			    } 
			    return success;

		}  
	 /**
	  * Strips the "*SELRELIO*DATABASE*" prefix and "#" and returns true when the remaining number
	  * differs from Commdata.DBVersion; non-numeric text throws NumberFormatException.
	  */
	 public static boolean checkdb(String info){
		 Long dbversion=0L;
		 boolean b=false;
		 info=info.replace("*SELRELIO*DATABASE*", "").replace("#", "");
		 dbversion=Long.parseLong(info);
		 if(dbversion!=Commdata.DBVersion)
		 b=true;
		 return b;
	 }
	 
	 /**
	  * Parses a state message like "*SELRELIO*STATE*12:1;13:0#" into id:state pairs; returns true
	  * if at least one pair was applied.
	  */
	 public static boolean getItemstate(String info){
		 
		 boolean b=false;
		 // For "*SELRELIO*STATE*12:1;13:0#" the replaces leave "12:1;13:0". A part with no ":" or
		 // with non-numeric text throws inside the try and is skipped.
		 info=info.replace("*SELRELIO", "").replace("*STATE*", "").replace("#", "");
		 if(info.length()>1){
			 String[] info_arrs=info.split(";");
			 for(String str:info_arrs){
				 if(str.length()>1){
					 String[] kvstr=str.split(":");
					 try{
						 int feid,fstate;
						 feid=Integer.parseInt(kvstr[0]);
						 fstate=Integer.parseInt(kvstr[1]);
						 setItemstate(feid, fstate);
						 // b turns true as soon as a pair parses, even if no device has that id.
						 b=true;
					 }catch (Exception e) {
					}
					 
				 }
			 }
		 }
		 
		
		 return b;
	 }
	 /**
	  * Walks each area's device list, sets the state of the first device whose id matches, then
	  * returns; an unknown id changes nothing.
	  */
	 static void setItemstate(int feid,int state){
		 
		 for(int i=0;i<Commdata.areabeans.size();i++)
			 {
			 	for(int n=0;n<Commdata.areabeans.get(i).devicebeans.size();n++){
			 		if(Commdata.areabeans.get(i).devicebeans.get(n).getDeviceID()==feid){
				 		Commdata.areabeans.get(i).devicebeans.get(n).setState(state);
				 		return;
				 	}
			 	}
		    } 
	 }
}
