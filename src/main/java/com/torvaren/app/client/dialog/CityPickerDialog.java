/*
 * Shows a non-cancellable-by-default dialog in which the user picks a city from the application's
 * city list, with an optional panel for city auto-detection. newInstance packs the city id and the
 * detection flag into the fragment arguments, and onCreateView reads them back to build the view,
 * preselect a spinner entry and wire the buttons. The auto-detect checkbox writes straight through
 * to the application singleton on every toggle. Pressing OK passes the selected route's title to
 * the hosting activity, which must implement CitySelectionListener, and then dismisses.
 */
package com.torvaren.app.client.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Route;
import com.torvaren.jto.R;

import java.util.ArrayList;

public class CityPickerDialog extends DialogFragment {
	/**
	 * Set in onCreateView and read later by the OK click handler to get the current selection.
	 */
	private Spinner citySpinner;
	
	/**
	 * Arguments are stored in the Bundle rather than fields so they survive fragment re-creation;
	 * an empty or null cityId makes onCreateView fall back to the application's current city id.
	 */
	public static CityPickerDialog newInstance(String cityId, boolean isDetectedDialog) {
		CityPickerDialog dialog = new CityPickerDialog();
		
		Bundle arguments = new Bundle();
		arguments.putString("city", cityId);
		
		arguments.putBoolean("is_detected_dialog", isDetectedDialog);
		dialog.setArguments(arguments);
		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String cityId = getArguments().getString("city");
		boolean isDetectedDialog = getArguments().getBoolean("is_detected_dialog");
		View view = inflater.inflate(R.layout.fragment_dialog_choose_city, container);
		// The detection panel is shown only when the dialog was opened as the detection variant,
		// and is GONE otherwise so it takes no space.
		View detectionPanel = view.findViewById(R.id.panel_detection);
		if(isDetectedDialog){
			detectionPanel.setVisibility(View.VISIBLE);
		}else{
			detectionPanel.setVisibility(View.GONE);
		}
		CheckBox autodetectBox = (CheckBox)view.findViewById(R.id.checkbox_autodetect);
		// The checkbox starts from the stored application setting, so reopening the dialog
		// reflects the last choice.
		autodetectBox.setChecked(RutaxiOnlineApplication.getInstance().isCityAutodetection());

		autodetectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				RutaxiOnlineApplication.getInstance().setCityAutodetection(b);
			}
		});

		citySpinner = (Spinner)view.findViewById(R.id.spinner_dialog_city);

		getDialog().setTitle(getString(R.string.layout_dialog_chose_city_text_03));
		setCancelable(false);
		
		ArrayList<Route> list = new ArrayList<Route>();
		
		// Stays 0 when nothing matches, so the first city is preselected; with an empty list the
		// spinner has nothing to select.
		int selectedIndex = 0;
		
		ArrayList<Route> cities = RutaxiOnlineApplication.getInstance().getCities();
		String selectedCity = cityId;
		// An empty or null argument falls back to the application's stored city id.
		if(TextUtils.isEmpty(cityId))
			selectedCity = RutaxiOnlineApplication.getInstance().getCityId();
		if(cities != null && !cities.isEmpty()){
			list.clear();
			int i = 0;
			for(Route city : cities){
				list.add(city);
				// The wanted id is compared with each route's title; if several titles match, the
				// last one wins because the loop keeps going. For example, with titles [A, B, C]
				// and id "B", selectedIndex becomes 1.
				if(selectedCity != null && selectedCity.equals(city.getTitle()))
					selectedIndex = i;
				i++;
			}
		}
		
		ArrayAdapter<Route> adapter = new ArrayAdapter<Route>(getActivity(), 
				android.R.layout.simple_list_item_1, android.R.id.text1,
				list);
		citySpinner.setAdapter(adapter);
		citySpinner.setSelection(selectedIndex);


		view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CitySelectionListener listener = (CitySelectionListener)getActivity();
				if (listener != null) {
					Route city = (Route) citySpinner.getSelectedItem();
					// With an empty city list getSelectedItem returns null, and OK then only
					// dismisses without notifying the listener.
					if (city != null)
						listener.onCitySelected(city.getTitle());
				}
				dismiss();
			}
		});

		// This overrides setCancelable(false) above: only the detection variant of the dialog can be
		// cancelled.
		setCancelable(isDetectedDialog);

		return view;
	}

	public interface CitySelectionListener {
		public void onCitySelected(String city);
	}
}
