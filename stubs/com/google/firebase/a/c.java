// Stand-in for an obfuscated Firebase events type (com.google.firebase.a.c): where handlers subscribe
// to an event type, on a given executor or on the default one.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface c {

	<T> void a(Class<T> type, Executor executor, b_2<? super T> handler);

	<T> void a(Class<T> type, b_2<? super T> handler);
}
