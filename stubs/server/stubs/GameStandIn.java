package stubs;

import com.telrivo.oppatank.common.C;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game's server: the socket server at C.SERVER_ADDR:C.SERVER_PORT (oppatank.server) and its web side
 * http://oppatank.server/oppatank/ (rank.php, friends.php, img/NO.png) on StandInWeb. A plain server: each user's record
 * (starting values and the other users to befriend from stubs/game.txt) is kept in memory and every answer is computed
 * from it: login, friends and hearts, challenges and invites, matching (two waiting players of the same mode, single or
 * dual, else the bot after BOT_WAIT ms), boss and story games and their restarts, ready and start, the fire records
 * (relayed between two players; an item used taken from its slot), results, purchases for gold, the gifts waiting in
 * the mailbox, and the weekly ranking.
 * Messages: u16 length (of all of it) | u8 type | payload, little-endian; ints take 4 bytes, strings u16 length + UTF-8.
 * The types are GotView's NET_* (a fire record, kinds 0-4, is 16 bytes and goes to the other player unchanged; an item
 * used, kind 2, names its slot in byte 14).
 */
public class GameStandIn {
	static final int BOT_WAIT = 500, HELL_TIME = 180000, TUTORIAL_GOLD = 5000, HEART_TIME = 600;
	static final int[] BOSS_MAP = { 4, 9, 14, 19, 23, 28, 33, 38, 39 };
	/** printed by the device runner: what came in and went out */
	public static boolean print = false;

	static int[] price;
	/** the shop's packages by tab, {amount, price}: gold for zen, (zen for money), hearts for zen, capsules for gold */
	static int[][][] shop = new int[4][][];
	static final Map<String, User> users = new LinkedHashMap<>();
	static final List<Session> sessions = new ArrayList<>();
	/** the player waiting for an opponent, by mode: single, dual */
	static Session[] waiting = new Session[2];
	static ServerSocket server;
	static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "game stand-in timer");
		t.setDaemon(true);
		return t;
	});
	static final Random rnd = new Random();

	static class User {
		String id, name, picture;
		int no, gold, zen, hearts, win, lose, exp, tank, sub = -1, pet = -1, story, storyClear, dark, tutorial, reviewed, recvOff;
		int[] tankLv = new int[11], petCnt = new int[12], bossCard = new int[9], slot = new int[4], count = new int[4];
		Set<User> friends = new HashSet<>(), heartSent = new HashSet<>();
		List<String> friendNames = new ArrayList<>();
		boolean signedIn;
		int rewardsDue;
		List<String> invites = new ArrayList<>();
		/** gifts waiting in the mailbox, {type, num} as ReadyMenu.recvGiftItem takes them */
		List<int[]> gifts = new ArrayList<>();
		long heartAt = System.currentTimeMillis();
		String day = "";
		Session session;
	}

	static class Room {
		Session[] s = new Session[2];
		boolean[] ready = { false, true };
		int mode, ai, map, first, botSub = -1;
		boolean started;
	}

	/** Starts the servers once; each call (re)loads the users from stubs/game.txt and closes the open connections. */
	public static synchronized void start() throws IOException {
		for (Session s : new ArrayList<>(sessions)) {
			s.close();
		}
		sessions.clear();
		users.clear();
		waiting = new Session[2];
		User first = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.game", "stubs/game.txt")))) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("#") || f.length < 2) {
				continue;
			}
			if (f[0].equals("price")) {
				price = java.util.Arrays.stream(f[1].split(",")).mapToInt(Integer::parseInt).toArray();
				continue;
			}
			if (f[0].equals("shop")) {
				for (int t = 0; t < 4; t++) {
					shop[t] = java.util.Arrays.stream(f[t + 1].split(",")).filter(x -> x.contains(":"))
							.map(x -> new int[] { Integer.parseInt(x.split(":")[0]), Integer.parseInt(x.split(":")[1]) }).toArray(int[][]::new);
				}
				continue;
			}
			User u = new User();
			u.id = f[0];
			u.name = f[1];
			u.gold = Integer.parseInt(f[2]);
			u.zen = Integer.parseInt(f[3]);
			u.hearts = Integer.parseInt(f[4]);
			u.win = Integer.parseInt(f[5]);
			u.lose = Integer.parseInt(f[6]);
			u.exp = Integer.parseInt(f[7]);
			u.tank = Integer.parseInt(f[8].split(",")[0]);
			u.tankLv[u.tank] = Integer.parseInt(f[9].split(",")[0]);
			if (f[8].contains(",")) {	// a sub tank owned and equipped
				u.sub = Integer.parseInt(f[8].split(",")[1]);
				u.tankLv[u.sub] = Integer.parseInt(f[9].split(",")[1]);
			}
			u.story = Integer.parseInt(f[10]);
			u.tutorial = Integer.parseInt(f[11]);
			u.picture = f[12];
			u.friendNames = List.of(f[13].split(","));
			for (String g : f.length > 14 ? f[14].split(",") : new String[0]) {
				u.gifts.add(new int[] { Integer.parseInt(g.split(":")[0]), Integer.parseInt(g.split(":")[1]) });
			}
			u.no = 9000 + users.size();
			users.put(u.id, u);
		}
		for (User u : users.values()) {
			for (String g : u.friendNames) {
				if (users.containsKey(g) && !u.id.equals("new")) {
					u.friends.add(users.get(g));
					users.get(g).friends.add(u);
				}
			}
		}
		if (server != null) {
			return;
		}
		server = new ServerSocket(C.SERVER_PORT, 50, InetAddress.getByName(C.SERVER_ADDR));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					new Session(server.accept()).start();
				}
			} catch (IOException e) {
				// closed
			}
		}, "game stand-in");
		t.setDaemon(true);
		t.start();
		StandInWeb.handle(C.SERVER_ADDR, GameStandIn::web);
	}

	/** drops the connection of the user with that nickname, as when the network goes */
	public static synchronized void drop(String name) {
		for (Session s : sessions) {
			if (s.user != null && s.user.name.equals(name)) {
				s.close();
			}
		}
	}

	/**
	 * The user signed in as id: the first time, the data file's user of that name (or partner:name), else one made
	 * from "new" (befriending its friends).
	 */
	static User user(String id, String name) {
		User u = users.get(id);
		for (User d : new ArrayList<>(users.values())) {
			if (u == null && !d.signedIn && !d.id.equals("new") && !d.id.equals("bot") && (name.equals(d.id) || name.endsWith(":" + d.id))) {
				users.remove(d.id);
				d.id = id;
				users.put(id, d);
				u = d;
			}
		}
		if (u == null) {
			User n = users.get("new");
			u = new User();
			u.id = id;
			u.name = name;
			u.gold = n.gold;
			u.zen = n.zen;
			u.hearts = n.hearts;
			u.tank = n.tank;
			u.tankLv[u.tank] = n.tankLv[n.tank];
			u.story = n.story;
			u.picture = n.picture;
			u.no = 1000 + users.size();
			for (String g : n.friendNames) {
				u.friends.add(users.get(g));
				users.get(g).friends.add(u);
			}
			users.put(id, u);
		}
		u.signedIn = true;
		return u;
	}

	/** The user id the friends list gives: the sign-in's id, or the number of one not signed in yet (ids are numbers). */
	static String userId(User f) {
		return f.signedIn ? f.id : "" + f.no;
	}

	/** A friend by the id userId gave. */
	static User friend(String id) {
		return users.containsKey(id) || !id.matches("\\d+") ? users.get(id) : byNo(Integer.parseInt(id));
	}

	static User byNo(int no) {
		for (User u : users.values()) {
			if (u.no == no) {
				return u;
			}
		}
		return null;
	}

	static int grade(int exp) {
		int g = 1, total = 100;
		while (g < 20 && exp >= total) {
			g++;
			total += g * 100;
		}
		return g;
	}

	static int maxLv(User u) {
		int m = 1;
		for (int lv : u.tankLv) {
			m = Math.max(m, lv);
		}
		return m;
	}

	static String picture(User u) {
		return "http://" + C.SERVER_ADDR + "/oppatank/img/" + u.no + ".png";
	}

	/** hearts below 5 come back one every HEART_TIME seconds */
	static void refill(User u) {
		long now = System.currentTimeMillis();
		if (u.hearts >= 5) {
			u.heartAt = now;
		}
		while (u.hearts < 5 && now - u.heartAt >= HEART_TIME * 1000L) {
			u.hearts++;
			u.heartAt += HEART_TIME * 1000L;
		}
	}

	static final Map<Integer, String> NAME = Map.ofEntries(Map.entry(0, "move"), Map.entry(1, "fire"), Map.entry(2, "item"),
			Map.entry(3, "turn over"), Map.entry(4, "turn over (time)"), Map.entry(100, "login"), Map.entry(101, "login ok"),
			Map.entry(102, "login refused"), Map.entry(105, "ready"), Map.entry(106, "ready ok"), Map.entry(107, "opponent ready"),
			Map.entry(108, "start"), Map.entry(110, "leave"), Map.entry(111, "opponent left"), Map.entry(120, "buy in the room"),
			Map.entry(121, "goods"), Map.entry(122, "buy refused"), Map.entry(125, "buy"), Map.entry(131, "game"),
			Map.entry(132, "match"), Map.entry(133, "no match"), Map.entry(134, "story ok"), Map.entry(140, "result"),
			Map.entry(141, "heart"), Map.entry(142, "hearts from friends"), Map.entry(143, "challenge"), Map.entry(144, "invite"),
			Map.entry(146, "result ok"), Map.entry(150, "hell mode"), Map.entry(151, "heart ok"), Map.entry(153, "hearts"),
			Map.entry(154, "invited"), Map.entry(145, "gift taken"), Map.entry(180, "tutorial over"), Map.entry(126, "sell"),
			Map.entry(147, "boss reward"));

	static void log(String s) {
		if (print) {
			System.out.println("[game server] " + s);
		}
	}

	//=====================================================================================
	// the socket side
	//=====================================================================================

	static class Session extends Thread {
		Socket sock;
		OutputStream out;
		User user;
		Room room;
		int slot, dual;

		Session(Socket s) throws IOException {
			sock = s;
			out = s.getOutputStream();
			synchronized (GameStandIn.class) {
				sessions.add(this);
			}
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(sock.getInputStream());
				while (true) {
					int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
					byte[] b = new byte[len];
					b[0] = (byte) len;
					b[1] = (byte) (len >> 8);
					in.readFully(b, 2, len - 2);
					synchronized (GameStandIn.class) {
						handle(this, new Msg(b));
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				synchronized (GameStandIn.class) {
					left(this);
					sessions.remove(this);
					if (user != null && user.session == this) {
						user.session = null;
					}
				}
				close();
			}
		}

		void close() {
			try {
				sock.close();
			} catch (IOException e) {
				// closed already
			}
		}

		/** one message: ints and strings after the type */
		void send(int type, Object... field) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(0);
			b.write(0);
			b.write(type);
			for (Object f : field) {
				if (f instanceof String) {
					byte[] s = ((String) f).getBytes(StandardCharsets.UTF_8);
					b.write(s.length);
					b.write(s.length >> 8);
					b.write(s, 0, s.length);
				} else {
					int v = (Integer) f;
					for (int i = 0; i < 4; i++) {
						b.write(v >> (8 * i));
					}
				}
			}
			send(b.toByteArray());
			log("-> " + (user == null ? "?" : user.name) + ": " + NAME.get(type));
		}

		void send(byte[] b) {
			b[0] = (byte) b.length;
			b[1] = (byte) (b.length >> 8);
			try {
				synchronized (out) {
					out.write(b);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}
	}

	static class Msg {
		byte[] b;
		int pos = 3;

		Msg(byte[] b) {
			this.b = b;
		}

		int type() {
			return b[2] & 0xFF;
		}

		int i() {
			int v = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
			pos += 4;
			return v;
		}

		String s() {
			int n = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
			String v = new String(b, pos + 2, n, StandardCharsets.UTF_8);
			pos += 2 + n;
			return v;
		}
	}

	static void handle(Session s, Msg m) {
		User u = s.user;
		log("<- " + (u == null ? "?" : u.name) + ": " + NAME.get(m.type()));
		if (u == null && m.type() != 100) {
			return;
		}
		switch (m.type()) {
			case 0: case 1: case 2: case 3: case 4:	// a fire record: to the other player; an item used comes off its slot
				if (m.type() == 2 && m.b[14] >= 0 && m.b[14] < 4 && u.slot[m.b[14]] > 0 && --u.count[m.b[14]] <= 0) {
					u.slot[m.b[14]] = 0;
					u.count[m.b[14]] = 0;
				}
				if (s.room != null && s.room.s[1 - s.slot] != null) {
					s.room.s[1 - s.slot].send(m.b.clone());
				}
				break;
			case 100: {	// login: the sign-in's user id and name
				String id = m.s(), name = m.s();
				if (id.isEmpty() || id.equals("new") || id.equals("bot")) {
					s.send(102);
					break;
				}
				u = user(id, name);
				if (u.session != null && u.session != s) {
					u.session.close();
				}
				u.session = s;
				s.user = u;
				refill(u);
				String today = LocalDate.now().toString();
				int firstLogin = today.equals(u.day) ? 0 : 1;
				if (firstLogin == 1) {
					u.heartSent.clear();
				}
				u.day = today;
				List<Object> f = new ArrayList<>(List.of(u.no, u.name, picture(u), u.win, u.lose, u.exp,
						HEART_TIME - (int) ((System.currentTimeMillis() - u.heartAt) / 1000 % HEART_TIME), u.dark, u.tutorial,
						u.story, u.storyClear, u.tank, u.sub, u.pet, firstLogin, u.reviewed, u.recvOff));
				for (int i = 0; i < 12; i++) {
					f.add(u.petCnt[i]);
				}
				for (int i = 0; i < 9; i++) {	// boss cards: owned, type 1 (kept for good, dropped by every win), count
					f.add(u.bossCard[i]);
					f.add(1);
					f.add(0);
				}
				goods(u, f);
				f.add(u.gifts.size());
				for (int[] g : u.gifts) {
					f.add(g[0]);
					f.add(g[1]);
				}
				s.send(101, f.toArray());
				for (String from : u.invites) {
					s.send(154, from, 1);
				}
				u.invites.clear();
				break;
			}
			case 131: {	// a game: mode, tank, sub tank, pet, dual, story episode; in a started game, its restart
				int mode = m.i();
				u.tank = m.i();
				u.sub = m.i();
				u.pet = m.i();
				s.dual = m.i();
				int episode = m.i();
				boolean restart = s.room != null && s.room.started;
				refill(u);
				if (u.hearts < 1 || (s.room != null && !restart) || (mode == 3 && (episode < 1 || episode > u.story))) {
					s.send(133);
				} else if (mode == 3 || restart) {
					u.hearts--;
					s.send(134, u.hearts, episode);
				} else if (mode == 2) {
					Room r = room(s, null, 2);
					r.ai = rnd.nextInt(9);
					for (int i = 8; i >= 0; i--) {
						if (u.bossCard[i] == 0) {
							r.ai = i;
						}
					}
					match(r, 0);
				} else if (waiting[s.dual] != null && waiting[s.dual] != s) {
					Room r = room(waiting[s.dual], s, 0);
					waiting[s.dual] = null;
					match(r, 0);
				} else {
					waiting[s.dual] = s;
					timer.schedule(() -> {
						synchronized (GameStandIn.class) {
							if (waiting[s.dual] == s) {
								waiting[s.dual] = null;
								Room r = room(s, null, 0);
								r.ai = 1;
								r.botSub = s.dual == 1 ? s.user.sub : -1;	// in dual mode the bot has the player's sub tank too
								match(r, 0);
							}
						}
					}, BOT_WAIT, TimeUnit.MILLISECONDS);
				}
				break;
			}
			case 143: {	// challenge an online friend: both go to the room at once
				User f = friend(m.s());
				refill(u);
				if (f == null || !u.friends.contains(f) || f.session == null || f.session.room != null
						|| f.session == waiting[f.session.dual] || s.room != null || u.hearts < 1) {
					s.send(133);
				} else {
					match(room(s, f.session, 0), 1);
				}
				break;
			}
			case 144: {	// invite an offline friend: told at its next login
				User f = friend(m.s());
				if (f != null && u.friends.contains(f)) {
					f.invites.add(u.name);
					s.send(154, f.name, 0);
				}
				break;
			}
			case 105: {	// ready
				Room r = s.room;
				if (r == null) {
					break;
				}
				r.ready[s.slot] = true;
				s.send(106);
				if (r.s[1 - s.slot] != null) {
					r.s[1 - s.slot].send(107);
				}
				if (r.ready[0] && r.ready[1] && !r.started) {
					start(r);
				}
				break;
			}
			case 110:	// leave the room or the game: a started game left counts as lost
				if (s.room != null && s.room.started) {
					u.lose++;
				}
				left(s);
				break;
			case 120:	// buy in the room: the item
				buy(s, 9, m.i());
				break;
			case 125: {	// buy: type, item, product, receipt, signature
				int type = m.i(), n = m.i();
				String product = m.s();
				buy(s, type, type == 9 || type == 4 ? n : product.matches("\\d+") ? Integer.parseInt(product) : -1);
				break;
			}
			case 126: {	// one item of a slot sold back for half its price, as ReadyMenu.sellCurItem does
				int k = m.i();
				if (k >= 0 && k < 4 && u.slot[k] > 0) {
					u.gold += price[u.slot[k] - 1] / 2;
					if (--u.count[k] <= 0) {
						u.slot[k] = 0;
						u.count[k] = 0;
					}
				}
				break;
			}
			case 140: {	// the result: 1 won, mode, boss index or story episode
				int win = m.i(), mode = m.i(), arg = m.i();
				int lv0 = grade(u.exp), exp = win == 1 ? 40 : 15, gold = win == 1 ? 300 : 100;
				int score = win == 1 ? 10 : 0, levelBonus = win == 1 ? lv0 * 10 : 0;
				int petBonus = win == 1 && u.pet >= 0 ? gold * 9 / 100 : 0;
				u.exp += exp;
				u.gold += gold + levelBonus + petBonus;
				if (win == 1) {
					u.win++;
				} else {
					u.lose++;
				}
				if (win == 1 && mode == 3 && arg == u.story) {
					u.storyClear = u.story == 40 ? 1 : u.storyClear;
					u.story = Math.min(40, u.story + 1);
				}
				if (win == 1 && mode == 2) {
					u.bossCard[arg] = 1;
					u.rewardsDue = 3;
				}
				s.room = null;
				int lv = grade(u.exp);
				s.send(146, score, levelBonus, gold, exp, u.exp, lv, lv > lv0 ? 1 : 0, petBonus, u.win, u.lose, u.gold, u.story);
				break;
			}
			case 141: {	// a heart for a friend
				User f = friend(m.s());
				int state = f == null || f.recvOff == 1 ? 1 : u.heartSent.contains(f) ? 2 : 0;
				if (state == 0) {
					u.heartSent.add(f);
					refill(f);
					f.hearts++;
					if (f.session != null) {
						f.session.send(153, f.hearts, f.recvOff);
					}
				}
				s.send(151, f == null ? "" : userId(f), state == 0 ? 2 : state, state == 0 ? 1 : 0);
				break;
			}
			case 142:	// hearts from friends: 0 taken, 1 refused
				u.recvOff = m.i();
				s.send(153, u.hearts, u.recvOff);
				break;
			case 145: {	// a gift taken (its place in the mailbox): into the slots as ReadyMenu.recvGiftItem puts it
				int[] g = u.gifts.remove(m.i());
				int item = g[0] > 11 ? new int[] { 2, 3, 4, 6 }[g[0] - 12] : g[0] + 1, add = g[0] > 11 ? 9 : g[1], k = slot(u, item, add);
				if (k >= 0) {
					u.slot[k] = item;
					u.count[k] += add;
				}
				List<Object> f = new ArrayList<>();
				goods(u, f);
				s.send(121, f.toArray());
				break;
			}
			case 147: {	// a boss win's reward, one of kind 0-4: gold, hearts, zen, the boss card no., a dark stone
				int kind = m.i(), amount = m.i();
				if (u.rewardsDue > 0) {
					u.rewardsDue--;
					u.gold += kind == 0 ? Math.min(amount, 2000) : 0;
					u.hearts += kind == 1 ? Math.min(amount, 5) : 0;
					u.zen += kind == 2 ? Math.min(amount, 5) : 0;
					u.dark += kind == 4 ? 1 : 0;
				}
				break;
			}
			case 180: {	// the tutorial is over: its gold and the items it put in the slots
				m.i();
				int gold = m.i();
				if (u.tutorial == 0) {
					u.tutorial = 1;
					u.gold = Math.min(gold, TUTORIAL_GOLD);
					for (int i = 0; i < 4; i++) {
						u.slot[i] = m.i();
						u.count[i] = m.i();
					}
				}
				List<Object> f = new ArrayList<>();
				goods(u, f);
				s.send(121, f.toArray());
				break;
			}
		}
	}

	/** gold, zen, hearts, the tank levels and the item slots */
	static void goods(User u, List<Object> f) {
		f.add(u.gold);
		f.add(u.zen);
		f.add(u.hearts);
		for (int i = 0; i < 11; i++) {
			f.add(u.tankLv[i]);
		}
		for (int i = 0; i < 4; i++) {
			f.add(u.slot[i]);
			f.add(u.count[i]);
		}
	}

	static Room room(Session a, Session b, int mode) {
		Room r = new Room();
		r.mode = mode;
		r.s[0] = a;
		r.s[1] = b;
		r.ready[1] = b == null;
		a.room = r;
		a.slot = 0;
		if (b != null) {
			b.room = r;
			b.slot = 1;
		}
		return r;
	}

	/** the opponent's face: the other player, or the bot with the player's levels */
	static Object[] face(Room r, int i) {
		User me = r.s[i].user, op = r.s[1 - i] == null ? users.get("bot") : r.s[1 - i].user;
		User lv = r.s[1 - i] == null ? me : op;
		int sub = r.s[1 - i] == null ? r.botSub : op.sub;
		return new Object[] { op.no, op.name, lv.tankLv[lv.tank], maxLv(lv), op.tank, sub, sub >= 0 ? lv.tankLv[sub] : 0, op.pet, 0,
				picture(op) };
	}

	static void match(Room r, int challenge) {
		for (int i = 0; i < 2; i++) {
			if (r.s[i] != null) {
				List<Object> f = new ArrayList<>(List.of(r.ai, challenge));
				f.addAll(List.of(face(r, i)));
				r.s[i].send(132, f.toArray());
			}
		}
	}

	static void start(Room r) {
		r.started = true;
		r.map = rnd.nextInt(4);
		r.first = r.s[1] == null ? 0 : rnd.nextInt(2);	// against the bot or a boss the player starts
		for (int i = 0; i < 2; i++) {
			Session s = r.s[i];
			if (s == null) {
				continue;
			}
			s.user.hearts--;
			List<Object> f = new ArrayList<>(List.of(r.map, r.first, i, 0, s.user.hearts, 2));
			for (int j = 0; j < 2; j++) {
				User u = r.s[j] != null ? r.s[j].user : users.get("bot"), lv = r.s[j] != null ? u : r.s[1 - j].user;
				int sub = r.s[j] != null ? u.sub : r.botSub;
				f.addAll(List.of(u.no, u.name, u.tank, sub, 300 + j * 400, sub >= 0 ? lv.tankLv[sub] : 0, 200 + j * 400,
						lv.tankLv[lv.tank], maxLv(lv), u.pet, 0));
			}
			s.send(108, f.toArray());
		}
		if (r.s[1] != null) {
			timer.schedule(() -> {
				synchronized (GameStandIn.class) {
					for (Session s : r.s) {
						if (s != null && s.room == r) {
							s.send(150);
						}
					}
				}
			}, HELL_TIME, TimeUnit.MILLISECONDS);
		}
	}

	/** leaving the room or the game (or the connection): the other player is told */
	static void left(Session s) {
		if (waiting[s.dual] == s) {
			waiting[s.dual] = null;
		}
		Room r = s.room;
		if (r == null) {
			return;
		}
		s.room = null;
		Session o = r.s[1 - s.slot];
		r.s[s.slot] = null;
		if (o != null && o.room == r) {
			o.room = r.started ? r : null;
			o.send(111);
		}
	}

	/**
	 * type 9: item n (1-8 one of cells 0-7 into its slot, 9-12 nine of the bundle cells 12-15); type 4: the SP package,
	 * a level for the main tank; the shop's package n of tab 0 (gold for zen), 2 (hearts for zen), 3 (capsules, each a
	 * random item, for gold). Zen bought with money (tab 1) is not credited here. The price and room (for capsules a free
	 * slot) must be there; the answer is the user's goods, or 122.
	 */
	static void buy(Session s, int type, int n) {
		User u = s.user;
		boolean shopPack = (type == 0 || type == 2 || type == 3) && n >= 0 && n < shop[type].length;
		int[] pack = shopPack ? shop[type][n] : null;
		int cost = shopPack ? pack[1] : type == 4 ? price[9] : type == 9 && n >= 1 && n <= 8 ? price[n - 1]
				: type == 9 && n >= 9 && n <= 12 ? price[n + 3] : -1;
		int item = n <= 8 ? n : new int[] { 2, 3, 4, 6 }[(n - 9) & 3];
		if (cost < 0 || (type == 0 || type == 2 ? u.zen : u.gold) < cost || (type == 9 && slot(u, item, n <= 8 ? 1 : 9) < 0)
				|| (type == 3 && slot(u, 0, 1) < 0) || (type == 4 && u.tankLv[u.tank] >= 20)) {
			List<Object> f = new ArrayList<>();
			goods(u, f);
			s.send(122, f.toArray());
			return;
		}
		if (type == 0 || type == 2) {
			u.zen -= cost;
			u.gold += type == 0 ? pack[0] : 0;
			u.hearts += type == 2 ? pack[0] : 0;
		} else {
			u.gold -= cost;
		}
		if (type == 4) {
			u.tankLv[u.tank]++;
		}
		for (int i = 0; i < (type == 3 ? pack[0] : type == 9 ? 1 : 0); i++) {
			int add = type == 9 && n > 8 ? 9 : 1, it = type == 9 ? item : 1 + rnd.nextInt(8), k = slot(u, it, add);
			if (k >= 0) {
				u.slot[k] = it;
				u.count[k] += add;
			}
		}
		List<Object> f = new ArrayList<>();
		goods(u, f);
		s.send(121, f.toArray());
	}

	/** the slot that holds item (else the first empty one) if add more fit in it, else -1 */
	static int slot(User u, int item, int add) {
		int k = -1;
		for (int i = 0; i < 4; i++) {
			if (u.slot[i] == item) {
				k = i;
				break;
			}
			if (k < 0 && u.slot[i] == 0) {
				k = i;
			}
		}
		return k >= 0 && u.count[k] + add <= 9 ? k : -1;
	}

	//=====================================================================================
	// the web side
	//=====================================================================================

	static void web(com.sun.net.httpserver.HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = StandInWeb.params(ex);
		if (!path.contains("/img/")) {
			log("web " + path + " " + p);
		}
		synchronized (GameStandIn.class) {
			if (path.equals("/oppatank/rank.php")) {
				List<User> list = ranked();
				User me = byNo(Integer.parseInt(p.getOrDefault("u", "0")));
				StringBuilder sb = new StringBuilder().append(list.size() + 1).append('|');
				rankLine(sb, list.indexOf(me) + 1, me);
				for (int i = 0; i < list.size(); i++) {
					rankLine(sb, i + 1, list.get(i));
				}
				StandInWeb.reply(ex, 200, sb.toString());
			} else if (path.equals("/oppatank/friends.php")) {
				User me = user(p.get("u"), p.getOrDefault("n", ""));
				List<User> list = new ArrayList<>();
				list.add(me);
				list.addAll(me.friends);
				list.sort((a, b) -> b.win - a.win);
				StringBuilder sb = new StringBuilder("[");
				for (User f : list) {
					int blocked = f == me ? 0 : f.recvOff == 1 ? 1 : me.heartSent.contains(f) ? 2 : 0;
					sb.append(sb.length() > 1 ? "," : "").append(String.format(
							"{\"userid\":\"%s\",\"nickname\":\"%s\",\"profile_url\":\"%s\",\"message_blocked\":%d,\"online\":%d,"
							+ "\"tank_type\":%d,\"tank_lv\":%d,\"grade\":%d,\"win\":%d}", userId(f), f.name.replace("\"", "'"), picture(f),
							blocked, f.session != null ? 1 : 0, f.tank, f.tankLv[f.tank], grade(f.exp), f.win));
				}
				StandInWeb.reply(ex, 200, sb.append(']').toString());
			} else if (path.matches("/oppatank/img/\\d+\\.png") && byNo(Integer.parseInt(path.replaceAll("\\D", ""))) != null) {
				byte[] png = Files.readAllBytes(Paths.get("src/main/assets", byNo(Integer.parseInt(path.replaceAll("\\D", ""))).picture));
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, png.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(png);
				}
			} else {
				StandInWeb.reply(ex, 404, "");
			}
		}
	}

	/** the players by wins (the users of the data file and those seen since) */
	static List<User> ranked() {
		List<User> list = new ArrayList<>();
		for (User u : users.values()) {
			if (!u.id.equals("new") && !u.id.equals("bot")) {
				list.add(u);
			}
		}
		list.sort((a, b) -> b.win - a.win);
		return list;
	}

	/** order|base64(name, '+' as '#')|win|lose|score|exp|picture| */
	static void rankLine(StringBuilder sb, int order, User u) {
		if (u == null) {
			sb.append("0|||||0||");
			return;
		}
		sb.append(order).append('|').append(Base64.getEncoder().encodeToString(u.name.replace('+', '#').getBytes(StandardCharsets.UTF_8)))
				.append('|').append(u.win).append('|').append(u.lose).append('|').append(u.win * 10).append('|').append(u.exp)
				.append('|').append(picture(u)).append('|');
	}
}
