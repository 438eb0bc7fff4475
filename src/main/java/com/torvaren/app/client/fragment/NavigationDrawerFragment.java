/*
 * Runs a side drawer whose list shows the order history kept by the application singleton. The
 * host activity must implement NavigationDrawerCallbacks, checked in onAttach, and
 * OnDrawerHistoryAction, cast in onCreateView. It must also call setUp after its own view exists,
 * to bind the DrawerLayout, the action bar and the toggle. The history is reloaded each time the
 * drawer opens and whenever refreshDrawerItems is called. Row taps pass through selectItem, which
 * may close the drawer, checks the row and forwards the position to the host. The selected row
 * survives recreation through the saved state, and preferences record the first time the drawer
 * was opened.
 */
package com.torvaren.app.client.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvaren.app.client.adapter.NavDrawerAdapter;
import com.torvaren.app.client.application.AppBrandHolder;
import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Place;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.listener.OnDrawerHistoryAction;
import com.torvaren.jto.R;

import java.util.ArrayList;

/**
 * Navigation drawer whose list shows the order history and reports taps to the hosting activity.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Bundle key that carries currentPosition across activity recreation.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Preferences key set to true the first time the drawer is opened; it is never reset here.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Set in onAttach and cleared in onDetach, so selectItem checks it for null before forwarding
     * a tap.
     */
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View drawerView;
    private NavDrawerAdapter adapter;
    /**
     * Read from preferences in onCreate and turned on in onDrawerOpened; once true it is not
     * written again.
     */
    private boolean userLearnedDrawer;
    private boolean fromSavedInstanceState;
    /**
     * Index of the last tapped row. It is restored in onCreate, saved in onSaveInstanceState and
     * checked again in onCreateView.
     */
    private int currentPosition = 0;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so the options menu callbacks reach this fragment, letting the drawer toggle
        // handle the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, null);
        drawerList = (ListView) view.findViewById(R.id.list_navigation_drawer);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // The host activity must implement OnDrawerHistoryAction or this cast throws.
        adapter = new NavDrawerAdapter(getActivity(), (OnDrawerHistoryAction) getActivity());
        drawerList.setAdapter(adapter);
        // Re-checks the row restored from saved state, or row 0 on a fresh start.
        drawerList.setItemChecked(currentPosition, true);
        return view;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the DrawerLayout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * fragmentId is looked up in the activity's views, and the activity's framework action bar is
     * configured, so the activity must have both before this call.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle provides convenient helpers for tying together the
        // prescribed interactions between a top-level sliding drawer and the action bar.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout,
                R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would return null; the isAdded check stops here in that case.
                if (!NavigationDrawerFragment.this.isAdded()) return;
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) return;
                // Only the first open writes the preference; apply() saves it in the background.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                // Reloads the order history each time the drawer opens, so the list always shows
                // current data.
                adapter.clearItems();
                ArrayList<Place> history = RutaxiOnlineApplication.getInstance().getHistory();
                adapter.setHistoryOrders(history);
                adapter.notifyDataSetChanged();

                // Rebuilds the action bar menu so its items can reflect the drawer's open or
                // closed state.
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        // syncState is posted so it runs after the DrawerLayout has restored its open or closed
        // state, keeping the indicator in step with the drawer.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    private void selectItem(int position) {
        currentPosition = position;

        Route city = RutaxiOnlineApplication.getInstance().getSelectedCity();
        // A missing selected city counts as having no moving step.
        boolean hasMovingStep = city == null ? false : city.hasMovingStep();

        // Taps on rows 0 to 5 always close the drawer, provided setUp has run.
        if (drawerLayout != null && (position == 0 || position == 1 || position == 2 || position == 3 || position == 4 || position == 5))
            drawerLayout.closeDrawer(drawerView);

        // Row 6 closes the drawer only for this one brand and only when the selected city has a
        // moving step; in every other case a tap leaves the drawer open.
        if (drawerLayout != null && AppConfig.brand == AppBrandHolder.Brand.Rutaxi) {
            if (hasMovingStep && position == 6) {
                drawerLayout.closeDrawer(drawerView);
            }
        }
        if (drawerList != null) {
            // The row is checked before the host is told, so the list already shows the selection
            // when the callback runs.
            drawerList.setItemChecked(position, true);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Replaces the cast failure with a message that names the interface the activity is
            // missing.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops later taps from calling into an activity that is detached.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on setUp having created drawerToggle before the configuration changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (drawerLayout != null) {
            isDrawerOpen();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items go to
        // the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBarCompat() {
        return getActivity().getActionBar();
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Repeats the reload that onDrawerOpened performs, so the host can refresh the history without
     * opening the drawer; the adapter exists only after onCreateView has run.
     */
    public void refreshDrawerItems() {
        adapter.clearItems();

        ArrayList<Place> history = RutaxiOnlineApplication.getInstance().getHistory();
        adapter.setHistoryOrders(history);
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host activity, which receives the raw list position of the tapped row.
     */
    public static interface NavigationDrawerCallbacks {

        void onNavigationDrawerItemSelected(int position);
    }
}
