/*
 * Downloads the corporate card balances, which arrive as a single line of text, stores them on the
 * application object and then signals the receiver. The line starts with a status flag, followed
 * after spaces by "&"-separated entries of the form "code|value". The parsed items, the flag and
 * any error go into a CorpBalanceResult. That result is stored through setCorpBalance before
 * sendResult, so a receiver can read it from the application as soon as it is notified.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.CorpCardBalance;
import com.torvaren.app.client.order.data.CorpBalanceResult;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public final class FetchCorpBalanceTask extends ExchangeTask {

	@Override
	protected final void doExchange(final String host, final String location, final String extra,
			final Context context, final ResultReceiver receiver, final Bundle data) {

		// Holds the server flag: true only when the first token is "1".
		boolean isOk = false;

		// True only when the stream was read and closed without an exception escaping the parse.
		boolean isLoaded = false;

		final ArrayList<CorpCardBalance> collection = new ArrayList<CorpCardBalance>();

		String error = null;

		try
		{
			final URL url = HttpConnector.buildUrl(host, location, extra);
			final URLConnection connection = url.openConnection();

			HttpConnector.applySsl(connection);

			final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

			try
			{
				try
				{
					final String line = in.readLine();
					String[] tmp = null;
					if (line != null)
					{
						// The limit of 2 keeps everything after the first run of spaces as one
						// field, e.g. "1 A|10&B|20" gives ["1", "A|10&B|20"].
						tmp = line.trim().split(" +", 2);

						if (tmp.length > 0)
						{
							isOk = tmp[0].trim().equals("1");
							if (tmp.length > 1 && isOk)
							{
								// For "A|10&B|20" this adds two balances, (A,10) and (B,20); an
								// item with no "|" is skipped, and fields after the second are
								// ignored.
								final String[] tmpItems = tmp[1].split("\\&");
								if (tmpItems.length > 0)
								{
									for (String item : tmpItems)
									{
										try
										{
											final String[] itemList = item.split("\\|");
											if (itemList.length > 1)
											{
												final String code = itemList[0];
												final String value = itemList[1];
												collection.add(new CorpCardBalance(code, value));
											}
										}
										catch (Exception e)
										{

										}
									}
								}
							}
							else if (tmp.length > 1 && !isOk)
							{
								// When the flag is not "1", the rest of the line is taken as the
								// server's own error text.
								error = tmp[1].trim();
							}
						}
					}
				}
				catch (Exception e)
				{
					// Rethrowing after the finally has closed the reader skips the assignment
					// below, so isLoaded stays false on any parse failure.
					throw new Exception();
				}
				finally
				{
					in.close();
				}

				isLoaded = true;
			}
			catch (Exception e)
			{
				isOk = false;
			}

		}
		catch (Exception e)
		{
			isOk = false;
		}

		// A failed load replaces any server error text with the localized network message.
		if (!isLoaded)
		{
			// Set error
			error = context.getString(R.string.executors_network_error);
		}

		final RutaxiOnlineApplication app = RutaxiOnlineApplication.from(context);

		final CorpBalanceResult result = new CorpBalanceResult();

		result.items = collection;

		// The result is ok only when the read completed and the server flag was "1".
		result.ok = isLoaded && isOk;

		result.error = error;

		app.setCorpBalance(result);

		// Code 1 means only that loading failed; a server-side rejection still sends 0 because the
		// read completed, and no bundle is sent because the data lives in the application.
		sendResult(isLoaded ? 0 : 1, null);
	}
}
