/*
 * Polls the state of the client's current orders. The header's "result" decides what follows: "1"
 * means order lines follow, "2" means a new offer with no lines, and "0" means an error with an
 * optional "error" text. Each order line becomes a TripRequest. A RouteResponse combining the
 * acceptance, the trips and the error is stored as the pending offer on the application, and the
 * receiver gets a bundle whose "is_ok" reports only whether loading completed.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.RouteResponse;
import com.torvaren.app.client.model.TripRequest;
import com.torvaren.app.client.params.QueryParser;
import com.torvaren.app.client.params.QueryParser.ParamValue;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public final class FetchOrdersStateTask extends ExchangeTask {

	@Override
	protected final void doExchange(final String host, final String location, final String extra, final Context context, final ResultReceiver receiver, final Bundle data) {

		boolean isOk = false;

		boolean isLoaded = false;

		final ArrayList<TripRequest> collection = new ArrayList<TripRequest>();

		String error = null;

		// Set only by status "2", which stops any lines after the header from being read.
		boolean isNew = false;
		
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
					String line = in.readLine();
					
					if (line != null)
					{
						final HashMap<String, ParamValue> tmpMap = QueryParser.parseMap(line.trim());
						// If the header has no "result" key, isOk stays false with no error text,
						// yet the load still counts as complete.
						if (tmpMap != null && !tmpMap.isEmpty() && tmpMap.containsKey("result"))
						{
							// Stays 0 for status "0", for an empty status and for an unknown
							// status, so no order lines are read in those cases.
							int result = 0;
								
							final String status = (String) tmpMap.get("result").getValue();
							if (!TextUtils.isEmpty(status))
							{
								if (status.equals("1"))
								{
									isOk = true;
									isNew = false;
									result = 1;
								}
								else if (status.equals("2"))
								{
									isNew = true;
									isOk = true;
									result = 1;
								}
								else if (status.equals("0"))
								{
									final ParamValue errorParamValue = tmpMap.get("error");
									if (errorParamValue != null)
									{
										error = (String) errorParamValue.getValue();
									}
								}
							}
							
							// A new offer carries no order lines
							if (result != 0 && !isNew)
							{
								while ((line = in.readLine()) != null)
								{
									final HashMap<String, ParamValue> tmpResMap = QueryParser.parseMap(line.trim());
									if (tmpResMap != null && !tmpResMap.isEmpty())
									{
										try
										{
											// Every key is required: if any one is missing,
											// get(...).getValue() throws and only that line is
											// dropped.
											final String id = (String) tmpResMap.get("id").getValue();
											final String from = (String) tmpResMap.get("from").getValue();
											String to = (String) tmpResMap.get("to").getValue();
											final String price = (String) tmpResMap.get("price").getValue();
											final String order_status = (String) tmpResMap.get("status").getValue();
											final String phone = (String) tmpResMap.get("driverphone").getValue();
											final String paymentStatus = (String) tmpResMap.get("payment_status").getValue();
											final String paymentType = (String) tmpResMap.get("payment_type").getValue();
											final String brandId = (String) tmpResMap.get("brand_id").getValue();
											
											if (!TextUtils.isEmpty(to))
											{
												// Removes every "%", e.g. "Park%" becomes "Park".
												to = to.replace("%", "");
											}
											
											final String orderStatus = (String) tmpResMap.get("status_code").getValue();
											
											final String driverGpsLat = (String) tmpResMap.get("drivergpslat").getValue();
											
											final String driverGpsLon = (String) tmpResMap.get("drivergpslon").getValue();
											
											final String clientGpsLat = (String) tmpResMap.get("clientgpslat").getValue();
											
											final String clientGpsLon = (String) tmpResMap.get("clientgpslon").getValue();
											
											// A non-numeric status_code leaves the trip's numeric
											// status at 0.
											int orderStatusInt = 0;
											
											try
											{
												orderStatusInt = Integer.parseInt(orderStatus);
											}
											catch (Exception e)
											{
												
											}
											
											final TripRequest trip = new TripRequest(context, id, from, to, price, order_status, phone, orderStatusInt, driverGpsLat, driverGpsLon, clientGpsLat, clientGpsLon, paymentStatus, paymentType);
											
											collection.add(trip);
										}
										catch (Exception e)
										{
										}
									}
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					// Rethrowing keeps isLoaded false, and finally still closes the reader.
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

		if (!isLoaded)
		{
			// Set error
			error = context.getString(R.string.executors_network_error);
		}

		final Bundle output = new Bundle();
		
		// This flag reports only whether the load completed; whether the server accepted is
		// carried by the RouteResponse below.
		output.putBoolean("is_ok", isLoaded);
		
		output.putString("error", error);
		
		final RutaxiOnlineApplication app = RutaxiOnlineApplication.from(context);

		// The response is ok only when the load completed and the header was "1" or "2".
		final RouteResponse response = new RouteResponse(isLoaded && isOk, collection, error);

		app.setPendingOffer(response);

		// As in the other tasks, code 1 means only that the network read failed.
		sendResult(isLoaded ? 0 : 1, output);
	}
}
