package vn.mog.app360.sdk.scopedid;

import java.util.UUID;

/** Stand-in for the App360 SDK's session manager: one session, made on request. */
public class SessionManager {

	public interface SessionCallback {
		void onSuccess();

		void onFailure(Exception e);
	}

	private static SessionService.Session current;

	public static SessionService.Session getCurrentSession() {
		return current;
	}

	/** A null token makes an anonymous session. */
	public static void createSession(String token, SessionCallback callback) {
		current = new SessionService.Session(token != null ? token : "anon-" + UUID.randomUUID());
		callback.onSuccess();
	}
}
