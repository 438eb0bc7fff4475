/*
 * Shows the stored favourites list from the application object at once, then fetches it from the
 * server and redraws when the reply arrives. A delete goes through a confirmation dialog.
 * onFavoriteRemove packs the row position into the dialog's arguments, onPositiveAnswer reads it
 * back and queues the delete, and onRemoveFinished fetches the list again on success. Both request
 * ids are saved across a recreation and checked against the service helper in onCreate, so a reply
 * that arrived while the screen was gone is still handled. Adding and editing happen in
 * EditFavoriteActivity under request code 1, and a RESULT_OK return reloads the list.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvaren.app.client.adapter.FavoriteAdapter;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.dialog.ConfirmDialog;
import com.torvaren.app.client.listener.OnDialogAnswer;
import com.torvaren.app.client.listener.OnFavoriteRemove;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.jto.R;

/**
 * Lists the account's favourite places and adds, edits and deletes them. Opened by the address
 * search with "mode" = "select", a tap returns the place to the order (as type 1001, whose id is the
 * favourite's); otherwise a tap edits it.
 */
public class FavoritesActivity extends BaseActivity implements OnFavoriteRemove, OnDialogAnswer {

    /**
     * Ids of the outstanding list and delete requests; 0 means none.
     */
    private int getFavoritesRequestId = 0;
    private int removeRequestId = 0;

    private FavoriteAdapter adapter;
    private ProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_favorites);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_favorites);
        }

        progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");

        adapter = new FavoriteAdapter(this, this);
        ListView list = (ListView) findViewById(R.id.listView_favorites);
        list.setAdapter(adapter);
        // The adapter is filled from the stored list before any request, so the screen has content
        // while it waits.
        adapter.setPlaces(RutaxiOnlineApplication.getInstance().getFavorites());

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order favorite = (Order) adapter.getItem(position);
                if ("select".equals(getIntent().getStringExtra("mode"))) {
                    Intent intent = new Intent();
                    // The caller's route point id and edit flag come back unchanged, together with
                    // the favourite's id, its described name and its comment.
                    intent.putExtra("route_point_id", getIntent().getIntExtra("route_point_id", 0));
                    intent.putExtra("mode_edit", getIntent().getBooleanExtra("mode_edit", false));
                    intent.putExtra("object_id", favorite.getId());
                    intent.putExtra("object_name", favorite.describe(FavoritesActivity.this, true));
                    intent.putExtra("favorite_comment", favorite.getComment());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The favourite's own id goes in favorite_id, while its origin and destination
                    // fields fill the object extras that describe the place.
                    Intent intent = new Intent(FavoritesActivity.this, EditFavoriteActivity.class);
                    intent.putExtra("mode", "edit");
                    intent.putExtra("favorite_title", favorite.getTitle());
                    intent.putExtra("favorite_comment", favorite.getComment());
                    intent.putExtra("favorite_id", favorite.getId());
                    intent.putExtra("object_type", favorite.getType());
                    intent.putExtra("object_id", favorite.getOrigin());
                    intent.putExtra("object_name", favorite.getDestination());
                    intent.putExtra("object_house", favorite.getDestinationHouse());
                    intent.putExtra("object_entrance", favorite.getDestinationDetails());
                    startActivityForResult(intent, 1);
                }
            }
        });

        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FavoritesActivity.this, EditFavoriteActivity.class);
                // Add mode carries no favourite fields.
                intent.putExtra("mode", "add");
                startActivityForResult(intent, 1);
            }
        });

        if (savedInstanceState != null) {
            removeRequestId = savedInstanceState.getInt("REMOVE_FAVORITE_REQUEST_ID", 0);
            getFavoritesRequestId = savedInstanceState.getInt("GET_FAVORITES_REQUEST_ID", 0);
        }

        // Requests that finished while the activity was recreated are handled here.
        if (removeRequestId != 0 && !getServiceHelper().isPending(removeRequestId)) {
            removeRequestId = 0;
            onRemoveFinished();
        }
        if (getFavoritesRequestId != 0 && !getServiceHelper().isPending(getFavoritesRequestId)) {
            getFavoritesRequestId = 0;
            reloadFavoritesList();
        }

        // Only a fresh start fetches the list; a recreation relies on the restored ids.
        if (savedInstanceState == null) {
            requestFavorites();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A favourite was saved: the list is loaded again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            requestFavorites();
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("REMOVE_FAVORITE_REQUEST_ID", removeRequestId);
        outState.putInt("GET_FAVORITES_REQUEST_ID", getFavoritesRequestId);
    }

    @Override
    public void onRequestResult(int requestId, Intent intent, int resultCode, Bundle data) {
        if (requestId == removeRequestId) {
            removeRequestId = 0;
            onRemoveFinished();
        } else if (requestId == getFavoritesRequestId) {
            getFavoritesRequestId = 0;
            reloadFavoritesList();
        }
    }

    @Override
    public void onFavoriteRemove(int position) {
        Bundle args = new Bundle();
        // The row position travels in the dialog's arguments, so it comes back in onPositiveAnswer
        // together with the answer.
        args.putInt("position", position);

        // Dialog id 4 is the one onPositiveAnswer treats as a confirmed delete.
        ConfirmDialog dialog = ConfirmDialog.newInstance(4,
                getString(R.string.yes_no_dialog_title_01),
                getString(R.string.yes_no_dialog_text_11),
                args);
        dialog.show(getSupportFragmentManager(), "yes_no_remove_favorite");
    }

    @Override
    public void onPositiveAnswer(int requestId, Bundle args) {
        if (requestId == 4) {
            Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
            PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
            // Without a city or a complete session nothing is queued, and the confirmation has no
            // effect.
            if (selectedCity != null && !session.isIncomplete()) {
                // The position is looked up in the adapter when the answer comes, not when the
                // dialog was opened.
                Order favorite = (Order) adapter.getItem(args.getInt("position"));

                removeRequestId = getServiceHelper().queueDeleteFavorite(
                        selectedCity.getCode(),
                        session.getCountryCode(),
                        session.getLogin(),
                        session.getPassword(),
                        favorite.getId());

                showProgress(getString(R.string.progress_dialog_text_06));
            }
        }
    }

    @Override
    public void onNegativeAnswer(int requestId, Bundle args) {
    }

    private void requestFavorites() {
        Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        // Without a city or a complete session the stored list stays on screen.
        if (selectedCity != null && !session.isIncomplete()) {
            getFavoritesRequestId = getServiceHelper().queueFavorites(
                    selectedCity.getCode(),
                    session.getCountryCode(),
                    session.getLogin(),
                    session.getPassword());

            showProgress(getString(R.string.progress_dialog_text_01));
        }
    }

    private void onRemoveFinished() {
        ProgressDialogFragment.dismissProgress(progressDialog);

        // The delete outcome is read from the application's history bundle. is_ok defaults to
        // false when it is absent, so a bundle without it is shown as an error with its error
        // text.
        Bundle bundle = RutaxiOnlineApplication.getInstance().getHistoryBundle();
        if (bundle != null) {
            if (bundle.getBoolean("is_ok", false)) {
                requestFavorites();
            } else {
                MessageDialog dialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01), bundle.getString("error"));
                dialog.show(getSupportFragmentManager(), "message_dialog");
            }
        }
    }

    private void reloadFavoritesList() {
        // Dismisses the progress dialog, then replaces the adapter's places and asks the list to
        // redraw.
        ProgressDialogFragment.dismissProgress(progressDialog);

        adapter.setPlaces(RutaxiOnlineApplication.getInstance().getFavorites());
        adapter.notifyDataSetChanged();
    }

    private void showProgress(String message) {
        // Replacing the field means later dismiss calls reach only the newest dialog.
        progressDialog = ProgressDialogFragment.newInstance(message);
        ProgressDialogFragment.showProgress(this, progressDialog, "progress_dialog");
    }
}
