/*
 * Dialog for entering a tip amount, with OK enabled only while the text parses as an integer from
 * 5 to 3000 inclusive. It uses the platform DialogFragment rather than the support-library one. A
 * TextWatcher re-checks the amount on each edit, and the same check also runs once after the view
 * is built so the button matches any text already present. On OK the raw text goes to the hosting
 * activity, which must implement InputListener; Cancel only dismisses.
 */
package com.torvaren.app.client.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torvaren.jto.R;

public class InputDialog extends DialogFragment {
	private EditText inputField;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_input_tips, container);
        inputField = (EditText)view.findViewById(R.id.editText_sum);

        getDialog().setTitle(getString(R.string.dialog_input_tips_title_01));
        
        final Button okButton = (Button)view.findViewById(R.id.button_ok);

        inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is disabled first and re-enabled only on a valid amount, so every
				// path that fails, including empty text, leaves it off.
				okButton.setEnabled(false);
				String text = inputField.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					try {
						// A value too large for an int, or text such as "12a", throws
						// NumberFormatException and is swallowed, so OK stays disabled.
						int sum = Integer.parseInt(text);
						// Bounds are inclusive: "4" leaves OK disabled, while "5" and "3000"
						// enable it and "3001" does not.
						boolean goodSum = sum >= 5 && sum <= 3000;
						if (goodSum) okButton.setEnabled(true);
					} catch (NumberFormatException nfex) {}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputListener inputListener = (InputListener)getActivity();
				// The unparsed text is sent, so the listener has to parse it again itself.
				inputListener.onInputEntered(inputField.getText().toString());
				dismiss();
			}
		});
        okButton.setEnabled(false);
        String text = inputField.getText().toString();
        if (!TextUtils.isEmpty(text)) {
			try {
				int sum = Integer.parseInt(text);
				boolean goodSum = sum >= 5 && sum <= 3000;
				if (goodSum) okButton.setEnabled(true);
			} catch (NumberFormatException nfex) {}
		}
        
        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

        return view;
    }
	
	public interface InputListener {
		public void onInputEntered(String sum);
	}
}
