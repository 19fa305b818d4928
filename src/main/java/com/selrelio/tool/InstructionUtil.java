/*
 * Holds two ids, a list of command beans and an area bean as static fields that classes share.
 */
package com.selrelio.tool;

import com.selrelio.l.AreaBean;
import com.selrelio.l.CommandsBean;

import java.util.List;

public class InstructionUtil {
	public static int dtid;
	public static int did;
	public static List<CommandsBean> listCommandsBeans = null;
	public static AreaBean areaBean;
}
