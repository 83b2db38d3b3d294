package vn.mog.app360.sdk.payment;

import vn.mog.app360.sdk.payment.data.CardTransaction;
import vn.mog.app360.sdk.payment.interfaces.CardRequestListener;

/**
 * Stand-in for the App360 SDK's phone-card charge. Billing stand-in: every card is refused
 * (unpaid) unless a test's own call sets {@link #acceptedTransactionId}, which the next charge then
 * reports as its transaction.
 */
public class CardRequest {

	/** Set by a test to accept the next card; null refuses. */
	public static String acceptedTransactionId;

	private final Builder b;

	private CardRequest(Builder b) {
		this.b = b;
	}

	public void execute() {
		String id = acceptedTransactionId;
		acceptedTransactionId = null;
		if (id == null || b.vendor == null || b.code == null || b.serial == null) {
			b.listener.onFailure(new Exception("card refused"));
		} else {
			b.listener.onSuccess(new CardTransaction(id));
		}
	}

	public static class Builder {
		String code, serial, payload;
		CardTransaction.CardVendor vendor;
		CardRequestListener listener;

		public Builder setCardCode(String code) {
			this.code = code;
			return this;
		}

		public Builder setCardSerial(String serial) {
			this.serial = serial;
			return this;
		}

		public Builder setCardVendor(CardTransaction.CardVendor vendor) {
			this.vendor = vendor;
			return this;
		}

		public Builder setPayload(String payload) {
			this.payload = payload;
			return this;
		}

		public Builder setListener(CardRequestListener listener) {
			this.listener = listener;
			return this;
		}

		public CardRequest build() {
			return new CardRequest(this);
		}
	}
}
