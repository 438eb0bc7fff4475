/*
 * Lets the user edit ride preferences and the payment method for the order held in the
 * application's route state, then writes the choices back when the screen is left. onCreate binds
 * every view once. onResume reads the OrderState, the selected city's RouteOptions at the order's
 * end index and the loaded cards. From these it decides which panels and switches are shown,
 * copies the stored values into the widgets, and attaches listeners that keep the checkbox groups
 * and payment switches exclusive. saveSettings runs on Back and on the action bar's up button: it
 * checks the promo code against the city's tags, copies widget states into the OrderState and
 * stores the corporate fields, and leaving is blocked when the promo check fails.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Card;
import com.torvaren.app.client.model.Contact;
import com.torvaren.app.client.model.OrderState;
import com.torvaren.app.client.model.OrderState.OrderMode;
import com.torvaren.app.client.model.OrderState.PaymentType;
import com.torvaren.app.client.model.RouteOptions;
import com.torvaren.app.client.model.SearchResult;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.jto.R;

import java.util.ArrayList;

public class SetPreferencesActivity extends FragmentActivity {

    private Switch cashSwitch;
    private Switch corpCardSwitch;
    private Switch cardSwitch;
    private Switch terminalSwitch;
    private Switch onHourSwitch;
    private CheckBox noSmokeCheck;
    private CheckBox childCheck;
    private CheckBox animalCheck;
    private CheckBox luggage1Check;
    private CheckBox luggage2Check;
    private CheckBox luggage5Check;
    private CheckBox luggage6Check;
    private CheckBox foreignerCheck;
    private CheckBox useTableCheck;
    private CheckBox needSurrenderCheck;
    private CheckBox yellowNumberCarCheck;
    private View onHourPanel;
    private View childPanel;
    private View noSmokePanel;
    private View animalPanel;
    private View luggagePanel;
    private View foreignerPanel;
    private View useTablePanel;
    private View needChangePanel;
    private View cardPanel;
    private View yellowNumberCarPanel;
    private EditText changeSumEdit;
    private EditText childSeatCommentEdit;
    private View corpDetailPanel;
    private EditText corpNumberEdit;
    private EditText corpPasswordEdit;
    private EditText corpNameEdit;
    private CheckBox corpOptimal1Check;
    private CheckBox corpOptimal2Check;
    private View promoCodePanel;
    private EditText promoEdit;

    /**
     * Starts true and is set again on every onResume: true when the cards result failed, was
     * absent or held no items. The card payment switch is offered, restored and counted as
     * available only when this is false.
     */
    private boolean cardsMissing = true;

    /**
     * Makes the four luggage boxes behave like one optional choice. It clears all four, then
     * restores the tapped box's new state, so at most one stays checked. Unchecking the checked
     * box leaves none selected, which saveSettings stores as -1.
     */
    private final CompoundButton.OnCheckedChangeListener luggageListener =
            new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            luggage1Check.setChecked(false);
            luggage2Check.setChecked(false);
            luggage5Check.setChecked(false);
            luggage6Check.setChecked(false);
            buttonView.setChecked(isChecked);
        }
    };

    /**
     * Same pattern as the luggage listener for the two corporate boxes: at most one stays checked
     * and both may be clear, giving a sequence of 1, 2 or 0 in saveSettings.
     */
    private final CompoundButton.OnCheckedChangeListener corpOptimalListener =
            new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            corpOptimal1Check.setChecked(false);
            corpOptimal2Check.setChecked(false);
            buttonView.setChecked(isChecked);
        }
    };

    /**
     * Only looks up and keeps the views and attaches the luggage listener. All values and
     * visibility come from onResume, so they are refreshed each time the screen comes back to the
     * front, for example after returning from card management.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the application's current activity before any layout work.
        RutaxiOnlineApplication.getInstance().setCurrentActivity(this);

        setContentView(R.layout.activity_set_preferences);

        final ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(R.string.title_activity_set_preferences);
        }

        cashSwitch = (Switch) findViewById(R.id.switch_cash);
        corpCardSwitch = (Switch) findViewById(R.id.switch_corp_card);
        cardSwitch = (Switch) findViewById(R.id.switch_card);
        terminalSwitch = (Switch) findViewById(R.id.switch_terminal);
        onHourSwitch = (Switch) findViewById(R.id.switch_on_hour);
        noSmokeCheck = (CheckBox) findViewById(R.id.checkBox_no_smoke);
        childCheck = (CheckBox) findViewById(R.id.checkBox_child);
        animalCheck = (CheckBox) findViewById(R.id.checkBox_animal);
        luggage1Check = (CheckBox) findViewById(R.id.checkBox_luggage_1);
        luggage2Check = (CheckBox) findViewById(R.id.checkBox_luggage_2);
        luggage5Check = (CheckBox) findViewById(R.id.checkBox_luggage_5);
        luggage6Check = (CheckBox) findViewById(R.id.checkBox_luggage_6);
        foreignerCheck = (CheckBox) findViewById(R.id.checkBox_foreigner);
        useTableCheck = (CheckBox) findViewById(R.id.checkBox_use_table);
        needSurrenderCheck = (CheckBox) findViewById(R.id.checkBox_need_surrender);
        yellowNumberCarCheck = (CheckBox) findViewById(R.id.checkBox_yellow_number_car);

        onHourPanel = findViewById(R.id.panel_on_hour);
        childPanel = findViewById(R.id.panel_child);
        noSmokePanel = findViewById(R.id.panel_no_smoke);
        animalPanel = findViewById(R.id.panel_animal);
        luggagePanel = findViewById(R.id.panel_luggage);
        foreignerPanel = findViewById(R.id.panel_foreigner);
        useTablePanel = findViewById(R.id.panel_use_table);
        needChangePanel = findViewById(R.id.panel_need_change);
        cardPanel = findViewById(R.id.panel_card);
        yellowNumberCarPanel = findViewById(R.id.panel_yellow_number_car);

        changeSumEdit = (EditText) findViewById(R.id.edit_change_sum);
        childSeatCommentEdit = (EditText) findViewById(R.id.edit_child_seat_comment);
        corpDetailPanel = findViewById(R.id.panel_corp_detail);
        corpNumberEdit = (EditText) findViewById(R.id.editText_corp_number);
        corpPasswordEdit = (EditText) findViewById(R.id.editText_corp_password);
        corpNameEdit = (EditText) findViewById(R.id.editText_corp_name);

        corpOptimal1Check = (CheckBox) findViewById(R.id.checkBox_corp_optimal_1);
        corpOptimal2Check = (CheckBox) findViewById(R.id.checkBox_corp_optimal_2);

        promoCodePanel = findViewById(R.id.panel_promo_code);
        promoEdit = (EditText) findViewById(R.id.edit_promo);

        luggage1Check.setOnCheckedChangeListener(luggageListener);
        luggage2Check.setOnCheckedChangeListener(luggageListener);
        luggage5Check.setOnCheckedChangeListener(luggageListener);
        luggage6Check.setOnCheckedChangeListener(luggageListener);

        // A non-null bundle means the activity is being recreated, for example after rotation, so
        // the open event is logged only on a fresh open.
        if (savedInstanceState == null) {
            FlurryAgent.logEvent("Open_SetPreferencesActivity");
        }
    }

    /**
     * If the application has no route state, nothing is filled in and every widget keeps its
     * layout defaults.
     */
    @Override
    public void onResume() {
        super.onResume();

        OrderState os = RutaxiOnlineApplication.getInstance().getRouteState();
        if (os != null) {
            // The order's end index selects which RouteOptions entry of the selected city drives
            // visibility here and in saveSettings.
            int i = os.getEndIndex();

            final ArrayList<RouteOptions> routeOptions =
                    RutaxiOnlineApplication.getInstance().getSelectedCity().getRouteOptions();
            // When the city has no options list or the index is past its end, this whole block is
            // skipped: no visibility changes and no payment or checkbox listeners. The promo,
            // corporate contact and sequence fields below are still filled.
            if (routeOptions != null && i < routeOptions.size()) {
                final RouteOptions options = routeOptions.get(i);
                if (options.isToll()) {
                    corpCardSwitch.setVisibility(View.VISIBLE);
                } else {
                    corpCardSwitch.setVisibility(View.GONE);
                }

                if (options.isCycling()) {
                    terminalSwitch.setVisibility(View.VISIBLE);
                } else {
                    terminalSwitch.setVisibility(View.GONE);
                }

                // The corporate detail panel starts hidden and is shown again below only when a
                // corporate card payment is restored.
                corpDetailPanel.setVisibility(View.GONE);

                if (options.isUnpaved()) {
                    onHourPanel.setVisibility(View.VISIBLE);
                } else {
                    onHourPanel.setVisibility(View.GONE);
                }

                // Each optional panel follows one flag of the chosen RouteOptions: shown when the
                // flag is true, removed from layout (GONE) when false.
                animalPanel.setVisibility(options.isMetro() ? View.VISIBLE : View.GONE);
                luggagePanel.setVisibility(options.isBike() ? View.VISIBLE : View.GONE);
                childPanel.setVisibility(options.isTrain() ? View.VISIBLE : View.GONE);
                noSmokePanel.setVisibility(options.isTaxi() ? View.VISIBLE : View.GONE);
                foreignerPanel.setVisibility(options.isWalking() ? View.VISIBLE : View.GONE);
                useTablePanel.setVisibility(options.isTram() ? View.VISIBLE : View.GONE);
                needChangePanel.setVisibility(options.isSharedRide() ? View.VISIBLE : View.GONE);
                cardPanel.setVisibility(options.isMoving() ? View.VISIBLE : View.GONE);
                yellowNumberCarPanel.setVisibility(options.isValid() ? View.VISIBLE : View.GONE);

                // The add-card link opens card management. When the user comes back, onResume runs
                // again and re-reads the cards result, so a newly added card can reveal the card
                // switch.
                View addCard = findViewById(R.id.text_add_card);
                addCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(SetPreferencesActivity.this, CardsManagementActivity.class);
                        startActivity(i);
                    }
                });

                // Cards count only when the stored search result exists and reports success. A
                // failed or missing result is treated the same as an empty list.
                ArrayList<Card> cards = null;
                SearchResult result = RutaxiOnlineApplication.getInstance().getCardsResult();
                if (result != null && result.isSuccess()) {
                    cards = result.getItems();
                }

                TextView autopayHint = (TextView) findViewById(R.id.text_autopay_hint);

                // With no cards the add link replaces the card switch. With cards, the switch is
                // shown, and the autopay hint also appears when the route option's isPrivateRoad
                // flag is set.
                if (cards == null || cards.isEmpty()) {
                    cardsMissing = true;
                    addCard.setVisibility(View.VISIBLE);
                    cardSwitch.setVisibility(View.GONE);
                    autopayHint.setVisibility(View.GONE);
                } else {
                    cardsMissing = false;
                    addCard.setVisibility(View.GONE);
                    cardSwitch.setVisibility(View.VISIBLE);
                    if (options.isPrivateRoad()) {
                        autopayHint.setVisibility(View.VISIBLE);
                    } else {
                        autopayHint.setVisibility(View.GONE);
                    }
                }

                // Copies the stored boolean preferences into their checkboxes, one getter per box.
                // saveSettings writes them back through the matching setters.
                animalCheck.setChecked(os.isByRoute());
                childCheck.setChecked(os.isInRoute());
                noSmokeCheck.setChecked(os.isPending());
                foreignerCheck.setChecked(os.isReady());
                useTableCheck.setChecked(os.isConfirmed());
                yellowNumberCarCheck.setChecked(os.isOffline());
                final boolean priceLocked = os.isPriceLocked();
                final int zone = os.getZone();
                needSurrenderCheck.setChecked(priceLocked);
                // A zone of zero or less shows an empty field rather than "0". On save, an empty
                // field becomes 0 again, so the value round-trips.
                changeSumEdit.setText(zone > 0 ? String.valueOf(zone) : "");

                final View panel = findViewById(R.id.panel_change_sum);
                panel.setVisibility(View.GONE);
                // The change-sum panel starts visible only if the stored price-locked flag is set.
                // After that, the checkbox listener below toggles it.
                if (priceLocked) {
                    panel.setVisibility(View.VISIBLE);
                } else {
                    panel.setVisibility(View.GONE);
                }

                // Shows or hides the change-sum panel with the checkbox. Because this listener is
                // attached after the initial setChecked above, restoring the stored state does not
                // scroll the screen on the first resume.
                needSurrenderCheck.setOnCheckedChangeListener(
                        new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            panel.setVisibility(View.VISIBLE);
                        } else {
                            panel.setVisibility(View.GONE);
                        }
                        final ScrollView sv = (ScrollView) findViewById(R.id.scroll);
                        // The scroll is posted so it runs after the visibility change has been
                        // laid out. Scrolling at once would measure the old content height and
                        // could stop short of the newly shown panel.
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }

                });

                // The child-seat comment panel follows the child checkbox, the same way the
                // change-sum panel follows the price-locked box. The note text is restored whether
                // or not the panel is shown.
                final View childSeatCommentPanel = findViewById(R.id.panel_child_seat_comment);
                childSeatCommentPanel.setVisibility(View.GONE);
                final String note = os.getNote();
                childSeatCommentEdit.setText(note);
                if (os.isInRoute()) {
                    childSeatCommentPanel.setVisibility(View.VISIBLE);
                } else {
                    childSeatCommentPanel.setVisibility(View.GONE);
                }

                childCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            childSeatCommentPanel.setVisibility(View.VISIBLE);
                        } else {
                            childSeatCommentPanel.setVisibility(View.GONE);
                        }
                    }
                });

                // findFirstSelected returns a luggage index 0 to 3, matching the order used by
                // saveSettings: boxes 1, 2, 5 and 6. A negative or larger value leaves all four
                // clear.
                i = os.findFirstSelected();
                luggage1Check.setChecked(false);
                luggage2Check.setChecked(false);
                luggage5Check.setChecked(false);
                luggage6Check.setChecked(false);
                // Setting one box here also runs luggageListener, which clears the others first,
                // so the restored selection stays exclusive.
                if (i >= 0) {
                    if (i == 0) {
                        luggage1Check.setChecked(true);
                    } else if (i == 1) {
                        luggage2Check.setChecked(true);
                    } else if (i == 2) {
                        luggage5Check.setChecked(true);
                    } else if (i == 3) {
                        luggage6Check.setChecked(true);
                    }
                }

                // A stored payment type whose route option is now off, or a card with no saved
                // card loaded, falls back to cash, so the screen never shows a checked switch that
                // is hidden.
                if (os.getPaymentType() == PaymentType.Cash) {
                    cashSwitch.setChecked(true);
                    corpCardSwitch.setChecked(false);
                    cardSwitch.setChecked(false);
                    terminalSwitch.setChecked(false);
                    corpDetailPanel.setVisibility(View.GONE);
                } else if (os.getPaymentType() == PaymentType.CorpCard) {
                    if (options.isToll()) {
                        cashSwitch.setChecked(false);
                        cardSwitch.setChecked(false);
                        corpCardSwitch.setChecked(true);
                        terminalSwitch.setChecked(false);
                        corpDetailPanel.setVisibility(View.VISIBLE);
                    } else {
                        cashSwitch.setChecked(true);
                        cardSwitch.setChecked(false);
                        corpCardSwitch.setChecked(false);
                        terminalSwitch.setChecked(false);
                        corpDetailPanel.setVisibility(View.GONE);
                    }
                } else if (os.getPaymentType() == PaymentType.CreditCard) {
                    // Card payment is restored only when the isMoving option is on and at least
                    // one card was loaded. For example, a stored CreditCard with an empty card
                    // list shows cash checked instead.
                    if (options.isMoving() && !cardsMissing) {
                        cashSwitch.setChecked(false);
                        cardSwitch.setChecked(true);
                        terminalSwitch.setChecked(false);
                        corpCardSwitch.setChecked(false);
                    } else {
                        cashSwitch.setChecked(true);
                        cardSwitch.setChecked(false);
                        terminalSwitch.setChecked(false);
                        corpCardSwitch.setChecked(false);
                    }
                    corpDetailPanel.setVisibility(View.GONE);
                } else if (os.getPaymentType() == PaymentType.Terminal) {
                    if (options.isCycling()) {
                        cashSwitch.setChecked(false);
                        cardSwitch.setChecked(false);
                        terminalSwitch.setChecked(true);
                        corpCardSwitch.setChecked(false);
                    } else {
                        cashSwitch.setChecked(true);
                        cardSwitch.setChecked(false);
                        terminalSwitch.setChecked(false);
                        corpCardSwitch.setChecked(false);
                    }
                    corpDetailPanel.setVisibility(View.GONE);
                }

                // ByTime is shown as on only when the isUnpaved option allows it, which also keeps
                // the on-hour panel visible. Any other mode leaves the switch as it was.
                if (os.getMode() == OrderMode.Route) {
                    onHourSwitch.setChecked(false);
                } else if (os.getMode() == OrderMode.ByTime) {
                    if (options.isUnpaved()) {
                        onHourSwitch.setChecked(true);
                    } else {
                        onHourSwitch.setChecked(false);
                    }
                }

                // Keeps the payment switches mutually exclusive, like a radio group
                final CompoundButton.OnCheckedChangeListener paymentListener =
                        new CompoundButton.OnCheckedChangeListener() {

                    // Setting the other switches from inside onCheckedChanged calls this same
                    // listener again for each one. The flag makes those nested calls return at
                    // once, so only the user's tap is processed.
                    private boolean handling = false;
                    // Which payment types are available: cash, card, terminal, corporate card
                    boolean[] states = new boolean[4];

                    {
                        // Cash is always available. The card flag uses the same rule as the
                        // restore step above, and the terminal and corporate flags match the
                        // switches' visibility rules.
                        states[0] = true;
                        states[1] = options.isMoving() && !cardsMissing;
                        states[2] = options.isCycling();
                        states[3] = options.isToll();
                    }

                    // Index of the next available payment type after i, wrapping around
                    private int nextEnabled(int i) {
                        // Starts one past i and checks four positions, wrapping at the array
                        // length, so every index, including i itself, is tried once. Example:
                        // states {true,false,true,false} and i=0 checks 1, then 2, and returns 2.
                        // Because states[0] is always true, 0 is reached at worst and the -1
                        // return is not hit.
                        i++;
                        int n = states.length;
                        for (boolean v : states) {
                            if (i == n) {
                                i = 0;
                            }
                            if (states[i]) {
                                return i;
                            }
                            i++;
                        }
                        return -1;
                    }

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (handling) {
                            return;
                        }
                        handling = true;

                        // Clears all four switches and hides both the corporate details and the
                        // promo panel before applying the tapped switch's new state. This leaves
                        // at most one switch on.
                        cashSwitch.setChecked(false);
                        corpCardSwitch.setChecked(false);
                        cardSwitch.setChecked(false);
                        terminalSwitch.setChecked(false);
                        corpDetailPanel.setVisibility(View.GONE);
                        updatePromoVisibility(false);

                        // On a check, only the tapped switch is turned back on. Cash, card and
                        // terminal show the promo panel (subject to the city having tags), while
                        // the corporate card shows its detail panel and keeps promo hidden.
                        if (buttonView == cashSwitch) {
                            if (isChecked) {
                                cashSwitch.setChecked(true);
                                updatePromoVisibility(true);
                            }
                        } else if (buttonView == cardSwitch) {
                            if (isChecked) {
                                cardSwitch.setChecked(true);
                                updatePromoVisibility(true);
                            }
                        } else if (buttonView == terminalSwitch) {
                            if (isChecked) {
                                terminalSwitch.setChecked(true);
                                updatePromoVisibility(true);
                            }
                        } else if (buttonView == corpCardSwitch) {
                            if (isChecked) {
                                corpCardSwitch.setChecked(true);
                                corpDetailPanel.setVisibility(View.VISIBLE);
                                updatePromoVisibility(false);
                            }
                        }

                        // Unchecking must never leave the order with no payment. The switch that
                        // goes off is mapped to its states index, and a replacement is picked so
                        // that one switch is always on.
                        if (!isChecked) {
                            int type = -1;
                            if (buttonView == cashSwitch) {
                                type = 0;
                            } else if (buttonView == cardSwitch) {
                                type = 1;
                            }
                            if (buttonView == terminalSwitch) {
                                type = 2;
                            }
                            if (buttonView == corpCardSwitch) {
                                type = 3;
                            }
                            // For cash, type is 0, so nextEnabled(0) yields the first enabled of
                            // card, terminal and corporate card, or 0 again if none is enabled.
                            if (type == 0) {
                                type = nextEnabled(type);
                            } else {
                                type = 0;
                            }
                            // Corporate card as the fallback shows its details and hides the promo
                            // panel, matching the direct-check case above.
                            if (type >= 0) {
                                if (type == 0) {
                                    cashSwitch.setChecked(true);
                                    updatePromoVisibility(true);
                                } else if (type == 1) {
                                    cardSwitch.setChecked(true);
                                    updatePromoVisibility(true);
                                } else if (type == 2) {
                                    terminalSwitch.setChecked(true);
                                    updatePromoVisibility(true);
                                } else if (type == 3) {
                                    corpCardSwitch.setChecked(true);
                                    corpDetailPanel.setVisibility(View.VISIBLE);
                                    updatePromoVisibility(false);
                                }
                            }
                        }

                        // The flag is cleared only at the end, after every nested setChecked has
                        // returned, so the whole group change counts as one step.
                        handling = false;
                    }
                };

                // Attached after the stored payment type has been applied, so restoring the
                // switches does not run the exclusivity logic or move the fallback.
                cashSwitch.setOnCheckedChangeListener(paymentListener);
                cardSwitch.setOnCheckedChangeListener(paymentListener);
                corpCardSwitch.setOnCheckedChangeListener(paymentListener);
                terminalSwitch.setOnCheckedChangeListener(paymentListener);
            }

            // The promo field is filled from the order's label whenever a route state exists, even
            // if no route option matched.
            final String label = os.getLabel();
            promoEdit.setText(label);

            // The three corporate fields are filled from the stored contact's name, email and
            // phone, in that order. With no stored contact, the fields keep whatever text they
            // already hold.
            Contact contact = RutaxiOnlineApplication.getInstance().getCorpContact();
            if (contact != null) {
                corpNumberEdit.setText(contact.getName());
                corpNameEdit.setText(contact.getEmail());
                corpPasswordEdit.setText(contact.getPhone());
            }

            // A sequence of 1 or 2 checks the matching corporate box. Zero, negative or other
            // values leave both clear. The listener is attached afterwards so this restore does
            // not run it.
            i = os.getSequence();
            corpOptimal1Check.setChecked(false);
            corpOptimal2Check.setChecked(false);
            if (i > 0) {
                if (i == 1) {
                    corpOptimal1Check.setChecked(true);
                } else if (i == 2) {
                    corpOptimal2Check.setChecked(true);
                }
            }
            corpOptimal1Check.setOnCheckedChangeListener(corpOptimalListener);
            corpOptimal2Check.setOnCheckedChangeListener(corpOptimalListener);

            // Promo stays hidden while a visible corporate card switch is on. In every other case
            // it is shown if the city has promo tags.
            if (corpCardSwitch.getVisibility() == View.VISIBLE && corpCardSwitch.isChecked()) {
                updatePromoVisibility(false);
            } else {
                updatePromoVisibility(true);
            }
        }
    }

    /**
     * Back only leaves the screen when saving succeeds. A rejected promo code keeps the user here
     * with the message dialog shown.
     */
    @Override
    public void onBackPressed() {
        if (saveSettings()) {
            super.onBackPressed();
        }
    }

    /**
     * The panel appears only when the caller asks for it and the selected city's tag list is
     * non-empty. For example, needShow true with no tags still hides it.
     */
    private void updatePromoVisibility(boolean needShow) {
        boolean hasPromo = !RutaxiOnlineApplication.getInstance()
                .getSelectedCity().getTags().isEmpty();
        if (needShow && hasPromo) {
            promoCodePanel.setVisibility(View.VISIBLE);
        } else {
            promoCodePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when a non-empty promo code is not one of the city's tags. Because that
     * check runs first, a rejected code leaves the OrderState and the stored credentials
     * unchanged.
     */
    private boolean saveSettings() {
        final OrderState os = RutaxiOnlineApplication.getInstance().getRouteState();

        // The code is trimmed before matching and saving. Whitespace only counts as empty, which
        // skips validation and saves an empty label.
        String promo = promoEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(promo)) {
            final ArrayList<String> notes =
                    RutaxiOnlineApplication.getInstance().getSelectedCity().getTags();
            if (notes != null && !notes.isEmpty()) {
                boolean found = false;

                // Matching is exact and case-sensitive against each tag. When the city has a null
                // or empty tag list, any entered code is accepted without checking.
                for (String note : notes) {
                    if (note.equals(promo)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    MessageDialog.newInstance(
                            getString(R.string.message_dialog_title_01),
                            getString(R.string.message_dialog_text_05))
                            .show(getSupportFragmentManager(), "message_dialog");
                    return false;
                }
            }
        }

        if (os != null) {
            os.setLabel(promo);

            boolean inRoute = childCheck.isChecked();
            boolean byRoute = animalCheck.isChecked();
            boolean pending = noSmokeCheck.isChecked();
            boolean ready = foreignerCheck.isChecked();
            boolean confirmed = useTableCheck.isChecked();
            boolean offline = yellowNumberCarCheck.isChecked();
            boolean fixed = needSurrenderCheck.isChecked();
            // Luggage is -1 when no box is checked; otherwise 0 to 3 in box order. selectOnly
            // receives the same index that findFirstSelected supplies in onResume.
            int luggage = -1;

            if (luggage1Check.isChecked()) {
                luggage = 0;
            } else if (luggage2Check.isChecked()) {
                luggage = 1;
            } else if (luggage5Check.isChecked()) {
                luggage = 2;
            } else if (luggage6Check.isChecked()) {
                luggage = 3;
            }

            os.setInRoute(inRoute);
            os.setByRoute(byRoute);
            os.selectOnly(luggage);
            os.setPending(pending);
            os.setReady(ready);
            os.setConfirmed(confirmed);
            os.setOffline(offline);

            // Parsing failures fall back to zero. For example, "250" gives 250, while "", "12a" or
            // a number too large for an int all give 0.
            String s = changeSumEdit.getText().toString();
            int zone = 0;
            if (!TextUtils.isEmpty(s)) {
                try {
                    zone = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    zone = 0;
                }
            }
            os.setZone(zone);
            os.setPriceLocked(fixed);
            os.setNote(childSeatCommentEdit.getText().toString());

            // Looks up the same RouteOptions entry that onResume used. If it cannot be found,
            // payment type and mode are left as stored.
            int i = os.getEndIndex();

            RouteOptions options = null;
            final ArrayList<RouteOptions> routeOptions =
                    RutaxiOnlineApplication.getInstance().getSelectedCity().getRouteOptions();
            if (routeOptions != null && i < routeOptions.size()) {
                options = routeOptions.get(i);
            }

            if (options != null) {
                // Each non-cash choice is saved only when its route option flag still allows it;
                // otherwise cash is saved. If no switch is checked, the stored payment type is not
                // changed.
                if (cashSwitch.isChecked()) {
                    os.setPaymentType(PaymentType.Cash);
                } else if (corpCardSwitch.isChecked()) {
                    if (options.isToll()) {
                        os.setPaymentType(PaymentType.CorpCard);
                    } else {
                        os.setPaymentType(PaymentType.Cash);
                    }
                } else if (cardSwitch.isChecked()) {
                    if (options.isMoving()) {
                        os.setPaymentType(PaymentType.CreditCard);
                    } else {
                        os.setPaymentType(PaymentType.Cash);
                    }
                } else if (terminalSwitch.isChecked()) {
                    if (options.isCycling()) {
                        os.setPaymentType(PaymentType.Terminal);
                    } else {
                        os.setPaymentType(PaymentType.Cash);
                    }
                }

                // ByTime is saved only when the on-hour switch is on and the isUnpaved option is
                // set. Every other case saves Route.
                if (!onHourSwitch.isChecked()) {
                    os.setMode(OrderMode.Route);
                } else if (options.isUnpaved()) {
                    os.setMode(OrderMode.ByTime);
                } else {
                    os.setMode(OrderMode.Route);
                }
            }
        }

        // The corporate fields are read and saved even when there is no route state. Only the
        // sequence is skipped in that case.
        final String corpNumber = corpNumberEdit.getText().toString().trim();
        final String corpPassword = corpPasswordEdit.getText().toString().trim();
        final String corpName = corpNameEdit.getText().toString().trim();

        // If both corporate boxes were somehow checked, the first one wins, giving 1.
        int sequence = 0;
        if (corpOptimal1Check.isChecked()) {
            sequence = 1;
        } else if (corpOptimal2Check.isChecked()) {
            sequence = 2;
        }
        if (os != null) {
            os.setSequence(sequence);
        }
        RutaxiOnlineApplication.getInstance()
                .saveUserCredentials(corpNumber, corpPassword, corpName);

        // Reached only after the promo check passed, so callers may close the screen.
        return true;
    }

    /**
     * The up button saves like Back does. The event is consumed even when saving fails, so the
     * screen stays open behind the message dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (saveSettings()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
