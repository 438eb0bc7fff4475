/*
 * Loads the order history. After a header line with "result" and "error", each line is tagged
 * either "order", which creates a Place, or "route", which creates an Address attached to an
 * earlier order with the same "id". Place setters hold order data: from as title, the "to" list as
 * photos, order date as street, done date as city, status as phone, comment as website and brand
 * as rank. A route line is attached only if its order line came earlier. The collection and the
 * status bundle go to setHistory and then to the receiver.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.Address;
import com.torvaren.app.client.model.Place;
import com.torvaren.app.client.params.QueryParser;
import com.torvaren.app.client.params.QueryParser.ParamSet;
import com.torvaren.app.client.params.QueryParser.ParamValue;
import com.torvaren.jto.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FetchHistoryTask extends ExchangeTask {
	
	@Override
	protected final void doExchange(final String host, final String location, final String extra, final Context context, final ResultReceiver receiver, final Bundle data) {

		boolean isOk = false;

		boolean isLoaded = false;

		// Starts as false here, so a header without "result", or an empty response, counts as a
		// rejection.
		boolean isResultOk = false;

		final ArrayList<Place> collection = new ArrayList<Place>();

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
							isResultOk = coreParam.getValue().equals("1");
						}
						else
						{
							isResultOk = false;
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
					
					// After a rejection no item lines are read and the collection stays empty.
					if (isResultOk)
					{
						while ((line = in.readLine()) != null)
						{
							try
							{	
								final ParamSet tmpMap = QueryParser.parse(line.trim());
								
								// A line that has neither an "order" nor a "route" key is ignored.
								if (tmpMap.get("order") != null)
								{
									final String id = tmpMap.getString("id");
									final String from = tmpMap.getString("from");
									final ArrayList<String> extras = tmpMap.getArray("to");
									final String start = tmpMap.getString("order_date");
									final String end = tmpMap.getString("done_date");
									final String receipt = tmpMap.getString("status");
									final String message = tmpMap.getString("comment");
									final String brand = tmpMap.getString("brand");
																	
									final Place place = new Place();
									place.setTitle(from);
									place.setPhotos(extras);
									place.setId(id);
									place.setStreet(start);
									place.setCity(end);
									place.setPhone(receipt);
									place.setWebsite(message);
									
									try
									{
										// A non-numeric brand leaves the rank at whatever Place
										// holds by default.
										place.setRank(Integer.parseInt(brand));
									}
									catch(Exception e)
									{
										
									}
									
									try
									{
										collection.add(place);
									}
									catch(Exception e)
									{
									}
								}
								else if (tmpMap.get("route") != null)
								{
									final String parentId = tmpMap.getString("id");
									final String house = tmpMap.getString("n");
									final String addressType = tmpMap.getString("type");
									final String address = tmpMap.getString("o");
									final String building = tmpMap.getString("h");
									final String entrance = tmpMap.getString("e");
									
									// If the type is not numeric it stays 0, and the mapping below
									// turns 0 into 0.
									int type = 0;
									
									try
									{
										type = Integer.parseInt(addressType);
									}
									catch(Exception e)
									{
										
									}
										
									try
									{
										// Map the server address type to a local one
										if (type == 3)
										{
											type = 1;
										}
										else if (type == 4)
										{
											type = 2;
										}
										else if (type == 5)
										{
											type = 3;
										}
										else if (type == 1)
										{
											type = 1001;
										}
										else
										{
											type = 0;
										}
										
										final Address item = new Address(type, address, house, building, entrance);
										
										// This is a linear scan in which only the first place with
										// a matching id gets the address. If no place matches, the
										// address is dropped, and a place with a null id makes the
										// call throw, which also drops it.
										for (Place tmpPlace : collection)
										{
											if (tmpPlace != null && tmpPlace.getId().equals(parentId))
											{
												tmpPlace.addEntry(item);
												break;
											}
										}
										
									}
									catch (Exception e)
									{
									}
								}
							}
							catch (Exception e)
							{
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
		catch(Exception e)
		{
		}

		if (isLoaded && isResultOk)
		{
			isOk = true;
		}

		// Unlike favorites, a failed load always replaces the server's error text with the
		// localized message.
		if (!isLoaded)
		{
			error = context.getString(R.string.executors_network_error);
		}

		// Notify subscribers

		final Bundle output = new Bundle();
		
		output.putBoolean("is_ok", isOk);
		
		output.putString("error", error);
		
		RutaxiOnlineApplication.from(context).setHistory(collection, output);

		// Code 0 only when the read completed and the header said "1".
		sendResult(isOk ? 0 : 1, output);
	}
}
