package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in for the servers of the Gosu SDK (com.dalrolia.mobile.sdk): identity id.vendor.example and
 * id.gosu.vn, top-up id.payportal.example, paygate id.paygate.example, account portal
 * id.account-portal.example, the SOAP reports sdkws.game-portal.example and Appota api.appota.com.
 * It keeps accounts (guests by device id), tokens, one-time codes and orders. Every payment ends
 * unpaid. The pages the SDK's WebViews load are plain forms posting to themselves; their answer
 * redirects to the return URL the SDK watches (Browser plays the WebView's part).
 */
public class GosuStandIn {

	static class Account {
		String id, name, password;
		boolean guest;
	}

	private static final Map<String, Account> accounts = new HashMap<>(); // by name
	private static final Map<String, Account> guests = new HashMap<>(); // by device id
	private static final Map<String, Account> tokens = new HashMap<>();
	private static final Set<String> revoked = new HashSet<>();
	private static final Map<String, Account> codes = new HashMap<>();
	private static final Map<String, Map<String, String>> orders = new HashMap<>(); // paygate token -> order
	private static int nextId = 1000;
	private static boolean started;

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		started = true;
		HttpHandler identity = ex -> serve(ex, GosuStandIn::identity);
		StandInWeb.handle("id.vendor.example", identity);
		StandInWeb.handle("id.gosu.vn", identity);
		StandInWeb.handle("id.payportal.example", ex -> serve(ex, GosuStandIn::payportal));
		StandInWeb.handle("id.paygate.example", ex -> serve(ex, GosuStandIn::paygate));
		StandInWeb.handle("id.account-portal.example", ex -> serve(ex, GosuStandIn::portal));
		StandInWeb.handle("sdkws.game-portal.example", ex -> serve(ex, GosuStandIn::soap));
		StandInWeb.handle("api.appota.com", ex -> serve(ex, GosuStandIn::appota));
	}

	interface Route {
		String answer(HttpExchange ex, String path, Map<String, String> p) throws Exception;
	}

	/** Runs a route under the lock; a reply starting "302 " is a redirect to the rest. */
	private static void serve(HttpExchange ex, Route route) throws IOException {
		String reply;
		try {
			Map<String, String> p = new HashMap<>();
			for (Map.Entry<String, String> e : StandInWeb.params(ex).entrySet()) {
				p.put(e.getKey().toLowerCase(), e.getValue());
			}
			synchronized (GosuStandIn.class) {
				reply = route.answer(ex, ex.getRequestURI().getPath().toLowerCase(), p);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (reply == null) {
			StandInWeb.reply(ex, 404, "not found");
		} else if (reply.startsWith("302 ")) {
			ex.getResponseHeaders().set("Location", reply.substring(4));
			StandInWeb.reply(ex, 302, "");
		} else {
			ex.getResponseHeaders().set("Content-Type", reply.startsWith("<html>") ? "text/html; charset=utf-8"
					: reply.startsWith("<?xml") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
			StandInWeb.reply(ex, 200, reply);
		}
	}

	private static boolean post(HttpExchange ex) {
		return ex.getRequestMethod().equals("POST");
	}

	private static String page(String title, String error, String... inputs) {
		StringBuilder b = new StringBuilder("<html><body><h1>" + title + "</h1>");
		if (error != null) {
			b.append("<p class=\"error\">").append(error).append("</p>");
		}
		b.append("<form method=\"post\">");
		for (String in : inputs) {
			b.append("<input name=\"").append(in).append("\"").append(in.equals("Password") ? " type=\"password\"" : "")
					.append(">");
		}
		return b.append("<input type=\"submit\"></form></body></html>").toString();
	}

	private static String to(String url, String... kv) {
		StringBuilder b = new StringBuilder("302 ").append(url == null ? "" : url);
		for (int i = 0; i < kv.length; i += 2) {
			b.append(b.indexOf("?") < 0 ? "?" : "&").append(kv[i]).append("=")
					.append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		return b.toString();
	}

	private static String json(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o.toString();
	}

	private static Account account(String name, String password, boolean guest) {
		Account a = new Account();
		a.id = "" + nextId++;
		a.name = name;
		a.password = password;
		a.guest = guest;
		accounts.put(name, a);
		return a;
	}

	private static String issue(Account a) {
		String t = UUID.randomUUID().toString();
		tokens.put(t, a);
		return t;
	}

	private static String code(Account a) {
		String c = UUID.randomUUID().toString();
		codes.put(c, a);
		return c;
	}

	/* identity: id.vendor.example (login) and id.gosu.vn (account linking) */

	private static String identity(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		String user = p.getOrDefault("username", "");
		String back = p.get("returnurl");
		switch (path) {
		case "/account/registerformobile": {
			String device = p.getOrDefault("device_id", "");
			if (device.isEmpty()) {
				return "-7";
			}
			Account a = guests.get(device);
			if (a == null) {
				a = account(device, null, true);
				guests.put(device, a);
			}
			return json("access_token", issue(a), "token_type", "bearer");
		}
		case "/auth/token1": {
			Account a = codes.remove(p.getOrDefault("code", ""));
			return a == null ? json("error", "invalid_grant") : json("access_token", issue(a), "token_type", "bearer");
		}
		case "/auth/freshtoken": {
			String t = p.getOrDefault("access_token", "");
			Account a = tokens.remove(t);
			if (a == null) {
				return revoked.contains(t) ? json("token_type", "invalid_token") : json("error", "invalid_grant");
			}
			revoked.add(t);
			return json("access_token", issue(a), "token_type", "bearer");
		}
		case "/auth/profile": {
			Account a = tokens.get(p.getOrDefault("access_token", ""));
			return a == null ? json("error", "invalid_token")
					: json("UserID", a.id, "UserName", a.name, "EnablePayment", a.guest ? 0 : 1);
		}
		case "/account/logoff":
			return to("https://" + ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "") + "/");
		case "/":
			return "<html><body>Signed out</body></html>";
		case "/auth/authorize":
		case "/account/logon": {
			if (!post(ex)) {
				return page("Sign in", null, "Username", "Password");
			}
			Account a = accounts.get(user);
			if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
				return page("Sign in", "Wrong user name or password", "Username", "Password");
			}
			return to(back, "code", code(a), "state", p.getOrDefault("state", ""));
		}
		case "/account/duoauthorization":
		case "/account/authorization": {
			// sign-in through a partner (Duo, Facebook, Google): the partner vouches for the name
			String partner = p.getOrDefault("partner", "duo");
			if (!post(ex)) {
				return page("Sign in with " + partner, null, "Username");
			}
			if (user.isEmpty()) {
				return page("Sign in with " + partner, "Enter your " + partner + " account", "Username");
			}
			String name = partner + ":" + user;
			if (p.containsKey("linkaccount")) {
				return link(p.get("linkaccount"), accounts.containsKey(name) ? null : name, null);
			}
			Account a = accounts.containsKey(name) ? accounts.get(name) : account(name, null, false);
			return to(back, "code", code(a), "state", p.getOrDefault("state", ""));
		}
		case "/account/register": {
			if (!post(ex)) {
				return page("Register", null, "Username", "Password");
			}
			String pass = p.getOrDefault("password", "");
			if (user.isEmpty() || pass.isEmpty() || accounts.containsKey(user)) {
				return page("Register", "User name taken or empty", "Username", "Password");
			}
			if (p.containsKey("linkaccount")) {
				return link(p.get("linkaccount"), user, pass);
			}
			account(user, pass, false);
			return to(back);
		}
		}
		return null;
	}

	/**
	 * Turns the device's guest account into the named one (it keeps its user id) and ends at the
	 * link return address of the SDK; linkresult=0 when there is no guest to link or no free name.
	 */
	private static String link(String device, String name, String password) {
		Account a = guests.get(device);
		if (a == null || name == null) {
			return to("http://gosusdk.app/", "linkresult", "0");
		}
		guests.remove(device);
		accounts.remove(a.name);
		a.name = name;
		a.password = password;
		a.guest = false;
		accounts.put(name, a);
		return to("http://gosusdk.app/", "code", code(a), "linkresult", "1");
	}

	/* top-up: card form, always unpaid */

	private static String payportal(HttpExchange ex, String path, Map<String, String> p) {
		if (!path.equals("/auth/payment") && !path.startsWith("/payment/")) {
			return null;
		}
		if (!post(ex)) {
			return page("Top up", null, "CardType", "CardSerial", "CardCode");
		}
		return to(p.get("returnurl"), "response", "0");
	}

	/* paygate: game orders, never paid */

	private static String paygate(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/paygate/init": {
			if (!tokens.containsKey(p.getOrDefault("access_token", ""))) {
				return json("Code", -1, "Data", "invalid_token");
			}
			String t = UUID.randomUUID().toString();
			Map<String, String> order = new HashMap<>(p);
			order.put("paid", "0");
			orders.put(t, order);
			return json("Code", 1, "Data", t);
		}
		case "/paygate/checkoutmobile": {
			Map<String, String> order = orders.get(p.getOrDefault("token", ""));
			if (!post(ex)) {
				return page("Pay order " + (order == null ? "?" : order.get("order_id")), null, "CardSerial", "CardCode");
			}
			return to(p.get("returnurl"), "order_id", order == null ? "" : order.get("order_id"));
		}
		case "/paygate/queryorder":
			for (Map<String, String> order : orders.values()) {
				if (order.get("order_id").equals(p.get("order_id"))) {
					return json("Code", 1, "Data", new JSONObject().put("response_code", -1).put("message", "Order not paid"));
				}
			}
			return json("Code", 0, "Data", new JSONObject().put("response_code", 0).put("message", "No such order"));
		case "/payment/mobilerecharge":
			return "0";
		case "/payment/prepay":
			if (!post(ex)) {
				return page("Recharge " + p.getOrDefault("username", ""), null, "CardSerial", "CardCode");
			}
			return to(p.get("returnurl"), "response", "0");
		}
		return null;
	}

	/* account portal: card top-ups are never credited */

	private static String portal(HttpExchange ex, String path, Map<String, String> p) {
		switch (path) {
		case "/payment/mworkqueryorder":
			return "-4";
		case "/payment/appota":
			return "0";
		}
		return null;
	}

	/* Appota card charging: every card is refused */

	private static String appota(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		return path.equals("/payment/inapp_card") ? json("error_code", 2, "message", "Card refused") : null;
	}

	/* SOAP reports */

	private static String soap(HttpExchange ex, String path, Map<String, String> p) {
		String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		String op = action.substring(action.lastIndexOf('/') + 1);
		int result;
		switch (op) {
		case "InstallationUser":
		case "AppOpenInfoReport":
			result = 1;
			break;
		case "GamerAllowNotification":
			Matcher m = Pattern.compile("<RegID>([^<]+)</RegID>").matcher(p.getOrDefault("", ""));
			result = m.find() ? 1 : 0;
			break;
		default:
			return null;
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + op + "Response xmlns=\"http://sdkws.game-portal.example/gWS.asmx/\"><" + op + "Result>"
				+ result + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
	}
}
