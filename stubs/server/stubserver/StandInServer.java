// Stand-in game server for the app's tests and start command (not the real game server).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers every server URL of res/values/strings.xml on 127.0.0.1, computing each answer from the
 * request and a small per-user state kept in memory, and serves generated content under /content/.
 */
public class StandInServer implements HttpHandler {

	public static final long START_TOKENS = 10000, HOURLY_BONUS = 1000, GIFT = 100, VIDEO_REWARD = 100;
	public static final Map<String, Long> PROMOS = Collections.singletonMap("FREE5000", 5000L);
	static final long HOUR = 3600000L, DAY = 24 * HOUR;
	/** Token values of the 18 daily-bonus wheel positions (20 degrees each). */
	static final int[] WHEEL = {100, 250, 500, 150, 1000, 200, 300, 750, 100, 400, 250, 2000, 150, 500, 200, 300, 600, 5000};
	/** id, name, level, classic, reel symbols (reel i is this string turned by 2*i places); $ bonus, + free spins, * wild. */
	static final String[][] GAMES = {
			{"game1", "Lucky Sevens", "1", "false", "ABCADBCDA*BCADB$CAD+"},
			{"game2", "Cherry Classic", "2", "true", "AABCDBCADBA*CDBAC$D+"},
			{"game3", "Gold Rush", "3", "false", "DCBADBCA*ABDCBAD+CA$"}};
	static final List<String> COMBOS = Arrays.asList("AAAAA", "AAAA", "AAA", "BBBBB", "BBBB", "BBB", "CCCCC", "CCCC", "CCC",
			"DDDDD", "DDDD", "DDD", "*****", "****", "***");
	static final int[] PAYS = {100, 25, 5, 50, 15, 4, 30, 10, 3, 20, 5, 2, 500, 100, 20};
	/** Free spins for 1..5 free-spin symbols in view. */
	static final int[] FREESPINS = {0, 0, 5, 10, 20};
	/** The 30 paylines: the row (0 top .. 2 bottom) on each reel. */
	static final int[][] LINES = new int[30][];
	/** sku, itemType, position, baseValue, percentageValue, value, snipeColor, snipeText */
	static final Object[][] IAPS = {
			{"tokens_1", "TOKEN", 1, 1000, 0, 1000, "", ""},
			{"tokens_2", "TOKEN", 2, 5000, 10, 5500, "FF8000", "POPULAR"},
			{"tokens_3", "TOKEN", 3, 12000, 25, 15000, "", ""},
			{"tokens_4", "TOKEN", 4, 30000, 50, 45000, "00AA00", "BEST VALUE"},
			{"tokens_5", "TOKEN", 5, 60000, 60, 96000, "", ""},
			{"tokens_6", "TOKEN", 6, 120000, 75, 210000, "", ""},
			{"extra_spin", "EXTRASPIN", 0, 0, 0, 0, "", ""}};
	static final String GRAPHICS = "classic_game_divider daily_bonus_overlay facebook_share_win_image fconnect_friends_image"
			+ " fconnect_unlock_image fconnect_welcome_image free_tile_app free_tile_deals free_tile_more_apps free_tile_video"
			+ " friend_pop_gifts friend_pop_inactive friend_pop_tokenbonus iwClassicConnectedImage iwClassicUnregisteredImage"
			+ " iwConnectedImage iwUnregisteredImage level_up_coin_image level_up_entries_image level_up_spins_image"
			+ " paytable_rules_image tokens_holder_background tools_setting_icon wheel_text_image winner_check_image"
			+ " winner_coin_image winner_paypal_image";
	static final int[] IW_PAYOUTS = {1, 2, 5, 10, 25, 50, 100};
	static final List<String> ENDPOINTS = Arrays.asList(("initialize updateValues claimBonus gamedata spin social gift giftAll redeemGifts"
			+ " leaderboard settings submitPrize facebook videoReward promo transactions buttonPressed message refund transition audit popupClicked").split(" "));

	static {
		int[][] first = {{1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
				{0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}};
		Set<String> seen = new HashSet<>();
		for (int i = 0, k = 0; i < 30; k++) { // the nine above, then other distinct patterns
			int[] line = i < first.length ? first[i] : new int[5];
			for (int j = 0, v = k * 97 % 243; i >= first.length && j < 5; j++, v /= 3) line[j] = v % 3;
			if (seen.add(Arrays.toString(line))) LINES[i++] = line;
		}
	}

	/** One player's state, public for tests' assertions. */
	public static class UserState {
		public String userid, username, facebookId, facebookName, email, deviceId, androidId, pushToken;
		public boolean guest = true, accountNotificationOptOut, dailyDrawingNotificationOptOut, extraDailySpin;
		public int level = 1, xp, freeSpinsCount, freeSpinBet, freeSpinLines, dailyBonusStreak;
		public long tokens = START_TOKENS, nextDrawingEntries, bigDrawingEntries, totalSpins, totalTokensWon, biggestTokenWin;
		/** lastDailyBonus is an epoch day (0 = never); the others are epoch ms. */
		public long dateJoined = System.currentTimeMillis(), lastSpinTimestamp = dateJoined, lastHourlyBonus, lastDailyBonus;
		public final Set<String> unlockedGames = new LinkedHashSet<>(), promosUsed = new HashSet<>(), friends = new LinkedHashSet<>();
		/** giftsFrom: friend id to tokens waiting for redeemGifts; giftSentDay: friend id to the epoch day of the last gift sent. */
		public final Map<String, Long> giftsFrom = new LinkedHashMap<>(), giftSentDay = new HashMap<>();
		public final List<Map<String, Object>> unclaimedPrizes = new ArrayList<>(), transactions = new ArrayList<>();
		/** News popups that the next updateValues calls hand out, one each; see popup(). */
		public final Deque<Map<String, Object>> popups = new ArrayDeque<>();
		/** Reports received, e.g. "message {subject=Hi, message=Hello}" (message, refund, transition, audit, popupClicked, buttonPressed, submitPrize). */
		public final List<String> events = new ArrayList<>();
	}

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-server");
		t.setDaemon(true);
		return t;
	});
	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, UserState> users = new LinkedHashMap<>();
	private final Map<String, byte[]> content = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private int nextUser = 1000, nextPrize = 1;
	private volatile boolean down;
	private boolean dailyBonus = true;
	private String nextSpin, freeTiles = "v", instantWinGame;

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(executor);
		http.createContext("/", this);
		friend("u-friend-1", "Ann Friend", "1000001", 4);
		friend("u-friend-2", "Bob Friend", "1000002", 7);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Stand-in game server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getBaseUrl());
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** While true every request is answered 503. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** The next spin of any user: "win", "lose", "bonus", "freespins", "instantwin" or "levelup"; null = random. */
	public synchronized void setNextSpin(String kind) {
		nextSpin = kind;
	}

	/** The game that later initialize answers name the instant-win game (none by default). */
	public synchronized void setInstantWinGame(String gameId) {
		instantWinGame = gameId;
	}

	/** Whether the day's first lobby updateValues (LOBBY_ENTER or LOBBY_RETURN) brings the once-a-day bonus (on by default). */
	public synchronized void setDailyBonus(boolean on) {
		dailyBonus = on;
	}

	/** Queues a news popup for the user's next updateValues, which credits its bonus tokens and entries. */
	public synchronized void popup(String userId, String imageName, long bonusTokens, long bonusEntries) {
		user(userId).popups.add(m("campaignName", imageName, "imageName", imageName, "countdown", 0, "bonusTokens", bonusTokens,
				"bonusEntries", bonusEntries, "bonusSpins", 0, "popupAnimations", new ArrayList<>()));
	}

	/** The free screen's tiles in order, as messages.free_tiles_positions of later initialize answers ("v" by default). */
	public synchronized void setFreeTiles(String positions) {
		freeTiles = positions;
	}

	/** A user's state (created if unknown). */
	public synchronized UserState user(String userId) {
		UserState u = users.get(userId);
		return u != null ? u : newUser(userId);
	}

	/** The most recently created player (not a built-in friend), or null. */
	public synchronized UserState lastUser() {
		UserState last = null;
		for (UserState u : users.values()) if (!u.userid.startsWith("u-friend-")) last = u;
		return last;
	}

	/** What the billing backend tells the game server once a store purchase of sku went through. */
	public synchronized void purchase(String userId, String sku) {
		UserState u = user(userId);
		for (Object[] iap : IAPS) {
			if (!iap[0].equals(sku)) continue;
			u.extraDailySpin |= "EXTRASPIN".equals(iap[1]);
			credit(u, "PURCHASE", "Purchase " + sku, (Integer) iap[5]);
		}
		for (String[] g : GAMES) {
			if (sku.equals("buy_" + g[0]) || sku.equals("rent_" + g[0])) {
				u.unlockedGames.add(g[0]);
				credit(u, "PURCHASE", "Purchase " + g[1], 0);
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
			if (down) {
				send(ex, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/content/")) {
				content(ex, path.substring("/content/".length()));
			} else {
				Map<String, String> q = new LinkedHashMap<>();
				String raw = ex.getRequestURI().getRawQuery();
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
				byte[] answer;
				synchronized (this) { // written here, as the answer holds the live state
					String base = host != null ? "http://" + host : getBaseUrl();
					Object a = path.startsWith("/nativex/") ? nativeX(path.substring(9), base) : api(path.substring(1), q, base);
					answer = a == null ? null : mapper.writeValueAsBytes(a);
				}
				if (answer == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "application/json", answer);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void content(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1), type = "application/zip";
		byte[] body = null;
		if (path.endsWith(".png")) {
			body = content.computeIfAbsent(path, Placeholders::png);
			type = "image/png";
		} else if (path.startsWith("games2016/") && path.endsWith(".zip")) {
			String[] g = game(name.substring(0, name.length() - 4));
			if (g != null) body = content.computeIfAbsent(path, p -> Placeholders.gameZip(g[0], reels(g)));
		} else if (path.endsWith(".aac") || path.endsWith(".wav")) {
			body = content.computeIfAbsent("sound", p -> Placeholders.wav());
			type = "audio/wav";
		} else if (path.endsWith(".html")) {
			body = Placeholders.html(name.substring(0, name.length() - 5));
			type = "text/html";
		}
		if (body == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, type, body);
	}

	/** Stand-in for the NativeX offer service (NativeX.PREF_KEY_NATIVE_X_SERVER = base + "/nativex"): the featured app. */
	private static Object nativeX(String call, String base) {
		switch (call) {
			case "CreateSession":
				return m("SessionId", "nx-session");
			case "GetFeaturedOffer":
				return m("OfferFull", m("OfferId", "nx-offer-1", "LargeIconUrl", base + "/content/nativex/icon.png", "DisplayName", "Featured App",
						"ShortConversionActionMessage", "Install and open it", "Currencies", Collections.singletonList(m("DisplayName", "Tokens", "DevicePayoutAmount", 250))));
			case "SaveOfferClick":
				return m("RedirectUrl", base + "/content/nativex/featured.html");
			default:
				return null;
		}
	}

	// ----- the API: each answer carries the whole user after the change -----

	private Object api(String name, Map<String, String> q, String base) {
		String uid = q.get("userId");
		long now = System.currentTimeMillis(), today = LocalDate.now().toEpochDay();
		Map<String, Object> r = new LinkedHashMap<>();
		if (!ENDPOINTS.contains(name)) return null;
		UserState u = "initialize".equals(name) && (uid == null || uid.isEmpty() || uid.equals("null")) ? newUser(null) : user(uid);
		switch (name) {
			case "initialize":
				u.deviceId = q.get("deviceId");
				u.androidId = q.get("androidId");
				r.putAll(m("instantWinnerGame", instantWinGame, "instantWinnerClassicGame", null, "instantGameEndTimeMillis", 0,
						"gameIAP", m("iapCode", "tokens_2", "iapTokens", 5500, "iapPrice", 4.99), "data", initData(u, base)));
				break;
			case "updateValues":
				boolean give = u.extraDailySpin || dailyBonus && String.valueOf(q.get("event")).startsWith("LOBBY_") && u.lastDailyBonus != today;
				Map<String, Object> pop = give ? null : u.popups.poll();
				if (pop != null && (Long) pop.get("bonusTokens") > 0) credit(u, "POPUP", "Popup bonus", (Long) pop.get("bonusTokens"));
				if (pop != null) u.nextDrawingEntries += (Long) pop.get("bonusEntries");
				boolean bought = false; // players who never bought get an offer for when they leave the store empty-handed
				for (Map<String, Object> t : u.transactions) bought |= "PURCHASE".equals(t.get("code"));
				Map<String, Object> offer = bought ? null : m("campaignName", "iap_offer", "imageName", "popups/iap_offer", "countdown", 0,
						"bonusTokens", 0L, "bonusEntries", 0L, "bonusSpins", 0, "popupAnimations", new ArrayList<>());
				r.putAll(m("data", m(), "lobbyPopup", pop, "iapNoPurchasePopup", offer, "dailyBonus", give ? dailyBonus(u) : null));
				break;
			case "claimBonus":
				if (hourlyLeft(u) > 0) break;
				u.lastHourlyBonus = now;
				credit(u, "HOURLYBONUS", "Hourly bonus", HOURLY_BONUS);
				break;
			case "gamedata":
				String[] g = game(q.get("gameId"));
				if (g == null) return null;
				r.put("data", m("linesCount", 30, "maxBet", 25, "reels", reels(g)));
				break;
			case "spin":
				if (!spin(u, q, r, now)) return null;
				break;
			case "social":
				List<Object> friends = new ArrayList<>();
				for (String id : u.friends) {
					UserState f = users.get(id);
					friends.add(m("friendUserId", id, "name", f.username, "facebookid", f.facebookId, "level", f.level,
							"giftFrom", u.giftsFrom.getOrDefault(id, 0L),
							"giftStatus", u.giftSentDay.getOrDefault(id, 0L) == today ? "sent" : "available", "active", true));
				}
				r.put("data", friends);
				break;
			case "gift":
			case "giftAll":
				for (String id : u.friends) {
					if ((name.equals("giftAll") || id.equals(q.get("friendUserId"))) && u.giftSentDay.getOrDefault(id, 0L) != today) {
						users.get(id).giftsFrom.merge(u.userid, GIFT, Long::sum);
						u.giftSentDay.put(id, today);
						credit(u, "GIFTSENT", "Gift sent to " + users.get(id).username, 0);
					}
				}
				break;
			case "redeemGifts":
				long gifts = 0;
				for (long v : u.giftsFrom.values()) gifts += v;
				u.giftsFrom.clear();
				if (gifts > 0) credit(u, "GIFT", "Gifts from friends", gifts);
				break;
			case "leaderboard":
				r.put("data", leaderboard(u, q));
				break;
			case "settings":
				u.accountNotificationOptOut = Boolean.parseBoolean(q.get("accountNotifications"));
				u.dailyDrawingNotificationOptOut = Boolean.parseBoolean(q.get("dailyNotifications"));
				u.pushToken = q.get("token");
				u.androidId = q.get("androidId");
				break;
			case "submitPrize":
				for (Iterator<Map<String, Object>> it = u.unclaimedPrizes.iterator(); it.hasNext(); ) {
					Map<String, Object> prize = it.next();
					if (!prize.get("prizeId").equals(q.get("prizeId"))) continue;
					it.remove();
					String type = q.get("paymentType");
					credit(u, "PRIZE", prize.get("desc") + " as " + type, "TOKENS".equals(type) ? (Integer) prize.get("tokenValue") : 0);
				}
				record(u, name, q);
				break;
			case "facebook":
				u.guest = false;
				u.facebookId = u.facebookName = q.get("facebookId"); // the app loads the avatar with facebookName
				u.username = q.get("facebookName");
				u.email = q.get("email");
				break;
			case "videoReward":
				credit(u, "VIDEO", "Video reward", VIDEO_REWARD);
				break;
			case "promo":
				String code = q.get("code");
				if (PROMOS.containsKey(code) && u.promosUsed.add(code)) credit(u, "PROMO", "Promo code " + code, PROMOS.get(code));
				break;
			case "transactions": // date: epoch ms or yyyy-MM-dd
				String d = q.get("date");
				LocalDate day = d == null || d.isEmpty() ? LocalDate.now() : d.matches("-?\\d{9,}")
						? Instant.ofEpochMilli(Long.parseLong(d)).atZone(ZoneId.systemDefault()).toLocalDate() : LocalDate.parse(d);
				long from = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
				List<Object> rows = new ArrayList<>();
				for (Map<String, Object> t : u.transactions) {
					if ((Long) t.get("timestamp") >= from && (Long) t.get("timestamp") < from + DAY) rows.add(t);
				}
				r.put("data", rows);
				break;
			case "buttonPressed":
				r.put("lobbyPopup", null);
				// fall through
			case "message":
			case "refund":
			case "transition":
			case "audit":
			case "popupClicked":
				record(u, name, q);
				break;
			default:
				return null;
		}
		r.put("user", userJson(u));
		return r;
	}

	private boolean spin(UserState u, Map<String, String> q, Map<String, Object> r, long now) {
		String[] g = game(q.get("gameId")), reels = g == null ? null : reels(g);
		if (g == null) return false;
		String kind = nextSpin;
		nextSpin = null;
		boolean free = u.freeSpinsCount > 0;
		int bet = free ? u.freeSpinBet : Math.max(1, Integer.parseInt(q.get("bet")));
		int lines = Math.max(1, Math.min(30, free ? u.freeSpinLines : Integer.parseInt(q.get("lines"))));
		long cost = free ? 0 : (long) bet * lines, total = 0, bonusWin = 0;
		int[] stops = new int[5];
		List<Map<String, Object>> payouts;
		char force = "win".equals(kind) ? 'A' : "bonus".equals(kind) ? '$' : "freespins".equals(kind) ? '+' : 0;
		for (int tries = 0; ; tries++) { // "lose" draws again until nothing pays
			for (int i = 0; i < 5; i++) { // a forced symbol shows in the middle row of all reels (win) or of the first three
				int len = reels[i].length();
				stops[i] = force != 0 && (force == 'A' || i < 3) ? (reels[i].indexOf(force) - 1 + len) % len : random.nextInt(len);
			}
			payouts = payouts(reels, stops, lines, bet);
			if (!"lose".equals(kind) || payouts.isEmpty() || tries > 1000) break;
		}
		List<Integer> bonusValues = new ArrayList<>();
		Map<String, Object> prize = null;
		int multiplier = 0, freeSpins = 0;
		if (cost > u.tokens) payouts.clear(); // not enough tokens: the reels turn, nothing is taken or paid
		else {
			if (free) u.freeSpinsCount--;
			u.totalSpins++;
			u.lastSpinTimestamp = now;
			credit(u, free ? "FREESPIN" : "SPIN", (free ? "Free spin " : "Spin ") + g[1], -cost);
			for (Map<String, Object> p : payouts) {
				String combo = (String) p.get("comboPattern");
				total += (Integer) p.get("amount");
				if (combo.charAt(0) == '+') freeSpins = FREESPINS[combo.length() - 1];
				if (combo.charAt(0) != '$') continue;
				multiplier = 1; // the bonus game's three picks; the client shows picks x multiplier x bet
				for (int k = 0; k < 3; k++) bonusValues.add(new int[]{0, 5, 10, 25}[random.nextInt(4)]);
				for (int v : bonusValues) bonusWin += (long) v * multiplier * bet;
			}
			if (total > 0) credit(u, "WIN", "Win " + g[1], total);
			if (bonusWin > 0) credit(u, "BONUS", "Bonus game " + g[1], bonusWin);
			u.totalTokensWon += total + bonusWin;
			u.biggestTokenWin = Math.max(u.biggestTokenWin, total + bonusWin);
			if (freeSpins > 0) {
				u.freeSpinsCount += freeSpins;
				u.freeSpinBet = bet;
				u.freeSpinLines = lines;
			}
			if (cost > 0) { // every token bet is an entry in the daily and the big drawing
				u.nextDrawingEntries += cost;
				u.bigDrawingEntries += cost;
				u.transactions.add(m("timestamp", now, "description", "Drawing entries", "amount", -cost, "code", "DRAWINGENTRIES", "unit", ""));
			}
			if ("levelup".equals(kind)) u.xp = (int) xpNeeded(u.level);
			u.xp += bet * lines;
			if (u.xp >= xpNeeded(u.level)) {
				u.xp = (int) Math.min(u.xp - xpNeeded(u.level), xpNeeded(u.level + 1) - 1);
				Map<String, Object> levelUp = levelInfo(++u.level);
				if (!"".equals(levelUp.get("newGame"))) u.unlockedGames.add((String) levelUp.get("newGame"));
				credit(u, "LEVELUP", "Level " + u.level + " bonus", (Integer) levelUp.get("bonusTokens"));
				r.put("levelUp", levelUp);
			}
			if ("instantwin".equals(kind)) {
				prize = m("prizeId", "p-" + nextPrize++, "type", "INSTANT", "cashValue", 10, "tokenValue", 10000,
						"daysRemaining", 7, "drawingDate", now / 1000, "desc", "Instant win $10", "viewed", false);
				u.unclaimedPrizes.add(prize);
			}
		}
		r.put("data", m("results", m("reelIndices", stops, "payouts", payouts, "bonusValues", bonusValues,
				"bonusGameMultiplier", multiplier, "freeSpins", freeSpins, "totalPayout", total + bonusWin, "instantWinner", prize),
				"popup", null));
		return true;
	}

	/** Line wins (left to right, * is wild) and scatters ($ bonus game, + free spins: 3 or more reels showing one). */
	private static List<Map<String, Object>> payouts(String[] reels, int[] stops, int lines, int bet) {
		List<Map<String, Object>> payouts = new ArrayList<>();
		for (int l = 0; l < lines; l++) {
			char first = 0;
			int n = 0;
			for (char c; n < 5 && (c = symbol(reels, stops, n, LINES[l][n])) != '$' && c != '+'; n++) {
				if (first == 0 && c != '*') first = c;
				if (c != '*' && c != first) break;
			}
			String combo = repeat(first == 0 ? '*' : first, n);
			int[] rows = new int[5];
			for (int j = 0; j < 5; j++) rows[j] = j < n ? LINES[l][j] : -1;
			int pay = COMBOS.indexOf(combo);
			if (pay >= 0) payouts.add(m("payline", l, "amount", PAYS[pay] * bet, "rows", rows, "comboPattern", combo, "bonus", false));
		}
		for (char s : new char[]{'$', '+'}) {
			int[] rows = new int[5];
			int n = 0;
			for (int j = 0; j < 5; j++) {
				rows[j] = -1;
				for (int row = 0; row < 3; row++) if (symbol(reels, stops, j, row) == s) rows[j] = row;
				if (rows[j] >= 0) n++;
			}
			if (n >= 3) payouts.add(m("payline", 0, "amount", 0, "rows", rows, "comboPattern", repeat(s, n), "bonus", s == '$'));
		}
		return payouts;
	}

	/** The wheel, a day bonus growing over up to 5 days in a row, and a bonus per friend; a bought extra spin is the wheel only. */
	private Map<String, Object> dailyBonus(UserState u) {
		long today = LocalDate.now().toEpochDay();
		boolean extra = u.extraDailySpin && u.lastDailyBonus == today;
		u.extraDailySpin = false;
		if (!extra) {
			u.dailyBonusStreak = u.lastDailyBonus == today - 1 ? Math.min(u.dailyBonusStreak + 1, 5) : 1;
			u.lastDailyBonus = today;
		}
		int pos = random.nextInt(WHEEL.length), friends = extra ? 0 : u.friends.size();
		long dayBonus = extra ? 0 : 500L * u.dailyBonusStreak, total = WHEEL[pos] + dayBonus + 100L * friends;
		credit(u, "DAILYBONUS", "Daily bonus", total);
		return m("dayNumber", u.dailyBonusStreak, "dayNumberString", "Day " + u.dailyBonusStreak, "bonusSpins", new int[]{pos},
				"bonusSpinValue", WHEEL[pos], "dayBonus", dayBonus, "friendMultiplier", 100, "numberFriends", friends,
				"totalFriendBonus", 100L * friends, "overallBonusTotal", total, "max", u.dailyBonusStreak >= 5,
				"newUserBonusImageName", null, "newUserBonusEntries", 0, "newUserBonusTokens", 0, "newUserAnimations", new int[0]);
	}

	/** Ranks everyone (global) or the user and friends by spins or tokens won today (daily) or in the last 7 days (weekly). */
	private List<Object> leaderboard(UserState u, Map<String, String> q) {
		long since = LocalDate.now().minusDays("weekly".equals(q.get("range")) ? 6 : 0).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		int by = "won".equals(q.get("sort")) ? 1 : 0;
		List<UserState> who = new ArrayList<>(Collections.singletonList(u));
		for (UserState p : users.values()) if (p != u && (!"friends".equals(q.get("scope")) || u.friends.contains(p.userid))) who.add(p);
		Map<UserState, long[]> score = new HashMap<>(); // spins, tokens won
		for (UserState p : who) {
			long[] s = new long[2];
			for (Map<String, Object> t : p.transactions) {
				if ((Long) t.get("timestamp") < since) continue;
				if (t.get("code").toString().endsWith("SPIN")) s[0]++;
				if (t.get("code").equals("WIN") || t.get("code").equals("BONUS")) s[1] += (Long) t.get("amount");
			}
			score.put(p, s);
		}
		who.sort((a, b) -> Long.compare(score.get(b)[by], score.get(a)[by]));
		List<Object> rows = new ArrayList<>();
		for (UserState p : who) {
			rows.add(m("userId", p.userid, "name", p.username, "facebookid", p.facebookId, "tokens", score.get(p)[1],
					"position", rows.size() + 1, "spins", score.get(p)[0], "level", p.level, "active", true));
		}
		return rows;
	}

	// ----- state helpers -----

	private UserState newUser(String id) {
		while (id == null || id.isEmpty() || id.equals("null") || users.containsKey(id)) id = "u-" + nextUser++;
		UserState u = new UserState();
		u.userid = id;
		u.username = "Guest " + id.replaceAll("\\D", "");
		for (String[] g : GAMES) if (g[2].equals("1")) u.unlockedGames.add(g[0]);
		u.friends.addAll(Arrays.asList("u-friend-1", "u-friend-2"));
		u.giftsFrom.put("u-friend-1", GIFT);
		users.put(id, u);
		u.transactions.add(m("timestamp", u.dateJoined, "description", "Welcome tokens", "amount", START_TOKENS, "code", "JOIN", "unit", ""));
		return u;
	}

	private void friend(String id, String name, String facebookId, int level) {
		UserState f = new UserState();
		f.userid = id;
		f.username = name;
		f.facebookId = f.facebookName = facebookId;
		f.guest = false;
		f.level = level;
		users.put(id, f);
	}

	/** Adds amount (may be negative or 0) to the tokens and writes a transaction row. */
	private static void credit(UserState u, String code, String description, long amount) {
		u.tokens += amount;
		u.transactions.add(m("timestamp", System.currentTimeMillis(), "description", description, "amount", amount, "code", code, "unit", ""));
	}

	private static void record(UserState u, String name, Map<String, String> q) {
		Map<String, String> args = new LinkedHashMap<>(q);
		args.keySet().removeAll(Arrays.asList("deviceId", "userId", "version"));
		u.events.add(name + " " + args);
	}

	private static long xpNeeded(int level) {
		return 500L * level;
	}

	private static long hourlyLeft(UserState u) {
		return Math.max(0, (u.lastHourlyBonus + HOUR - System.currentTimeMillis() + 999) / 1000);
	}

	static String[] game(String id) {
		for (String[] g : GAMES) if (g[0].equals(id)) return g;
		return null;
	}

	static String[] reels(String[] game) {
		String[] reels = new String[5];
		for (int i = 0; i < 5; i++) reels[i] = game[4].substring(2 * i) + game[4].substring(0, 2 * i);
		return reels;
	}

	private static char symbol(String[] reels, int[] stops, int reel, int row) {
		return reels[reel].charAt((stops[reel] + row) % reels[reel].length());
	}

	private static String repeat(char c, int n) {
		return new String(new char[n]).replace('\0', c);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	// ----- JSON pieces -----

	private Map<String, Object> levelInfo(int level) {
		String game = "";
		for (String[] g : GAMES) if (Integer.parseInt(g[2]) == level) game = g[0];
		return m("level", level, "newGame", game, "bonusTokens", 500 * level, "multiplier", 1, "bonusUnit", "TOKENS");
	}

	private Map<String, Object> userJson(UserState u) {
		LocalDate today = LocalDate.now();
		ZoneId zone = ZoneId.systemDefault();
		long now = System.currentTimeMillis();
		return m("userid", u.userid, "username", u.username, "guest", u.guest, "facebookName", u.facebookName,
				"email", u.email, "level", u.level, "percentLevelComplete", (float) u.xp / xpNeeded(u.level),
				"nextLevel", levelInfo(u.level + 1), "tokens", u.tokens, "totalSpins", u.totalSpins,
				"totalTokensWon", u.totalTokensWon, "biggestTokenWin", u.biggestTokenWin, "biggestCashWin", 0,
				"nextDrawingEntries", u.nextDrawingEntries, "bigDrawingEntries", u.bigDrawingEntries, "totalEntries", u.bigDrawingEntries,
				"nextDrawingTime", today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - now,
				"nextMonthlyTime", today.withDayOfMonth(1).plusMonths(1).atStartOfDay(zone).toInstant().toEpochMilli() - now,
				"nextHourlyBonusInSeconds", hourlyLeft(u), "nextBonusTime", hourlyLeft(u), "dateJoined", u.dateJoined,
				"lastSpinTimestamp", u.lastSpinTimestamp, "lastSpinTokens", 0, "maxBet", 25, "maxLines", 30,
				"initialBet", 1, "initialLines", 30, "freeSpinsCount", u.freeSpinsCount, "freeSpinBet", u.freeSpinBet,
				"freeSpinLines", u.freeSpinLines, "unlockedGames", u.unlockedGames, "unclaimedPrizes", u.unclaimedPrizes,
				"hasUnclaimedGifts", !u.giftsFrom.isEmpty(), "tokenSale", false,
				"accountNotificationOptOut", u.accountNotificationOptOut, "dailyDrawingNotificationOptOut", u.dailyDrawingNotificationOptOut,
				"monthlyPrizePrefix", "sweeps/" + today.format(DateTimeFormatter.ofPattern("yyyy_MM")));
	}

	private Map<String, Object> initData(UserState u, String base) {
		String legal = base + "/content/legal/";
		Map<String, Object> messages = m("bet_steps", "1,2,5,10,25", "spin_minimum_time", 1.5, "first_ux_images_count", 2,
				"free_tiles_positions", freeTiles, "fuse_video_reward", "" + VIDEO_REWARD, "fyber_video_reward", "" + VIDEO_REWARD,
				"free_tab_text", "FREE", "inAppBuyCoins", "Buy coins", "take_coins_win_message", "Take %@ coins instead?",
				"daily_bonus_fine_print", "Come back every day", "bonusamounttext", "Invite friends for bonus tokens",
				"friendbonusmessage", "Connect to see friends", "friendgiftmessage", "Send a gift to every friend",
				"friend_gift_received_message", "No gifts yet", "emailbody", "<b>Play with me</b>", "fbinvite_body", "Join me",
				"fbwin_title", "%@ won %@!", "fbwin_body", "Play now", "rulesURL", legal + "rules.html",
				"termsURL", legal + "terms.html", "privacyURL", legal + "privacy.html", "eulaURL", legal + "eula.html",
				"iapBackgroundImage", "iap/background", "iapOverlayImage", "iap/overlay", "iapGridImage", "iap/grid",
				"free_background", "free/background", "classics_separator", "lobby/classics_separator",
				"claim_hourly_bonus_button", "lobby/claim_hourly_bonus", "fconnect_welcome_image_android", "graphics/fconnect_welcome",
				"facebookUser", "", "twitterUser", "", "youtubeChannel", "", "instagramUser", "");
		Map<String, Object> settings = m("initialize_load_screen_max_seconds", 30, "autoclose_level_up_seconds", 3,
				"autoclose_bonus_game_seconds", 5, "autoclose_instant_win_interstitial_seconds", 3,
				"autochoose_bonus_game_seconds", 10, "slot_machine_ad_delay", 8, "allow_free_button_in_lobby", true,
				"lobby_free_show_wall", false, "lobby_background_music", "lobby", "popup_background_color", "#000000");
		Map<String, Object> backgrounds = m("background", "backgrounds/lobby_bg", "pop", "backgrounds/pop",
				"splash4", "backgrounds/splash4", "splash5", "backgrounds/splash5", "bar_background", "backgrounds/bar_bg",
				"lobby_footer_button", "backgrounds/footer_button", "lobby_footer_hit_button", "backgrounds/footer_button_hit");
		List<Object> graphics = new ArrayList<>(), games = new ArrayList<>(), iaps = new ArrayList<>(), winners = new ArrayList<>();
		List<String> ids = new ArrayList<>(Arrays.asList(GRAPHICS.split(" ")));
		for (int v : IW_PAYOUTS) ids.addAll(Arrays.asList("iw_highroller_" + v, "iw_madmoney_" + v));
		for (String id : ids) graphics.add(m("graphicId", id, "graphicValue", "graphics/" + id));
		for (String[] g : GAMES) {
			games.add(m("id", g[0], "name", g[1], "level", Integer.parseInt(g[2]), "unlocked", u.unlockedGames.contains(g[0]),
					"classic", Boolean.parseBoolean(g[3]), "maxBet", 25, "maxLines", 30, "comboList", COMBOS,
					"comboPays", PAYS, "freespins", FREESPINS, "bonusGameThreshold", 3, "bonusGameTextColor", "#ffcc00",
					"buyIAP", "buy_" + g[0], "rentIAP", "rent_" + g[0]));
		}
		for (Object[] i : IAPS) {
			iaps.add(m("itemType", i[1], "itunesCode", i[0], "position", i[2], "baseValue", i[3], "percentageValue", i[4],
					"value", i[5], "snipeColor", i[6], "snipeText", i[7], "imageName", "iap/" + i[0]));
		}
		String[] places = {"Austin, TX", "Denver, CO", "Boston, MA", "Tampa, FL"};
		for (int i = 0; i < 12; i++) {
			winners.add(m("name", "Winner " + (char) ('A' + i) + ".", "date", LocalDate.now().minusDays(i).toString(),
					"location", places[i % 4], "amount", IW_PAYOUTS[i % 7], "facebookid", null));
		}
		List<Object> faqs = Arrays.asList(
				m("title", "Playing", "faqs", Arrays.asList(
						m("question", "How do I get more tokens?", "answer", "Claim the hourly bonus, spin the daily wheel or buy tokens."),
						m("question", "How do I unlock games?", "answer", "Level up by spinning."))),
				m("title", "Prizes", "faqs", Collections.singletonList(
						m("question", "How do drawings work?", "answer", "Every token bet is an entry in the drawings."))));
		return m("contentEndpoint", base + "/content", "messages", messages, "clientSettings", settings,
				"backgroundImages", backgrounds, "graphics", graphics,
				"winMessages", Arrays.asList(m("percentage", 5.0, "messageImage", "win/big_win"), m("percentage", 25.0, "messageImage", "win/mega_win")),
				"hiwimages", Arrays.asList(Arrays.asList("hiw/hiw_1", "Spin to earn entries"), Arrays.asList("hiw/hiw_2", "Win prizes")),
				"games", games,
				"lobbyHeros", Arrays.asList(m("index", 0, "imageName", "heroes/hero_1", "action", "HOWITWORKS", "hotSpots", new int[0]),
						m("index", 1, "imageName", "heroes/hero_2", "action", "IAP", "hotSpots", new int[0]),
						m("index", 2, "imageName", "heroes/hero_3", "action", "GAME", "actionArgument", "game1", "hotSpots", new int[0])),
				"lobbyGameAds", Collections.singletonList(m("index", 0, "imageName", "ads/ad_1", "action", "WEB",
						"actionArgument", base + "/content/ads/offer.html", "actionArgumentExtra", "Offer", "gameType", "NEW")),
				"inAppPurchaseItems", iaps, "faqSections", faqs, "recentWinners", winners,
				"generalWinners", Arrays.asList("Jane D. won $10", "Sam K. won $25"),
				"instantWinAnimation", "anim/iw", "instantWinClassicAnimation", "anim/iwc",
				"lobbyBackgroundAnimation", "anim/lobby_sparkle", "bonusWheelValuesImage", "bonus/wheel_values",
				"iwNewPayouts", IW_PAYOUTS, "iwClassicPayouts", IW_PAYOUTS, "instantWinMinBet", 1, "instantWinMinLines", 30,
				"instantWinClassicMinLines", 30, "instantWinInterstitialTimeoutSeconds", 3, "iapVisitsBeforeFreeScreen", 3,
				"iapDaysSincePurchaseBeforeFreeScreen", 7, "freeSectionEnabled", true, "buyGameEnabled", true, "rentGameEnabled", true);
	}
}
