package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivo.oppatank.common.GotView;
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
 * Script lines: {@code tap X Y} (800x480 layout points), {@code back}, {@code wait N} (frames),
 * {@code type LABEL=TEXT} (into a dialog's field with that text or hint), {@code click TEXT}
 * (a dialog's or the window's view with that text); {@code #} starts a comment.
 * Tests use the same calls (without the servers and pages) ({@link #start}, {@link #frames}, {@link #tap}, ...).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DeviceRunner {
	static final String[][] STEP = { { "title", "m_nLoadingCount" }, { "ranking", "m_nTutorialStep" },
			{ "readyMenu", "m_nTutorialStep" }, { "readyRoom", "m_nNetFinding" }, { "storyMode", null },
			{ "play", "m_nPlayStatus" }, { null, null }, { null, null }, { null, null } };
	static final String[] POPUP = { "", "popup", "shop", "menu", "help", "grade help", "heart", "story guide",
			"event", "tank select", "subtank select", "pet select", "card select" };

	public ActivityController<OppaTankActivity> controller;
	public OppaTankActivity activity;
	public GotView view;
	public boolean print = false;
	GL10 gl;
	int frame;
	String seen = "";
	int toasts, dialogs;
	List<Dialog> open = new ArrayList<>();
	Map<WebView, String> pages = new HashMap<>();

	@Test
	public void run() throws Exception {
		String src = System.getProperty("run.args", "-");
		BufferedReader in = new BufferedReader(src.equals("-") ? new InputStreamReader(System.in) : new FileReader(src));
		print = true;
		PushStandIn.start();
		GameStandIn.print = true;
		GameStandIn.start();
		start();
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			switch (w[0]) {
				case "tap": tap(Integer.parseInt(arg.split("\\s+")[0]), Integer.parseInt(arg.split("\\s+")[1])); break;
				case "back": back(); break;
				case "wait": frames(Integer.parseInt(arg)); break;
				case "type": type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
				case "click": click(arg); break;
				default: System.out.println("? " + line);
			}
		}
		System.out.println("end at frame " + frame);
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

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(1);
	}

	public void click(String text) {
		View v = find(top(), text, false);
		if (v == null) {
			System.out.println("? no view \"" + text + "\"");
		} else {
			v.performClick();
			frames(1);
		}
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
	}

	/** the screen and its step, the open overlay, the activity's pages, new toasts and dialogs */
	void report() {
		int state = (Integer) get(view, "m_nState");
		String step = STEP[state][1] == null ? "" : " step " + get(get(view, STEP[state][0]), STEP[state][1]);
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

	void say(String s) {
		if (print) {
			System.out.println("[" + frame + "] " + s);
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
