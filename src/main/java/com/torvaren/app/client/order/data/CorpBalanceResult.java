/*
 * Plain holder for a corporate card balance reply: success flag, error text and the balance items.
 */
package com.torvaren.app.client.order.data;

import com.torvaren.app.client.model.CorpCardBalance;

import java.util.ArrayList;

public class CorpBalanceResult {
	public boolean ok;
	public String error;
	public ArrayList<CorpCardBalance> items;
}
