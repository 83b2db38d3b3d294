package vn.mog.app360.sdk.payment.interfaces;

import vn.mog.app360.sdk.payment.data.CardTransaction;

/** Stand-in for the App360 SDK's card charge callback. */
public interface CardRequestListener {
	void onSuccess(CardTransaction transaction);

	void onFailure(Throwable error);
}
