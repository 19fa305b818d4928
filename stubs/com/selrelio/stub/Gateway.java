package com.selrelio.stub;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home-automation gateway (not the real gateway, which commands other machines
 * and is not rebuilt here). It answers the app's one-line commands over TCP from its own state:
 * users, device values read from the Devices rows of a zjdata database, the alarm, timers, time,
 * network settings, user ID and the .mp3 names of a folder. While armed, a detector named on the
 * console (or passed to trip) pushes the alarm line. It serves its zjdata over FTP and answers the
 * camera's HTTP page and pan/tilt requests on the port that Parameters gives.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.selrelio.stub.Gateway -Dexec.args="--port 8000 --user admin:admin:admin"
 */
public class Gateway {
	/** The two message prefixes, as the app's code writes them. */
	public static final String P = "*JOYRILL*";
	public static final String S = "*SELRELIO*";
	public static final String OK = P + "OK#";
	/** FTP account and folder that AboutActivity fetches the database with. */
	public static final String FTP_USER = "FTP_USER";
	public static final String FTP_PASSWORD = "FTP_PASSWORD";
	static final String DEFAULT_NET = "192.168.1.66:255.255.255.0:192.168.1.1:8000";
	static final String DEFAULT_USERID = "1001";

	final File db;
	final File mp3Folder;
	/** user name → { password, "admin" or "limit" } */
	final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	public final Map<Integer, Integer> devices = new LinkedHashMap<Integer, Integer>();
	final Map<Integer, Integer> deviceArea = new LinkedHashMap<Integer, Integer>();
	public final Map<Integer, Integer> timers = new LinkedHashMap<Integer, Integer>();
	final List<String> detectors = new ArrayList<String>();
	final List<Integer> scenes = new ArrayList<Integer>();
	final Map<String, String> parameters = new LinkedHashMap<String, String>();
	public volatile boolean armed;
	public volatile String lastDelay;
	public volatile String song, net = DEFAULT_NET, userId = DEFAULT_USERID;
	public volatile boolean playing, muted;
	public volatile int volume = 50;
	public volatile int lastScene;
	public volatile boolean rebooted;
	/** While set, lines are taken but not answered, as by a gateway that hangs. */
	public volatile boolean silent;
	/** The zjdata that FTP serves. */
	public File ftpFile;
	volatile long timeOffset;
	/** Every line received, and every pan/tilt command the camera got. */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	public final List<String> cameraCommands = new CopyOnWriteArrayList<String>();

	final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	final Timer delays = new Timer(true);
	ServerSocket server;
	FtpServer ftp;
	HttpServer camera;

	public Gateway(File db, File mp3Folder) throws Exception {
		this.db = db;
		this.mp3Folder = mp3Folder;
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath())) {
			ResultSet r = c.createStatement().executeQuery("select ID, AreaID, State from Devices");
			while (r.next()) {
				devices.put(r.getInt(1), r.getInt(3));
				deviceArea.put(r.getInt(1), r.getInt(2));
			}
			r = c.createStatement().executeQuery("select ID, State from Timers");
			while (r.next()) {
				timers.put(r.getInt(1), r.getInt(2));
			}
			r = c.createStatement().executeQuery("select Name from Detectors");
			while (r.next()) {
				detectors.add(r.getString(1));
			}
			r = c.createStatement().executeQuery("select SceneID from scene");
			while (r.next()) {
				scenes.add(r.getInt(1));
			}
			r = c.createStatement().executeQuery("select ParaName, ParaValue from Parameters");
			while (r.next()) {
				parameters.put(r.getString(1), r.getString(2));
			}
		}
	}

	public void addUser(String name, String password, boolean admin) {
		users.put(name, new String[] { password, admin ? "admin" : "limit" });
	}

	/** Starts the TCP server on port (0: a free one), FTP on ftpPort and the camera's HTTP. */
	public int start(int port, int ftpPort) throws Exception {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						clients.add(s);
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						});
						t.setDaemon(true);
						t.start();
					}
				} catch (Exception e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		startFtp(ftpPort);
		startCamera(Integer.parseInt(parameters.get("Camip1port")));
		return server.getLocalPort();
	}

	void startFtp(int ftpPort) throws Exception {
		File home = Files.createTempDirectory("gateway-ftp").toFile();
		File dir = new File(home, "home/selrelio");
		dir.mkdirs();
		ftpFile = new File(dir, "zjdata");
		Files.copy(db.toPath(), ftpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(ftpPort);
		listener.setServerAddress("127.0.0.1");
		factory.addListener("default", listener.createListener());
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		userManager.save(user);
		factory.setUserManager(userManager);
		ftp = factory.createServer();
		ftp.start();
	}

	void startCamera(int port) throws Exception {
		camera = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		camera.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = "<html><body><h1>Camera stand-in</h1></body></html>";
			if (path.endsWith("decoder_control.cgi")) {
				String command = "";
				for (String kv : exchange.getRequestURI().getQuery().split("&")) {
					if (kv.startsWith("command=")) {
						command = kv.substring(8);
					}
				}
				String[] names = { "", "up", "down", "left", "", "", "right" };
				String move = names[Integer.parseInt(command)];
				cameraCommands.add(move);
				System.out.println("camera: " + move);
				body = "ok";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		});
		camera.start();
	}

	public void stop() {
		try {
			server.close();
			for (Socket s : clients) {
				s.close();
			}
		} catch (Exception e) {
			// closing anyway
		}
		ftp.stop();
		camera.stop(0);
		delays.cancel();
	}

	void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				received.add(line);
				if (!silent) {
					send(s, answer(line));
				}
			}
		} catch (Exception e) {
			// client gone
		}
		clients.remove(s);
	}

	/**
	 * The app takes each read as one reply, so replies to one client go out at least 50 ms apart,
	 * never two in one read.
	 */
	void send(Socket s, String reply) throws Exception {
		synchronized (s) {
			s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
			s.getOutputStream().flush();
			Thread.sleep(50);
		}
	}

	/** A detector trips: while armed, every client gets the alarm line that names it. */
	public void trip(String detector) throws Exception {
		if (armed && detectors.contains(detector)) {
			for (Socket s : clients) {
				send(s, S + "SECURITY*" + detector + "#");
			}
		}
	}

	/** The reply to one line; fields are split on '*', the prefix aside. */
	synchronized String answer(String line) {
		String[] f = line.split("\\*", -1);
		String what = f.length > 2 ? f[2] : "";
		switch (what) {
		case "ACCESS": {
			String[] user = users.get(f[3]);
			if (user == null || !user[0].equals(f[4])) {
				return S + "PASSWD ERROR#";
			}
			return user[1].equals("admin") ? P + "ADMIN#" : P + "LIMIT#";
		}
		case "CONNECT#":
			return S + "CONNECT#";
		case "STATE": {
			StringBuilder sb = new StringBuilder(S + "STATE*");
			for (Map.Entry<Integer, Integer> d : devices.entrySet()) {
				if (deviceArea.get(d.getKey()) == Integer.parseInt(f[4])) {
					sb.append(d.getKey()).append(':').append(d.getValue()).append(';');
				}
			}
			return sb.append('#').toString();
		}
		case "COMMAND": {
			int id = Integer.parseInt(f[4]);
			if (!devices.containsKey(id)) {
				return S + "ERROR2#";
			}
			devices.put(id, Integer.parseInt(f[5]));
			return OK;
		}
		case "SCENE":
			if (!scenes.contains(Integer.parseInt(f[3]))) {
				return S + "ERROR2#";
			}
			lastScene = Integer.parseInt(f[3]);
			return OK;
		case "MP3":
			return mp3(f);
		case "SECURITY":
			return security(f);
		case "TIMER": {
			if (f[3].equals("CHECK")) {
				StringBuilder sb = new StringBuilder(P + "TIMER*");
				for (Map.Entry<Integer, Integer> t : timers.entrySet()) {
					sb.append(t.getKey()).append(':').append(t.getValue()).append(';');
				}
				return sb.append('#').toString();
			}
			int id = Integer.parseInt(f[3]);
			if (!timers.containsKey(id)) {
				return S + "ERROR2#";
			}
			timers.put(id, Integer.parseInt(f[4]));
			return OK;
		}
		case "CONFIG":
			return config(f);
		case "USERID":
			if (f[3].equals("GET")) {
				return P + "USERID*" + userId + "#";
			}
			userId = f[4];
			return OK;
		case "RESET":
			timeOffset = 0;
			net = DEFAULT_NET;
			userId = DEFAULT_USERID;
			return OK;
		case "DATABASE":
			return S + "DATABASE*" + parameters.get("DataVersion") + "#";
		default:
			return S + "ERROR1#";
		}
	}

	String mp3(String[] f) {
		List<String> songs = songs();
		switch (f[3]) {
		case "LIST": {
			StringBuilder sb = new StringBuilder(P + "MP3*");
			for (String name : songs) {
				sb.append('\n').append(name);
			}
			return sb.toString();
		}
		case "PLAY":
			if (!songs.contains(f[4])) {
				return S + "ERROR2#";
			}
			song = f[4];
			playing = true;
			break;
		case "PAUSE":
			playing = !playing;
			break;
		case "STOP":
			playing = false;
			break;
		case "NEXT":
		case "PREV": {
			int step = f[3].equals("NEXT") ? 1 : songs.size() - 1;
			song = songs.get((songs.indexOf(song) + step) % songs.size());
			playing = true;
			break;
		}
		case "VOLUME":
		case "MUTE":
			// "<volume> 1" sets the volume, "<volume> 0" mutes
			volume = Integer.parseInt(f[4].split(" ")[0]);
			muted = f[4].endsWith(" 0");
			break;
		default:
			return S + "ERROR1#";
		}
		return OK;
	}

	List<String> songs() {
		List<String> songs = new ArrayList<String>();
		String[] names = mp3Folder.list();
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith(".mp3")) {
				songs.add(name);
			}
		}
		return songs;
	}

	String security(String[] f) {
		if (f[3].equals("CHECK")) {
			return S + "SECURITY*CHECK*" + (armed ? 255 : 0) + "#";
		}
		final boolean arm = f[3].equals("ALARM");
		if (f[4].equals("0")) {
			armed = arm;
			return OK;
		}
		// delayed: "0:<minutes>:<seconds>"
		lastDelay = f[5];
		String[] t = f[5].split(":");
		long millis = (Long.parseLong(t[1]) * 60 + Long.parseLong(t[2])) * 1000;
		delays.schedule(new TimerTask() {
			public void run() {
				armed = arm;
			}
		}, millis);
		return OK;
	}

	String config(String[] f) {
		if (f[3].equals("TIME")) {
			if (f[4].equals("GET")) {
				LocalDateTime now = LocalDateTime.now().plus(timeOffset, ChronoUnit.MILLIS);
				return P + now.getMonthValue() + "/" + now.getDayOfMonth() + "/" + now.getYear() + ":"
						+ now.getHour() + "/" + now.getMinute() + "/" + now.getSecond() + "#";
			}
			try {
				// M/D/YYYY:h/m/s
				String[] dt = f[5].split(":");
				String[] d = dt[0].split("/");
				String[] t = dt[1].split("/");
				LocalDateTime set = LocalDateTime.of(Integer.parseInt(d[2]), Integer.parseInt(d[0]),
						Integer.parseInt(d[1]), Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]));
				timeOffset = ChronoUnit.MILLIS.between(LocalDateTime.now(), set);
				return OK;
			} catch (Exception e) {
				return S + "ERROR4#";
			}
		}
		if (f[3].equals("IP")) {
			if (f[4].equals("GET")) {
				return P + net + "#";
			}
			net = f[5];
			return OK;
		}
		if (f[3].equals("REBOOT")) {
			rebooted = true;
			return OK;
		}
		return S + "ERROR1#";
	}

	/** Options: --port N, --db FILE, --mp3 DIR, --user NAME:PASSWORD:admin|limit (repeatable). */
	public static void main(String[] args) throws Exception {
		int port = 8000;
		File db = new File("src/main/res/raw/zjdata");
		File mp3 = new File("stubs/music");
		List<String[]> users = new ArrayList<String[]>();
		for (int i = 0; i < args.length; i += 2) {
			switch (args[i]) {
			case "--port":
				port = Integer.parseInt(args[i + 1]);
				break;
			case "--db":
				db = new File(args[i + 1]);
				break;
			case "--mp3":
				mp3 = new File(args[i + 1]);
				break;
			case "--user":
				users.add(args[i + 1].split(":"));
				break;
			}
		}
		Gateway gateway = new Gateway(db, mp3);
		for (String[] u : users) {
			gateway.addUser(u[0], u[1], u[2].equals("admin"));
		}
		System.out.println("gateway stand-in on port " + gateway.start(port, 21)
				+ "; type a detector name to trip it: " + gateway.detectors);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			gateway.trip(line.trim());
		}
		Thread.currentThread().join();
	}
}
