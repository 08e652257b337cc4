// Stand-in for the game server (not a rebuild of it): accounts in memory, rooms,
// a table with three bots, sign-in list over HTTP. Every answer is computed from state.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer
{
	static final Charset GBK = Charset.forName("GBK");
	static final int[][] ROOMS = {{1, 1000, 100}, {2, 5000, 500}, {3, 50000, 2000}};
	static final String[] NAMES = {"初级场", "中级场", "高级场"};
	public final int port;
	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	public final List<String> seen = Collections.synchronizedList(new ArrayList<>());
	public volatile boolean exchange = true;
	final Map<Integer, long[]> signs = new ConcurrentHashMap<>();
	final Set<Socket> socks = ConcurrentHashMap.newKeySet();
	final AtomicInteger uids = new AtomicInteger(1001);
	final Random rnd = new Random();
	final ServerSocket ss;
	final HttpServer http;

	public static class Account
	{
		public String name, password, nickname, device;
		public int uid, token, binds;
		public long coins, paid;
		public boolean bagUsed;
		Socket sock;
		int sent;
		int[] room;
		List<Integer> wall;
		int[][] hand;
		long[] bank;
		boolean playing, turn;
	}

	GameServer(int port) throws IOException
	{
		this.port = port;
		ss = new ServerSocket(port);
		http = HttpServer.create(new InetSocketAddress(port + 1), 0);
		http.createContext("/signin/getlist.php", this::signin);
	}

	public static GameServer start(int port) throws IOException
	{
		GameServer g = new GameServer(port);
		daemon(g::accept);
		try
		{
			daemon(g.http::start).join();
		}
		catch (InterruptedException e)
		{
		}
		return g;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
		start(port);
		System.out.println("game port " + port + ", sign-in http port " + (port + 1));
		Thread.currentThread().join();
	}

	static Thread daemon(Runnable r)
	{
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void close(Closeable c)
	{
		try
		{
			if (c != null) c.close();
		}
		catch (IOException e)
		{
		}
	}

	void accept()
	{
		try
		{
			while (true)
			{
				Socket s = ss.accept();
				socks.add(s);
				daemon(() -> serve(s));
			}
		}
		catch (IOException e)
		{
		}
	}

	void serve(Socket s)
	{
		Account a = new Account();
		a.sock = s;
		try
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] p = new byte[160];
			while (true)
			{
				in.readFully(p);
				a = handle(a, p);
			}
		}
		catch (IOException e)
		{
		}
		close(s);
		socks.remove(s);
	}

	Account handle(Account a, byte[] p)
	{
		ByteBuffer h = ByteBuffer.wrap(p);
		ByteBuffer d = ByteBuffer.wrap(p, 16, 128).slice().order(ByteOrder.LITTLE_ENDIAN);
		int cmd = h.getShort(2), va = h.getInt(8), vb = h.getInt(12);
		seen.add(cmd + " " + va + " " + vb);
		if (cmd == 839) send(a, 839, 0, 0, 0, data());
		if (cmd == 833) return login(a, d, p[4] == 1);
		if (cmd == 864) return reconnect(a, va, d);
		if (a.name == null) return a;
		synchronized (a)
		{
			if (cmd == 838) enter(a, va);
			if (cmd == 848) leave(a);
			if (cmd == 849) coins(a, va, d);
			if (cmd == 850) hall(a, vb, d);
			if (cmd == 903) discard(a, d.get(0));
			if (cmd == 905) send(a, 905, 0, 0, 0, data().put(0, d.get(0)).put(1, d.get(1)));
		}
		return a;
	}

	static ByteBuffer data()
	{
		return ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
	}

	static ByteBuffer text(String s)
	{
		return put(data(), 0, 99, s);
	}

	static ByteBuffer put(ByteBuffer d, int at, int width, String s)
	{
		byte[] b = s.getBytes(GBK);
		return d.put(at, b, 0, Math.min(b.length, width));
	}

	static String str(ByteBuffer d, int at, int width)
	{
		int n = 0;
		while (n < width && d.get(at + n) != 0) n++;
		byte[] b = new byte[n];
		d.get(at, b);
		return new String(b, GBK);
	}

	void send(Account a, int cmd, int seat, int va, int vb, ByteBuffer d)
	{
		synchronized (a)
		{
			ByteBuffer b = ByteBuffer.allocate(160).putShort((short) -1).putShort((short) cmd);
			b.put(6, (byte) seat).putInt(8, va).putInt(12, vb).put(16, d.array());
			b.putShort(148, Short.reverseBytes((short) ++a.sent));
			try
			{
				a.sock.getOutputStream().write(b.array());
			}
			catch (Exception e)
			{
			}
		}
	}

	static ByteBuffer money(Account a)
	{
		return data().putLong(0, a.coins);
	}

	Account login(Account c, ByteBuffer d, boolean trial)
	{
		String name = str(d, 0, 32), pw = str(d, 32, 32);
		Account a = accounts.computeIfAbsent(name, k -> create(k, pw, trial));
		synchronized (a)
		{
			if (!pw.equals(a.password))
			{
				send(c, 833, 0, 0, 0, text("密码错误"));
				return c;
			}
			if (a.sock != c.sock) close(a.sock);
			a.sock = c.sock;
			a.sent = c.sent;
			a.room = null;
			a.playing = a.turn = false;
			ByteBuffer r = put(data().putInt(0, a.token), 32, 32, a.nickname).putLong(64, a.coins);
			send(a, 833, 0, 1, a.uid, r.put(85, (byte) 1).put(100, (byte) (exchange ? 1 : 0)));
			r = data();
			for (int i = 0; i < 3; i++)
			{
				put(r, i * 28, 16, NAMES[i]);
				r.putInt(i * 28 + 16, ROOMS[i][0]).putInt(i * 28 + 20, ROOMS[i][1]).putInt(i * 28 + 24, ROOMS[i][2]);
			}
			send(a, 836, 0, 3, 17, r);
			return a;
		}
	}

	Account create(String name, String pw, boolean trial)
	{
		Account a = new Account();
		a.name = name;
		a.password = pw;
		a.uid = uids.getAndIncrement();
		a.token = 1 + rnd.nextInt(1 << 30);
		a.coins = 10000;
		a.nickname = trial ? "游客" + a.uid : name;
		return a;
	}

	Account reconnect(Account c, int uid, ByteBuffer d)
	{
		for (Account a : accounts.values())
		{
			synchronized (a)
			{
				if (a.uid != uid || a.token != d.getInt(0)) continue;
				if (a.sock != c.sock) close(a.sock);
				a.sock = c.sock;
				send(a, 837, 0, 1, uid, data().putInt(0, a.token).putShort(4, (short) a.sent));
				return a;
			}
		}
		send(c, 837, 0, 2, 0, text("重连失败,请重新登录"));
		return c;
	}

	void coins(Account a, int va, ByteBuffer d)
	{
		if (va == 1)
		{
			long add = d.getInt(0) == a.token ? Math.max(0, a.paid) : 0;
			a.coins += add;
			a.paid -= add;
			send(a, 849, 0, 1, (int) add, money(a));
		}
		else if (va == 5 || va == 6 && a.bagUsed)
		{
			send(a, 849, 0, 5, 0, data().putLong(0, 500).put(8, (byte) (a.bagUsed ? 0 : 1)));
		}
		else if (va == 6)
		{
			a.coins += 500;
			a.bagUsed = true;
			send(a, 849, 0, 3, 500, money(a));
		}
	}

	void hall(Account a, int kind, ByteBuffer d)
	{
		int ok = 1;
		String t = "修改成功";
		if (kind == 1)
		{
			a.device = str(d, 0, 32);
			a.binds++;
			t = "绑定成功";
		}
		else if (kind == 2)
		{
			long n = d.getLong(0);
			ok = n > 0 && n <= a.coins ? 1 : 0;
			t = ok == 1 ? "兑换成功:" + n : "金币不足";
			a.coins -= ok * n;
			if (ok == 1) send(a, 849, 0, 3, 0, money(a));
		}
		else if (kind == 3)
		{
			a.nickname = str(d, 0, 32);
			a.password = str(d, 32, 32);
		}
		else
		{
			ok = 0;
			t = "未知请求";
		}
		send(a, 850, 0, ok, kind, text(t));
	}

	void enter(Account a, int id)
	{
		int[] r = null;
		for (int[] x : ROOMS) if (x[0] == id) r = x;
		if (r == null || a.coins < r[1])
		{
			send(a, 838, 0, 0, id, text(r == null ? "没有该房间" : "金币不足,不能进入该房间"));
			return;
		}
		a.room = r;
		a.bank = new long[] {0, 10000, 10000, 10000};
		send(a, 838, 0, 1, id, data());
		round(a);
	}

	void round(Account a)
	{
		synchronized (a)
		{
			if (a.room == null) return;
			a.wall = new ArrayList<>();
			for (int i = 0; i < 136; i++) a.wall.add(i / 4);
			Collections.shuffle(a.wall, rnd);
			a.hand = new int[4][34];
			for (int i = 0; i < 52; i++) a.hand[i / 13][take(a)]++;
			ByteBuffer d = put(data(), 16, 16, a.nickname);
			for (int t = 0, n = 0; t < 34; t++)
				for (int k = 0; k < a.hand[0][t]; k++) d.put(n++, (byte) t);
			for (int s = 1; s < 4; s++) put(d, 16 + 16 * s, 16, "机器人" + s);
			a.playing = true;
			send(a, 901, 0, a.room[2], 0, d);
			draw(a);
		}
	}

	static int take(Account a)
	{
		return a.wall.remove(a.wall.size() - 1);
	}

	void draw(Account a)
	{
		if (a.wall.isEmpty())
		{
			end(a);
			return;
		}
		int t = take(a);
		a.hand[0][t]++;
		a.turn = true;
		send(a, 902, 0, 0, 0, data().put(0, (byte) t));
	}

	void discard(Account a, int t)
	{
		if (!a.turn || t < 0 || t > 33 || a.hand[0][t] == 0) return;
		a.turn = false;
		a.hand[0][t]--;
		send(a, 903, 0, 0, 0, data().put(0, (byte) t));
		for (int s = 1; s < 4; s++)
		{
			if (a.wall.isEmpty())
			{
				end(a);
				return;
			}
			send(a, 902, s, 0, 0, data());
			send(a, 903, s, 0, 0, data().put(0, (byte) take(a)));
		}
		draw(a);
	}

	void end(Account a)
	{
		a.playing = a.turn = false;
		int win = 0, best = -1;
		for (int s = 0; s < 4; s++)
		{
			int pairs = 0;
			for (int c : a.hand[s]) pairs += c / 2;
			if (pairs > best)
			{
				best = pairs;
				win = s;
			}
		}
		long base = a.room[2];
		ByteBuffer d = data();
		for (int s = 0; s < 4; s++)
		{
			long ch = s == win ? 3 * base : -base;
			if (s == 0) a.coins += ch;
			else a.bank[s] += ch;
			d.putLong(s * 8, ch).putLong(32 + s * 8, s == 0 ? a.coins : a.bank[s]);
		}
		send(a, 904, 0, win, 0, d);
		send(a, 849, 0, 3, 0, money(a));
		if (a.coins < a.room[1])
		{
			send(a, 854, 0, 1, 0, money(a));
			a.room = null;
			return;
		}
		daemon(() -> later(a));
	}

	void later(Account a)
	{
		try
		{
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
			return;
		}
		synchronized (a)
		{
			if (!a.playing) round(a);
		}
	}

	void leave(Account a)
	{
		send(a, 848, 0, 0, 0, data());
		long loss = a.playing ? 3L * a.room[2] : 0;
		a.coins -= loss;
		a.room = null;
		a.playing = a.turn = false;
		send(a, 849, 0, 3, (int) -loss, money(a));
	}

	public void notice(String text)
	{
		for (Account a : accounts.values())
			if (a.sock != null && !a.sock.isClosed()) send(a, 840, 0, 0, 0, text(text));
	}

	public void credit(String name, long coins)
	{
		Account a = accounts.get(name);
		if (a == null) return;
		synchronized (a)
		{
			a.paid += coins;
		}
	}

	public void drop(String name)
	{
		Account a = accounts.get(name);
		if (a != null) close(a.sock);
	}

	public void stop()
	{
		close(ss);
		http.stop(0);
		for (Socket s : socks) close(s);
	}

	void signin(HttpExchange x) throws IOException
	{
		long today = LocalDate.now().toEpochDay();
		long[] s = signs.computeIfAbsent(uid(x.getRequestURI().getQuery()), k -> new long[2]);
		synchronized (s)
		{
			if (s[0] != today) s[1] = s[0] == today - 1 ? Math.min(5, s[1] + 1) : 1;
			s[0] = today;
			byte[] b = String.valueOf(s[1]).getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
		}
		x.close();
	}

	static int uid(String query)
	{
		for (String kv : query == null ? new String[0] : query.split("&"))
		{
			try
			{
				if (kv.startsWith("uid=")) return Integer.parseInt(kv.substring(4));
			}
			catch (NumberFormatException e)
			{
			}
		}
		return 0;
	}
}
