package vn.mog.app360.sdk.scopedid;

/** Stand-in for the App360 SDK's session service: the session it hands out. */
public class SessionService {

	public static class Session {
		final String token;

		Session(String token) {
			this.token = token;
		}

		@Override
		public String toString() {
			return "Session[" + token + "]";
		}
	}
}
