package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Gate369 tracker server, https://api.bsgame.vn:8443 (Gate369Core.apiDomain), and the GS web-UI
 * plugin page it serves: records the device info (updateUserDeviceInfo, refused without a userId), the saveLog and
 * saveLogPartner events, and answers listTrackerRewardPartner with the saveLogPartner events recorded for that
 * app and device. Prints what it receives. While a caller's own {@code down = true} holds, it drops every request.
 */
public class Gate369StandIn {
	public static final List<JSONObject> devices = new CopyOnWriteArrayList<>();
	public static final List<JSONObject> logs = new CopyOnWriteArrayList<>();
	public static final List<JSONObject> partnerLogs = new CopyOnWriteArrayList<>();
	public static volatile boolean down;

	public static void start() throws IOException {
		StandInWeb.handle("api.bsgame.vn", Gate369StandIn::serve);
	}

	private static void serve(HttpExchange ex) throws IOException {
		Map<String, String> p = StandInWeb.params(ex);
		String path = ex.getRequestURI().getPath();
		System.out.println("gate369 " + (down ? "down, dropped " : "received ") + path + " " + p);
		if (down) {
			ex.close();
			return;
		}
		try {
			JSONObject body = new JSONObject(p.getOrDefault("", "{}"));
			switch (path) {
			case "/gate369/api/device/updateUserDeviceInfo":
				if (body.optString("userId").isEmpty()) {
					StandInWeb.reply(ex, 400, "{\"errorCode\":400,\"errorMessage\":\"userId missing\"}");
					return;
				}
				devices.add(body);
				break;
			case "/gate369/api/trackerappapi/saveLog":
				logs.add(body);
				break;
			case "/gate369/api/trackerappapi/saveLogPartner":
				partnerLogs.add(body);
				break;
			case "/gate369/api/trackerappapi/listTrackerRewardPartner":
				JSONArray data = new JSONArray();
				for (JSONObject e : partnerLogs) {
					if (e.optString("appidreward").equals(p.get("appidreward")) && e.optString("deviceid").equals(p.get("deviceid"))) {
						data.put(e);
					}
				}
				StandInWeb.reply(ex, 200, new JSONObject().put("errorCode", 0).put("data", data).toString());
				return;
			case "/gs/webui/gamelist":
				String game = devices.isEmpty() ? "" : devices.get(devices.size() - 1).optString("appId");
				StandInWeb.reply(ex, 200, "<script>function gsCallback(id, r) { document.body.textContent = JSON.stringify(r.data); }\n"
						+ "location = 'gsapi://TrackReward?json=' + encodeURIComponent(JSON.stringify({callbackId: 'list', gameid: '" + game + "'}));</script>");
				return;
			default:
				StandInWeb.reply(ex, 404, "{\"errorCode\":404,\"errorMessage\":\"no such call\"}");
				return;
			}
			StandInWeb.reply(ex, 200, "{\"errorCode\":0}");
		} catch (JSONException e) {
			StandInWeb.reply(ex, 400, "{\"errorCode\":400,\"errorMessage\":\"not JSON\"}");
		}
	}
}
