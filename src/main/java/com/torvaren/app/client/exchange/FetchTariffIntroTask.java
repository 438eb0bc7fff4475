/*
 * Downloads intro texts for every tariff entry. Each line's bracketed "[key=value]" groups are
 * parsed into an Attachment, which is stored under its id. The whole set is then given to the
 * application together with the entry for the requested route, and the receiver is signalled. The
 * success flag reflects only whether the stream was read to the end.
 */
package com.torvaren.app.client.exchange;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.SparseArray;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.url.HttpConnector;
import com.torvaren.app.client.model.Attachment;
import com.torvaren.app.client.request.BrandIntroUrl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FetchTariffIntroTask extends ExchangeTask {

	@Override
	protected final void doExchange(final String host, final String location,
			final String extra, final Context context,
			final ResultReceiver receiver, final Bundle data) {

		// extra must hold an integer route id; this parse sits outside any try, so a bad value
		// throws before any network call. The URL is built from BrandIntroUrl, not from extra.
		final int routeId = Integer.parseInt(extra);

		boolean isOk = false;

		final SparseArray<Attachment> attachments = new SparseArray<Attachment>();

		try
		{
			// Read contents from network

			final BrandIntroUrl params = new BrandIntroUrl();
			final URL url = HttpConnector.buildUrl(host, location, params.build());

			final URLConnection connection = url.openConnection();
			HttpConnector.applySsl(connection);
			
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
				
				String line = "";				
				
				try
				{
					while ((line = in.readLine()) != null)
					{
						try
						{
							// The non-greedy group captures each bracket separately, e.g.
							// "[id=5][name=Eco]" gives "id=5" and "name=Eco".
							Pattern p = Pattern.compile("\\[(.+?)\\]");
							Matcher m = p.matcher(line);
							
							final Attachment attachment = new Attachment();
							
							while(m.find())
							{
								// With no split limit, only the text between the first and second
								// "=" is kept, e.g. "intro=a=b" stores "a".
								final String[] tmp = m.group(1).split("=");
								
								if (tmp.length > 1)
								{
									final String key = tmp[0];
									final String value = tmp[1];
									
									if (key.equalsIgnoreCase("id"))
									{
										// A non-numeric id throws, and the catch below skips that
										// whole line.
										attachment.setIndex(Integer.parseInt(value));
									}
									else if (key.equalsIgnoreCase("name"))
									{
										attachment.setName(value);
									}
									else if (key.equalsIgnoreCase("intro"))
									{
										attachment.setEncodedContent(value);
									}
								}
							}
							
							// Entries are keyed by index, so a later line with the same index
							// replaces an earlier one, and a line with no id is stored under the
							// default index of Attachment. SparseArray.get returns null when
							// routeId has no entry, so the application can receive null as the
							// third argument.
							attachments.put(attachment.getIndex(), attachment);
						}
						catch(Exception e)
						{
						}
					}
					
				}
				catch(Exception e)
				{
					throw new Exception();
				}
				finally
				{
					in.close();
				}
				
				// Set as soon as the stream is fully read and closed, even if every line was
				// skipped.
				isOk = true;
			}
			catch(Exception e)
			{
			}
		}
		catch (Exception e)
		{
		}
		
		// Notify subscribers

		RutaxiOnlineApplication.from(context).setTariffIntro(isOk, attachments, attachments.get(routeId));

		// No bundle is sent; the results reach the application through setTariffIntro.
		sendResult(isOk ? 0 : 1, null);
	}
}
