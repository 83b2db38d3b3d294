package vn.mog.app360.sdk.payment.data;

/** Stand-in for the App360 SDK's charged card transaction. */
public class CardTransaction {

	public enum CardVendor {
		MOBIFONE, VIETTEL, VINAPHONE
	}

	private final String transactionId;

	public CardTransaction(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	@Override
	public String toString() {
		return "CardTransaction[" + transactionId + "]";
	}
}
