// Stand-in for an obfuscated Google measurement type (com.google.android.gms.measurement.a.ec): the
// base of a component living in a host (ed); n() is the host's Context.
package com.google.android.gms.measurement.a;

import android.content.Context;

public abstract class ec {

	private final ed host;

	protected ec(ed host) {
		this.host = host;
	}

	/** The component's own set-up step. */
	protected abstract boolean e();

	/** Checks the component may be used; the stand-in's host is always ready. */
	protected void k() {
	}

	/** The host's Context. */
	protected Context n() {
		return host.context;
	}
}
