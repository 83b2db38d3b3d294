package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolia.mobile.sdk.GosuSDKUtils;
import com.telrivo.oppatank.common.GotView;
import com.telrivo.oppatank.common.SaveData;
import com.telrivo.oppatank.common.Tank;
import com.telrivo.oppatank.google.OppaTankActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device: starts the stand-in servers, runs OppaTankActivity under Robolectric,
 * drives GotView's renderer with a GL stand-in (Robolectric never calls it), idles the main looper
 * between frames, loads the pages its WebViews are given, and plays a script of user actions
 * (README "Run"), printing what the user would see change.
 * Script lines: {@code tap X Y} (800x480 layout points), {@code hold X Y N} (a press held N frames),
 * {@code drag X Y X2 Y2 N} (pressed at X Y, moved in N frames to X2 Y2, released), {@code back},
 * {@code wait N} (frames), {@code type LABEL=TEXT} (into a dialog's field with that text or hint), {@code click TEXT}
 * (a dialog's or the window's view with that text, else the dialog's field of that name), {@code browse NAME=VALUE ...}
 * (the form of a dialog's WebView posted, as its browser would), {@code screen NAME} (GotView's screen of that name),
 * {@code push TEXT} (a C2DM message to the app); {@code 2 LINE} runs a line on a second device;
 * {@code #} starts a comment.
 * As the device it answers the app's C2DM registration and lists the app's process and, while the game is in front, its task.
 * Tests use the same calls (without the servers and pages) ({@link #start}, {@link #frames}, {@link #tap}, ...).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DeviceRunner {
	static final String[][] STEP = { { "title", "m_nLoadingCount" }, { "ranking", "m_nTutorialStep" },
			{ "readyMenu", "m_nTutorialStep" }, { "readyRoom", "m_nNetFinding" }, { "storyMode", null },
			{ "play", "m_nPlayStatus" }, { null, null }, { null, null }, { null, null } };
	static final String[] POPUP = { "", "popup", "shop", "menu", "help", "grade help", "heart", "story guide",
			"event", "tank select", "subtank select", "pet select", "card select", "reward" };

	public ActivityController<OppaTankActivity> controller;
	public OppaTankActivity activity;
	public GotView view;
	public boolean print = false;
	GL10 gl;
	int frame;
	String seen = "", seenUser = "", seenStory = "";
	int toasts, dialogs;
	List<Dialog> open = new ArrayList<>();
	Map<WebView, String> pages = new HashMap<>();
	/** a second device (script lines "2 ..."), which runs its frames with this one's; "" or "2:" before what each prints */
	DeviceRunner twin;
	String name = "";

	@Test
	public void run() throws Exception {
		String src = System.getProperty("run.args", "-");
		BufferedReader in = new BufferedReader(src.equals("-") ? new InputStreamReader(System.in) : new FileReader(src));
		print = true;
		PushStandIn.start();
		GosuStandIn.start();
		GameStandIn.print = true;
		GameStandIn.start();
		start();
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.startsWith("2 ") && twin == null) {
				twin = new DeviceRunner();
				twin.print = true;
				twin.name = "2:";
				twin.twin = this;
				twin.start();
				GosuSDKUtils.saveAccessToken(twin.activity, "");	// another device: no sign-in saved
			}
			(line.startsWith("2 ") ? twin : this).command(line.startsWith("2 ") ? line.substring(2).trim() : line);
		}
		System.out.println("end at frame " + frame);
	}

	void command(String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
			case "tap": tap(Integer.parseInt(arg.split("\\s+")[0]), Integer.parseInt(arg.split("\\s+")[1])); break;
			case "hold": hold(Integer.parseInt(arg.split("\\s+")[0]), Integer.parseInt(arg.split("\\s+")[1]), Integer.parseInt(arg.split("\\s+")[2])); break;
			case "drag": {
				String[] a = arg.split("\\s+");
				drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
				break;
			}
			case "back": back(); break;
			case "wait": frames(Integer.parseInt(arg)); break;
			case "type": type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
			case "click": click(arg); break;
			case "browse": browse(arg.split("[\\s=]+")); break;
			case "screen": view.nextState(arg); frames(1); break;
			case "push": push(arg); break;
			default: System.out.println("? " + line);
		}
	}

	/** the activity comes up; the GL surface is created and sized as the device would */
	public void start() {
		controller = Robolectric.buildActivity(OppaTankActivity.class).setup();
		activity = controller.get();
		view = (GotView) activity.root.getChildAt(0);
		gl = GlStandIn.create();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, view.getWidth() > 0 ? view.getWidth() : 800, view.getHeight() > 0 ? view.getHeight() : 480);
		idle();
	}

	/** a frame takes at least 2 ms of real time, so the stand-ins' real-time waits keep their order against the game's clock */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			view.onDrawFrame(gl);
			frame++;
			idle();
			if (twin != null) {
				twin.view.onDrawFrame(twin.gl);
				twin.frame++;
				twin.idle();
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	public void touch(int action, int x, int y) {
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * root.getWidth() / 800f, y * root.getHeight() / 480f, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** a press held for n frames */
	public void hold(int x, int y, int n) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(n);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** pressed at x y, moved in n frames to x2 y2, released: a move each frame, a device's frame time (33 ms) passing, as the velocity tracker needs */
	public void drag(int x, int y, int x2, int y2, int n) {
		int angle = barrel();
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		for (int i = 1; i <= n; i++) {
			touch(MotionEvent.ACTION_MOVE, x + (x2 - x) * i / n, y + (y2 - y) * i / n);
			frames(1);
			try {
				Thread.sleep(31);	// frames(1) took 2
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(1);
		if (barrel() != angle) {
			say("barrel at " + barrel() + " degrees");
		}
	}

	/** the angle of the user's barrel in a battle, else 0 */
	int barrel() {
		Object play = get(view, "play");
		return (Integer) get(view, "m_nState") == 5 ? ((Tank[]) get(play, "m_tank"))[(Integer) get(play, "m_nMyTurn")].m_nFireAngle : 0;
	}

	/** C2DM delivers a message: the toast while the game is in front (printed with the toasts), else the screen it opens and its notification */
	public void push(String msg) {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification before = shadowOf(nm).getNotification(12345);
		PushStandIn.push(msg);
		Notification n = shadowOf(nm).getNotification(12345);
		if (n != null && n != before) {
			Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			say("push opened " + shown.getComponent().getClassName() + " (" + shown.getDataString() + "), notification: "
					+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		frames(1);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(1);
	}

	/** a dialog's view by its text, else the top dialog's field of that name (a button with only a picture) */
	public void click(String text) {
		View v = find(top(), text, false);
		Dialog d = ShadowDialog.getLatestDialog();
		if (v == null && d != null && d.isShowing()) {
			try {
				v = (View) get(d, text);
			} catch (IllegalArgumentException e) {
				// no such field either
			}
		}
		if (v == null) {
			System.out.println("? no view \"" + text + "\"");
		} else {
			v.performClick();
			frames(1);
		}
	}

	/** the browser's part in the WebView of the top dialog: its form posted with these name/value pairs */
	public void browse(String... fields) throws Exception {
		say("page: " + Browser.browse(Browser.webView(), fields));
		frames(1);
	}

	public void type(String label, String text) {
		EditText v = (EditText) find(top(), label, true);
		if (v == null) {
			System.out.println("? no field \"" + label + "\"");
		} else {
			v.setText(text);
			idle();
		}
	}

	View top() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	static View find(View v, String text, boolean field) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && (v instanceof EditText) == field) {
			TextView t = (TextView) v;
			if (text.equals(t.getText().toString()) || (t.getHint() != null && text.equals(t.getHint().toString()))) {
				return v;
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, field);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		device();
		if (print) {
			for (WebView w : new WebView[] { activity.NoticeWebView, activity.CommonWebView }) {
				String url = shadowOf(w).getLastLoadedUrl();
				if (url != null && !url.equals(pages.put(w, url))) {
					try {
						PushStandIn.load(w);
						say("page loaded: " + url);
					} catch (Exception e) {
						say("page failed: " + url + " (" + e + ")");
					}
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
		}
		report();
		reportKit();
	}

	/**
	 * The device's part of ActivityManager and C2DM: it lists the app's own process (in front, or cached once the game
	 * left) and the game's task while it is in front, and answers the app's REGISTER with a registration id.
	 */
	void device() {
		boolean front = !activity.isFinishing() || twin != null && !twin.activity.isFinishing();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(activity.getApplicationInfo().processName, Process.myPid(), null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			shadowOf(am).setProcesses(List.of(p));
		} else {
			// A device's ActivityManager gives a fresh list on each call; here, a list an app
			// thread already holds changes under it.
			processes.set(0, p);	// in place: the app's threads read the list
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf(am).setTasks(front ? List.of(task) : List.of());
		Intent req = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		if (req != null && "com.google.android.c2dm.intent.REGISTER".equals(req.getAction())) {
			PushStandIn.register();
			say("push registration id stored: " + PreferenceManager.getDefaultSharedPreferences(activity).getString("PUSHID", null));
		}
	}

	String seenKit = "";
	int pushes;
	boolean finished, ended;

	/** what the overlays change: zen, dark stones, the equipment, the settings; the push server's requests; leaving */
	void reportKit() {
		Object save = get(view, "save");
		String kit = "zen " + get(save, "m_nZen") + ", dark stones " + get(save, "m_nDark") + "; tank " + view.m_nTankNum
				+ ", sub " + view.m_nSubTank + ", pet " + view.m_nPetNum + ", card " + get(save, "m_nBossCardEquip")
				+ "; volume " + get(save, "m_nBgmVol") + ", vibrate " + get(save, "m_nVibrate") + ", push " + get(save, "m_nPush");
		if (!kit.equals(seenKit)) {
			say(kit);
			seenKit = kit;
		}
		for (; pushes < PushStandIn.setPush.size(); pushes++) {
			say("push server: setpush.jsp d=" + PushStandIn.setPush.get(pushes));
		}
		if (activity.isFinishing() && !finished) {
			finished = true;
			say("the game left");
		}
		if (finished && !ended && activity.getPackageName().equals(shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage())) {
			ended = true;
			say("the game's process ended");
		}
	}

	/** the screen and its step, the open overlay, the activity's pages, new toasts and dialogs */
	void report() {
		int state = (Integer) get(view, "m_nState");
		String step = STEP[state][1] == null ? "" : " step " + get(get(view, STEP[state][0]), STEP[state][1]);
		if (state == 5 && (Integer) get(get(view, "play"), "m_nPlayStatus") == 7) {
			step += (Integer) get(get(view, "play"), "m_nResult") == 1 ? ", won" : ", lost";
		}
		int popup = (Integer) get(view, "m_nPopup");
		String now = "screen " + ((String[]) get(view, "STATE_NAME"))[state] + step
				+ (popup == 0 ? "" : ", " + POPUP[popup] + " " + get(view, "m_nPopupCode"))
				+ (activity.NoticeView.getVisibility() == View.VISIBLE ? ", notice board" : "")
				+ (activity.CommonView.getVisibility() == View.VISIBLE ? ", page" : "")
				+ (activity.BannerView.getVisibility() == View.VISIBLE ? ", banner" : "");
		if (!now.equals(seen)) {
			say(now);
			seen = now;
		}
		String story = story();
		if (!story.equals(seenStory)) {
			if (!story.isEmpty()) {
				say(story);
			}
			seenStory = story;
		}
		String me = user();
		if (!me.equals(seenUser)) {
			say(me);
			seenUser = me;
		}
		if (!name.isEmpty()) {
			return;	// toasts and dialogs are the app's: the first device prints them
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			say("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
		}
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (; dialogs < ds.size(); dialogs++) {
			StringBuilder sb = new StringBuilder();
			texts(ds.get(dialogs).getWindow().getDecorView(), sb);
			say("dialog " + ds.get(dialogs).getClass().getSimpleName() + ":" + sb);
			open.add(ds.get(dialogs));
		}
		for (Dialog d : new ArrayList<>(open)) {
			if (!d.isShowing()) {
				say("dialog closed: " + d.getClass().getSimpleName());
				open.remove(d);
			}
		}
	}

	/** a story event on show: its number and the dialog lines in the balloon */
	String story() {
		Object play = get(view, "play");
		Object event = play == null ? null : get(play, "mEvent");
		if (event == null || (Integer) get(play, "m_nPlayStatus") != 1) {
			return "";
		}
		StringBuilder sb = new StringBuilder("story event ").append(get(event, "m_nEventno")).append(':');
		int start = (Integer) get(play, "m_nDialogStart");
		for (int i = start; i < start + 2 && i < (Integer) get(play, "m_nDialogCount"); i++) {
			sb.append(" [").append(((String[]) get(play, "m_sDialog"))[i]).append(']');
		}
		return sb.toString();
	}

	/** what the game server gave: the user's goods and record, friends, the weekly ranking, the opponent, a result */
	String user() {
		if (view.GetUserMe().m_nUserId == 0) {
			return "";
		}
		SaveData save = (SaveData) get(view, "save");
		StringBuilder sb = new StringBuilder("user ").append(view.m_sMyGamename).append(": gold ").append(save.m_nPoint)
				.append(", hearts ").append(save.getHeartNum()).append(", items");
		for (int i = 0; i < 4; i++) {
			sb.append(' ').append(save.m_nSlot[i]).append('x').append(save.m_nItemCount[i]);
		}
		sb.append(", won ").append(view.GetUserMe().m_nWin).append(" lost ").append(view.GetUserMe().m_nLose).append(", level ").append(view.m_nLv);
		sb.append("\n    friends:");
		for (int i = 0; i < view.m_nAPPFriend; i++) {
			sb.append(' ').append(view.kakaoGetFriendsKakaoName(i)).append(" (").append(view.kakaoGetFriendsWin(i))
					.append(view.kakaoGetFriendsNetStatus(i) == 1 ? ", online" : "").append(view.kakaoGetFriendsMessageBlocked(i) == 2 ? ", heart sent" : "").append(')');
		}
		Object ranking = get(view, "ranking");
		String[] alias = (String[]) get(ranking, "m_sAlias");
		if ((Integer) get(ranking, "m_nRankPopup") > 0 && alias != null) {
			sb.append("\n    weekly ranking:");
			for (int i = 0; i < alias.length && alias[i] != null; i++) {
				sb.append(i == 0 ? " me " : ", ").append(((String[]) get(ranking, "m_sOrder"))[i]).append(". ").append(alias[i])
						.append(" won ").append(((String[]) get(ranking, "m_sWin"))[i]);
			}
		}
		if (view.GetUserOp().m_sAlias != null) {
			sb.append("\n    opponent ").append(view.GetUserOp().m_sAlias).append(view.IsAi() == 1 ? " (bot)" : "");
			sb.append(view.m_bDualMode ? ", sub tank " + view.GetUserOp().m_nSubTank : "");
		}
		return sb.toString();
	}

	void say(String s) {
		if (print) {
			System.out.println("[" + name + frame + "] " + s);
		}
	}

	static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
