/*
 * Lets the user pick one tariff from the selected city's steps and view tariff details. onCreate
 * chooses the preselected id from saved state, the order state or the first step, then fills a
 * BrandAdapter; the activity implements OnBrandSelected and OnBrandInfo, so selections and info
 * taps arrive in those callbacks. Info fetches go through the service helper and their ids are
 * kept. onRequestResult, or onCreate after recreation, then routes a finished request to the
 * matching handler, which reads the result held by the application. The chosen row is written into
 * the order state only when leaving by back or home.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.adapter.BrandAdapter;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Attachment;
import com.torvaren.app.client.model.AttachmentSet;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.app.client.model.RouteSummary;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.listener.OnBrandInfo;
import com.torvaren.app.client.listener.OnBrandSelected;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

import java.util.ArrayList;

public class SetTariffActivity extends BaseActivity implements OnBrandSelected, OnBrandInfo {

    /**
     * Bundle keys for the two pending request ids; a stored 0 means no request is outstanding.
     */
    private static final String GET_TARIFFS_INTRO_REQUEST_ID = "GET_TARIFFS_INTRO_REQUEST_ID";
    private static final String GET_TARIFFS_INFO_REQUEST_ID = "GET_TARIFFS_INFO_REQUEST_ID";

    private static final String CURRENT_BRAND_ID = "current_brand_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);
        setContentView(R.layout.activity_set_tariff);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.title_activity_set_tariff);
        }

        // Finds a progress dialog left over from before recreation by its tag, so the result
        // handlers can still dismiss it.
        progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");

        OrderState orderState = RutaxiOnlineApplication.getInstance().getRouteState();
        // The preselected id is chosen in order: saved state, then the order state's start index,
        // then the id of step 0 further down. Example: a fresh start whose order state has start
        // index 3 preselects 3; with no order state, or a negative value, step 0's id is used.
        brandId = -1;
        if (savedInstanceState != null) {
            brandId = savedInstanceState.getInt(CURRENT_BRAND_ID, -1);
        }
        if (orderState != null && brandId == -1) {
            brandId = orderState.getStartIndex();
        }
        if (savedInstanceState != null) {
            tariffsIntroRequestId = savedInstanceState.getInt(GET_TARIFFS_INTRO_REQUEST_ID, 0);
            tariffsInfoRequestId = savedInstanceState.getInt(GET_TARIFFS_INFO_REQUEST_ID, 0);
        }
        // A request that finished while the activity was being recreated is handled here
        if (tariffsIntroRequestId != 0) {
            // The id is reset to 0 before handling, so the stored value no longer matches any
            // later result.
            if (!getServiceHelper().isPending(tariffsIntroRequestId)) {
                tariffsIntroRequestId = 0;
                handleTariffsIntroResult();
            }
        }
        if (tariffsInfoRequestId != 0) {
            if (!getServiceHelper().isPending(tariffsInfoRequestId)) {
                tariffsInfoRequestId = 0;
                handleTariffsInfoResult();
            }
        }
        Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
        ArrayList<RouteOptions> steps = selectedCity.getSteps();
        // Step 0 may be null; then brandId can stay negative and no row starts selected unless a
        // step has that same id.
        RouteOptions pickup = selectedCity.getStep(0);
        if (brandId < 0 && pickup != null) {
            brandId = pickup.getId();
        }
        ArrayList<RouteSummary> summaryItems = new ArrayList<RouteSummary>();
        // Rows follow the order of getSteps, which saveSelectedTariff relies on when it indexes
        // the same list by the adapter's selected position. Every row whose id equals brandId is
        // marked selected.
        for (RouteOptions step : steps) {
            RouteSummary item = new RouteSummary(step);
            if (item.getId() == brandId) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            summaryItems.add(item);
        }
        tariffAdapter = new BrandAdapter(this, this, this);
        tariffAdapter.setBrands(summaryItems);
        ListView listViewTariffs = (ListView) findViewById(R.id.listView_tariffs);
        listViewTariffs.setAdapter(tariffAdapter);

        // The analytics event is logged on first creation only, not on each recreation.
        if (savedInstanceState == null) {
            FlurryAgent.logEvent("Open_SetTariffActivity");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // brandId is saved only to reselect the row after recreation; the order state itself is
        // updated from the adapter's selection.
        outState.putInt(CURRENT_BRAND_ID, brandId);
        outState.putInt(GET_TARIFFS_INTRO_REQUEST_ID, tariffsIntroRequestId);
        outState.putInt(GET_TARIFFS_INFO_REQUEST_ID, tariffsInfoRequestId);
    }

    @Override
    public void onBackPressed() {
        // The selection is written before super finishes the activity.
        saveSelectedTariff();
        super.onBackPressed();
    }

    /**
     * Copies the adapter's selected id and position into the order state. Example: the user picks
     * a bus step at position 2 with id 7 while the order is in ByTime mode; the mode becomes Route
     * and setIndices(7, 2) is called.
     */
    private void saveSelectedTariff() {
        int id = tariffAdapter.getSelectedId();
        int step = tariffAdapter.getSelectedPosition();
        OrderState orderState = RutaxiOnlineApplication.getInstance().getRouteState();
        // With no row selected (-1) the order state keeps its tariff.
        if (orderState != null && step >= 0) {
            ArrayList<RouteOptions> steps = RutaxiOnlineApplication.getInstance().getSelectedCity().getSteps();
            RouteOptions route = steps.get(step);
            // Only a bus step changes the mode, and only away from ByTime; every other mode is
            // kept.
            if (route.isBus()) {
                if (orderState.getMode() == OrderState.OrderMode.ByTime) {
                    orderState.setMode(OrderState.OrderMode.Route);
                }
            }
            orderState.setIndices(id, step);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.set_tariff, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home saves the selection the same way back does, then finishes.
            saveSelectedTariff();
            finish();
            return true;
        } else if (id == R.id.action_info) {
            // Tariffs info already loaded opens the info screen directly. Otherwise they are fetched
            // first and the screen opens from handleTariffsInfoResult.
            if (tariffs != null && tariffs.size() > 0) {
                Intent intent = new Intent(this, TariffsInfoActivity.class);
                startActivity(intent);
            } else {
                Route route = RutaxiOnlineApplication.getInstance().getSelectedCity();
                tariffsInfoRequestId = getServiceHelper().queueTariffsInfo(route.getCode());
                // The new progress dialog replaces the field, so the result handler dismisses this
                // one.
                progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_06));
                ProgressDialogFragment.showProgress(this, progressDialog, "progress_dialog");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the latest tapped id for state saving; the order state is not touched here.
     */
    @Override
    public void onBrandSelected(int brandId) {
        this.brandId = brandId;
    }

    @Override
    public void onBrandInfo(int tariffId) {
        // tariffsById is filled only by an intro result, so until one arrives each tap triggers a
        // request; later taps for ids in that map show the cached text without a fetch.
        boolean needRequest = true;
        if (tariffsById != null) {
            Attachment att = tariffsById.get(tariffId);
            if (att != null) {
                needRequest = false;
                showTariffInfo(att);
            }
        }
        if (needRequest) {
            Route route = RutaxiOnlineApplication.getInstance().getSelectedCity();
            tariffsIntroRequestId = getServiceHelper().queueTariffIntro(route.getCode(), tariffId);
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_dialog_text_06));
            ProgressDialogFragment.showProgress(this, progressDialog, "progress_dialog");
        }
    }

    /**
     * Called with a finished request's id; ids belonging to neither pending request are ignored.
     */
    @Override
    public void onRequestResult(int requestId, Intent intent, int resultCode, Bundle bundle) {
        if (requestId == tariffsIntroRequestId) {
            tariffsIntroRequestId = 0;
            handleTariffsIntroResult();
        } else if (requestId == tariffsInfoRequestId) {
            tariffsInfoRequestId = 0;
            handleTariffsInfoResult();
        }
    }

    /**
     * Closes the spinner and reads the intro result from the application. The whole attachment map
     * replaces tariffsById and its primary attachment is shown. A missing result, one without
     * attachments or one without a primary attachment leads to the generic error dialog.
     */
    private void handleTariffsIntroResult() {
        ProgressDialogFragment.dismissProgress(progressDialog);
        boolean showed = false;
        AttachmentSet tariffIntro = RutaxiOnlineApplication.getInstance().getTariffIntro();
        if (tariffIntro != null && tariffIntro.hasAttachments) {
            tariffsById = tariffIntro.attachments;
            Attachment att = tariffIntro.primaryAttachment;
            if (att != null) {
                showed = true;
                showTariffInfo(att);
            }
        }
        if (!showed) {
            String title = getString(R.string.message_dialog_title_01);
            String text = getString(R.string.message_dialog_text_06);
            MessageDialog.newInstance(title, text).show(getSupportFragmentManager(), "message_dialog");
        }
    }

    /**
     * Uses the tariff name as the title; empty or null content falls back to a stock message.
     */
    private void showTariffInfo(Attachment att) {
        String title = att.getName();
        String text = att.getContent();
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.message_dialog_text_07);
        }
        MessageDialog.newInstance(title, text).show(getSupportFragmentManager(), "message_dialog");
    }

    /**
     * Keeps the loaded list in tariffs so later info taps open the screen without a new request.
     * TariffsInfoActivity reads the same list from the application; an empty or missing list shows
     * the error dialog instead.
     */
    private void handleTariffsInfoResult() {
        ProgressDialogFragment.dismissProgress(progressDialog);
        boolean showed = false;
        tariffs = RutaxiOnlineApplication.getInstance().getTariffsInfo();
        if (tariffs != null && tariffs.size() > 0) {
            showed = true;
            Intent intent = new Intent(this, TariffsInfoActivity.class);
            startActivity(intent);
        }
        if (!showed) {
            String title = getString(R.string.message_dialog_title_01);
            String text = getString(R.string.message_dialog_text_06);
            MessageDialog.newInstance(title, text).show(getSupportFragmentManager(), "message_dialog");
        }
    }

	/**
	 * Current progress dialog, replaced each time a request starts and restored by tag after
	 * recreation.
	 */
	private ProgressDialogFragment progressDialog;

    private int brandId;

    private ArrayList<Attachment> tariffs;
    /**
     * Service request ids; 0 means nothing is pending.
     */
    private int tariffsIntroRequestId = 0;
    private int tariffsInfoRequestId = 0;
    /**
     * Intro attachments keyed by tariff id, used as a cache by onBrandInfo; null until the first
     * intro result.
     */
    private SparseArray<Attachment> tariffsById;

    private BrandAdapter tariffAdapter;

}
