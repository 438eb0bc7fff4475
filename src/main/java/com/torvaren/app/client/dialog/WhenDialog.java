/*
 * Lets the user pick when something should happen: now, or today or tomorrow at a chosen hour and
 * five-minute slot. onCreate seeds result, choice, hour and minute from the
 * "is_now" and "date" values. onViewCreated then wires three NumberPickers and a "now"
 * CheckBox. Every listener first updates choice, hour or minute, then calls applySelection to
 * rebuild result, then updateDetail to show it. The OK button applies the selection once more and
 * passes result to getActivity(), cast to OnOrderTimeSet. onViewCreated depends on choice, hour
 * and minute having already been seeded.
 */
package com.torvaren.app.client.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torvaren.app.client.listener.OnOrderTimeSet;
import com.torvaren.app.client.model.TimeSetting;
import com.torvaren.jto.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class WhenDialog extends DialogFragment {

    public enum WhenOption {
        Now, Today, Tomorrow
    }

    /**
     * Selection handed out on OK. The enabled flag set means "now". Otherwise the time field holds
     * the chosen moment, recomputed by applySelection.
     */
    private TimeSetting result;

    /**
     * Drives applySelection and the picker set-up. It is Now only while the CheckBox is checked or
     * the stored flag was set.
     */
    private WhenOption choice;

    /**
     * Hour of day, 0 to 23. It starts from the stored date and is later clamped to the current
     * hour whenever Today is chosen.
     */
    private int hour;
    /**
     * Minute of hour, a multiple of 5: the picker writes one, and a stored date's minute is seeded
     * down to its five-minute slot.
     */
    private int minute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        result = new TimeSetting();
        // The missing-key default of true means a Bundle without "is_now" opens in Now mode, and
        // "date" is then not examined.
        result.setEnabled(getArguments().getBoolean("is_now", true));
        result.setTime((Date)getArguments().getSerializable("date"));

        if (result.isEnabled()) {
            choice = WhenOption.Now;
        } else {
            Date date = result.getTime();
            // In timed mode a missing date is replaced by the current time, so the hour and minute
            // fields and result always have a value to start from.
            if (date == null) {
                date = new Date();
                result.setTime(date);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE) / 5 * 5;

            // A date that is neither today nor tomorrow also maps to Today, because the when
            // picker offers only those two entries.
            if (DateUtils.isToday(date.getTime())) {
                choice = WhenOption.Today;
            } else if (isTomorrow(date.getTime())) {
                choice = WhenOption.Tomorrow;
            } else {
                choice = WhenOption.Today;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_when, container, false);
        getDialog().setTitle(getString(R.string.dialog_set_when_text_01));

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final NumberPicker hours = (NumberPicker) view.findViewById(R.id.numberPicker_hours);
        final NumberPicker when = (NumberPicker) view.findViewById(R.id.numberPicker_when);
        final NumberPicker minutes = (NumberPicker) view.findViewById(R.id.numberPicker_minutes);

        // Picker values 1 and 2 stand for Today and Tomorrow, matching the two displayed strings
        // in order.
        when.setMinValue(1);
        when.setMaxValue(2);
        when.setDisplayedValues(new String[] {getString(R.string.dialog_set_when_text_02), getString(R.string.dialog_set_when_text_03) });
        when.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int old, int value) {
                if (value == 1) {
                    choice = WhenOption.Today;

                    Calendar calendar = Calendar.getInstance();
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    // For Today, hours earlier than the current hour are hidden. A stored hour
                    // below it is raised, so at 14:20 a stored 09 becomes 14.
                    hours.setMinValue(currentHour);
                    if (hour < currentHour) {
                        hour = currentHour;
                    }
                } else if (value == 2) {
                    choice = WhenOption.Tomorrow;
                    // Tomorrow allows every hour, so the lower bound set for Today is removed.
                    hours.setMinValue(0);
                }
                applySelection();
                updateDetail();
            }
        });

        // Same clamp as the when listener, applied once to the initial choice before the picker
        // value is set at the end.
        if (choice == WhenOption.Today) {
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            hours.setMinValue(currentHour);
            if (hour < currentHour) {
                hour = currentHour;
            }
        } else {
            hours.setMinValue(0);
        }
        hours.setMaxValue(23);
        hours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int old, int value) {
                hour = value;
                applySelection();
                updateDetail();
            }
        });

        minutes.setMinValue(0);
        minutes.setMaxValue(11);
        // Twelve slots at index 0 to 11. The listener turns index into minute by multiplying by 5,
        // so index 7 gives 35.
        minutes.setDisplayedValues(new String[] {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" });
        minutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int old, int value) {
                minute = value * 5;
                applySelection();
                updateDetail();
            }
        });

        CheckBox now = (CheckBox) view.findViewById(R.id.checkBox_now);
        now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking freezes all three pickers. result keeps its last time, so unchecking
                // can rebuild choice from it.
                if (b) {
                    when.setEnabled(false);
                    hours.setEnabled(false);
                    minutes.setEnabled(false);
                    choice = WhenOption.Now;
                } else {
                    when.setEnabled(true);
                    hours.setEnabled(true);
                    minutes.setEnabled(true);
                    // On uncheck, choice is re-derived from the time last written into result
                    // rather than from the when picker's position. The same Today fallback as in a
                    // applies.
                    Date date = result.getTime();
                    if (date != null) {
                        if (DateUtils.isToday(date.getTime())) {
                            choice = WhenOption.Today;
                        } else if (isTomorrow(date.getTime())) {
                            choice = WhenOption.Tomorrow;
                        } else {
                            choice = WhenOption.Today;
                        }
                    } else {
                        choice = WhenOption.Today;
                    }
                    if (choice == WhenOption.Today) {
                        Calendar calendar = Calendar.getInstance();
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        hours.setMinValue(currentHour);
                        if (hour < currentHour) {
                            hour = currentHour;
                        }
                    }
                }
                applySelection();
                updateDetail();

            }
        });

        if (choice == WhenOption.Now) {
            now.setChecked(true);
        } else {
            now.setChecked(false);

            if (choice == WhenOption.Today) {
                when.setValue(1);
            } else if (choice == WhenOption.Tomorrow) {
                when.setValue(2);
            }

            hours.setValue(hour);
            // Maps the minute back to a slot index: 35 gives 7, shown as "35".
            minutes.setValue((int)(minute / 5.0f));
        }

        Button ok = (Button) view.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-applied here because applySelection reads the clock. Today and Tomorrow
                // results are thus dated relative to the moment OK is pressed.
                applySelection();

                ((OnOrderTimeSet)getActivity()).onOrderTimeSet(result);

                dismiss();
            }
        });
        Button cancel = (Button) view.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Builds result and the detail text once before any user input, so the label reflects the
        // initial state.
        applySelection();
        updateDetail();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView();
    }

    /**
     * Compares the YEAR and DAY_OF_YEAR fields of the given instant and of the current time plus
     * one day. The time of day does not matter, so 00:01 and 23:59 tomorrow both return true.
     */
    public static boolean isTomorrow(long when) {
        Calendar calc = Calendar.getInstance();
        calc.setTimeInMillis(when);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        return calc.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && calc.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Starts from the current clock and overwrites only the hour and minute. Seconds and
     * milliseconds therefore keep their current values. Tomorrow first moves the date forward one
     * day.
     */
    private void applySelection() {
        if (choice == WhenOption.Now) {
            result.setEnabled(true);
        } else {
            result.setEnabled(false);

            if (choice == WhenOption.Today) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                result.setTime(calendar.getTime());
            } else if (choice == WhenOption.Tomorrow) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                result.setTime(calendar.getTime());
            }
        }
    }

    private void updateDetail() {
        TextView detail = (TextView) getView().findViewById(R.id.text_detail);
        detail.setText(formatWhen(result));
    }

    /**
     * An enabled (Now) setting yields an empty string. Otherwise the output is the device-locale
     * date and time in parentheses, formatted through getActivity().
     */
    private String formatWhen(TimeSetting date) {
        if (date.isEnabled()) {
            return "";
        }
        DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
        DateFormat tf = android.text.format.DateFormat.getTimeFormat(getActivity());

        return "(" + df.format(date.getTime()) + " " + tf.format(date.getTime()) + ")";
    }

}
