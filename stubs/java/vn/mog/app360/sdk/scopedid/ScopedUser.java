package vn.mog.app360.sdk.scopedid;

/** Stand-in for the App360 SDK's user of the current session. */
public class ScopedUser {
	private final String id;

	private ScopedUser(String id) {
		this.id = id;
	}

	public static ScopedUser getCurrentUser() {
		SessionService.Session s = SessionManager.getCurrentSession();
		return s == null ? null : new ScopedUser(s.token);
	}

	@Override
	public String toString() {
		return "ScopedUser[" + id + "]";
	}
}
