/*
 * Base class for one-shot request tasks. Callers must go through execute, which records the
 * receiver before running the subclass's doExchange. Subclasses end by calling sendResult, which
 * reaches that receiver.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

public abstract class ExchangeTask {
	
	private ResultReceiver receiver;
	
	private int resultCode;
	
	public final void execute(String domain, String cityId, String request, Context context, ResultReceiver receiver, Bundle extras) {
		// Stored first so that a sendResult call made inside doExchange can reach it.
		this.receiver = receiver;
		doExchange(domain, cityId, request, context, receiver, extras);
	}
	
	protected abstract void doExchange(String domain, String cityId, String request, Context context, ResultReceiver receiver, Bundle extras);

	/**
	 * Records the code and forwards it with the data. With a null receiver, only the code is
	 * recorded.
	 */
	protected void sendResult(int resultCode, Bundle resultData) {
		this.resultCode = resultCode;
		if (receiver != null)
			receiver.send(resultCode, resultData);
	}

}
