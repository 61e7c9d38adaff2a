/*
 * Stand-in for the service provider's menu server, written for this project (it is not the original server).
 * It speaks the protocols the app's client code expects (shared/PROTOCOL.md), all on 127.0.0.1:
 * - handle lines on port 8080 (MENU / TV / OD, one line in, one line out);
 * - the menu protocol (RSA key exchange, triple-DES packets) on the menu port (8081);
 * - HTTP on the http port (8082): m3u8 quality playlists for the play URLs.
 * Its data comes from catalogue.txt and its RSA key from private_key.der, both in its folder
 * (system property menuserver.dir, default stubs/menuserver; or start(Path)).
 * Run alone: java stubs/menuserver/MenuServer.java (from the repository root).
 */
package menuserver;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class MenuServer
{
	public static final int HANDLE_PORT = 8080;
	/** Defaults of the other two ports (system properties menuserver.menuPort / menuserver.httpPort; 0 = any free port). */
	public static final int MENU_PORT = 8081, HTTP_PORT = 8082;

	private static final int PACKET_SIZE = 512;
	private static final byte HEADER = 0x5A;
	private static final int NOK = 0, OK = 1, SEND_TOSK = 56, END_RECORD = 0xA1, VERSION = 0xAC;
	private static final int RESULT_IMAGE = 0x90, BINARY_PROPS = 0xA5, TV_LOGO = 0xA6;
	private static final int PERSIAN_LANG_ID = 2, ENGLISH_LANG_ID = 3;
	private static final int DEFAULT_IMAGE_SIZE = 64, MAX_IMAGE_SIZE = 2048;
	/** BANDWIDTH values (bits/s) of the master playlists; the app divides them by 1024. */
	private static final int[] BANDWIDTHS = { 262144, 524288, 1048576 };
	private static final Pattern MASTER_PATH = Pattern.compile("/(tv|radio)/\\d+/-?\\d+/index\\.m3u8|/od/[^/]+/\\d+/index\\.m3u8");
	private static final Pattern SIZED_KEY = Pattern.compile("(.*):(\\d+),(\\d+)");

	private final Path m_Dir;
	private final List<Map<String, String>> m_Records = new ArrayList<>();
	private final List<Map<String, String>> m_Assets = new CopyOnWriteArrayList<>();
	/** user -> menu handle; kept for the whole JVM, so a restarted server still knows the handles an app holds. */
	private static final Map<String, String> m_UserHandles = new ConcurrentHashMap<>();
	private final Set<Socket> m_OpenSockets = ConcurrentHashMap.newKeySet();
	private final List<Thread> m_AcceptThreads = new CopyOnWriteArrayList<>();
	private final List<Integer> m_Commands = new CopyOnWriteArrayList<>();
	private final SecureRandom m_Random = new SecureRandom();
	private PrivateKey m_PrivateKey;
	private ServerSocket m_HandleServer, m_MenuServer, m_HttpServer;
	private volatile boolean m_bPurchaseAllowed;
	private volatile boolean m_bStopped;
	private volatile String m_sLastHandleLine;

	private MenuServer(Path dir)
	{
		m_Dir = dir;
	}

	//------------------------------------------------------------------------------------------
	// Public API

	public static MenuServer start() throws IOException
	{
		return start(Paths.get(System.getProperty("menuserver.dir", "stubs/menuserver")));
	}

	/** Starts all three parts; dir holds catalogue.txt and private_key.der. */
	public static MenuServer start(Path dir) throws IOException
	{
		MenuServer server = new MenuServer(dir);
		try {
			server.m_PrivateKey = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(dir.resolve("private_key.der"))));
			server.m_HandleServer = Listen(HANDLE_PORT);
			server.m_MenuServer = Listen(Integer.getInteger("menuserver.menuPort", MENU_PORT));
			server.m_HttpServer = Listen(Integer.getInteger("menuserver.httpPort", HTTP_PORT));
			server.LoadCatalogue();
		} catch (IOException e) {
			server.stop();
			throw e;
		} catch (Exception e) {
			server.stop();
			throw new IOException(e);
		}
		server.AcceptLoop(server.m_HandleServer, server::ServeHandleLine);
		server.AcceptLoop(server.m_MenuServer, server::ServeMenuConnection);
		server.AcceptLoop(server.m_HttpServer, server::ServeHttp);
		return server;
	}

	/** Closes every socket; port 8080 can be bound again at once. */
	public void stop()
	{
		m_bStopped = true;
		for (ServerSocket ss : new ServerSocket[] { m_HandleServer, m_MenuServer, m_HttpServer })
			CloseQuietly(ss);
		for (Socket s : m_OpenSockets)
			CloseQuietly(s);
		m_OpenSockets.clear();
		// a listening socket is released only once its blocked accept() has returned
		for (Thread t : m_AcceptThreads) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** false (default): every purchase is answered NOK. */
	public void setPurchaseAllowed(boolean bAllowed)
	{
		m_bPurchaseAllowed = bAllowed;
	}

	public int getHandlePort()
	{
		return HANDLE_PORT;
	}

	public int getMenuPort()
	{
		return m_MenuServer.getLocalPort();
	}

	public int getHttpPort()
	{
		return m_HttpServer.getLocalPort();
	}

	/** The menu handle given to a user, or null before the user's first MENU line. */
	public String getMenuHandle(String sUser)
	{
		return m_UserHandles.get(sUser);
	}

	/** The last line received on port 8080 (tabs as sent, no newline). */
	public String getLastHandleLine()
	{
		return m_sLastHandleLine;
	}

	/** Every menu command code received after a key exchange, in order (0-255). */
	public List<Integer> getCommands()
	{
		return new ArrayList<>(m_Commands);
	}

	public static void main(String[] args) throws Exception
	{
		MenuServer server = start();
		System.out.println("Menu server stand-in: handle port " + server.getHandlePort() + ", menu port "
				+ server.getMenuPort() + ", http port " + server.getHttpPort() + " (127.0.0.1)");
		new CountDownLatch(1).await();
	}

	//------------------------------------------------------------------------------------------
	// Sockets

	private static ServerSocket Listen(int iPort) throws IOException
	{
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), iPort), 50);
		return ss;
	}

	/** One thread accepts; one thread per connection runs the handler. */
	private void AcceptLoop(ServerSocket ss, Consumer<Socket> handler)
	{
		Thread t = new Thread(() -> {
			while (!m_bStopped) {
				try {
					Socket s = ss.accept();
					m_OpenSockets.add(s);
					Thread worker = new Thread(() -> {
						try {
							handler.accept(s);
						} finally {
							m_OpenSockets.remove(s);
							CloseQuietly(s);
						}
					}, "menuserver-conn");
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					if (!m_bStopped)
						e.printStackTrace();
				}
			}
		}, "menuserver-accept-" + ss.getLocalPort());
		t.setDaemon(true);
		m_AcceptThreads.add(t);
		t.start();
	}

	private static void CloseQuietly(AutoCloseable c)
	{
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
			// closing anyway
		}
	}

	//------------------------------------------------------------------------------------------
	// Catalogue

	private void LoadCatalogue() throws IOException
	{
		String sHttpPort = String.valueOf(getHttpPort());
		for (String sLine : Files.readAllLines(m_Dir.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
			sLine = sLine.trim();
			if (sLine.isEmpty() || sLine.startsWith("#"))
				continue;
			String[] saParts = sLine.replace("$HTTP_PORT", sHttpPort).split(";");
			Map<String, String> rec = new LinkedHashMap<>();
			rec.put("kind", saParts[0].trim());
			for (int i = 1; i < saParts.length; i++) {
				int iEq = saParts[i].indexOf('=');
				if (iEq > 0)
					rec.put(saParts[i].substring(0, iEq).trim(), saParts[i].substring(iEq + 1).trim());
			}
			if (rec.get("kind").equals("asset")) {
				long lBuy = System.currentTimeMillis() / 1000 - Num(rec, "days") * 86400L;
				AddAsset(rec.get("user"), Num(rec, "content"), Num(rec, "detail"), lBuy, lBuy + Num(rec, "expire") * 86400L);
			} else {
				m_Records.add(rec);
			}
		}
	}

	private List<Map<String, String>> All(String sKind)
	{
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> rec : m_Records)
			if (rec.get("kind").equals(sKind))
				list.add(rec);
		return list;
	}

	private List<Map<String, String>> All(String sKind, String sField, int iValue)
	{
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> rec : All(sKind))
			if (Num(rec, sField) == iValue)
				list.add(rec);
		return list;
	}

	private Map<String, String> Find(String sKind, String sField, String sValue)
	{
		for (Map<String, String> rec : All(sKind))
			if (sValue.equals(rec.get(sField)))
				return rec;
		return null;
	}

	private Map<String, String> Find(String sKind, int iID)
	{
		return Find(sKind, "id", String.valueOf(iID));
	}

	private static String Str(Map<String, String> rec, String sField)
	{
		String s = rec.get(sField);
		return s == null ? "" : s;
	}

	private static int Num(Map<String, String> rec, String sField)
	{
		String s = Str(rec, sField);
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	private static List<String> Items(Map<String, String> rec, String sField)
	{
		String s = Str(rec, sField);
		return s.isEmpty() ? new ArrayList<>() : Arrays.asList(s.split(","));
	}

	/** "English|Persian": English for language 3, Persian for any other. */
	private static String Tr(String sText, int iLang)
	{
		int iBar = sText.indexOf('|');
		if (iBar < 0)
			return sText;
		return iLang == ENGLISH_LANG_ID ? sText.substring(0, iBar) : sText.substring(iBar + 1);
	}

	/** The app sends the password as "$##$" and the upper-case hex MD5 of the password. */
	private boolean IsUser(String sUser, String sPass)
	{
		Map<String, String> user = Find("user", "name", sUser);
		if (user == null)
			return false;
		try
		{
			byte[] byaHash = MessageDigest.getInstance("MD5").digest(Str(user, "pass").getBytes(StandardCharsets.UTF_8));
			return ("$##$" + HexFormat.of().withUpperCase().formatHex(byaHash)).equals(sPass);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private void AddAsset(String sUser, int iContentID, int iDetailID, long lBuySec, long lExpireSec)
	{
		Map<String, String> asset = new LinkedHashMap<>();
		asset.put("user", sUser);
		asset.put("content", String.valueOf(iContentID));
		asset.put("detail", String.valueOf(iDetailID));
		asset.put("buy", String.valueOf(lBuySec));
		asset.put("expire", String.valueOf(lExpireSec));
		m_Assets.add(asset);
	}

	/** The video or audio content with this id, or null. */
	private Map<String, String> Content(int iID)
	{
		Map<String, String> content = Find("video", iID);
		return content != null ? content : Find("audio", iID);
	}

	private List<Map<String, String>> Details(Map<String, String> content)
	{
		return All(content.get("kind").equals("video") ? "vdetail" : "adetail", "content", Num(content, "id"));
	}

	//------------------------------------------------------------------------------------------
	// Handle lines (port 8080)

	private void ServeHandleLine(Socket s)
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String sLine = in.readLine();
			if (sLine == null)
				return;
			m_sLastHandleLine = sLine;
			String[] sa = sLine.split("\t", -1);
			String sAnswer;
			if (sa.length < 3 || !IsUser(sa[1], sa[2])) {
				sAnswer = "error:authenticate";
			} else if (sa[0].equals("MENU")) {
				String sHandle = m_UserHandles.computeIfAbsent(sa[1], u -> NewToken());
				sAnswer = "127.0.0.1:" + getMenuPort() + ":" + sHandle;
			} else if (sa[0].equals("TV") && sa.length >= 4 && IsChannelCode(sa[3])) {
				sAnswer = "127.0.0.1:" + getHttpPort() + ":" + NewToken();
			} else if (sa[0].equals("OD") && sa.length >= 4 && IsMediaGuid(sa[3])) {
				sAnswer = "127.0.0.1:" + getHttpPort() + ":" + NewToken() + ":" + sa[3] + ":0:0";
			} else {
				sAnswer = "error:request";
			}
			OutputStream out = s.getOutputStream();
			out.write((sAnswer + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			// client went away
		}
	}

	private String NewToken()
	{
		byte[] bya = new byte[12];
		m_Random.nextBytes(bya);
		StringBuilder sb = new StringBuilder();
		for (byte b : bya)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private boolean IsChannelCode(String sCode)
	{
		return Find("tv", "code", sCode) != null || Find("radio", "code", sCode) != null;
	}

	private boolean IsMediaGuid(String sGuid)
	{
		return Find("vdetail", "guid", sGuid) != null || Find("adetail", "guid", sGuid) != null
				|| Find("video", "trailer", sGuid) != null;
	}

	//------------------------------------------------------------------------------------------
	// Menu protocol

	/** One menu connection: its socket, key and state. */
	private static final class Conn
	{
		DataInputStream In;
		OutputStream Out;
		Cipher Encrypt, Decrypt;
		String User;
		int Lang = PERSIAN_LANG_ID;
	}

	private void ServeMenuConnection(Socket s)
	{
		Conn c = new Conn();
		try {
			c.In = new DataInputStream(s.getInputStream());
			c.Out = s.getOutputStream();
			byte[] bya = new byte[PACKET_SIZE];
			c.In.readFully(bya);
			ByteBuffer bb = ByteBuffer.wrap(bya);
			String sGuid = bb.get() == HEADER && bb.get() == SEND_TOSK ? ReadStr(bb) : "";
			c.User = UserOfHandle(sGuid);
			if (c.User == null) {
				SendFixed(c, NOK, 1, 0);
				return;
			}
			byte[] byaRsa = new byte[128];
			bb.get(byaRsa);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, m_PrivateKey);
			byte[] byaTosk = rsa.doFinal(byaRsa);
			byte[] byaKey = new byte[24];
			System.arraycopy(byaTosk, 0, byaKey, 0, 16);
			System.arraycopy(byaTosk, 0, byaKey, 16, 8);
			SecretKeySpec key = new SecretKeySpec(byaKey, "DESede");
			c.Encrypt = Cipher.getInstance("DESede/ECB/NoPadding");
			c.Encrypt.init(Cipher.ENCRYPT_MODE, key);
			c.Decrypt = Cipher.getInstance("DESede/ECB/NoPadding");
			c.Decrypt.init(Cipher.DECRYPT_MODE, key);
			SendFixed(c, OK, 0, 0);

			while (!m_bStopped) {
				c.In.readFully(bya);
				bb = ByteBuffer.wrap(c.Decrypt.doFinal(bya));
				if (bb.get() != HEADER) {
					SendFixed(c, NOK, 2, 0);
					continue;
				}
				int iCmd = bb.get() & 0xFF;
				m_Commands.add(iCmd);
				if (UserOfHandle(ReadStr(bb)) == null)
					SendFixed(c, NOK, 1, iCmd);
				else
					Dispatch(c, iCmd, bb);
				c.Out.flush();
			}
		} catch (IOException e) {
			// connection closed
		} catch (Exception e) {
			if (!m_bStopped)
				e.printStackTrace();
		}
	}

	private String UserOfHandle(String sGuid)
	{
		for (Map.Entry<String, String> e : m_UserHandles.entrySet())
			if (e.getValue().equals(sGuid))
				return e.getKey();
		return null;
	}

	/** u16 count + one byte per char, as CILPacketFormatter.AddString writes it. */
	private static String ReadStr(ByteBuffer bb)
	{
		byte[] bya = new byte[bb.getShort() & 0xFFFF];
		bb.get(bya);
		return new String(bya, StandardCharsets.ISO_8859_1);
	}

	private void Dispatch(Conn c, int iCmd, ByteBuffer bb) throws Exception
	{
		switch (iCmd) {
		case 2: case 14: { // Query video / audio groups
			c.Lang = bb.getShort();
			boolean bVideo = iCmd == 2;
			int iParent = bb.getInt();
			for (Map<String, String> g : All(bVideo ? "vgroup" : "agroup", "parent", iParent)) {
				int iID = Num(g, "id");
				int iCount = All(g.get("kind"), "parent", iID).size() + All(bVideo ? "video" : "audio", "group", iID).size();
				SendRecord(c, bVideo ? 128 : 140, Rec(iID, Tr(Str(g, "title"), c.Lang), Str(g, "url"), Str(g, "image"),
						"group_" + iID, Integer.toHexString(iCount)));
			}
			for (Map<String, String> m : All(bVideo ? "video" : "audio", "group", iParent))
				SendRecord(c, bVideo ? 129 : 141, Rec(Num(m, "id"), Tr(Str(m, "title"), c.Lang)));
			End(c);
			break;
		}
		case 4: case 16: { // Query video / audio content detail
			c.Lang = bb.getShort();
			Map<String, String> content = Find(iCmd == 4 ? "video" : "audio", bb.getInt());
			if (content != null) {
				for (Map<String, String> d : Details(content))
					SendRecord(c, iCmd == 4 ? 130 : 142, DetailRec(d, c.Lang));
				SendInfoAndMpaa(c, content, iCmd == 4 ? 137 : 143, iCmd == 4 ? 131 : 162);
			}
			End(c);
			break;
		}
		case 11: case 17: { // Query video / audio info
			c.Lang = bb.getShort();
			Map<String, String> content = Find(iCmd == 11 ? "video" : "audio", bb.getInt());
			if (content != null) {
				for (Map<String, String> m : All("meta", "content", Num(content, "id")))
					SendRecord(c, iCmd == 11 ? 134 : 151, Rec(Tr(Str(m, "title"), c.Lang), Tr(Str(m, "caption"), c.Lang)));
				SendInfoAndMpaa(c, content, iCmd == 11 ? 137 : 143, iCmd == 11 ? 131 : 162);
			}
			End(c);
			break;
		}
		case 9: case 28: { // Query video / audio content metadata full (the app asks 9 for audio too)
			c.Lang = bb.getShort();
			for (Map<String, String> m : All("meta", "content", bb.getInt()))
				SendRecord(c, iCmd == 9 ? 135 : 152, Rec(Tr(Str(m, "title"), c.Lang), Tr(Str(m, "caption"), c.Lang),
						Str(m, "image"), Str(m, "url")));
			End(c);
			break;
		}
		case 34: { // Query similar video content
			c.Lang = bb.getShort();
			Map<String, String> content = Find("video", bb.getInt());
			if (content != null)
				for (String sID : Items(content, "similar")) {
					Map<String, String> m = Content(Integer.parseInt(sID));
					if (m != null)
						SendRecord(c, 158, Rec(Num(m, "id"), Tr(Str(m, "title"), c.Lang), FirstItem(m, "images")));
				}
			End(c);
			break;
		}
		case 19: case 20: case 21: { // Query main menu / TV channels / radio channels
			c.Lang = bb.getShort();
			bb.getInt(); // group id: one group of each
			for (Map<String, String> m : All(iCmd == 19 ? "menu" : iCmd == 20 ? "tv" : "radio")) {
				String sCommand = iCmd == 19 ? Str(m, "command") : m.get("kind");
				String sParam = iCmd == 19 ? Str(m, "param") : Str(m, "code") + (Str(m, "url").isEmpty() ? "" : "#" + Str(m, "url"));
				SendRecord(c, iCmd + 126, Rec(Num(m, "id"), Tr(Str(m, "title"), c.Lang), Tr(Str(m, "desc"), c.Lang),
						sCommand, sParam, Str(m, "image"), "", m.get("kind") + "_" + Num(m, "id")));
			}
			End(c);
			break;
		}
		case 42: case 43: { // Query TV / radio programmes in a time scope (UTC seconds)
			c.Lang = bb.getShort();
			int iChannel = bb.getInt();
			long lFrom = bb.getLong(), lTo = bb.getLong();
			Map<String, String> channel = Find(iCmd == 42 ? "tv" : "radio", iChannel);
			List<Map<String, String>> progs = All("prog", "channel", iChannel);
			if (channel != null && !progs.isEmpty()) {
				long lDay = 86400, lStart = (System.currentTimeMillis() / 1000 / lDay - 1) * lDay, lEnd = lStart + 3 * lDay;
				for (int i = 0; lStart < lEnd && lStart < lTo; i = (i + 1) % progs.size()) {
					Map<String, String> p = progs.get(i);
					int iLen = Math.max(1, Num(p, "min")) * 60;
					if (lStart + iLen > lFrom)
						SendRecord(c, iCmd + 125, Rec(Tr(Str(p, "title"), c.Lang), Tr(Str(channel, "title"), c.Lang), lStart, iLen,
								Tr(Str(p, "desc"), c.Lang), Str(p, "rank"), Str(channel, "image"), "", "", "", ""));
					lStart += iLen;
				}
			}
			End(c);
			break;
		}
		case 45: case 46: { // Query video / audio content price
			c.Lang = bb.getShort();
			Map<String, String> content = Find(iCmd == 45 ? "video" : "audio", bb.getInt());
			if (content != null)
				for (String sRec : PriceRecs(c, content))
					SendRecord(c, iCmd + 125, sRec);
			End(c);
			break;
		}
		case 64: { // Search by content title
			c.Lang = bb.getShort();
			byte[] byaText = new byte[bb.getShort() & 0xFFFF];
			bb.get(byaText);
			String sText = new String(byaText, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
			for (String sKind : new String[] { "video", "audio" })
				for (Map<String, String> m : All(sKind)) {
					if (!Str(m, "title").toLowerCase(Locale.ROOT).contains(sText))
						continue;
					List<Map<String, String>> details = Details(m);
					SendRecord(c, 178, Rec(Num(m, "id"), Tr(Str(m, "title"), c.Lang), Str(m, "type"), details.size(),
							Duration(details), Str(m, "rank"), Joined(Items(m, "images")), sKind.equals("video") ? 1 : 0));
				}
			End(c);
			break;
		}
		case 58: { // Query user media assets bought in a time scope (UTC seconds)
			c.Lang = bb.getShort();
			long lFrom = bb.getLong(), lTo = bb.getLong();
			for (Map<String, String> a : m_Assets) {
				long lBuy = Long.parseLong(a.get("buy"));
				Map<String, String> content = Content(Num(a, "content"));
				if (!a.get("user").equals(c.User) || lBuy < lFrom || lBuy > lTo + 60 || content == null)
					continue;
				Map<String, String> detail = Find(content.get("kind").equals("video") ? "vdetail" : "adetail", Num(a, "detail"));
				SendRecord(c, 175, Rec(Tr(Str(content, "title"), c.Lang), detail == null ? "" : Tr(Str(detail, "title"), c.Lang),
						GmtTime(lBuy), GmtTime(Long.parseLong(a.get("expire"))), Num(a, "content"), Num(a, "detail"),
						content.get("kind").equals("video") ? "v" : "a"));
			}
			End(c);
			break;
		}
		case 62: // Query content advertise: none
			End(c);
			break;
		case 23: // Query languages
			for (Map<String, String> m : All("lang"))
				SendRecord(c, 149, Rec(Num(m, "id"), Str(m, "code"), Str(m, "title"), Str(m, "rtl")));
			End(c);
			break;
		case 38: // Query properties (argument: device info)
			SendRecord(c, 163, KeyValues("prop"));
			End(c);
			break;
		case 44: // Query replace url
			SendRecord(c, 169, KeyValues("replace"));
			End(c);
			break;
		case 24: { // Query time: UTC now and the default local offset in seconds
			c.Lang = bb.getShort();
			Map<String, String> time = All("time").isEmpty() ? new LinkedHashMap<>() : All("time").get(0);
			SendRecord(c, 150, GmtTime(System.currentTimeMillis() / 1000) + "," + Num(time, "offset"));
			End(c);
			break;
		}
		case 18: { // Query image by id, of the asked size
			int iID = bb.getInt();
			SendBlock(c, RESULT_IMAGE, Png("image" + iID, bb.getShort(), bb.getShort()));
			End(c);
			break;
		}
		case 52: { // Query image by key ("key" or "key:w,h")
			c.Lang = bb.getShort();
			String sKey = ReadStr(bb);
			Matcher m = SIZED_KEY.matcher(sKey);
			if (m.matches())
				SendBlock(c, RESULT_IMAGE, Png(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
			else
				SendBlock(c, RESULT_IMAGE, Png(sKey, DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE));
			End(c);
			break;
		}
		case 41: // Query TV logo of a channel
			SendBlock(c, TV_LOGO, LogoProps(Png("tvlogo" + bb.getInt(), DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE)));
			End(c);
			break;
		case 40: // Query binary property ("vod-logo")
			SendBlock(c, BINARY_PROPS, LogoProps(Png(ReadStr(bb), DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE)));
			End(c);
			break;
		case 47: case 48: case 50: case 51: { // Confirm purchase: video detail, audio detail, video content, audio content
			int iID = bb.getInt();
			bb.getInt(); // sponsor id
			String sUser = ReadStr(bb), sPass = ReadStr(bb);
			boolean bDetail = iCmd == 47 || iCmd == 48;
			Map<String, String> item = Find(iCmd == 47 ? "vdetail" : iCmd == 48 ? "adetail" : iCmd == 50 ? "video" : "audio", iID);
			if (m_bPurchaseAllowed && item != null && IsUser(sUser, sPass) && sUser.equals(c.User)) {
				long lNow = System.currentTimeMillis() / 1000;
				AddAsset(sUser, bDetail ? Num(item, "content") : iID, bDetail ? iID : 0, lNow, lNow + 30 * 86400L);
				SendFixed(c, OK, 0, 0);
			} else {
				SendFixed(c, NOK, 3, iCmd);
			}
			break;
		}
		case 57: case 63: // Set rate, submit played teaser
			SendFixed(c, OK, 0, 0);
			break;
		case 49: { // Query menu service version: 1.0
			byte[] bya = new byte[PACKET_SIZE];
			bya[0] = HEADER;
			bya[1] = (byte) VERSION;
			bya[3] = 1;
			c.Out.write(bya);
			break;
		}
		default:
			SendFixed(c, NOK, 4, iCmd);
		}
	}

	private void SendInfoAndMpaa(Conn c, Map<String, String> content, int iInfoCmd, int iMpaaCmd) throws Exception
	{
		List<Map<String, String>> details = Details(content);
		List<String> subjects = new ArrayList<>();
		for (String s : Items(content, "subjects"))
			subjects.add(Tr(s, c.Lang));
		SendRecord(c, iInfoCmd, Rec(Num(content, "id"), Tr(Str(content, "title"), c.Lang), Str(content, "rank"),
				Tr(Str(content, "desc"), c.Lang), Joined(Items(content, "images")), "", Joined(subjects), details.size(),
				Duration(details), Str(content, "type"), "", Str(content, "trailer")));
		List<String> mpaa = Items(content, "mpaa");
		if (mpaa.size() == 3)
			SendRecord(c, iMpaaCmd, Rec(mpaa.get(0), mpaa.get(1), mpaa.get(2)));
	}

	private String DetailRec(Map<String, String> d, int iLang)
	{
		String sTitle = Tr(Str(d, "title"), iLang);
		if (d.get("kind").equals("adetail"))
			return Rec(Num(d, "id"), Num(d, "type"), sTitle, Str(d, "guid"), Num(d, "duration"), Num(d, "views"),
					Tr(Str(d, "desc"), iLang));
		return Rec(Num(d, "id"), Num(d, "type"), Str(d, "guid"), sTitle, Joined(Items(d, "images")), Joined(Items(d, "subs")),
				Joined(Items(d, "audio")), Num(d, "duration"), Str(d, "season"), Str(d, "episode"),
				Tr(Str(d, "seasontitle"), iLang), sTitle, Num(d, "views"), Tr(Str(d, "desc"), iLang));
	}

	/** The catalogue's prices, where the user's purchases show as ASSET; never empty. */
	private List<String> PriceRecs(Conn c, Map<String, String> content)
	{
		int iContentID = Num(content, "id");
		List<Integer> owned = new ArrayList<>();
		for (Map<String, String> a : m_Assets)
			if (a.get("user").equals(c.User) && Num(a, "content") == iContentID)
				owned.add(Num(a, "detail"));
		List<String> recs = new ArrayList<>();
		if (owned.contains(0)) {
			recs.add(Rec(0, "ASSET", 0, "", "", ""));
			return recs;
		}
		for (Map<String, String> p : All("price", "content", iContentID))
			if (!owned.contains(Num(p, "media")))
				recs.add(Rec(Num(p, "media"), Str(p, "type"), Num(p, "price"), Str(p, "sponsor"),
						Tr(Str(p, "sponsorname"), c.Lang), Str(p, "sponsorimage")));
		for (int iMedia : owned)
			recs.add(Rec(iMedia, "ASSET", 0, "", "", ""));
		if (recs.isEmpty())
			recs.add(Rec(0, "FREE", 0, "", "", ""));
		return recs;
	}

	/** One record of key@^<xvalue pairs joined by ^!:x, in catalogue order. */
	private String KeyValues(String sKind)
	{
		List<String> pairs = new ArrayList<>();
		for (Map<String, String> m : All(sKind))
			pairs.add(Str(m, "key") + "@^<x" + Str(m, "value"));
		return String.join("^!:x", pairs);
	}

	/** Total of the details' durations in seconds. */
	private static int Duration(List<Map<String, String>> details)
	{
		int iSec = 0;
		for (Map<String, String> d : details)
			iSec += Num(d, "duration");
		return iSec;
	}

	private static String FirstItem(Map<String, String> rec, String sField)
	{
		List<String> items = Items(rec, sField);
		return items.isEmpty() ? "" : items.get(0);
	}

	/** Field 0 bare, each later field as ^!: + filler x + value. */
	private static String Rec(Object... fields)
	{
		StringBuilder sb = new StringBuilder(String.valueOf(fields[0]));
		for (int i = 1; i < fields.length; i++)
			sb.append("^!:x").append(fields[i]);
		return sb.toString();
	}

	/** Items of one field: item0, then @^< + filler x + item. */
	private static String Joined(List<String> items)
	{
		return String.join("@^<x", items);
	}

	private static String GmtTime(long lSec)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return fmt.format(new Date(lSec * 1000));
	}

	//------------------------------------------------------------------------------------------
	// Packets

	/** A fixed 512-byte packet in the clear: header, command, two i32 (NOK's error codes). */
	private static void SendFixed(Conn c, int iCmd, int iError1, int iError2) throws IOException
	{
		ByteBuffer bb = ByteBuffer.allocate(PACKET_SIZE);
		bb.put(HEADER).put((byte) iCmd).putInt(iError1).putInt(iError2);
		c.Out.write(bb.array());
	}

	private static void End(Conn c) throws IOException
	{
		SendFixed(c, END_RECORD, 0, 0);
	}

	private static void SendRecord(Conn c, int iCmd, String sRecord) throws Exception
	{
		SendBlock(c, iCmd, sRecord.getBytes(StandardCharsets.UTF_8));
	}

	/** Header, command, i32 (6 + plain length), then the plain bytes zero-padded to 8 and encrypted. */
	private static void SendBlock(Conn c, int iCmd, byte[] byaPlain) throws Exception
	{
		byte[] byaPadded = Arrays.copyOf(byaPlain, (byaPlain.length + 7) / 8 * 8);
		ByteBuffer bb = ByteBuffer.allocate(6 + byaPadded.length);
		bb.put(HEADER).put((byte) iCmd).putInt(6 + byaPlain.length).put(c.Encrypt.doFinal(byaPadded));
		c.Out.write(bb.array());
	}

	/** u16 length + position text, u32 length + image: the plain part of BINARY_PROPS and TV_LOGO. */
	private static byte[] LogoProps(byte[] byaImage)
	{
		byte[] byaPos = "1".getBytes(StandardCharsets.UTF_8);
		ByteBuffer bb = ByteBuffer.allocate(2 + byaPos.length + 4 + byaImage.length);
		bb.putShort((short) byaPos.length).put(byaPos).putInt(byaImage.length).put(byaImage);
		return bb.array();
	}

	/** A PNG of one colour, derived from the key, of the given size (default when not positive). */
	private static byte[] Png(String sKey, int iWidth, int iHeight) throws IOException
	{
		iWidth = iWidth > 0 ? Math.min(iWidth, MAX_IMAGE_SIZE) : DEFAULT_IMAGE_SIZE;
		iHeight = iHeight > 0 ? Math.min(iHeight, MAX_IMAGE_SIZE) : DEFAULT_IMAGE_SIZE;
		int[] iaPixels = new int[iWidth * iHeight];
		Arrays.fill(iaPixels, sKey.hashCode() & 0xFFFFFF);
		BufferedImage img = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, iWidth, iHeight, iaPixels, 0, iWidth);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	//------------------------------------------------------------------------------------------
	// HTTP: quality playlists

	private void ServeHttp(Socket s)
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String sRequest = in.readLine();
			if (sRequest == null)
				return;
			for (String sHeader = in.readLine(); sHeader != null && !sHeader.isEmpty(); sHeader = in.readLine()) {
				// headers are not needed
			}
			String[] sa = sRequest.split(" ");
			String sTarget = sa.length > 1 ? sa[1] : "/";
			String sPath = sTarget.split("\\?")[0];
			StringBuilder body = new StringBuilder("#EXTM3U\n");
			if (MASTER_PATH.matcher(sPath).matches()) {
				for (int iBandwidth : BANDWIDTHS)
					body.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=").append(iBandwidth).append('\n')
							.append("q").append(iBandwidth / 1024).append(".m3u8\n");
			} else {
				body.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nsegment0.ts\n#EXT-X-ENDLIST\n");
			}
			byte[] byaBody = body.toString().getBytes(StandardCharsets.US_ASCII);
			String sHead = "HTTP/1.1 200 OK\r\nContent-Type: application/vnd.apple.mpegurl\r\nContent-Length: " + byaBody.length
					+ "\r\nConnection: close\r\n\r\n";
			OutputStream out = s.getOutputStream();
			out.write(sHead.getBytes(StandardCharsets.US_ASCII));
			if (!sa[0].equals("HEAD"))
				out.write(byaBody);
			out.flush();
		} catch (IOException e) {
			// client went away
		}
	}
}
