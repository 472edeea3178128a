package com.ralrolor.mobihelp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrolor.mobihelp.FeedbackType;
import com.ralrolor.mobihelp.MobihelpCallbackStatus;
import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.util.AppConfig;
import com.ralrolor.mobihelp.util.AppUtils;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;
import com.ralrolor.mobihelp.service.model.FeedbackRequest;
import com.ralrolor.mobihelp.service.model.ServiceResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Takes a problem description and, depending on the feedback type, the user's
 * name and email to send a feedback request.
 * </p>
 */
public class FeedbackActivity extends FreshActionBarActivity {

	/**
	 * Input text box to take user's email during feedback process
	 */
	private EditText emailEditText;

	/**
	 * Input text box to take user's name during feedback process
	 */
	private EditText nameEditText;

	/**
	 * Input text box to take user's description of problem during feedback
	 * process
	 */
	private EditText descriptionEditText;

	/**
	 * Indicates if feedback is being uploaded currently or not
	 */
	private ProgressBar progressBar;

	/**
	 * User entered problem description
	 */
	private String description;

	/**
	 * stores error code if any which was obtained during validation of email,
	 * name and description
	 */
	private int validationError;

	/**
	 * saved email of the user
	 */
	private String savedEmail;

	/**
	 * saved name of the user
	 */
	private String savedName;

	/**
	 * feedback type stored in the preferences
	 */
	private FeedbackType feedbackType;

	private AppConfig prefs;

	/**
	 * Set when the intent carries DIRECT_FEEDBACK_ONLY, as Mobihelp.showFeedback() does. A
	 * successful send then just finishes instead of opening the conversation.
	 */
	private boolean directFeedbackOnly = false;

	/**
	 * Shows the message for the given validation error code and focuses the
	 * matching input field
	 * 
	 * @param errorCode
	 */

	private void showValidationError(int errorCode) {

		// Codes come from validateInputs(): 1001 email missing, 1002 description missing, 1003
		// email malformed, 1004 name missing. Each code moves focus to the matching field.
		String errorMessage = null;

		switch (errorCode) {
		case 1001:
			errorMessage = getResources().getString(R.string.mobihelp_error_email_not_present);
			emailEditText.requestFocus();
			break;
		case 1003:
			errorMessage = getResources().getString(R.string.mobihelp_error_email_not_valid);
			emailEditText.requestFocus();
			break;
		case 1002:
			errorMessage = getResources().getString(R.string.mobihelp_error_description_not_present);
			descriptionEditText.requestFocus();
			break;
		case 1004:
			errorMessage = getResources().getString(R.string.mobihelp_error_name_not_present);
			nameEditText.requestFocus();
			break;
		default:
			break;
		}

		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Validates user entered inputs email, name and description
	 * 
	 * @param email
	 *            user entered email
	 * @param name
	 *            user entered name
	 * @param description
	 *            user entered problem description
	 * @return true if the inputs are valid and false if validation fails
	 */
	private boolean validateInputs(String email, String name, String description) {
		boolean status = false;

		// Email is mandatory only for NAME_AND_EMAIL_REQUIRED. Name is mandatory for that type and
		// for NAME_REQUIRED. A field that prefillFromPrefs() hid for a stored user id is not asked for.
		boolean checkEmail = (feedbackType == FeedbackType.NAME_AND_EMAIL_REQUIRED
				&& emailEditText.getVisibility() == View.VISIBLE) ? true : false;
		boolean checkName = ((feedbackType == FeedbackType.NAME_AND_EMAIL_REQUIRED || feedbackType == FeedbackType.NAME_REQUIRED)
				&& nameEditText.getVisibility() == View.VISIBLE) ? true : false;

		// The checks run in a fixed order and only the first failure is recorded: description,
		// then required email, then required name, then email format.
		if (description != null && description.length() > 0) {
			if (checkEmail && (email == null || email.length() <= 0)) {
				validationError = 1001;
			} else if (checkName && (name == null || name.length() <= 0)) {
				validationError = 1004;
			} else if ((email != null && email.length() > 0)
					&& (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
				// Any non-empty email must match Patterns.EMAIL_ADDRESS, even when email is
				// optional.
				validationError = 1003;
			} else {
				status = true;
			}
		} else
			validationError = 1002;

		return status;
	}

	/**
	 * Disables user interaction with feedback UI fields like email,
	 * description, name etc
	 */
	private void disableInputs() {
		// Hidden fields are skipped. enableInputs() turns the same fields back on after a failed
		// send.
		if (descriptionEditText != null && descriptionEditText.getVisibility() == View.VISIBLE) {
			descriptionEditText.setEnabled(false);
		}

		if (emailEditText != null && emailEditText.getVisibility() == View.VISIBLE) {
			emailEditText.setEnabled(false);
		}

		if (nameEditText != null && nameEditText.getVisibility() == View.VISIBLE) {
			nameEditText.setEnabled(false);
		}
	}

	/**
	 * Enables user interaction for feedback UI fields like email, description
	 */
	private void enableInputs() {
		if (descriptionEditText != null && descriptionEditText.getVisibility() == View.VISIBLE) {
			descriptionEditText.setEnabled(true);
		}

		if (emailEditText != null && emailEditText.getVisibility() == View.VISIBLE) {
			emailEditText.setEnabled(true);
		}

		if (nameEditText != null && nameEditText.getVisibility() == View.VISIBLE) {
			nameEditText.setEnabled(true);
		}
	}

	/**
	 * Gets references to Views within the layout
	 */
	private void bindViews() {
		emailEditText = (EditText) findViewById(R.id.mobihelp_feedback_email);
		nameEditText = (EditText) findViewById(R.id.mobihelp_feedback_name);
		descriptionEditText = (EditText) findViewById(R.id.mobihelp_feedback_problem_description);
		progressBar = (ProgressBar) this.findViewById(R.id.mobihelp_feedback_progressbar);
	}

	/**
	 * <p>
	 * Validates user entered input to check if they are valid. If they are
	 * valid, the feedback request is handed to the service; otherwise the
	 * validation error is shown to the user.
	 * </p>
	 * 
	 * @return true if the feedback request was sent
	 */
	private boolean submitFeedback() {
		boolean status = false;
		// Returns false without sending when offline or when the app is disabled.
		if (!AppUtils.checkNetworkConnection(this, true)) {
		} else if (prefs.isAppDisabled()) {
			AppUtils.showAppDisabledMessage(this);
		} else {
			String name = null;
			String email = null;
			description = descriptionEditText.getText().toString();

			// A name or email already saved in prefs is used instead of the typed value.
			// prefillFromPrefs() hides fields that have a saved value.
			if (feedbackType != FeedbackType.ANONYMOUS) {
				name = prefs.getUserName();
				if (name.isEmpty()) {
					name = nameEditText.getText().toString();
				}
			}
			if (feedbackType != FeedbackType.ANONYMOUS) {
				email = prefs.getUserEmail();
				if (email.isEmpty()) {
					email = emailEditText.getText().toString();
				}
			}

			if (validateInputs(email, name, description)) {
				disableInputs();
				progressBar.setVisibility(View.VISIBLE);
				// Typed values are persisted only when nothing was saved before, so later feedback
				// reuses them.
				if (feedbackType != FeedbackType.ANONYMOUS) {
					if (prefs.getUserName().isEmpty() && !name.isEmpty())
						prefs.setUserName(name);
					if (prefs.getUserEmail().isEmpty() && !email.isEmpty())
						prefs.setUserEmail(email);
				}
				FeedbackRequest request = new FeedbackRequest();
				if (feedbackType != FeedbackType.ANONYMOUS) {
					if (!name.isEmpty()) {
						request.setName(name);
					}
					if (!email.isEmpty()) {
						request.setEmail(email);
					}
				}
				// The subject is the first 80 characters of the description, with "..." appended
				// when the description is longer. A 100-character description gives 80 characters
				// plus "..."; a 30-character one is used whole.
				String subject = "Feedback ";
				if (description != null) {
					int max = (description.length() > 80 ? 80 : description.length());
					subject = description.substring(0, max);
					if (description.length() > 80) {
						subject += "...";
					}
				}
				request.setSubject(subject);
				request.setDescription(description);

				// Queued for sending; the outcome arrives through onServiceResult().
				RetryScheduler.enqueue(this, request);

				status = true;
			} else {
				showValidationError(validationError);
			}
		}
		return status;
	}

	/**
	 * Marks or hides the name and email fields according to the feedback type
	 * and the user details saved in the preferences
	 */
	private void prefillFromPrefs() {
		savedEmail = prefs.getUserEmail();
		savedName = prefs.getUserName();
		// The feedback type is stored as the enum name and defaults to NAME_AND_EMAIL_REQUIRED
		// when absent.
		feedbackType = FeedbackType.valueOf(prefs.getString("FEEDBACK_TYPE",
				FeedbackType.NAME_AND_EMAIL_REQUIRED.name()));

		// A stored user id hides both the name and email fields, and so does ANONYMOUS.
		boolean userIdPresent = prefs.getUserId().isEmpty() ? false : true;
		if (feedbackType != FeedbackType.ANONYMOUS && !userIdPresent) {
			if (feedbackType == FeedbackType.NAME_AND_EMAIL_REQUIRED) {
				// Appends a required or optional marker to the existing hint.
				emailEditText.setHint(emailEditText.getHint()
						+ getResources().getString(R.string.mobihelp_hint_required_field));
			} else {
				emailEditText.setHint(emailEditText.getHint()
						+ getResources().getString(R.string.mobihelp_hint_optional_field));
			}
			if (feedbackType == FeedbackType.NAME_AND_EMAIL_REQUIRED
					|| feedbackType == FeedbackType.NAME_REQUIRED) {
				nameEditText.setHint(nameEditText.getHint()
						+ getResources().getString(R.string.mobihelp_hint_required_field));
			} else {
				nameEditText.setHint(nameEditText.getHint()
						+ getResources().getString(R.string.mobihelp_hint_optional_field));
			}
			// Fields with a saved value are hidden, and submitFeedback() uses the saved value
			// instead.
			if (!savedEmail.isEmpty()) {
				emailEditText.setVisibility(View.GONE);
			}
			if (!savedName.isEmpty()) {
				nameEditText.setVisibility(View.GONE);
			}
		} else {
			emailEditText.setVisibility(View.GONE);
			nameEditText.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onServiceResult(Context context, Intent intent) {

		ServiceResult result = intent.getExtras().getParcelable("MobihelpServiceResult");
		String message = "";
		// The progress bar is hidden on success and failure alike.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.INVISIBLE);
		}

		// Compared by ordinal, so reordering MobihelpCallbackStatus changes how received results
		// are read.
		if (result.getStatus() == MobihelpCallbackStatus.STATUS_SUCCESS.ordinal()) {
			Toast.makeText(context, R.string.mobihelp_message_request_succeded, Toast.LENGTH_LONG).show();
			if(prefs == null) {
				prefs = new AppConfig(context);
			}
			// Opens the conversation only when prefs ask for it and this screen was not opened
			// through Mobihelp.showFeedback().
			if (prefs != null && prefs.shouldLaunchConversationAfterTicketCreation() && !directFeedbackOnly) {
				Intent i = new Intent(this, ConversationActivity.class);
				JSONObject json = result.getData();
				Log.d("MOBIHELP", "Broadcast Received with result data " + result.getData().toString());
				try {
					i.putExtra("ticket_id", json.getString("ticket_id"));
					i.putExtra("ticket_desc", json.getString("ticket_desc"));
					i.putExtra("tickt_time", json.getString("tickt_time"));
					// finish() comes before startActivity() so this screen leaves the back stack.
					// If any key is missing, the JSONException skips both calls and this screen
					// stays open.
					finish();

					startActivity(i);

				} catch (JSONException e) {
					Log.e("MOBIHELP", "Exception occured", e);
				}
			} else {
				finish();
			}

		} else {
			message = getString(R.string.mobihelp_message_request_failed);
			message += " " + result.getErrorMessage();

			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			// Re-enables the inputs and rebuilds the menu, so the submit item that was hidden
			// after sending is shown again.
			enableInputs();
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	protected String[] getBroadcastActions() {

		return new String[] { "com.ralrolor.mobihelp.actions.TicketResponseAction" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = new AppConfig(this);

		if (prefs.isAppDisabled()) {
			AppUtils.showAppDisabledMessage(this);
			finish();
		}
		setContentView(R.layout.mobihelp_activity_feedback);

		AppUtils.setupActionBar(this, R.string.mobihelp_activity_title_feedback);

		AppUtils.prepareLayout(this);

		bindViews();

		Intent i = getIntent();
		// Prefills the description and puts the cursor at its end.
		if (i.hasExtra("ticket_desc")) {
			String prefilledDesc = i.getStringExtra("ticket_desc");
			descriptionEditText.setText(prefilledDesc);
			descriptionEditText.setSelection(prefilledDesc.length());
		}

		// Only the presence of this extra matters; its boolean value is not read.
		if (i.hasExtra("DIRECT_FEEDBACK_ONLY")) {
			directFeedbackOnly = true;
		}

		// Must run after bindViews(), because it sets hints and visibility on the bound fields.
		prefillFromPrefs();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mobihelp_feedback, menu);

		MenuItem item = menu.findItem(R.id.mobihelp_menu_item_submit);
		item.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue = true;
		int menuId = item.getItemId();
		if (menuId == android.R.id.home) {
			if (NavUtils.getParentActivityName(this) == null) {
				super.onBackPressed();
			} else {
				NavUtils.navigateUpFromSameTask(this);
			}
		} else if (menuId == R.id.mobihelp_menu_item_submit) {

			AppUtils.hideSoftKeyboard(this, descriptionEditText.getWindowToken());
			// The submit item is hidden only once a request is queued, which blocks a second send
			// while it is pending.
			if (submitFeedback()) {
				item.setVisible(false);
			}
		} else {
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

}
