package com.evvolia.bounceballking1.billing.google;

// The outcome of an in-app billing operation: the store's response code (0 is success) and a message.
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	/**
	 * Any nonzero code, including 1 for a canceled buy, counts as failure.
	 */
	public boolean isFailure() {
		return !isSuccess();
	}
}
