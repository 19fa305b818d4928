/*
 * Keeps one TCP connection to a host and port held in static fields, sends text lines over it,
 * reads replies, and reports each outcome to a registered callback as an int code. The socket and
 * its streams are static, so every instance shares one connection, while the callback belongs to
 * each instance. hostaddrs, hostport and a callback must be set before connect(), and connect()
 * must succeed before sendcmd or readcmd can do their work. The codes are 1 connected, -1 connect
 * failed, 2 sent, -2 send failed or not connected, 3 reply read, and -3 read failed.
 */
package com.selrelio.l;

import android.util.Log;

import com.selrelio.tool.SocketConnectUtil;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Cmdcn {
	private static Socket netsocket = null;
	private static OutputStream net_out_stream = null;
	private static InputStream net_input_stream = null;
	private static PrintWriter net_output = null;
	static boolean readTime = true;
	public String readJudge = null;
	private connback callback;

	public static String hostaddrs = null;
	public static int hostport = 0;
	public static String cmdbackstr = null;

	/**
	 * Gives true only for a socket that has connected and is not yet closed. isClosed is checked
	 * because a Java socket still reports isConnected true after close.
	 */
	public boolean isconnect() {
		if (netsocket == null) {
			return false;
		}
		return netsocket.isConnected() && !netsocket.isClosed();
	}

	public interface connback {
		public void connectstate(int b);
	}

	public void setcallback(connback mcallback) {
		callback = mcallback;
	}

	/**
	 * Closing the socket also closes its streams, but the stream fields keep their old references
	 * until the next connect replaces them.
	 */
	public void disconnect() {
		if (netsocket != null && !netsocket.isClosed()) {
			try {
				netsocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void connect() {
		try {
			InetAddress serverAddr = InetAddress.getByName(hostaddrs);
			SocketAddress as;
			as = new InetSocketAddress(serverAddr, hostport);
			// A connection made before is closed first, so it is not left open.
			disconnect();
			netsocket = new Socket();
			// A read that waits longer than 7 seconds throws SocketTimeoutException, which readcmd
			// reports as -3.
			netsocket.setSoTimeout(7000);
			netsocket.connect(as, 7 * 1000);
			net_out_stream = netsocket.getOutputStream();
			net_input_stream = netsocket.getInputStream();
			// Autoflush is on, so each println in sendcmd is pushed to the socket at once.
			net_output = new PrintWriter(net_out_stream, true);
			callback.connectstate(1);
		} catch (Exception e) {
			disconnect();
			callback.connectstate(-1);
		}
	}

	public void sendcmd(String cmd) {
		try {
			if (isconnect()) {
				net_output.println(cmd);
				// PrintWriter keeps write errors to itself until asked.
				callback.connectstate(net_output.checkError() ? -2 : 2);
			} else {
				callback.connectstate(-2);
			}
		} catch (Exception e) {
			callback.connectstate(-2);
		}
	}

	public void readcmd() {
		try {
			if (netsocket.isConnected()) {
				DataInputStream input = new DataInputStream(net_input_stream);
				byte[] sb = new byte[1024];
				// read returns as soon as any bytes arrive, up to 1024, so a long reply can come
				// in several calls. At end of stream it returns -1, and nothing is reported.
				int backleng = input.read(sb);
				if (backleng > 0) {
					// Decoded with the platform default charset. The same text goes into all three
					// fields below.
					cmdbackstr = new String(sb, 0, backleng);
					readJudge = cmdbackstr;
					SocketConnectUtil.securityService = cmdbackstr;
					callback.connectstate(3);
					Log.v("readcmdSocket", readJudge);
				}
			}

		} catch (Exception e) {
			callback.connectstate(-3);
		}
	}
}
