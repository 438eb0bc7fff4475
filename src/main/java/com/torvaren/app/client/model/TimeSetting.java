/*
 * Scheduled time of an order together with an enabled flag; reset restores the default of enabled
 * with no time set.
 */
package com.torvaren.app.client.model;

import java.util.Date;

public class TimeSetting {
	private boolean enabled = true;
	private Date time;
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTime(Date value) {
		time = value;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public Date getTime() {
		return time;
	}

	public void reset() {
		enabled = true;
		time = null;
	}
}
