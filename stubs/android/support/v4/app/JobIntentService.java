// Stand-in for the support library's JobIntentService (android.support.v4.app): enqueueWork makes
// a new instance of the service class on the calling thread, attached to the application and
// created (onCreate), and queues the work; one background thread, shared by all such services,
// runs onHandleWork for each job in turn and then destroys the instance on the main thread.
// Nothing is started or scheduled through the system, so no manifest entry is needed and
// Robolectric runs the work as it is. Each ResultReceiver among the intent's extras is handed to
// the service wrapped, so that results sent to it reach it on the main thread (Robolectric's
// ResultReceiver would otherwise run them on the sending thread, whatever its Handler).
package android.support.v4.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {

	private static final Executor WORKER = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "JobIntentService");
		thread.setDaemon(true);
		return thread;
	});

	/** jobId only names the job to the system's scheduler, which the stand-in does not use. */
	public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
		if (work == null)
			throw new IllegalArgumentException("work must not be null");
		final JobIntentService service;
		try {
			service = (JobIntentService) cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create service " + cls.getName(), e);
		}
		Context application = context.getApplicationContext();
		service.attachBaseContext(application != null ? application : context);
		service.onCreate();
		final Intent job = toMainThread(work);
		WORKER.execute(() -> {
			try {
				service.onHandleWork(job);
			} finally {
				new Handler(Looper.getMainLooper()).post(service::onDestroy);
			}
		});
	}

	protected abstract void onHandleWork(Intent intent);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** A copy of the intent whose result receivers pass results on through the main thread. */
	private static Intent toMainThread(Intent work) {
		Bundle extras = work.getExtras();
		if (extras == null)
			return work;
		Intent copy = new Intent(work);
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof ResultReceiver)
				copy.putExtra(key, new MainThreadReceiver((ResultReceiver) value));
		}
		return copy;
	}

	private static final class MainThreadReceiver extends ResultReceiver {

		private final ResultReceiver target;

		MainThreadReceiver(ResultReceiver target) {
			super(null);
			this.target = target;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			new Handler(Looper.getMainLooper()).post(() -> target.send(resultCode, resultData));
		}
	}
}
