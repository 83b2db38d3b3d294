package vn.mog.app360.sdk;

/** Stand-in for the App360 SDK's start-up callback. */
public interface InitListener {
	void onSuccess();

	void onFailure(Exception e);
}
