/*
 * Lets the user choose now, today, tomorrow or a later day, plus an hour and a five-minute slot,
 * and shows a countdown to the chosen moment. newInstance packs the starting setting, a day limit
 * given in hours, min_tu, and a snapshot of the clock into a Bundle, which onCreate then unpacks. The
 * view method builds the day list from maxHours and wires pickers and a CheckBox. Each change goes
 * through applySelection to rebuild result, then through updateDetail to refresh the date label
 * and the countdown panel. The OK button re-applies and hands result to getActivity() as
 * OnOrderTimeSet. Days after tomorrow are tracked in dayOffset.
 */
package com.torvaren.app.client.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeDialog extends DialogFragment {

    public enum ScheduleOption {
        Now, Today, Tomorrow, More
    }

    /**
     * Created at field initialisation and overwritten from the Bundle in a. The CheckBox reads its
     * time later.
     */
    private TimeSetting result = new TimeSetting();

    private ScheduleOption choice = ScheduleOption.Now;

    private int hour;
    private int minute;
    /**
     * Picker value for a day after tomorrow. applySelection adds dayOffset - 1 days to today, so
     * value 3 means today plus 2.
     */
    private int dayOffset = 0;

    /**
     * Hours ahead that may be scheduled. A value of 0 or less keeps the fixed two-entry
     * Today/Tomorrow list.
     */
    private int maxHours = 0;
	private int minTu = 0;
	/**
	 * Clock snapshot taken in newInstance. It is used for the Today hour clamp at set-up and on
	 * uncheck.
	 */
	private Date currentDate;
	
    public static TimeDialog newInstance(TimeSetting date, int maxHours, int minTu) {
    	TimeDialog f = new TimeDialog();

        Bundle b = new Bundle();
        b.putBoolean("is_now", date.isEnabled());
        b.putSerializable("date", date.getTime());
        b.putInt("max_hours", maxHours);
        b.putInt("min_tu", minTu);
        // Records the creation time, so later clamping is relative to when the instance was built
        // rather than when its view appears.
        b.putSerializable("current_date", Calendar.getInstance().getTime());
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        result.setEnabled(getArguments().getBoolean("is_now", true));
        result.setTime((Date)getArguments().getSerializable("date"));

        if (result.isEnabled()) {
            choice = ScheduleOption.Now;
        } else {
            Date date = result.getTime();
            if (date == null) {
                date = new Date();
                result.setTime(date);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE) / 5 * 5;

            // A day before today is offered as Today, the first entry of the when picker.
            if (DateUtils.isToday(date.getTime()) || date.before(new Date())) {
                choice = ScheduleOption.Today;
            } else if (isTomorrow(date.getTime())) {
                choice = ScheduleOption.Tomorrow;
            } else {
                // Unlike WhenDialog, a stored date beyond tomorrow keeps its own day through More
                // instead of collapsing to Today.
                choice = ScheduleOption.More;
            }
        }
        maxHours = getArguments().getInt("max_hours", 0);
        minTu = getArguments().getInt("min_tu", 0);
        
        currentDate = (Date)getArguments().getSerializable("current_date"); 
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

        if (maxHours > 0) {
			// Rounds the hour limit up to whole days: 30 hours gives 2 entries, 49 hours gives 3.
			int days = (int)Math.ceil(maxHours / 24.0);
        	when.setMinValue(1);
            when.setMaxValue(days);
            
            String[] values = new String[days];
            if (days == 1) {
            	values[0] = getString(R.string.dialog_set_when_text_02);
            } else {
	            values[0] = getString(R.string.dialog_set_when_text_02);
	            values[1] = getString(R.string.dialog_set_when_text_03);
	            // Entries from index 2 onward are dated. The calendar starts one day ahead and
	            // each pass adds another day, so index 2 (picker value 3) shows today plus 2, in
	            // line with applySelection's dayOffset - 1.
	            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	            Calendar calendar = Calendar.getInstance();
	            calendar.add(Calendar.DAY_OF_YEAR, 1);
	            for (int i = 2; i < values.length; i++) {
	            	calendar.add(Calendar.DAY_OF_YEAR, 1);
	            	values[i] = df.format(calendar.getTime());
	            }
            }
            when.setDisplayedValues(values);
       } else {
	        when.setMinValue(1);
	        when.setMaxValue(2);
	        when.setDisplayedValues(new String[] {
	        		getString(R.string.dialog_set_when_text_02),
	        		getString(R.string.dialog_set_when_text_03)
	        });
       }
       // Value 1 is Today, 2 is Tomorrow, and anything higher is More with dayOffset equal to the
       // picker value. The Today clamp here reads the live clock, not currentDate.
       when.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int old, int value) {
                if (value == 1) {
                    choice = ScheduleOption.Today;

                    Calendar calendar = Calendar.getInstance();
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    hours.setMinValue(currentHour);
                    if (hour < currentHour) {
                        hour = currentHour;
                    }
                } else if (value == 2) {
                    choice = ScheduleOption.Tomorrow;
                    hours.setMinValue(0);
                } else {
                	choice = ScheduleOption.More; 
                	dayOffset = value;
                	hours.setMinValue(0);
                }
                applySelection();
                updateDetail();
            }
        });

        // The initial Today clamp uses the snapshot from newInstance. A Bundle without
        // "current_date" leaves currentDate null, and setTime would then fail.
        if (choice == ScheduleOption.Today) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            hours.setMinValue(currentHour);
            if (hour < currentHour) {
                hour = currentHour;
            }
        } else {
            hours.setMinValue(0);
        }
        // Upper bound is fixed at 23 whatever maxHours is, so on the last allowed day every hour
        // is still offered.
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
        // Same twelve five-minute slots as WhenDialog. A picker index times 5 gives the minute.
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
                // Checking disables the three pickers and switches to Now. The stored time in
                // result survives for a later uncheck.
                if (b) {
                    when.setEnabled(false);
                    hours.setEnabled(false);
                    minutes.setEnabled(false);
                    choice = ScheduleOption.Now;
                } else {
                    when.setEnabled(true);
                    hours.setEnabled(true);
                    minutes.setEnabled(true);
                    // On uncheck, choice is rebuilt from result's last time. A null time or a
                    // day before today falls back to Today.
                    Date date = result.getTime();
                    if (date != null) {
                        if (DateUtils.isToday(date.getTime()) || date.before(new Date())) {
                            choice = ScheduleOption.Today;
                        } else if (isTomorrow(date.getTime())) {
                            choice = ScheduleOption.Tomorrow;
                        } else {
                        	choice = ScheduleOption.More; 
                        }
                    } else {
                        choice = ScheduleOption.Today;
                    }
                    if (choice == ScheduleOption.Today) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentDate);
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        hours.setMinValue(currentHour);
                        if (hour < currentHour) {
                            hour = currentHour;
                        }
                    }
                    
                    if (choice == ScheduleOption.Today) {
                    	when.setValue(1);
                    } else if (choice == ScheduleOption.Tomorrow) {
                        when.setValue(2);
                    } else if (choice == ScheduleOption.More) {
        			  	// Calendar days from the currentDate snapshot; adding 1 turns that count
        			  	// into a picker value of at least 3 for future dates beyond tomorrow.
        			  	int days = calendarDays(currentDate, result.getTime());
        			  	when.setValue(days + 1);
        			  	dayOffset = days + 1;
                    }

                    // Re-syncs the hour and minute pickers after the when picker moves. minute is
                    // truncated to its five-minute slot.
                    hours.setValue(hour);
                    minutes.setValue((int)(minute / 5.0f));
                }
                applySelection();
                updateDetail();

            }
        });

        if (choice == ScheduleOption.Now) {
            now.setChecked(true);
        } else {
            now.setChecked(false);

            if (choice == ScheduleOption.Today) {
                when.setValue(1);
            } else if (choice == ScheduleOption.Tomorrow) {
                when.setValue(2);
            } else if (choice == ScheduleOption.More) {
			  	// The initial More position is measured from the live clock, whereas the uncheck
			  	// path above measures from currentDate.
			  	Date currentTime = Calendar.getInstance().getTime();
			  	int days = calendarDays(currentTime, result.getTime());
			  	when.setValue(days + 1);
			  	dayOffset = days + 1;
            }

            hours.setValue(hour);
            minutes.setValue((int)(minute / 5.0f));
        }

        Button ok = (Button) view.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Computes result and both labels once, so the countdown panel is shown or hidden
        // correctly before any input.
        applySelection();
        updateDetail();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView();
    }

    public static boolean isTomorrow(long when) {
        Calendar calc = Calendar.getInstance();
        calc.setTimeInMillis(when);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        return calc.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && calc.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR);
    }

    private void applySelection() {
        if (choice == ScheduleOption.Now) {
            result.setEnabled(true);
        } else {
            result.setEnabled(false);

            if (choice == ScheduleOption.Today) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                result.setTime(calendar.getTime());
            } else if (choice == ScheduleOption.Tomorrow) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                result.setTime(calendar.getTime());
            } else if (choice == ScheduleOption.More) {
                Calendar calendar = Calendar.getInstance();
                // dayOffset stores a picker value, not a day count, so 1 is subtracted: value 4
                // gives today plus 3 days.
                calendar.add(Calendar.DAY_OF_YEAR, dayOffset - 1);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                result.setTime(calendar.getTime());
            }
        }
    }

    /**
     * Hides the date label when formatWhen returns an empty string. Hides the whole countdown
     * panel when formatRemaining returns empty or null, since TextUtils.isEmpty treats null as
     * empty.
     */
    private void updateDetail() {
    	// выбранные дата и время
        TextView detail = (TextView) getView().findViewById(R.id.text_detail);
        String text = formatWhen(result);
        detail.setText(text);
        if (TextUtils.isEmpty(text)) {
        	detail.setVisibility(View.GONE);
        } else {
        	detail.setVisibility(View.VISIBLE);
        }

        // обратный отсчет
        TextView remain = (TextView) getView().findViewById(R.id.text_remain);
        View remainPan = getView().findViewById(R.id.panel_remain);
        String remainText = formatRemaining(result);
        remain.setText(remainText);
        if (TextUtils.isEmpty(remainText)) {
            remainPan.setVisibility(View.GONE);
        } else {
            remainPan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty for Now. Otherwise the locale date and time in parentheses, as in WhenDialog.
     */
    private String formatWhen(TimeSetting date) {
        if (date.isEnabled()) {
            return "";
        }
		DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(getActivity());

        return "(" + df.format(date.getTime()) + " " + tf.format(date.getTime()) + ")";
    }

    /**
     * Returns the time left until the chosen moment as days:hours:minutes. It returns an empty
     * string for Now and null when the moment is not in the future.
     */
    private String formatRemaining(TimeSetting date) {
        if (date.isEnabled()) {
            return "";
        }
		DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
		DateFormat tf = android.text.format.DateFormat.getTimeFormat(getActivity());
        
        Date now = Calendar.getInstance().getTime();
 
        long diff = date.getTime().getTime() - now.getTime();
        // разница, округлённая до целых минут
        long diffRounded = Math.round(diff / (1000.0 * 60.0)) * 1000 * 60;
        if (diffRounded <= 0) {
        	return null;
        }
                
        long diffSeconds = diffRounded / 1000 % 60;
        long diffMinutes = diffRounded / (60 * 1000) % 60;
        long diffHours = diffRounded / (60 * 60 * 1000) % 24;
        long diffDays = diffRounded / (24 * 60 * 60 * 1000);
        
        // Days are not padded while hours and minutes are, so 26 hours 5 minutes prints "1:02:05".
        return String.format("%d:%02d:%02d", diffDays, diffHours, diffMinutes);
    }

    /** Whole calendar days from the day of one date to the day of the other. */
    private static int calendarDays(Date from, Date to) {
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        end.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
        end.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
        end.set(Calendar.SECOND, start.get(Calendar.SECOND));
        end.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
        return Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / (float) TimeUnit.DAYS.toMillis(1));
    }
}
