/*
 * Base for the app's activities. On creation it gets the application's shared ServiceRequester and
 * registers itself as a listener, and it unregisters in onDestroy. Every onResultReceived callback
 * goes on to onRequestResult, which subclasses override and filter by the request id they queued.
 */
package com.torvaren.app.client.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.listener.OnRequestResult;
import com.torvaren.app.client.requester.ServiceRequester;

public abstract class BaseActivity extends FragmentActivity implements OnRequestResult {

    private ServiceRequester requester;

    protected RutaxiOnlineApplication getRutaxiApp() {
        return RutaxiOnlineApplication.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requester is set only here, so getServiceHelper and onDestroy rely on onCreate having
        // run.
        requester = getRutaxiApp().getServiceRequester();
        requester.addListener(this);
    }

    @Override
    protected void onDestroy() {
        requester.removeListener(this);
        super.onDestroy();
    }

    protected ServiceRequester getServiceHelper() {
        return requester;
    }

    /**
     * Hands the result on to onRequestResult.
     */
    @Override
    public void onResultReceived(int requested, Intent requestData, int result, Bundle resultData) {
        // Results pass through unfiltered; each subclass compares the id with the one it queued.
        onRequestResult(requested, requestData, result, resultData);
    }

    /**
     * Does nothing by default, so only activities that queue requests need to override it.
     */
    public void onRequestResult(int requested, Intent requestData, int result, Bundle resultData) {
    }
}
