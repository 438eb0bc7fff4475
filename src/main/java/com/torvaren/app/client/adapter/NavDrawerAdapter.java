/*
 * Builds a navigation drawer list of fixed rows followed by history entries. The fixed rows are
 * city, favourites, profile, feedback and call operator. A card management row follows only when
 * the selected city's hasMovingStep is true, and then comes a history group row. headerCount is
 * the number of fixed rows, 6 or 7, and history entry i sits at position headerCount + i. The
 * selected city is read from the application singleton, so refreshHeaderCount has to run again
 * when it changes.
 */
package com.torvaren.app.client.adapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.listener.OnDrawerHistoryAction;
import com.torvaren.app.client.model.Place;
import com.torvaren.app.client.model.Route;
import com.torvaren.jto.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NavDrawerAdapter extends BaseAdapter {

    private final Context context;
    private final OnDrawerHistoryAction listener;
    /**
     * Counts the fixed rows, including the history group row. refreshHeaderCount keeps this value
     * and showCards in step: 7 with cards, 6 without.
     */
    private int headerCount = 6;
    private boolean showCards = false;

    private List<Place> historyOrders;

    public NavDrawerAdapter(Context context, OnDrawerHistoryAction listener) {
        this.context = context;
        this.listener = listener;
        refreshHeaderCount();
    }

    /**
     * Called from the constructor and from clearItems. The result depends on the city selected at
     * the time of the call.
     */
    public void refreshHeaderCount() {
        final Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        if (city != null && city.hasMovingStep()) {
            headerCount = 7;
            showCards = true;
        } else {
            headerCount = 6;
            showCards = false;
        }
    }

    /**
     * Drops the history rows and recounts the header rows for the current city, whose card row may
     * have come or gone since the last time.
     */
    public void clearItems() {
        historyOrders = null;
        refreshHeaderCount();
    }

    /**
     * Held by reference. A null or empty list leaves only the fixed rows, minus the history group
     * row.
     */
    public void setHistoryOrders(List<Place> orders) {
        this.historyOrders = orders;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (position == 0) {
            view = vi.inflate(R.layout.row_nav_drawer_city_1, parent, false);

            Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
            TextView cityName = (TextView) view.findViewById(R.id.text_action);
            if (city != null) {
                cityName.setText(city.getName());
            } else {
                cityName.setText("");
            }
        } else if (position == 1) {
            view = vi.inflate(R.layout.row_nav_drawer_favorites, parent, false);
        } else if (position == 2) {
            view = vi.inflate(R.layout.row_nav_drawer_profile, parent, false);
        } else if (position == 3) {
            view = vi.inflate(R.layout.row_nav_drawer_feedback, parent, false);
        } else if (position == 4) {
            view = vi.inflate(R.layout.row_nav_drawer_call_operator, parent, false);
        } else if (showCards) {
            if (position == 5) {
                view = vi.inflate(R.layout.row_nav_drawer_cards_management, parent, false);
            } else if (position == 6) {
                view = vi.inflate(R.layout.row_nav_drawer_history_group, parent, false);
                View clearButton = view.findViewById(R.id.panel_clear);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A clear-history tap sends action 1 with index -1, because no single
                        // entry is meant.
                        listener.onDrawerHistoryAction(1, -1);
                    }
                });
            } else {
                // Reached only for positions at or past headerCount, since showCards and
                // headerCount are always set together. This view is replaced by a history row
                // below.
                view = v;
            }
        } else if (position == 5) {
            view = vi.inflate(R.layout.row_nav_drawer_history_group, parent, false);
            View clearButton = view.findViewById(R.id.panel_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDrawerHistoryAction(1, -1);
                }
            });
        } else {
            view = v;
        }

        // Example without cards: headerCount is 6, so position 6 shows history entry 0 and
        // position 8 shows entry 2.
        if (position >= headerCount) {
            final Place order = historyOrders.get(position - headerCount);
            view = vi.inflate(R.layout.row_nav_drawer_history_item, parent, false);

            TextView dateText = (TextView) view.findViewById(R.id.text_order_date);
            dateText.setText(order.getStreet());

            TextView fromText = (TextView) view.findViewById(R.id.text_order_from);
            fromText.setText(order.getTitle());

            TextView toText = (TextView) view.findViewById(R.id.text_order_to);
            // The last label shows the final string of getPhotos. A null or empty list leaves the
            // layout's own text.
            ArrayList<String> endPoints = order.getPhotos();
            if (endPoints != null && !endPoints.isEmpty()) {
                toText.setText(endPoints.get(endPoints.size() - 1));
            }

            final View menuButton = view.findViewById(R.id.button_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PoppupMenu);
                    final PopupMenu menu = new PopupMenu(wrapper, menuButton);
                    menu.inflate(R.menu.menu_popup_nd_history_element);

                    // Force the popup menu to show item icons through its hidden helper
                    try {
                        // Only the first field named mPopup is used; if there is none, the loop
                        // ends without effect. If the lookup or the call throws, the exception is
                        // printed and the menu still shows.
                        final Field[] fields = menu.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                final Object menuPopupHelper = field.get(menu);
                                final Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                final Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Menu items map to action codes: retry 0, feedback 2, delete 3 and
                            // repeat back 4, each sent with the entry's index in historyOrders.
                            // Any other item returns false and is left unhandled.
                            final int id = menuItem.getItemId();
                            if (id == R.id.menu_delete) {
                                listener.onDrawerHistoryAction(3, position - headerCount);
                                return true;
                            } else if (id == R.id.menu_retry) {
                                listener.onDrawerHistoryAction(0, position - headerCount);
                                return true;
                            } else if (id == R.id.menu_feedback) {
                                listener.onDrawerHistoryAction(2, position - headerCount);
                                return true;
                            } else if (id == R.id.menu_repeate_back) {
                                listener.onDrawerHistoryAction(4, position - headerCount);
                                return true;
                            }
                            return false;
                        }
                    });

                    menu.show();
                }
            });
        }

        return view;
    }

    @Override
    public int getCount() {
        // Example: with cards and 4 history entries the count is 7 + 4 = 11. With no entries it is
        // 7 - 1 = 6, which drops the history group row at position 6.
        int length = historyOrders == null || historyOrders.isEmpty() ? 0 : historyOrders.size();
        return length > 0 ? headerCount + length : headerCount - 1;
    }

    @Override
    public Object getItem(int position) {
        // Fixed rows have no backing item and return null.
        if (position >= headerCount) {
            return historyOrders.get(position - headerCount);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
