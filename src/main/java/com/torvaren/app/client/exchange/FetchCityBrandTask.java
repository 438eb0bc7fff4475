/*
 * Runs one exchange that fills a list of route options through EntryListParser and tells the
 * receiver only whether parsing succeeded. On failure it adds a localized network error. The
 * parsed list stays inside this method, so only the flag and the error text reach the receiver.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.exchange.status.EntryListParser;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.jto.R;

import java.util.ArrayList;

public final class FetchCityBrandTask extends ExchangeTask {

	@Override
	protected final void doExchange(
		final String host,
		final String location,
		final String extra,
		final Context context,
		final ResultReceiver receiver,
		final Bundle data) {

		final ArrayList<RouteOptions> collection = new ArrayList<RouteOptions>();

		final Bundle output = new Bundle();

		// Read contents from network

		final boolean isOk = EntryListParser.parseEntries(host, location, extra, collection);

		// Notify subscribers

		output.putBoolean("is_ok", isOk);

		// The "error" key is added only on failure, so a receiver handling a success finds no
		// entry for it.
		if (!isOk) {
			output.putString("error", context.getString(R.string.executors_network_error));
		}

		// The result code is 0 for both outcomes, so receivers must read "is_ok" to tell success
		// from failure.
		sendResult(0, output);
	}
}
