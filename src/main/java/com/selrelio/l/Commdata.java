/*
 * Holds app-wide static state: the application context, scene and area lists, database location,
 * login options, a camera address and the server host choice. hostaddrs and hostport copy the
 * public host values once, at class initialisation.
 */
package com.selrelio.l;

import android.content.Context;

import java.util.List;

public class Commdata {

	public static Context AppContext = null;
	public static List<SceneBean> scenebeans = null;
	public static List<AreaBean> areabeans = null;
	public static String dbpath = "/data/data/com.selrelio.selrelio/databases/";
	public static String dbname = "zjdata";
	public static long DBVersion = 0;
	public static boolean logonAutomatic = false;
	public static String Cam1ip = null;
	public static int Camip1port = 0;
	public static String username = null;
	public static String userpws = null;
	public static boolean Rememberpsw = false;
	public static boolean loginflag = false;
	public static final String tag_service = "com.selrelio.selrelio.service";
	public static final String FtpUserName = "ftpuser";
	public static final String FtpPassword = "FTP_PASSWORD";
	public static final int FtpServicePort = 21;

	public static boolean public_host_flag = true;
	public static String public_host_addrs = "gateway.example";
	public static int public_host_port = 8000;
	public static String private_host_addrs = "192.168.1.66";
	public static int private_host_port = 8000;
	/**
	 * This is a copy taken at class load, so later changes to public_host_addrs or
	 * public_host_port do not reach it.
	 */
	public static String hostaddrs = public_host_addrs;
	public static int hostport = public_host_port;
	public static int n_area = 0;
	public static int n_scene = 0;

	public static int LayoutId = 10000;
	public static boolean netconned_flag = false;

	public static String netbackstr = null;
	public static final int ToastTime = 3000;

	/**
	 * The shared connection object. Cmdcn keeps its own static hostaddrs and hostport, separate
	 * from the fields here.
	 */
	public static Cmdcn cmdcn;

}
