/*
 * Loads a home-control configuration from one SQLite file into shared static holders and builds
 * Android views from it. openDatabase must run first, because every query method reads through the
 * single cmdb handle. The select and get methods copy rows into lists and fields on Commdata,
 * InstructionUtil, TimersUtil, SelrelioUtil and BackgroundUtil. selectArea also drives page
 * building: it first measures every area, then loads the button captions into list01, then calls
 * setpageItem once per area. Each control ID packs the device type, device ID and a command slot,
 * and the dimmer listeners turn a slider position into a command through BuildCmd. BuildCmd and
 * Cmd2Stats open and close the database themselves, so cmdb is closed once either returns.
 */
package com.selrelio.l;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selrelio.selrelio.SelrelioActivity;
import com.selrelio.selrelio.R;
import com.selrelio.tool.BackgroundUtil;
import com.selrelio.tool.InstructionUtil;
import com.selrelio.tool.SelrelioUtil;
import com.selrelio.tool.TimersUtil;

import java.util.ArrayList;
import java.util.List;

public class Dbclass {
	/**
	 * Number of devices in the area most recently measured by selectItemsLong whose type is not 5.
	 * Each call resets it to 0 before counting, so it never carries totals across areas.
	 */
	int n_Item02 = 0;
	/**
	 * The one handle that every query here uses. openDatabase replaces it and closeDatabase closes
	 * it, but the field is not cleared. A query made after a close therefore runs against a closed
	 * database and throws.
	 */
	private SQLiteDatabase cmdb = null;
	/**
	 * Largest device list size that setpageItem has seen on this instance. It only grows, and it
	 * counts every device, including type 5 and unlisted types.
	 */
	int numberAreaLong = 0;
	/**
	 * Returns 0 when the open succeeds and -1 when it throws. The path is a plain concatenation of
	 * dbpath and dbname, so dbpath must already end with a separator. The file is opened
	 * read-write without a create flag, so a missing file fails and the method returns -1.
	 */
	public int openDatabase() {
		int r = -1;
		String dbf = Commdata.dbpath + Commdata.dbname;
		try {
			// On success this replaces any earlier cmdb value. All later queries in this class use
			// the new handle.
			cmdb = SQLiteDatabase.openDatabase(dbf, null,
					SQLiteDatabase.OPEN_READWRITE);
			if (cmdb != null) {
				r = 0;
			}
		} catch (Exception e) {
			// The failure is only printed. The caller learns of it only through the -1 result, and
			// cmdb keeps its earlier value.
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * Scans Parameters until the row named "DataVersion", then returns. Rows that come after it in
	 * cursor order are never read. DBVersion stays 0 if that row is missing or the read fails.
	 */
	public void getBaseInfo() {
		// DBVersion is reset before the scan, so a value from an earlier call never survives a
		// failed or incomplete read.
		Commdata.DBVersion = 0;
		Cursor cur = cmdb.query("Parameters", new String[] { "*" }, null, null,
				null, null, null);
		if (cur == null) {
			return;
		}
		try {
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				// A null ParaName throws inside the try. That ends the scan early, and DBVersion
				// stays 0.
				String ms = cur.getString(cur.getColumnIndex("ParaName"));
				if (ms.equalsIgnoreCase("DataVersion")) {
					Commdata.DBVersion = cur.getLong(cur.getColumnIndex("ParaValue"));
					return;
				}
				// The camera address and port are picked up only when their rows come before
				// DataVersion in cursor order.
				if (ms.equalsIgnoreCase("Cam1ip")) {
					Commdata.Cam1ip = cur.getString(cur.getColumnIndex("ParaValue"));
				}
				if (ms.equalsIgnoreCase("Camip1port")) {
					Commdata.Camip1port = cur.getInt(cur.getColumnIndex("ParaValue"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the contents of mb with one SceneBean per scene row and sets Commdata.n_scene to
	 * the raw row count. A row whose read throws is printed and skipped, so mb can end up shorter
	 * than n_scene. With a null list, every add throws inside the try, so only n_scene gets set.
	 */
	public void selectScene(List<SceneBean> mb) {
		Cursor cur = cmdb.query("scene", new String[] { "*" }, null, null,
				null, null, null);
		// n_scene is set from the row count before any row is read, so it does not reflect rows
		// that are dropped later.
		Commdata.n_scene = cur.getCount();
		if (mb != null) {
			mb.clear();
		}
		for (int i = 0; i < Commdata.n_scene; i++) {
			cur.moveToPosition(i);
			SceneBean msb = new SceneBean();
			try {
				// getColumnIndex returns -1 for a missing column, and reading index -1 throws. A
				// table that lacks any of these columns therefore yields no scenes at all.
				msb.setSceneID(cur.getInt(cur.getColumnIndex("SceneID")));				
				msb.setIndex(cur.getInt(cur.getColumnIndex("Index")));
				msb.setEnabled(cur.getInt(cur.getColumnIndex("Enabled")));
				msb.setScenedelay(cur.getInt(cur.getColumnIndex("SceneDelay")));
				msb.setScenedisplayname(cur.getString(cur.getColumnIndex("SceneDisplayName")));
				msb.setScenename(cur.getString(cur.getColumnIndex("SceneName")));
				msb.setImgIco(cur.getString(cur.getColumnIndex("ImgIco")));	
				msb.setIsSecvice(cur.getInt(cur.getColumnIndex("IsSecvice")));	
				mb.add(msb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Counts the devices in an area that are not type 5 and raises the shared
	 * SelrelioUtil.dbLayoutLong to that count if it is higher. The value never goes down, so it
	 * keeps the maximum across calls until something else resets it.
	 */
	void selectItemsLong(int Aid) {
    	try{
    		Log.v("dbclass_selectItemsLong01","Aid="+Aid);
        	// The area ID is an int, so splicing it into the SQL text cannot change the query's
        	// shape.
        	Cursor cur = cmdb.rawQuery("select * from Devices where AreaID=" + Aid, null);
        	int n_Item01 = cur.getCount();
        	Log.v("dbclass_selectItemsLong02","Aid="+Aid+"         "+n_Item01);
        	// This reset keeps the count per area. Without it, counts from earlier areas would add
        	// up and inflate dbLayoutLong.
        	n_Item02 = 0;
        	for (int i = 0; i < n_Item01; i++) {
        		cur.moveToPosition(i);
        		int a=cur.getInt(cur.getColumnIndex("DeviceTypeID"));
        		Log.v("dbclass", "selectItemsLong"+"   "+"a="+a);
        		// Type 5 is skipped here because setpageItem gives type 5 only an empty row. Both
        		// counts must agree for the padding to line up.
        		if (a!=5) {
        			n_Item02+=1;
        			Log.v("dbclass", "selectItemsLong"+n_Item02);
    			}
        	}
        	cur.close();
        	if (SelrelioUtil.dbLayoutLong < n_Item02) {
        		SelrelioUtil.dbLayoutLong =n_Item02;
        		Log.v("dbclass++", "SelrelioUtil.dbLayoutLong"+SelrelioUtil.dbLayoutLong);
			}
    	}catch (Exception e) {
    		Log.e("dbclass", "selectItemsLong");
		}    	
		}
         
    /**
     * Button captions, stored in the fixed order of the command type names in selectAllsendValues.
     * setpageItem reads them by position, so that order is part of the page-building contract.
     */
    List list01 =new ArrayList<String>();
    /**
     * Rebuilds list01 with one caption for each of the 15 command type names, in the same order.
     * Each caption comes from selectOneButName, which falls back to the name itself when no
     * CommandCfg row matches.
     */
    public void selectAllsendValues() {
        // The clear keeps list01 index-aligned with list02. The log line below relies on that when
        // it reads list01.get(i) just after the add.
        list01.clear();
        List list02 =new ArrayList<String>();
        // The order of these adds fixes the indices that setpageItem uses. Inserting or moving a
        // name shifts every later caption onto a different button.
        list02.add("Light_Open");
        list02.add("Light_Close");
        list02.add("Curtain_Open");
        list02.add("Curtain_Stop");
        list02.add("Curtain_Close");
        list02.add("Socket_Open");
        list02.add("Socket_Close");
        list02.add("IR_CMD");        
        // The lower-case names are looked up separately because the query compares with "=". In
        // SQLite that comparison is case-sensitive under the default collation, so "Light_Open"
        // and "light_open" match different CommandCfg rows.
        list02.add("light_open");
        list02.add("light_close");
        list02.add("Curtain_open");
        list02.add("Curtain_stop");
        list02.add("Curtain_close");
        list02.add("Socket_open");
        list02.add("Socket_off");        
        for (int i = 0; i < list02.size(); i++) {
			list01.add(selectOneButName(list02.get(i)+""));
			Log.v("db", list02.get(i)+""+list01.get(i));
		}
    }
    
    /**
     * Uses the first matching CommandCfg row. If there is no match, the button shows the command
     * type name itself.
     */
    public String selectOneButName(String commandTypeName) {
    	// The name is bound as a parameter rather than spliced into the SQL, so quotes in a
    	// command type name cannot alter the query.
    	Cursor cursor = cmdb.rawQuery("select * from CommandCfg where CommandTypeName=?", new String[] { commandTypeName });
    	String displayName = commandTypeName;
    	// On a fresh cursor, moveToNext moves to the first row, so only the first match is used. A
    	// null CommandTypeDisplayName in that row makes the caption null, and setpageItem then
    	// shows it as the text "null".
    	if (cursor.moveToNext())
    		displayName = cursor.getString(cursor.getColumnIndex("CommandTypeDisplayName"));    	
    	cursor.close();
    	return displayName;    
    }
    
    /**
     * Count of visible device rows in the page that setpageItem is building. Because it is static,
     * every instance shares it. It is reset at the start of each setpageItem call, so it holds the
     * latest page's value only.
     */
    static int numberLongArea=0;
	/**
	 * Runs two passes over the areas. The first pass must finish before any page is built, so
	 * dbLayoutLong holds the maximum over every area before setpageItem uses it for padding. The
	 * button captions are also loaded here, before the pages need them.
	 */
	public void selectArea(List<AreaBean> mb) {
		Cursor cur = cmdb.query("area", new String[] { "*" }, null, null, null,
				null, null);
		// n_area counts every area row, including any that a later exception drops from mb. So
		// mb.size() can be smaller than n_area.
		Commdata.n_area = cur.getCount();
		if (mb != null) {
			mb.clear();
		}
		for (int i = 0; i < Commdata.n_area; i++) {
			cur.moveToPosition(i);
			try{
				// Any failure while measuring one area is only logged. That area is still built in
				// the second pass, but its devices may be missing from the dbLayoutLong maximum.
				selectItemsLong(cur.getInt(cur.getColumnIndex("AreaID")));
			}catch (Exception e) {
				Log.e("dbclass", "selectArea_selectItemsLong");
			}			
		}
		selectAllsendValues();
		for (int i = 0; i < Commdata.n_area; i++) {
			cur.moveToPosition(i);
			AreaBean mab = new AreaBean();
			try {
				mab.setAreaID(cur.getInt(cur.getColumnIndex("AreaID")));
				mab.setAreaName(cur.getString(cur.getColumnIndex("AreaName")));
				mab.setIndex(cur.getInt(cur.getColumnIndex("Index")));
				mab.setParentAreaID(cur.getInt(cur.getColumnIndex("ParentAreaID")));
				// Each area gets a fresh list, because selectItems only appends and never clears.
				mab.devicebeans = new ArrayList<DeviceBean>();
				selectItems(cur.getInt(cur.getColumnIndex("AreaID")),mab.devicebeans);
				// setpageItem reads Commdata.LayoutId as the ID of this page and as the base for
				// its row IDs, so the increment must come after it. For example, a first area at
				// base L uses L to L+n-1, and the next area starts at L+10000.
				setpageItem(mab);
				Commdata.LayoutId+=10000;
				mb.add(mab);
			} catch (Exception e) {
				Log.e("dbclass", "selectArea_mab");
			}			
		}
	}

	/**
	 * Appends one DeviceBean per device in the area to the given list, including type 5, which
	 * selectItemsLong leaves out. Rows whose read throws are printed and skipped, so the list
	 * holds only the devices that loaded fully.
	 */
	void selectItems(int Aid, List<DeviceBean> devicebeans) {
		Cursor cur = cmdb.query("Devices", new String[] { "*" },
				"AreaID='" + Aid + "'", null, null, null, null);
		int n_Item = cur.getCount();
		for (int i = 0; i < n_Item; i++) {
			cur.moveToPosition(i);
			DeviceBean mdevbean = new DeviceBean();
			try {				   
				mdevbean.setDeviceID(cur.getInt(cur.getColumnIndex("ID")));
				mdevbean.setAreaID(cur.getInt(cur.getColumnIndex("AreaID")));
				mdevbean.setDeviceDes(cur.getString(cur.getColumnIndex("DeviceDes")));
				mdevbean.setDeviceName(cur.getString(cur.getColumnIndex("DeviceName")));
				mdevbean.setDeviceTypeID(cur.getInt(cur.getColumnIndex("DeviceTypeID")));
                mdevbean.setEnabled(cur.getInt(cur.getColumnIndex("Enabled")));  
				mdevbean.setIndex(cur.getInt(cur.getColumnIndex("Index"))); 
				mdevbean.setState(cur.getInt(cur.getColumnIndex("State")));
				// The add is inside the try, so a bean is added only after all its fields were
				// read without error.
				devicebeans.add(mdevbean);		 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cur.close();
	}
	
	/**
	 * 查询后台配置的参数的图片地址
	 */
	public void selectConfigureParametersImage(String paraName) {
		// When no Parameters row has this name, moveToNext returns false and getString throws. The
		// empty catch then swallows it, so BackgroundUtil.backgroundString keeps its previous
		// value.
		try {
		Cursor cursor = cmdb
				.query("Parameters", new String[] { "ParaValue" }, "ParaName=?",
						new String[] { paraName }, null, null, null);
		cursor.moveToNext();
			BackgroundUtil.backgroundString = cursor.getString(cursor
						.getColumnIndex("ParaValue"));			
		} catch (Exception e) {
		}
	}
	
	/**
	 * 查询后台配置的参数
	 */
	public String selectConfigureParameters(String paraName) {
		// Returns the ParaValue of the first row with this name. It returns "" when there is no
		// such row or the read fails, so callers cannot tell a missing parameter from an empty
		// value.
		String ConfigureParameters = "";
		try {
		Cursor cursor = cmdb
				.query("Parameters", new String[] { "ParaValue" }, "ParaName=?",
						new String[] { paraName }, null, null, null);
		cursor.moveToNext();
		ConfigureParameters = cursor.getString(cursor.getColumnIndex("ParaValue"));			
		} catch (Exception e) {
		}
		return ConfigureParameters;
	}


    /**
     * 更新参数
     */
	public void updateConfigureParameters(String ParaName,String bgNumber){
		 // The string concatenation turns a null bgNumber into the text "null". The update changes
		 // every row with this ParaName. When no row matches, nothing is inserted and the row
		 // count that update returns is ignored.
		 ContentValues  contentValues = new ContentValues();
		 contentValues.put("ParaValue", ""+bgNumber);
		 cmdb.update("Parameters", contentValues, "ParaName=?", new String[]{ParaName});
	}
	
	
	/**
	 * Replaces InstructionUtil.listCommandsBeans with the Commands rows of one device. The filter
	 * spells the column "deviceID" while the read uses "DeviceID". That works because SQLite
	 * column names are case-insensitive. When the list is null, clear is skipped and every add
	 * throws inside the per-row try, so nothing is collected.
	 */
	public void selectCommandsAllData(int deviceID) {
		Cursor cur = cmdb.query("Commands", new String[] { "*" }, "deviceID='"+deviceID+ "'", null, null, null, null);
		int n_Item = cur.getCount();
		if (InstructionUtil.listCommandsBeans != null) {
			InstructionUtil.listCommandsBeans.clear();
		}
		for (int i = 0; i < n_Item; i++) {
			cur.moveToPosition(i);
			CommandsBean commandsBean = new CommandsBean();
			try {
				commandsBean.setID(cur.getInt(cur.getColumnIndex("ID")));
				commandsBean.setDeviceID(cur.getInt(cur.getColumnIndex("DeviceID")));
                commandsBean.setCommandName(cur.getString(cur.getColumnIndex("CommandName")));
                commandsBean.setCommandDisplayName(cur.getString(cur.getColumnIndex("CommandDisplayName")));
                commandsBean.setCommandValue(cur.getString(cur.getColumnIndex("CommandValue")));
				commandsBean.setEnabled(cur.getInt(cur.getColumnIndex("Enabled")));  
				commandsBean.setIndex(cur.getInt(cur.getColumnIndex("Index"))); 
				commandsBean.setCommandTypeID(cur.getInt(cur.getColumnIndex("CommandTypeID")));
				commandsBean.setImgIco(cur.getString(cur.getColumnIndex("ImgIco")));
				commandsBean.setDisplayType(cur.getInt(cur.getColumnIndex("DisplayType")));
				// As in the other loaders, a row is added only after all its columns were read. A
				// failing row is printed and left out.
				InstructionUtil.listCommandsBeans.add(commandsBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Replaces TimersUtil.timersBeansList with every Timers row. Unlike the other loaders, the
	 * whole loop sits in one try. The first row that fails to read stops the load, and the list
	 * keeps only the rows read before it, with no message.
	 */
	public void selectTimersAll() {
		Cursor cur = cmdb.query("Timers", new String[] { "*" }, null, null, null, null, null);
		try {
		      int n_Item = cur.getCount();
		      if (TimersUtil.timersBeansList!=null) {
		    	  TimersUtil.timersBeansList.clear();
			}	  
		      // This logs the row count at error level whenever timers load. It is a diagnostic
		      // and does not signal a failure.
		      Log.e("dbclass",cur.getCount()+"");
		      for (int i = 0; i < n_Item; i++) {
				cur.moveToPosition(i);
				TimersBean timersBean = new TimersBean();				
					timersBean.setId(cur.getInt(cur.getColumnIndex("ID")));
					timersBean.setName(cur.getString(cur.getColumnIndex("Name")));
					timersBean.setType(cur.getInt(cur.getColumnIndex("Type")));
					timersBean.setFunctionID(cur.getInt(cur.getColumnIndex("FunctionID")));	
					timersBean.setExecStyle(cur.getInt(cur.getColumnIndex("ExecStyle")));
					timersBean.setExecDate(cur.getString(cur.getColumnIndex("ExecDate")));	
					timersBean.setExecTime(cur.getString(cur.getColumnIndex("ExecTime")));
					timersBean.setState(cur.getInt(cur.getColumnIndex("State")));	
					timersBean.setEnabled(cur.getInt(cur.getColumnIndex("Enabled")));	
                    timersBean.setIndex(cur.getInt(cur.getColumnIndex("Index")));	
                    timersBean.setImgIco(cur.getString(cur.getColumnIndex("ImgIco")));	
                    TimersUtil.timersBeansList.add(timersBean);
             	}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Collects every detector Name into a new list, but only when there is at least one row. With
	 * no detectors, SelrelioUtil.getDetectorsAllSecurityName keeps whatever it held before, which
	 * may be null.
	 */
	public void getDetectorsAllSecurityName() {
		Cursor cursor = cmdb.rawQuery("select Name from Detectors", null);
		try {
		    if (cursor.getCount()>0) {
		    	SelrelioUtil.getDetectorsAllSecurityName =  new ArrayList<String>();
			for (int i = 0; i < cursor.getCount(); i++) {
				// The cursor starts before the first row, so each moveToNext lands on row i in
				// step with the loop counter.
				cursor.moveToNext();
				SelrelioUtil.getDetectorsAllSecurityName.add(cursor.getString(cursor.getColumnIndex("Name")));
			}
			Log.e("dbSecurity", SelrelioUtil.getDetectorsAllSecurityName.toString());
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the DeviceName of the device with this ID, or "" when there is no such device or the
	 * read fails.
	 */
	public String getCommandsDeviceName(int  id) {   
		String CommandsDeviceNam = "";
		Cursor cur = cmdb.query("Devices", new String[] { "DeviceName" }, "ID='" + id + "'", null, null, null, null);
	    if (cur.getCount()>0) {
			try {
				cur.moveToFirst();				
				CommandsDeviceNam = cur.getString(cur.getColumnIndex("DeviceName"));		     
			} catch (Exception e) {
			}
		}
		return CommandsDeviceNam;
	}
		
	/**
	 * Builds the vertical page for one area, with one row per device, each wrapped in its own
	 * horizontal layout. Button and seek bar IDs pack [0, device type, device ID, command slot]
	 * into an int through byteToInt2, and the shared click handler relies on that layout. Only the
	 * low byte of the type and of the ID survive, so devices whose IDs differ by a multiple of 256
	 * get the same view IDs. Rows are IDed from Commdata.LayoutId + i, and selectArea raises
	 * LayoutId by 10000 per area. That keeps row IDs from overlapping only while an area has fewer
	 * than 10000 devices.
	 */
	void setpageItem(AreaBean ab) {	
		// The page container for the area uses LayoutId itself as its ID. Its rows use LayoutId
		// plus their index, so row 0 shares the page's ID.
		ab.mll = new LinearLayout(Commdata.AppContext);
		ab.mll.setId(Commdata.LayoutId);
		ab.mll.setOrientation(LinearLayout.VERTICAL);
		ab.mll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// This counts only the rows that get a visible device widget. Type 5 and any unlisted type
		// fall to default and add an empty row without counting, which matches selectItemsLong
		// skipping type 5.
		numberLongArea=0;
		for (int i = 0; i < ab.devicebeans.size(); i++) { 
			// This is checked inside the loop, so an area with no devices never updates
			// numberAreaLong.
			if (numberAreaLong<ab.devicebeans.size()) {
				numberAreaLong = ab.devicebeans.size();
			}
			// Every device gets a row, even types with no case below. That is why type 5 and
			// unlisted types show up as empty rows.
			LinearLayout ll = new LinearLayout(Commdata.AppContext);
			ll.setId(Commdata.LayoutId + i);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			// This empty layout is only a placeholder. Each listed case replaces it by inflating
			// its own layout, and in the default case it is never attached.
			LinearLayout il = new LinearLayout(Commdata.AppContext);
			int dtid = ab.devicebeans.get(i).getDeviceTypeID();
			int did = ab.devicebeans.get(i).getDeviceID();
			// ncmd is built once per device. Bytes 0 to 2 stay fixed, and byte 3 is set to the
			// control's slot just before each byteToInt2 call, so the slot is the only part that
			// differs between controls in the same row.
			byte[] ncmd = new byte[4];
			byte[] t1 = SysUtil.intToByteArray(dtid);
			byte[] t2 = SysUtil.intToByteArray(did);
			ncmd[0] = 0;
			ncmd[1] = t1[3];
			ncmd[2] = t2[3];
			int tmp = 0;
			switch (dtid) {
			case 1:// 灯控开关+
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_1, null);
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight ));	
				LinearLayout linearLayout_device =(LinearLayout)il.findViewById(R.id.linearLayout_device_1);
				linearLayout_device.getBackground().setAlpha(100);	
				ImageView imageView=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt.setTextSize(SelrelioUtil.mainTextSize);
				mtxt.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt.setText(ab.devicebeans.get(i).getDeviceName());			
				Button btn1 = (Button) il.findViewById(R.id.dt1_imgbtn1);
				// The button labels index list01 in the order selectAllsendValues filled it: 0 and
				// 1 for light, 2 to 4 for curtain, 5 and 6 for socket, 7 for IR, and 8 to 14 for
				// the lower-case variants. If fewer than 15 entries were added, get() throws and
				// selectArea drops the whole area.
				btn1.setText(list01.get(0)+"");
				btn1.setTextSize(SelrelioUtil.mainButSize);
				btn1.setMaxWidth(SelrelioUtil.buttonWidth);
				btn1.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn1.setMaxHeight(SelrelioUtil.buttonHeight);
				btn1.setMinimumHeight(SelrelioUtil.buttonHeight);
				// Slot 1 goes to the first caption and slot 2 to the second. Any code that decodes
				// these IDs must use the same slot numbering.
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				btn1.setId(tmp);
				btn1.setOnClickListener(SelrelioActivity.uiclick);
				Button btn2 = (Button) il.findViewById(R.id.dt1_imgbtn2);
				btn2.setText(list01.get(1)+"");
				btn2.setTextSize(SelrelioUtil.mainButSize);
				btn2.setMaxWidth(SelrelioUtil.buttonWidth);
				btn2.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn2.setMaxHeight(SelrelioUtil.buttonHeight);
				btn2.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 2;
				tmp = SysUtil.byteToInt2(ncmd);
				btn2.setId(tmp);
				btn2.setOnClickListener(SelrelioActivity.uiclick);
				ll.addView(il);
				numberLongArea++;
						break;
			case 2:// 灯控调光+
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_2, null);	
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight ));	
				LinearLayout linearLayout_device2 =(LinearLayout)il.findViewById(R.id.linearLayout_device_2);
				linearLayout_device2.getBackground().setAlpha(100);	
				ImageView imageView2=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView2.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView2.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView2.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView2.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt2 = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt2.setTextSize(SelrelioUtil.mainTextSize);
				mtxt2.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt2.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt2.setText(ab.devicebeans.get(i).getDeviceName());
				// The bar runs from 0 to 16, and its release handler turns each step into a
				// command name.
				final SeekBar sbar = (SeekBar) il.findViewById(R.id.dt2_seekbar);		
				sbar.setMinimumWidth(SelrelioUtil.seekBarWidth);
				sbar.setMax(16);				
				TextView view = (TextView) il.findViewById(R.id.dt2_txtview2);
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				sbar.setId(tmp);
				sbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The seek bar ID was built from ncmd as bytes [0, type, device, 1].
						// Splitting it with intToByteArray recovers the type from byte 1 and the
						// device from byte 2, each read as an unsigned byte.
						byte[] idbys = SysUtil.intToByteArray(seekBar.getId());
						int dtid = (int) idbys[1];
						int did =(int) idbys[2] & 0xFF;
						int t4 = (int) idbys[3];
						int np=seekBar.getProgress();
						// For example, progress 7 gives "Dimmer_7". The ends are renamed, so 0
						// becomes "Dimmer_Min" and 16 becomes "Dimmer_Max". BuildCmd matches these
						// names exactly, so the device's commands must use this spelling.
						String tmp = "Dimmer_"+np;
						if (np==0) {
							tmp = "Dimmer_Min";
						}
						if (np==16) {
							tmp="Dimmer_Max";								
						}
						// BuildCmd opens and closes the database itself. So releasing the slider
						// leaves cmdb closed, and any later query through cmdb needs openDatabase
						// first.
						String cmdstr =BuildCmd(dtid, did, tmp);
						SysUtil.sendBC(11, cmdstr);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});	
				ll.addView(il);
				numberLongArea++;
							break;
			case 3:
				// 卷帘状态机
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_3, null);
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight ));	
				LinearLayout linearLayout_device3 =(LinearLayout)il.findViewById(R.id.linearLayout_device_3);
				linearLayout_device3.getBackground().setAlpha(100);	
				ImageView imageView3=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView3.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView3.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView3.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView3.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt3 = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt3.setTextSize(SelrelioUtil.mainTextSize);
				mtxt3.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt3.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt3.setText(ab.devicebeans.get(i).getDeviceName());				
				Button btn7 = (Button) il.findViewById(R.id.dt3_imgbtn1);
				// The curtain captions are not in slot order. Slot 1 shows index 2 (Curtain_Open),
				// slot 2 shows index 4 (Curtain_Close), and slot 3 shows index 3 (Curtain_Stop).
				btn7.setText(list01.get(2)+"");
				btn7.setTextSize(SelrelioUtil.mainButSize);
				btn7.setMaxWidth(SelrelioUtil.buttonWidth);
				btn7.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn7.setMaxHeight(SelrelioUtil.buttonHeight);
				btn7.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				btn7.setId(tmp);
				btn7.setOnClickListener(SelrelioActivity.uiclick);
				Button btn8 = (Button) il.findViewById(R.id.dt3_imgbtn2);
				btn8.setText(list01.get(4)+"");
				btn8.setTextSize(SelrelioUtil.mainButSize);
				btn8.setMaxWidth(SelrelioUtil.buttonWidth);
				btn8.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn8.setMaxHeight(SelrelioUtil.buttonHeight);
				btn8.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 2;
				tmp = SysUtil.byteToInt2(ncmd);
				btn8.setId(tmp);
				btn8.setOnClickListener(SelrelioActivity.uiclick);
				Button btn9 = (Button) il.findViewById(R.id.dt3_imgbtn3);
				btn9.setText(list01.get(3)+"");
				btn9.setTextSize(SelrelioUtil.mainButSize);
				btn9.setMaxWidth(SelrelioUtil.buttonWidth);
				btn9.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn9.setMaxHeight(SelrelioUtil.buttonHeight);
				btn9.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 3;
				tmp = SysUtil.byteToInt2(ncmd);
				btn9.setId(tmp);
				btn9.setOnClickListener(SelrelioActivity.uiclick);
				ll.addView(il);
				numberLongArea++;
												break;
			case 4:
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_4, null);
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight));	
				LinearLayout linearLayout_device4 =(LinearLayout)il.findViewById(R.id.linearLayout_device_4);
				linearLayout_device4.getBackground().setAlpha(100);	
				ImageView imageView4=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView4.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView4.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView4.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView4.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt4 = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt4.setTextSize(SelrelioUtil.mainTextSize);
				mtxt4.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt4.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt4.setText(ab.devicebeans.get(i).getDeviceName());						
				// Type 4 looks up the dt1 button IDs inside the devicetype_4 layout, so that
				// layout must declare them. Otherwise findViewById returns null and the area is
				// dropped in selectArea.
				Button btn10 = (Button) il.findViewById(R.id.dt1_imgbtn1);
				btn10.setText(list01.get(5)+"");
				btn10.setTextSize(SelrelioUtil.mainButSize);
				btn10.setMaxWidth(SelrelioUtil.buttonWidth);
				btn10.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn10.setMaxHeight(SelrelioUtil.buttonHeight);
				btn10.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				btn10.setId(tmp);
				btn10.setOnClickListener(SelrelioActivity.uiclick);
				Button btn11 = (Button) il.findViewById(R.id.dt1_imgbtn2);
				btn11.setText(list01.get(6)+"");
				btn11.setTextSize(SelrelioUtil.mainButSize);
				btn11.setMaxWidth(SelrelioUtil.buttonWidth);
				btn11.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn11.setMaxHeight(SelrelioUtil.buttonHeight);
				btn11.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 2;
				tmp = SysUtil.byteToInt2(ncmd);
				btn11.setId(tmp);
				btn11.setOnClickListener(SelrelioActivity.uiclick);
				ll.addView(il);
				numberLongArea++;
				break;
			case 6:
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_6, null);
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight));	
				LinearLayout linearLayout_device6 =(LinearLayout)il.findViewById(R.id.linearLayout_device_6);
				linearLayout_device6.getBackground().setAlpha(100);	
				ImageView imageView6=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView6.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView6.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView6.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView6.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt6 = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt6.setTextSize(SelrelioUtil.mainTextSize);
				mtxt6.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt6.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt6.setText(ab.devicebeans.get(i).getDeviceName());				
				Button btn14 = (Button) il.findViewById(R.id.dt6_imgbtn1);
				btn14.setText(list01.get(7)+"");
				btn14.setTextSize(SelrelioUtil.mainButSize);
				// The single IR button uses butOneWidth rather than buttonWidth, so its width is
				// set apart from the paired buttons.
				btn14.setMaxWidth(SelrelioUtil.butOneWidth);
				btn14.setMinimumWidth(SelrelioUtil.butOneWidth);
				btn14.setMaxHeight(SelrelioUtil.buttonHeight);
				btn14.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				btn14.setId(tmp);
				btn14.setOnClickListener(SelrelioActivity.uiclick);
				ll.addView(il);
				numberLongArea++;
				break;
			case 7:// 插座插座+
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_7, null);	
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight));	
				LinearLayout linearLayout_device7 =(LinearLayout)il.findViewById(R.id.linearLayout_device_7);
				linearLayout_device7.getBackground().setAlpha(100);	
				ImageView imageView7=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView7.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView7.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView7.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView7.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt7 = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt7.setTextSize(SelrelioUtil.mainTextSize);
				mtxt7.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt7.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt7.setText(ab.devicebeans.get(i).getDeviceName());				
				Button btn15 = (Button) il.findViewById(R.id.dt7_imgbtn1);
				// Type 7 takes indices 8 and 9, which hold the captions for the lower-case
				// light_open and light_close names.
				btn15.setText(list01.get(8)+"");
				btn15.setTextSize(SelrelioUtil.mainButSize);
				btn15.setMaxWidth(SelrelioUtil.buttonWidth);
				btn15.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn15.setMaxHeight(SelrelioUtil.buttonHeight);
				btn15.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				btn15.setId(tmp);
				btn15.setOnClickListener(SelrelioActivity.uiclick);
				Button btn16 = (Button) il.findViewById(R.id.dt7_imgbtn2);
				btn16.setText(list01.get(9)+"");
				btn16.setTextSize(SelrelioUtil.mainButSize);
				btn16.setMaxWidth(SelrelioUtil.buttonWidth);
				btn16.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn16.setMaxHeight(SelrelioUtil.buttonHeight);
				btn16.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 2;
				tmp = SysUtil.byteToInt2(ncmd);
				btn16.setId(tmp);
				btn16.setOnClickListener(SelrelioActivity.uiclick);
				ll.addView(il);
				numberLongArea++;
				break;
			case 8:// 调光灯Dimmer
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_8, null);
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight));	
				LinearLayout linearLayout_device8 =(LinearLayout)il.findViewById(R.id.linearLayout_device_8);
				linearLayout_device8.getBackground().setAlpha(100);	
				ImageView imageView8=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView8.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView8.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView8.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView8.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt8 = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt8.setTextSize(SelrelioUtil.mainTextSize);
				mtxt8.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt8.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt8.setText(ab.devicebeans.get(i).getDeviceName());				
				final SeekBar sbart = (SeekBar) il.findViewById(R.id.dt8_seekbar);		
				// Same 0 to 16 range as type 2, but the end names below are lower-case,
				// "Dimmer_min" and "Dimmer_max". Because BuildCmd compares exactly, type 8 devices
				// need commands stored in this spelling.
				sbart.setMax(16);				
				TextView view8 = (TextView) il.findViewById(R.id.dt8_textView2);
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				sbart.setId(tmp);
				sbart.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						byte[] idbys = SysUtil.intToByteArray(seekBar.getId());
						int dtid = (int) idbys[1];
						int did =(int) idbys[2] & 0xFF;
						int t4 = (int) idbys[3];
						int np=seekBar.getProgress();
						String tmp = "Dimmer_"+np;
						Log.v("dbclass", "Dimmer_"+np);
						if (np==0) {
							tmp = "Dimmer_min";
						}
						if (np==16) {
							tmp="Dimmer_max";								
						}
						String cmdstr =BuildCmd(dtid, did, tmp);
						SysUtil.sendBC(11, cmdstr);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});				
				ll.addView(il);	
				numberLongArea++;
				break;
			case 9:// 窗帘
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_9, null);
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight ));	
				LinearLayout linearLayout_device9 =(LinearLayout)il.findViewById(R.id.linearLayout_device_9);
				linearLayout_device9.getBackground().setAlpha(100);	
				ImageView imageView9=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView9.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView9.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView9.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView9.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt9 = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt9.setTextSize(SelrelioUtil.mainTextSize);
				mtxt9.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt9.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt9.setText(ab.devicebeans.get(i).getDeviceName());				
				Button btn17 = (Button) il.findViewById(R.id.dt9_imgbtn1);
				// Type 9 takes indices 10 to 12: Curtain_open, Curtain_stop and Curtain_close.
				// Here slot 2 is stop, whereas in type 3 slot 2 is close.
				btn17.setText(list01.get(10)+"");
				btn17.setTextSize(SelrelioUtil.mainButSize);
				btn17.setMaxWidth(SelrelioUtil.buttonWidth);
				btn17.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn17.setMaxHeight(SelrelioUtil.buttonHeight);
				btn17.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				btn17.setId(tmp);
				btn17.setOnClickListener(SelrelioActivity.uiclick);
				Button btn18 = (Button) il.findViewById(R.id.dt9_imgbtn2);
				btn18.setText(list01.get(11)+"");
				btn18.setTextSize(SelrelioUtil.mainButSize);
				btn18.setMaxWidth(SelrelioUtil.buttonWidth);
				btn18.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn18.setMaxHeight(SelrelioUtil.buttonHeight);
				btn18.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 2;
				tmp = SysUtil.byteToInt2(ncmd);
				btn18.setId(tmp);
				btn18.setOnClickListener(SelrelioActivity.uiclick);
				Button btn19 = (Button) il.findViewById(R.id.dt9_imgbtn3);
				btn19.setText(list01.get(12)+"");
				btn19.setTextSize(SelrelioUtil.mainButSize);
				btn19.setMaxWidth(SelrelioUtil.buttonWidth);
				btn19.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn19.setMaxHeight(SelrelioUtil.buttonHeight);
				btn19.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 3;
				tmp = SysUtil.byteToInt2(ncmd);
				btn19.setId(tmp);
				btn19.setOnClickListener(SelrelioActivity.uiclick);
				ll.addView(il);
				numberLongArea++;
				break;
			case 10:// 地暖开关+
				il = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype_10, null);
				il.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight));	
				LinearLayout linearLayout_device10 =(LinearLayout)il.findViewById(R.id.linearLayout_device_10);
				linearLayout_device10.getBackground().setAlpha(100);	
				ImageView imageView10=(ImageView) il.findViewById(R.id.dt_imgview);
				imageView10.setMaxHeight(SelrelioUtil.mainImageHeightWidth);
				imageView10.setMaxWidth(SelrelioUtil.mainImageHeightWidth);
				imageView10.setMinimumHeight(SelrelioUtil.mainImageHeightWidth);
				imageView10.setMinimumWidth(SelrelioUtil.mainImageHeightWidth);
				TextView mtxt10 = (TextView) il.findViewById(R.id.dt_txtview);
				mtxt10.setTextSize(SelrelioUtil.mainTextSize);
				mtxt10.setMaxWidth(SelrelioUtil.mainTextWidth);
				mtxt10.setMinimumWidth(SelrelioUtil.mainTextWidth);
				mtxt10.setText(ab.devicebeans.get(i).getDeviceName());				
				Button btn20 = (Button) il.findViewById(R.id.dt10_imgbtn1);
				// Type 10 takes indices 13 and 14, the captions for Socket_open and Socket_off,
				// with slots 1 and 2.
				btn20.setText(list01.get(13)+"");
				btn20.setTextSize(SelrelioUtil.mainButSize);
				btn20.setMaxWidth(SelrelioUtil.buttonWidth);
				btn20.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn20.setMaxHeight(SelrelioUtil.buttonHeight);
				btn20.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 1;
				tmp = SysUtil.byteToInt2(ncmd);
				btn20.setId(tmp);
				btn20.setOnClickListener(SelrelioActivity.uiclick);
				Button btn21 = (Button) il.findViewById(R.id.dt10_imgbtn2);
				btn21.setText(list01.get(14)+"");
				btn21.setTextSize(SelrelioUtil.mainButSize);
				btn21.setMaxWidth(SelrelioUtil.buttonWidth);
				btn21.setMinimumWidth(SelrelioUtil.buttonWidth);
				btn21.setMaxHeight(SelrelioUtil.buttonHeight);
				btn21.setMinimumHeight(SelrelioUtil.buttonHeight);
				ncmd[3] = 2;
				tmp = SysUtil.byteToInt2(ncmd);
				btn21.setId(tmp);
				btn21.setOnClickListener(SelrelioActivity.uiclick);
				ll.addView(il);
				numberLongArea++;
				break;
			// Type 5 and any type not listed end up here. Their row stays empty and numberLongArea
			// is not raised.
			default:
				break;
			}
			// The device keeps a reference to its row, so its view can be reached later from the
			// bean.
			ab.devicebeans.get(i).Itemll = ll;
			ab.mll.addView(ll);
		}
		// This is the number of standard-height rows that fit on screen, minus one. For example, a
		// height of 800 with rows of 100 gives 8 - 1 = 7. A mainLayoutHeight of 0 throws
		// ArithmeticException here, and selectArea then drops the area.
		int numberMainHeight =(BackgroundUtil.interfaceHeight/SelrelioUtil.mainLayoutHeight)-1;
		Log.v("SelrelioUtil.dbLayoutLong", SelrelioUtil.dbLayoutLong+"");
		// Blank filler rows pad every area to the same length. When the longest area fits on
		// screen, pages are padded to screen height. Otherwise they are padded to dbLayoutLong,
		// the largest non-type-5 count across all areas, which selectItemsLong computed first.
		if (SelrelioUtil.dbLayoutLong<numberMainHeight) {
			// 动态布局不够
			if (numberLongArea<numberMainHeight) {
				Log.v("dbclass", "01");
				int number ;
				// For example, with 7 rows on screen and 3 visible devices, 4 filler rows are
				// added. An empty area gets all 7.
				if (ab.devicebeans.size()==0) {			
					number = numberMainHeight ;
				}else{
					number = numberMainHeight -numberLongArea;
				}
				for (int j = 0; j < number; j++) {
					LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
							R.layout.devicetype, null);
					linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
							SelrelioUtil.mainLayoutHeight ));	
					LinearLayout linearLayout_device_type =(LinearLayout)linearLayout.findViewById(R.id.linearLayout_device_type);
					linearLayout_device_type.getBackground().setAlpha(100);	
					ab.mll.addView(linearLayout);
				}
			}
		}else {
			Log.v("dbclass", "01");
			// For example, if the longest area has 12 counted devices and this one shows 5, 7
			// filler rows are added. A zero or negative difference adds none.
			int number = SelrelioUtil.dbLayoutLong -numberLongArea;
			for (int j = 0; j < number; j++) {
				LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(Commdata.AppContext,
						R.layout.devicetype, null);
				linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						SelrelioUtil.mainLayoutHeight ));	
				LinearLayout linearLayout_device_type =(LinearLayout)linearLayout.findViewById(R.id.linearLayout_device_type);
				linearLayout_device_type.getBackground().setAlpha(100);	
				ab.mll.addView(linearLayout);
			}	
		}
	}

	/**
	 * Fills a table with one button per row of vwCommands for the device, three buttons to a
	 * TableRow. Each button's ID packs the same type and device bytes as setpageItem, with the
	 * command value as the slot.
	 */
	private void BuildType6Device(TableLayout cmdll, int mDeviceTypeID,
			int mDeviceID) {
		String wdid = "DeviceID='" + mDeviceID + "'";
		byte[] ncmd = new byte[4];
		byte[] t1 = SysUtil.intToByteArray(mDeviceTypeID);
		byte[] t2 = SysUtil.intToByteArray(mDeviceID);
		ncmd[0] = 0;
		ncmd[1] = t1[3];
		ncmd[2] = t2[3];
		try {
			Cursor cur = cmdb.query("vwCommands", new String[] { "*" }, wdid,
					null, null, null, null);
			int mn = cur.getCount();
			int j = 0;
			TableRow mtr = new TableRow(cmdll.getContext());
			// The first row is attached before the loop. With zero commands, one empty row
			// remains, and a command count divisible by three leaves an empty trailing row. For
			// example, 7 commands give rows of 3, 3 and 1.
			cmdll.addView(mtr);
			for (int i = 0; i < mn; i++) {
				cur.moveToPosition(i);
				Button mb = new Button(cmdll.getContext());
				mb.setText(cur.getString(cur.getColumnIndex("CommandDisplayName")));
				// The cast keeps only the low 8 bits of CommandValue, so for example 300 becomes
				// 44. Values that differ by a multiple of 256 produce the same ID.
				ncmd[3] = (byte) cur.getInt(cur.getColumnIndex("CommandValue"));
				mb.setId(SysUtil.byteToInt2(ncmd));
				mb.setOnClickListener(SelrelioActivity.uiclick);
				mtr.addView(mb);
				j++;
				j = j % 3;

				if (j == 0) {
					mtr = new TableRow(cmdll.getContext());
					cmdll.addView(mtr);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up the numeric CommandValue for a named command on one device and wraps it as
	 * "*SELRELIO*COMMAND*type*id*value*CRC#". For example type 2, device 7 and a stored value of 5
	 * give "*SELRELIO*COMMAND*2*7*5*CRC#". An unknown name or a failed open returns "", so callers
	 * must handle an empty command string.
	 */
	public String BuildCmd(int mDeviceTypeID, int mDeviceID, String cmd) {
		String cmdstr = "";
		String wdid = "DeviceID='" + mDeviceID + "'";
		String wcn = "CommandName=?";
		try {

			// Opening here replaces cmdb. Together with the close below, this makes BuildCmd
			// independent of the handle's earlier state.
			if (openDatabase() == 0) {
				Cursor cur = cmdb.query("vwCommands", new String[] { "*" },
						wdid + " and " + wcn, new String[] { cmd }, null, null, null);

				if (cur.getCount() > 0) {
					cur.moveToFirst();
					cur.getInt(cur.getColumnIndex("CommandValue"));
					cmdstr = "*SELRELIO*COMMAND*";
					cmdstr = cmdstr + mDeviceTypeID + "*" + mDeviceID + "*";
					cmdstr = cmdstr + cur.getInt(cur.getColumnIndex("CommandValue"));
					cmdstr = cmdstr + "*CRC#";
				}
				cur.close();
			}
			// closeDatabase runs whether or not the open succeeded, so cmdb is closed when
			// BuildCmd returns. Other methods that query through cmdb need openDatabase again
			// after any call to this one.
			closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cmdstr;
	}

	/**
	 * Closes cmdb if it was ever set. A failing close is logged, not thrown, and the field keeps
	 * the closed handle.
	 */
	public void closeDatabase() {

		try {
			if (cmdb != null)// 如果当前数据库句柄不为空时
				cmdb.close();// 关闭数据库
		} catch (Exception e) {
			Log.e("closeDatabase", "cmdb.close();");
		}
	}

	/**
	 * Does the reverse of BuildCmd. It opens the database, finds the command of this device whose
	 * numeric CommandValue equals value, and returns its CommandName. For example, device 7 with
	 * value 5 returns the name of that device's command stored as 5. It returns "" when nothing
	 * matches or the open fails, and like BuildCmd it leaves cmdb closed.
	 */
	public String Cmd2Stats(int mDeviceID, int value) {
		String statsstr = "";
		String wdid = "DeviceID='" + mDeviceID + "'";
		// Both values are ints, so splicing them into the WHERE clause cannot change the query's
		// shape.
		String wvl = "CommandValue=" + value;
		try {

			if (openDatabase() == 0) {
				Cursor cur = cmdb.query("vwCommands", new String[] { "*" },
						wdid + " and " + wvl, null, null, null, null);

				if (cur.getCount() > 0) {
					cur.moveToFirst();
					statsstr = cur.getString(cur.getColumnIndex("CommandName"));
				}
			}
			closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statsstr;
	}
}
