/*
 * Loads, selects, adds and removes the account's bank cards through the service helper, keeping
 * one request id per operation. Each operation queues a request with the selected city and the
 * session credentials, stores the returned id and shows a progress dialog. The outcome arrives
 * through onRequestResult, or through the isPending checks in onCreate after a recreation, and its
 * handler reads the reply from the application object. The ids are saved in the instance state, so
 * a request started before a rotation is still matched afterwards. The list is rebuilt from the
 * cards result the application holds, not from the request reply.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.model.Card;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.model.SearchOption;
import com.torvaren.app.client.model.SearchResult;
import com.torvaren.app.client.model.ValidationResult;
import com.torvaren.jto.R;

import java.util.ArrayList;

/**
 * Lists the account's bank cards; the checked one is the card orders are paid with. A card is added
 * on the bank's page the server answers with, and the list is loaded again on return from it.
 */
public class CardsManagementActivity extends BaseActivity {

    /**
     * Id of the request in flight for each operation; 0 means none is outstanding. A handler
     * resets its id to 0 before acting, so a later call with the same id no longer matches.
     */
    private int getCardsRequestId = 0;
    private int addCardRequestId = 0;
    private int removeCardRequestId = 0;

    private ListView list;
    /**
     * The dialog currently shown, if any. showProgress reassigns it, and onCreate finds it again
     * by tag, so a dialog shown before a recreation can still be dismissed.
     */
    private ProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RutaxiOnlineApplication.getInstance().applyLocale(this);

        setContentView(R.layout.activity_cards_management);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_cards_management);
        }

        progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");

        list = (ListView) findViewById(R.id.listView_cards);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped card becomes the application's selected card, which the remove button
                // reads and reloadCardsList marks as checked.
                RutaxiOnlineApplication.getInstance().setCard(getCards().get(position));
            }
        });

        findViewById(R.id.button_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard();
            }
        });

        findViewById(R.id.button_remove_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when no card is selected.
                Card card = RutaxiOnlineApplication.getInstance().getCard();
                if (card != null) {
                    removeCard(card);
                }
            }
        });

        // Draws whatever cards result the application already holds before any request, so a
        // recreated screen is not empty while it waits.
        reloadCardsList();

        // The ids are restored after the list is drawn; a key missing from the bundle gives 0,
        // meaning no request.
        if (savedInstanceState != null) {
            getCardsRequestId = savedInstanceState.getInt("GET_CARDS_REQUEST_ID", 0);
            addCardRequestId = savedInstanceState.getInt("ADD_CARD_REQUEST_ID", 0);
            removeCardRequestId = savedInstanceState.getInt("REMOVE_CARD_REQUEST_ID", 0);
        }

        // Requests that finished while the activity was recreated are handled here.
        if (getCardsRequestId != 0 && !getServiceHelper().isPending(getCardsRequestId)) {
            getCardsRequestId = 0;
            onCardsLoaded();
        }
        if (addCardRequestId != 0 && !getServiceHelper().isPending(addCardRequestId)) {
            addCardRequestId = 0;
            onAddFinished();
        }
        if (removeCardRequestId != 0 && !getServiceHelper().isPending(removeCardRequestId)) {
            removeCardRequestId = 0;
            onRemoveFinished();
        }

        // Only a fresh start fetches the cards. A recreation relies on the restored ids and the
        // stored result instead.
        if (savedInstanceState == null) {
            requestCards();

            // The card payment introduction shows once per install, the first time this screen
            // opens.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (preferences.getBoolean("is_need_show_card_pay_intro_v0", true)) {
                preferences.edit().putBoolean("is_need_show_card_pay_intro_v0", false).commit();
                startActivity(new Intent(this, CardPayIntroActivity.class));
            }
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

        // Back from the bank's page, whatever happened there: the list is loaded again.
        if (requestCode == 1) {
            requestCards();
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("GET_CARDS_REQUEST_ID", getCardsRequestId);
        outState.putInt("ADD_CARD_REQUEST_ID", addCardRequestId);
        outState.putInt("REMOVE_CARD_REQUEST_ID", removeCardRequestId);
    }

    /**
     * The finished id is compared with each stored one in turn; an id that matches none of them is
     * ignored.
     */
    @Override
    public void onRequestResult(int requestId, Intent intent, int resultCode, Bundle data) {
        if (requestId == getCardsRequestId) {
            getCardsRequestId = 0;
            onCardsLoaded();
        } else if (requestId == addCardRequestId) {
            addCardRequestId = 0;
            onAddFinished();
        } else if (requestId == removeCardRequestId) {
            removeCardRequestId = 0;
            onRemoveFinished();
        }
    }

    private void requestCards() {
        Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        // Without a selected city or a complete session nothing is queued and no progress dialog
        // appears, so the stored id stays as it was.
        if (selectedCity != null && !session.isIncomplete()) {
            getCardsRequestId = getServiceHelper().queueCards(
                    selectedCity.getCode(),
                    session.getCountryCode(),
                    session.getLogin(),
                    session.getPassword());

            showProgress(getString(R.string.progress_dialog_text_01));
        }
    }

    private void addCard() {
        Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        if (selectedCity != null && !session.isIncomplete()) {
            // The reply is not taken from this call; onAddFinished reads it from the application.
            addCardRequestId = getServiceHelper().queueAddCard(
                    selectedCity.getCode(),
                    session.getCountryCode(),
                    session.getLogin(),
                    session.getPassword());

            showProgress(getString(R.string.progress_dialog_text_06));
        }
    }

    private void removeCard(Card card) {
        Route selectedCity = RutaxiOnlineApplication.getInstance().getSelectedCity();
        PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
        if (selectedCity != null && !session.isIncomplete()) {
            // The server is told which card to remove by its mask, the same text that starts the
            // card's row.
            removeCardRequestId = getServiceHelper().queueRemoveCard(
                    selectedCity.getCode(),
                    session.getCountryCode(),
                    session.getLogin(),
                    session.getPassword(),
                    card.getMask());

            showProgress(getString(R.string.progress_dialog_text_06));
        }
    }

    private void onCardsLoaded() {
        ProgressDialogFragment.dismissProgress(progressDialog);

        // The list is rebuilt even when the request failed. The server's message is then shown
        // only for a failure that carries one, so a failure with an empty message stays silent.
        reloadCardsList();
        SearchResult result = RutaxiOnlineApplication.getInstance().getCardsResult();
        if (result != null && !result.isSuccess() && !TextUtils.isEmpty(result.getMessage())) {
            showError(result.getMessage());
        }
    }

    private void onAddFinished() {
        ProgressDialogFragment.dismissProgress(progressDialog);

        // The reply is the address of the bank's page where the card is bound.
        SearchOption reply = RutaxiOnlineApplication.getInstance().getCardAddResult();
        if (reply != null) {
            // The page opens only when the reply is checked and its title is non-empty. Otherwise
            // the subtitle is shown as the error; for example, a checked reply with an empty title
            // also lands there.
            if (reply.isChecked() && !TextUtils.isEmpty(reply.getTitle())) {
                Intent intent = new Intent(this, LandingWebActivity.class);
                intent.putExtra("url", reply.getTitle());
                // Request code 1 is the code onActivityResult matches to load the list again.
                startActivityForResult(intent, 1);
            } else {
                showError(reply.getSubtitle());
            }
        }
    }

    private void onRemoveFinished() {
        ProgressDialogFragment.dismissProgress(progressDialog);

        ValidationResult reply = RutaxiOnlineApplication.getInstance().getCardRemoveResult();
        if (reply != null) {
            // After a successful removal the list is fetched from the server again instead of
            // being edited on the device.
            if (reply.isSuccess()) {
                requestCards();
            } else {
                showError(reply.getMessage());
            }
        }
    }

    private ArrayList<Card> getCards() {
        SearchResult result = RutaxiOnlineApplication.getInstance().getCardsResult();
        // Falls back to an empty list when there is no result or it has no items, so callers can
        // iterate over it and index into it without null checks.
        return result != null && result.getItems() != null ? result.getItems() : new ArrayList<Card>();
    }

    /** One row per card, "mask type"; the card orders are paid with is checked. */
    private void reloadCardsList() {
        ArrayList<String> rows = new ArrayList<>();
        for (Card card : getCards()) {
            rows.add(card.getMask() + " " + card.getType());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        // indexOf compares by equals and gives -1 when no card in the list equals the selected
        // one.
        list.setItemChecked(getCards().indexOf(RutaxiOnlineApplication.getInstance().getCard()), true);
    }

    private void showError(String message) {
        MessageDialog dialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01), message);
        dialog.show(getSupportFragmentManager(), "message_dialog");
    }

    private void showProgress(String message) {
        // Replacing the field means later dismiss calls reach only the newest dialog.
        progressDialog = ProgressDialogFragment.newInstance(message);
        ProgressDialogFragment.showProgress(this, progressDialog, "progress_dialog");
    }
}
