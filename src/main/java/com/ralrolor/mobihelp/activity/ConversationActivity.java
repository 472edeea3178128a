package com.ralrolor.mobihelp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.adapter.ConversationAdapter;
import com.ralrolor.mobihelp.loader.ConversationLoader;
import com.ralrolor.mobihelp.util.AppConfig;
import com.ralrolor.mobihelp.util.AppUtils;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;
import com.ralrolor.mobihelp.service.model.ConversationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Shows the conversation of a single ticket. {@link ConversationLoader}
 * instance is used to load the conversation.
 * </p>
 */
public class ConversationActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks {

	/**
	 * The listAdapter that will be used to display the listActivity items
	 */
	private ConversationAdapter adapter;

	/**
	 * Read from the "ticket_id" extra. It stays null when the intent lacks any of the three extras
	 * checked in onCreate().
	 */
	String ticketId;

	/**
	 * The ListView to display the conversation of the ticket
	 */
	private ListView listView;

	/**
	 * Timer used to reload conversations in a specified interval.
	 */
	private CountDownTimer refreshTimer;

	private AppConfig prefs;

	/**
	 * List of conversations delivered by the loader
	 */
	private List conversations = new ArrayList();

	/**
	 * Input text box to enter a feedback / reply
	 */
	EditText replyText;

	/**
	 * Button to submit the feedback / reply
	 */
	private ImageView sendImageView;

	/**
	 * Listener to send feedback / reply.
	 */
	View.OnClickListener sendClickListener = new SendClickListener(this);

	/**
	 * The action bar title shows at most the first 80 characters of this.
	 */
	private String ticketDesc;

	/**
	 * Checks whether there is reply text to submit; true if the reply box is
	 * not available
	 */
	final boolean hasReplyText() {

		// A missing reply box counts as having text. Text that is only whitespace counts as empty.
		if (replyText == null)
			return true;

		return !replyText.getText().toString().trim().isEmpty();
	}

	/**
	 * <p>
	 * Requests the latest conversation of the ticket from the service
	 * </p>
	 * 
	 */

	void requestConversations() {

		ConversationRequest request = new ConversationRequest();
		request.setTicketId(this.ticketId);

		RetryScheduler.enqueue(this, request);
	}

	/**
	 * Starts a timer in background to refresh conversations
	 * 
	 * @param refreshDuration
	 *            Duration after which mobihelp tries to refresh the
	 *            conversations
	 */
	void startRefreshTimer(long refreshDuration) {

		// 5 * 60 * 1000L is five minutes in milliseconds (300000).
		refreshTimer = new RefreshCountDownTimer(this, 5 * 60 * 1000L, refreshDuration, refreshDuration);
		refreshTimer.start();
	}

	/**
	 * The list is cleared and refilled rather than reassigned, which keeps the same instance that
	 * was passed to the adapter in onCreate().
	 */
	public void onConversationsLoaded(Loader loader, List result) {

		conversations.clear();
		conversations.addAll(result);
		adapter.notifyDataSetChanged();
		// Every finished load queues another service request for the same ticket.
		requestConversations();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new AppConfig(this);
		if (prefs.isAppDisabled()) {
			AppUtils.showAppDisabledMessage(this);
			finish();
		}
		setContentView(R.layout.mobihelp_activity_conversation);

		AppUtils.setupActionBar(this, 0);

		AppUtils.prepareLayout(this);

		listView = (ListView) findViewById(android.R.id.list);

		replyText = (EditText) findViewById(R.id.mobihelp_conversation_reply_text);

		if (AppUtils.isJellyBeanOrAbove()) {
			replyText.setBackground(null);
		} else {
			replyText.setBackgroundDrawable(null);
		}
		sendImageView = (ImageView) findViewById(R.id.mobihelp_conversation_send_image_view);
		sendImageView.setOnClickListener(sendClickListener);
		Intent i = this.getIntent();

		// All three extras must be present, but "tickt_time" is only checked and never read.
		if (i.hasExtra("ticket_id") && i.hasExtra("ticket_desc") && i.hasExtra("tickt_time")) {

			ticketId = i.getStringExtra("ticket_id");
			ticketDesc = i.getStringExtra("ticket_desc");
		} else {
			Log.d("MOBIHELP", "TicketID " + ticketId + " Received for Processing without necessary Info");
		}

		adapter = new ConversationAdapter(this, conversations);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(10);

		Bundle args = new Bundle();

		args.putString("ticket_id", ticketId);

		// Loader id 1. The ticket id reaches onCreateLoader() through args.
		getSupportLoaderManager().initLoader(1, args, this);

		// Caps the title at 80 characters; shorter descriptions are used whole. Without a
		// description the title stays unset.
		if (this.ticketDesc != null) {
			getSupportActionBar().setTitle(this.ticketDesc.substring(0, (this.ticketDesc.length() > 80 ? 80 : this.ticketDesc.length())));
		}

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		return new ConversationLoader(this, args.getString("ticket_id"));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {

		onConversationsLoaded(loader, (List) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {

		conversations.clear();
		adapter.notifyDataSetChanged();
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
		} else {
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	/**
	 * The timer is cancelled here and recreated in onResume(), so refreshes only run while the
	 * screen is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 14 * 1000 is 14000 ms between refresh attempts.
		startRefreshTimer(14 * 1000);
	}

}
