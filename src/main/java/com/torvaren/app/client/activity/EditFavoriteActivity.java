/*
 * Lets the user add a saved address or edit one: title, comment, a place picked in the search
 * screen and, for places of type 1, house and entrance. The mode comes from the launch intent, and
 * in edit mode so do the current values. Saving builds an Order and queues an add or update
 * request through the service helper, with the session's login and the selected city's code,
 * behind a progress dialog. The outcome, read from a bundle held by the application, either closes
 * the screen with RESULT_OK or shows the error; a request that ended during recreation is handled
 * in onCreate.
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

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Order;
import com.torvaren.app.client.model.PhoneNumber;
import com.torvaren.app.client.model.Route;
import com.torvaren.app.client.dialog.MessageDialog;
import com.torvaren.app.client.dialog.ProgressDialogFragment;
import com.torvaren.app.client.base.BaseActivity;
import com.torvaren.jto.R;

public class EditFavoriteActivity extends BaseActivity {
	/**
	 * objectType 1 is the only type with house and entrance; for other types those fields are
	 * hidden and saved as null.
	 */
	private String favoriteId, favoriteTitle, favoriteComment, objectId, objectName, objectHouse, objectEntrance;
	private int objectType;
    private TextView nameText;
    private EditText editTitle, editComment, editHouse, editEntrance;

	/**
	 * Defaults: no request pending, object type 1, mode 0; in mode 0 the save button sends
	 * nothing.
	 */
	public EditFavoriteActivity() {
		addRequestId = 0;
		updateRequestId = 0;
		objectType = 1;
		mode = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);
        setContentView(R.layout.activity_edit_favorite);
		ActionBar ab = getActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(R.string.title_activity_edit_favorite);
		}

        // After recreation the progress dialog fragment is found again by its tag, so
        // dismissProgress can still close it.
        progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");

		editTitle = (EditText)findViewById(R.id.edit_title);
		nameText = (TextView)findViewById(R.id.text_name);
		editHouse = (EditText)findViewById(R.id.edit_house);
		editEntrance = (EditText)findViewById(R.id.edit_entrance);
		editComment = (EditText)findViewById(R.id.edit_comment);

		Intent i = getIntent();
		if (i != null) {
			// "add" gives mode 1 and "edit" mode 2; any other value leaves mode 0.
			String modeName = i.getStringExtra("mode");
			if (modeName.equals("add"))
				mode = 1;
			else if (modeName.equals("edit"))
				mode = 2;
			// On recreation the intent values are not reread; the fields come from the saved state.
			if (savedInstanceState == null && mode == 2) {
				favoriteTitle = i.getStringExtra("favorite_title");
				favoriteComment = i.getStringExtra("favorite_comment");
				favoriteId = i.getStringExtra("favorite_id");
				objectType = i.getIntExtra("object_type", 1);
				objectId = i.getStringExtra("object_id");
				objectName = i.getStringExtra("object_name");
				objectHouse = i.getStringExtra("object_house");
				objectEntrance = i.getStringExtra("object_entrance");
			}
		}

        if (mode == 2) {
            editTitle.setText(favoriteTitle);
            editComment.setText(favoriteComment);
            nameText.setText(objectName);
            if (objectType == 1) {
                editHouse.setText(objectHouse);
                editEntrance.setText(objectEntrance);
            }
        }

		// The place is picked in the search screen, launched with route point number -100 and the
		// edit flag; its answer arrives in onActivityResult under request code 1.
		findViewById(R.id.text_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditFavoriteActivity.this, SearchActivity.class);
				intent.putExtra("route_point_number", -100);
				intent.putExtra("mode_edit", true);
				startActivityForResult(intent, 1);
			}
		});
		
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Text is trimmed first, so a house of only spaces counts as empty and blocks the
				// save with a message.
				favoriteTitle = editTitle.getText().toString().trim();
				favoriteComment = editComment.getText().toString().trim();
                if (objectType == 1) {
                    objectHouse = editHouse.getText().toString().trim();
                    objectEntrance = editEntrance.getText().toString().trim();
                } else {
                    objectHouse = objectEntrance = null;
                }

                if (objectType == 1 && TextUtils.isEmpty(objectHouse)) {
                    MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01),
                            getString(R.string.message_dialog_text_02));
                    messageDialog.show(getSupportFragmentManager(), "message_dialog");
                    return;
                }
                // Add sends no favorite id; edit sends the one taken from the intent or the saved
                // state.
                if (mode == 1) {
                    Order order = new Order(objectType, null, objectId, objectName, objectHouse, objectEntrance, favoriteTitle, favoriteComment);
                    addFavorite(order);
                }
                else if (mode == 2) {
                    Order order = new Order(objectType, favoriteId, objectId, objectName, objectHouse, objectEntrance, favoriteTitle, favoriteComment);
                    updateFavorite(order);
                }
			}
		});

		// Only the favorite id, object id, type and name are saved here; title, comment, house and
		// entrance are read from the edit fields again at save time.
		if (savedInstanceState != null) {
			addRequestId = savedInstanceState.getInt("ADD_FAVORITE_REQUEST_ID", 0);
			updateRequestId = savedInstanceState.getInt("UPDATE_FAVORITE_REQUEST_ID", 0);
			favoriteId = savedInstanceState.getString("FAVORITE_ID");
			objectType = savedInstanceState.getInt("OBJECT_TYPE", 1);
			objectId = savedInstanceState.getString("OBJECT_ID");
			objectName = savedInstanceState.getString("OBJECT_NAME");
		}

		// A saved id that is no longer pending means the request ended while the screen was being
		// recreated, so its outcome is handled now.
		if (addRequestId != 0 && !getServiceHelper().isPending(addRequestId)) {
			addRequestId = 0;
			onAddFinished();
		}
		if (updateRequestId != 0 && !getServiceHelper().isPending(updateRequestId)) {
			updateRequestId = 0;
			onUpdateFinished();
		}

		refreshViews();
        // Logged only on first creation, not after recreation.
        if (savedInstanceState == null) {
            FlurryAgent.logEvent("Open_EditFavoriteActivity");
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Type falls back to 0 when missing, which hides house and entrance in
				// refreshViews.
				objectType = data.getIntExtra("type_object", 0);
				objectId = data.getStringExtra("object_id");
				objectName = data.getStringExtra("object_name");
                objectHouse = data.getStringExtra("object_house");
                objectEntrance = data.getStringExtra("object_entrance");
				refreshViews();
			}
			break;
		}
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("ADD_FAVORITE_REQUEST_ID", addRequestId);
		outState.putInt("UPDATE_FAVORITE_REQUEST_ID", updateRequestId);
		outState.putString("FAVORITE_ID", favoriteId);
		outState.putInt("OBJECT_TYPE", objectType);
		outState.putString("OBJECT_ID", objectId);
		outState.putString("OBJECT_NAME", objectName);
	}

	@Override
    public void onRequestResult(int requestId, Intent intent, int resultCode, Bundle resultData) {
		// Ids are cleared before handling, so the saved state stores 0 and a later onCreate does
		// not handle the same result again.
		if (requestId == addRequestId) {
			addRequestId = 0;
			onAddFinished();
		}
		else if (requestId == updateRequestId) {
			updateRequestId = 0;
			onUpdateFinished();
		}
    }

	/**
	 * Progress is closed first; with no result bundle nothing else happens and the screen stays
	 * open. is_ok closes with RESULT_OK; otherwise the bundle's error text is shown.
	 */
	private void onAddFinished() {
		dismissProgress();

		Bundle bundle = RutaxiOnlineApplication.getInstance().getProfileBundle();
		if (bundle != null) {
			boolean isOk = bundle.getBoolean("is_ok", false);

			if (isOk) {
				setResult(RESULT_OK);
				finish();
			} else {
				String error = bundle.getString("error");

				MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01), error);
				messageDialog.show(getSupportFragmentManager(), "error_dialog");
			}
		}
	}

	/**
	 * Handled like onAddFinished, but the result is read from the application's payment bundle.
	 */
	private void onUpdateFinished() {
		dismissProgress();

		Bundle bundle = RutaxiOnlineApplication.getInstance().getPaymentBundle();
		if (bundle != null) {
			boolean isOk = bundle.getBoolean("is_ok", false);

			if (isOk) {
				setResult(RESULT_OK);
				finish();
			} else {
				String error = bundle.getString("error");

				MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.message_dialog_title_01), error);
				messageDialog.show(getSupportFragmentManager(), "error_dialog");
			}
		}
	}

	private void addFavorite(Order favorite) {
		PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
		Route route = RutaxiOnlineApplication.getInstance().getSelectedCity();
		// With no session, city, login, password or route id the save silently does nothing and no
		// progress is shown.
		if (route == null || session == null) {
			return;
		}

		String countryCode = session.getCountryCode();
		String login = session.getLogin();
		String password = session.getPassword();
		String routeId = route.getCode();

		if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password) || TextUtils.isEmpty(routeId)) {
			return;
		}

		addRequestId = getServiceHelper().queueAddFavorite(routeId, countryCode, login, password, favorite);
		showProgress(getString(R.string.progress_dialog_text_04));
	}

	/**
	 * Same checks as addFavorite, then an update is queued behind the same progress text.
	 */
	private void updateFavorite(Order favorite) {
		PhoneNumber session = RutaxiOnlineApplication.getInstance().getSession();
		Route route = RutaxiOnlineApplication.getInstance().getSelectedCity();
		if (route == null || session == null) {
			return;
		}

		String countryCode = session.getCountryCode();
		String login = session.getLogin();
		String password = session.getPassword();
		String routeId = route.getCode();

		if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password) || TextUtils.isEmpty(routeId)) {
			return;
		}

		updateRequestId = getServiceHelper().queueUpdateFavorite(routeId, countryCode, login, password, favorite);
		showProgress(getString(R.string.progress_dialog_text_04));
	}

	/**
	 * Re-applies the picked place to the views; for other types house and entrance turn INVISIBLE
	 * and still keep their space in the layout.
	 */
	private void refreshViews() {
        nameText.setText(objectName);
        if (objectType == 1) {
            editHouse.setText(objectHouse);
            editEntrance.setText(objectEntrance);
            editHouse.setVisibility(View.VISIBLE);
            editEntrance.setVisibility(View.VISIBLE);
        } else {
            editHouse.setVisibility(View.INVISIBLE);
            editEntrance.setVisibility(View.INVISIBLE);
        }
    }

	private void showProgress(String message) {
		// The new fragment is kept in progressDialog so the matching dismiss closes this one.
		progressDialog = ProgressDialogFragment.newInstance(message);
		ProgressDialogFragment.showProgress(this, progressDialog, "progress_dialog");
	}

	private void dismissProgress() {
		ProgressDialogFragment.dismissProgress(progressDialog);
	}
	
	/**
	 * Found again by tag in onCreate after recreation.
	 */
	private ProgressDialogFragment progressDialog;
	/**
	 * 0 means no request of that kind is pending; both survive recreation through the saved state.
	 */
	private int addRequestId, updateRequestId;
    /**
     * 0 means neither, 1 add, 2 edit.
     */
    private int mode;
}
