/*
 * Lists the user's support tickets from TicketLoader and opens ConversationActivity for a tapped
 * ticket with its id, short description and update time. onCreate closes the screen when support
 * is disabled and otherwise installs a TicketAdapter with no cursor; onResume restarts loader 1 so
 * the list is reloaded on every return. swapTicketCursor toggles between the list and the empty
 * view, hands the loader's ticket data to the adapter and then swaps in the new cursor.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.adapter.TicketAdapter;
import com.ralrolor.mobihelp.loader.TicketLoader;
import com.ralrolor.mobihelp.util.AppConfig;
import com.ralrolor.mobihelp.util.AppUtils;

public class TicketListActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks {

    private ListView listView;
    private TicketAdapter ticketAdapter;
    private View emptyView;
    private AppConfig prefs;

    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(R.id.list);
        }
        return listView;
    }

    AdapterView.OnItemClickListener ticketClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Moves the adapter's own cursor to the tapped position before reading its columns, so
			// that cursor's position changes after every tap.
			if(id != -1) {
			    Cursor cursor = ticketAdapter.getCursor();
			    int ticketDescColumn = cursor.getColumnIndex("ticket_short_desc");
			    cursor.moveToPosition(position);
			    openConversation(id, cursor.getString(ticketDescColumn), cursor.getString(cursor.getColumnIndex("updated_at")));
			}
		}
	};

    public void openConversation(long ticketId, String ticketDesc, String ticketTime) {
        Intent intent = new Intent(this, ConversationActivity.class);
        // The id goes as a decimal string; the three extra keys are used exactly as spelled here.
        intent.putExtra("ticket_id", Long.toString(ticketId));
        intent.putExtra("ticket_desc", ticketDesc);
        intent.putExtra("tickt_time", ticketTime);
        startActivity(intent);
    }

    public void swapTicketCursor(Loader loader, Cursor cursor) {

        // A null cursor leaves visibility unchanged; otherwise 0 rows show the empty view and 1 or
        // more show the list.
        if (cursor != null) {

             if(cursor.getCount() == 0 ) {
                setListVisible(false);
             } else {
                 setListVisible(true);
             }

        }
        if (ticketAdapter != null && ticketAdapter instanceof TicketAdapter) {

            // Ticket data is set before swapCursor so the adapter already holds it when the new
            // cursor's rows are bound.
            if(loader instanceof TicketLoader) {
                TicketLoader ticketLoader = (TicketLoader) loader;
                ticketAdapter.setTicketData(ticketLoader.getTicketData());

            }

        }
        ticketAdapter.swapCursor(cursor);
    }

    void setListVisible(boolean visible) {
        if (visible) {
            getListView().setVisibility(View.VISIBLE);
            getEmptyView().setVisibility(View.GONE);
        }else {
            getEmptyView().setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
        }
    }
    
    protected View getEmptyView() {
        if(emptyView == null) {
            emptyView  = findViewById(R.id.empty);
        }
        return emptyView;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new AppConfig(this);
		// finish() only schedules closing, so the layout and adapter below are still set up.
		if(prefs.isSupportDisabled()) {
			AppUtils.showSupportDisabled(this);
			this.finish();
		}
		setContentView(R.layout.mobihelp_activity_ticket_list);
		AppUtils.setActivityTitle(this, R.string.mobihelp_activity_title_tickets_list);
		AppUtils.setupActionBar(this);
		ticketAdapter = new TicketAdapter(this, null, 0, null);
		getListView().setAdapter(ticketAdapter);
        getListView().setOnItemClickListener(ticketClickListener);
		// Hidden until the first load reports zero tickets.
		getEmptyView().setVisibility(View.GONE);
		AppUtils.initialize(getApplicationContext());
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Only one loader, id 1, is used, so the id and arguments are ignored.
		return new TicketLoader(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mobihelp_ticket_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		swapTicketCursor(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {

        // Dropping the cursor empties the list until the next load delivers.
        if(ticketAdapter != null)
		    ticketAdapter.swapCursor(null);

	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			if (NavUtils.getParentActivityName(this) == null) {
				super.onBackPressed();
			} else {
				NavUtils.navigateUpFromSameTask(this);
			}
		}else if (item.getItemId() == R.id.mobihelp_menu_item_contact_us) {
				// Unlike onCreate, this path does not check isSupportDisabled.
				startActivity(new Intent(this, FeedbackActivity.class));

		} else {
			handled = super.onOptionsItemSelected(item);
        }
		return handled;
	}

    @Override
	public void onPause() {
		super.onPause();
	}

    @Override
	protected void onResume() {
		super.onResume();
		// restartLoader discards the previous load, so tickets changed elsewhere show up when the
		// user returns here.
		getSupportLoaderManager().restartLoader(1, null, this);
	}

    @Override
    public void onStop() {
        super.onStop();
    }
}
