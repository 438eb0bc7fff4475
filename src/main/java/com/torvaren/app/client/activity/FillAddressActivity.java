/*
 * Reads the route point from the launching intent into fields and shows the house and entrance
 * editor only for type 1. It hands everything back through returnAddress. For any other type the
 * activity finishes inside onCreate, before a layout is set.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.jto.R;

/**
 * Completes a chosen route point before it goes on the order: a street (type 1) needs its house,
 * the entrance is optional. Other objects have nothing to complete and are returned at once. The
 * result carries the route-point extras it was given, with the house and entrance entered here.
 */
public class FillAddressActivity extends BaseActivity {
	private int routePointId, objectType;
	private String objectId, objectName, objectHouse, objectEntrance, favoriteComment;
	private EditText editHouse, editEntrance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RutaxiOnlineApplication.getInstance().applyLocale(this);

		Intent i = getIntent();
		routePointId = i.getIntExtra("route_point_id", 0);
		objectType = i.getIntExtra("type_object", 0);
		objectId = i.getStringExtra("object_id");
		objectName = i.getStringExtra("object_name");
		objectHouse = i.getStringExtra("object_house");
		objectEntrance = i.getStringExtra("object_entrance");
		favoriteComment = i.getStringExtra("favorite_comment");

		// Other object types skip the form. returnAddress finishes the activity, and the return
		// stops the view setup below from running without a layout.
		if (objectType != 1) {
			returnAddress();
			return;
		}

		setContentView(R.layout.activity_fill_address);
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			// Route point 0 gets the 'from' title; any other value gets the 'to' title.
			ab.setTitle(routePointId == 0 ? R.string.activity_actionbar_title_from : R.string.activity_actionbar_title_to);
		}

		((TextView)findViewById(R.id.text_name)).setText(objectName);
		editHouse = (EditText)findViewById(R.id.edit_house);
		editEntrance = (EditText)findViewById(R.id.edit_entrance);
		// The fields are prefilled only on first creation, so a recreation does not overwrite the
		// text they restore.
		if (savedInstanceState == null) {
			editHouse.setText(objectHouse);
			editEntrance.setText(objectEntrance);
		}

		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values are trimmed, so a house made only of spaces counts as empty.
				objectHouse = editHouse.getText().toString().trim();
				objectEntrance = editEntrance.getText().toString().trim();
				// A street cannot go on the order without a house number.
				if (TextUtils.isEmpty(objectHouse)) {
					MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01),
							getString(R.string.message_dialog_text_02));
					messageDialog.show(getSupportFragmentManager(), "message_dialog");
					return;
				}
				returnAddress();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every extra read in onCreate goes back under the same key. The house and entrance may carry
	 * the edited values; for types other than 1 they return as they were received.
	 */
	private void returnAddress() {
		Intent data = new Intent();
		data.putExtra("route_point_id", routePointId);
		data.putExtra("type_object", objectType);
		data.putExtra("object_id", objectId);
		data.putExtra("object_name", objectName);
		data.putExtra("object_house", objectHouse);
		data.putExtra("object_entrance", objectEntrance);
		data.putExtra("favorite_comment", favoriteComment);
		setResult(RESULT_OK, data);
		finish();
	}
}
