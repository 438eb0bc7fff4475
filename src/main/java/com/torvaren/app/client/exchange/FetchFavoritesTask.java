/*
 * Fetches the user's saved favorite orders. The first line is a query-style header with "result"
 * and an optional "error". Each later line describes one favorite and becomes an Order. The
 * collection and a status bundle are handed to the application through setFavorites, and the same
 * bundle is then sent to the receiver with code 0 or 1.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.params.QueryParser;
import com.torvaren.app.client.params.QueryParser.ParamSet;
import com.torvaren.app.client.params.QueryParser.ParamValue;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public final class FetchFavoritesTask extends ExchangeTask {

	@Override
	protected final void doExchange(final String host, final String location,final String extra, final Context context, final ResultReceiver receiver, final Bundle data) {

		boolean isOk = false;

		boolean isLoaded = false;

		// Starts as true, so a header without "result", or an empty response, counts as
		// acceptance.
		boolean isResultOk = true;

		final ArrayList<Order> collection = new ArrayList<Order>();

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
					String line = "";
					
					if ((line = in.readLine()) != null)
					{
						final ParamSet core = QueryParser.parse(line.trim());
						final ParamValue coreParam = core.get("result");
						if (coreParam != null)
						{
							// Any value other than "1" counts as a server rejection.
							isResultOk = coreParam.getValue().equals("1");
						}
						if (!isResultOk)
						{
							final ParamValue errorParamValue = core.get("error");
							if (errorParamValue != null)
							{
								error = (String) errorParamValue.getValue();
							}
						}
					}
					
					// After a rejection the remaining lines are not read and the collection stays
					// empty.
					if (isResultOk)
					{
						
						while ((line = in.readLine()) != null)
						{
							try
							{
								final ParamSet tmpMap = QueryParser.parse(line.trim());
								
								// If any of these keys is missing, get(...) yields null and the
								// call throws; the catch below then drops only that line and keeps
								// reading the rest.
								final String id = (String) tmpMap.get("id").getValue();
								final String title = (String) tmpMap.get("title").getValue();
								final String objectId = (String) tmpMap.get("o").getValue();
								final String status = (String) tmpMap.get("type").getValue();
								final String name = (String) tmpMap.get("n").getValue();
								final String house = (String) tmpMap.get("h").getValue();
								final String entrance = (String) tmpMap.get("e").getValue();
								final String comment = (String) tmpMap.get("cm").getValue();
								
								// A non-numeric type also throws, so that favorite is skipped.
								final int category = Integer.parseInt(status);
								// Map the server order type to a route status
								int routeStatus = 0;
								if (category == 0)
								{
									routeStatus = 1;
								}
								else if (category == 100)
								{
									routeStatus = 2;
								}
								else if (category == 200)
								{
									routeStatus = 3;
								}
								
								final Order order = new Order(
										routeStatus, 
										id, 
										objectId, 
										name, 
										house, 
										entrance, 
										title, 
										comment);
								
								collection.add(order);
							
							}
							catch (Exception e)
							{
							}
						}
												
					}
				}
				catch (Exception e)
				{
					// Rethrowing here keeps isLoaded false, while finally still closes the reader.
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
			}
		}
		catch (Exception e)
		{
		}

		if (isLoaded && isResultOk)
		{
			isOk = true;
		}

		// The network message is used only if the server had not rejected the request; once the
		// header reported a rejection, the server's own error text is kept.
		if (isResultOk && !isLoaded)
		{
			error = context.getString(R.string.executors_network_error);
		}
		
		final Bundle output = new Bundle();
		
		output.putBoolean("is_ok", isOk);
		
		output.putString("error", error);

		// Notify subscribers

		RutaxiOnlineApplication.from(context).setFavorites(collection, output);

		// Code 0 requires both a completed read and an accepted header.
		sendResult(isOk ? 0 : 1, output);
	}
}
