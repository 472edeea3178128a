/*
 * Shows the help-center list, starting with solution folders and switching to one folder's
 * articles or to search results, and opens a tapped article in SolutionArticleActivity. Loader 111
 * (folders) and loader 222 (articles) share one ListView, and swapLoaderCursor picks the adapter
 * and click listener from the id of the loader that delivered. The flags inFolder, listEmpty and
 * solutionsUpdated together decide whether the list, the empty view or the progress bar is
 * visible. onResume resets the flags, reloads the folders and, when support is enabled, schedules
 * a forced sync whose SolutionsUpdatedAction broadcast is what finally lets an empty result show
 * the empty view.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.adapter.SolutionArticleAdapter;
import com.ralrolor.mobihelp.adapter.SolutionFolderAdapter;
import com.ralrolor.mobihelp.loader.SolutionLoader;
import com.ralrolor.mobihelp.service.request.SyncRequest;
import com.ralrolor.mobihelp.service.scheduler.RetryScheduler;
import com.ralrolor.mobihelp.util.AppConfig;
import com.ralrolor.mobihelp.util.AppUtils;

/**
 * Lists solution folders (loader 111) and either one folder's articles or search results (loader
 * 222). Loader 111 is reloaded through defaultLoaderCallbacks. inFolder controls the contact-us
 * menu item and whether the list or empty state is recomputed.
 */
public class SolutionArticleListActivity extends
		FreshActionBarActivity implements LoaderManager.LoaderCallbacks {

    View conversationsGroup;
    private SearchView searchView;
    private Menu menu;
    private TextView unreadCountView;
	private AppConfig prefs;
	boolean inFolder = false;
	SolutionArticleAdapter articleAdapter;
	SolutionFolderAdapter folderAdapter;
	private ListView listView;
	private View emptyView;
	View footerView;
	private Button contactUsButton;
	String searchQuery = "";
	/**
	 * Set by the SolutionsUpdatedAction broadcast and cleared in onResume; while false, an empty
	 * result keeps both the list and the empty view hidden so the progress bar stays up.
	 */
	private boolean solutionsUpdated = false;
	/**
	 * Recomputed from every delivered cursor; a null cursor counts as not empty.
	 */
	private boolean listEmpty = false;
	View solutionsLabel;
    private ContentLoadingProgressBar progressBar;

    private void setUnreadCount(int count) {
        if (count > 0) {
            showView(unreadCountView);
            unreadCountView.setText(String.valueOf(count));
        } else {
            hideView(unreadCountView);
        }
    }


	/**
	 * Used on every resume, on search collapse and on ticket list updates to reload the folders
	 * (loader 111) into the folder adapter.
	 */
	LoaderManager.LoaderCallbacks defaultLoaderCallbacks = new LoaderManager.LoaderCallbacks() {

		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			// Resetting inFolder here makes the folder reload count as the top-level list, so
			// swapLoaderCursor recomputes the view state for it.
			inFolder = false;
			return new SolutionLoader(SolutionArticleListActivity.this, true);
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// Shares swapLoaderCursor with the activity's own callbacks; the loader id 111 selects
			// the folder adapter there.
			swapLoaderCursor(loader, (Cursor)data);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			folderAdapter.swapCursor(null);
			
		}
	};

	private void styleSearchView(SearchView searchView) {
		try {
			TypedArray a = getSupportActionBar().getThemedContext().getTheme().obtainStyledAttributes(
                    new int[]{R.attr.actionBarItemBackground});
			if (a != null && a.length() != 0) {
				// The default of -1 means the attribute did not resolve, so only a positive
				// resource id is applied as the background.
				int resourceId = a.getResourceId(0, -1);
				if (resourceId > 0) {
					searchView.setBackgroundResource(resourceId);
				}
				a.recycle();
			}
		} catch (Exception e){
		}
	}

	MenuItemCompat.OnActionExpandListener searchExpandListener = new MenuItemCompat.OnActionExpandListener() {
		@Override
		public boolean onMenuItemActionExpand(MenuItem menuItem) {
			if (searchView != null) {
				searchView.setOnQueryTextListener(queryListener);
			}
			// Marking the search as in-folder hides the contact-us item and stops swapLoaderCursor
			// from changing list or empty-view visibility while results arrive.
			inFolder = true;
			updateContactUsItem();
			return true;
		}

		@Override
		public boolean onMenuItemActionCollapse(MenuItem menuItem) {
			hideView(searchView);
			searchQuery = "";
			inFolder = false;
			updateContactUsItem();
			// Restarting the folder loader is what brings the list back from search results to the
			// folders.
			getSupportLoaderManager().restartLoader(111, null, defaultLoaderCallbacks);
			return true;
		}
	};

	AdapterView.OnItemClickListener articleClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			inFolder = false;
			// HeaderViewListAdapter reports -1 for the footer row, so tapping it in the article
			// list swaps the folder adapter back in without reloading.
			if (id == -1) {
				getListView().setAdapter(folderAdapter);
				getListView().setOnItemClickListener(folderClickListener);
			}else {
				openArticle(id);
			}
		}
	};
	
	AdapterView.OnItemClickListener folderClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (id != -1) {
				// Set before openFolder so the loader 222 result for this folder skips
				// updateViewState when it arrives.
				inFolder = true;
				updateContactUsItem();
                openFolder(id);
            }
		}
	};
	
	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			Bundle bundle = new Bundle();
			bundle.putString("searchKey", query);
			// restartLoader discards any previous article load, including a folder's articles;
			// onCreateLoader sees searchKey and builds a search loader.
			getSupportLoaderManager().restartLoader(222, bundle, SolutionArticleListActivity.this);
			// Returning false lets SearchView also perform its default submit handling.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}
	};

	View.OnClickListener contactUsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Like the menu item in onOptionsItemSelected, this path checks isSupportDisabled. The
			// "My conversations" group opens the ticket list, the footer button the feedback form.
			if (getPrefs().isSupportDisabled()) {
				AppUtils.showSupportDisabled(SolutionArticleListActivity.this);
			}else {
				startActivity(new Intent(SolutionArticleListActivity.this,
						v == conversationsGroup ? TicketListActivity.class : FeedbackActivity.class));
			}
		}
	};
	/**
	 * True when the stored settings record no conversations. onResume hides the conversations
	 * group in that case.
	 */
	final boolean hasNoConversations() {
		return (!getPrefs().hasConversations());
	}

	private void addContactFooter() {
		footerView = LayoutInflater.from(this).inflate(
                R.layout.mobihelp_contactus_footer, null, false);
		// The footer's button handles its own clicks through contactUsClickListener, separate from
		// the list's row click listener.
		contactUsButton = (Button) footerView
				.findViewById(R.id.mobihelp_support_contact_us);
		contactUsButton.setOnClickListener(contactUsClickListener);
		// Called from onCreate before the first setAdapter, which older ListView versions require;
		// it also makes the list wrap every adapter in a HeaderViewListAdapter, which
		// onBackPressed depends on.
		getListView().addFooterView(footerView);
		getListView().setFooterDividersEnabled(false);
		hideView(footerView);

	}

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Three outcomes: empty before a sync finished hides list and empty view and leaves progress
     * running; empty after a sync hides progress and shows the empty view; non-empty hides
     * progress and the empty view and shows the list.
     */
    private synchronized void updateViewState() {
		if (listEmpty) {
            hideView(getListView());
			if (solutionsUpdated) {
				hideProgress();
                showView(getEmptyView());
			} else {
                hideView(getEmptyView());
			}
		} else {
			hideProgress();
            showView(getListView());
            hideView(getEmptyView());
		}
	}

	public void swapLoaderCursor(Loader loader, Cursor cursor) {
		// Example: a folder cursor with 0 rows gives listEmpty true; with 5 rows, or with a null
		// cursor, it gives false.
		if(cursor != null && cursor.getCount() == 0) {
			listEmpty = true;
		}else {
			listEmpty = false;
		}
		// While a folder or search is open, visibility is left as it is and only the adapter
		// changes below.
		if (!inFolder) {
			updateViewState();
		}
		// Loader ids other than 111 and 222 change no adapter.
		if (loader.getId() == 222) {
			articleAdapter.swapCursor(cursor);
			getListView().setAdapter(articleAdapter);
			getListView().setOnItemClickListener(articleClickListener);
		}else if (loader.getId() == 111) {
			folderAdapter.swapCursor(cursor);
			getListView().setAdapter(folderAdapter);		
			getListView().setOnItemClickListener(folderClickListener);
		}
	}

	/**
	 * Looked up once and cached, so it returns null only if the layout lacks R.id.list.
	 */
	final ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(R.id.list);
		}
		return listView;
	}

	private View getEmptyView() {
		if (emptyView == null) {
			emptyView = findViewById(R.id.empty);
		}
		return emptyView;
	}

	@Override
	protected String[] getActions() {
		return new String[] {
			("com.ralrolor.mobihelp.actions.SolutionsUpdatedAction"),
			("com.ralrolor.mobihelp.actions.TicketListUpdatedAction")
		};
	}

	@Override
	protected void onActionReceived(Context context, Intent intent) {
		// A solutions update marks the sync as done. A ticket list update reloads the folder list
		// through loader 111.
		if(intent.getAction().equals("com.ralrolor.mobihelp.actions.SolutionsUpdatedAction")) {
			solutionsUpdated = true;
			updateViewState();
		}else if (intent.getAction().equals("com.ralrolor.mobihelp.actions.TicketListUpdatedAction")) {
			getSupportLoaderManager().restartLoader(111, null, defaultLoaderCallbacks);
		}
	}

	final AppConfig getPrefs() {
		if (prefs == null) {
			prefs = new AppConfig(this);
		}
		return prefs;
	}

	void updateContactUsItem() {
		// menu is stored only at the end of onCreateOptionsMenu, so calls before the menu exists
		// do nothing.
		if (menu != null) {
            MenuItem contactUsItem = menu.findItem(R.id.mobihelp_menu_item_contact_us);
            if (contactUsItem != null) {
                contactUsItem.setVisible(!inFolder);
            }

		}
	}

    public void openArticle(long articleId) {
		Intent intent = new Intent(this, SolutionArticleActivity.class);
		// Passed as a decimal string because SolutionArticleActivity reads articleId with
		// getStringExtra.
		intent.putExtra("articleId", Long.toString(articleId));
		startActivity(intent);
	}
	
	public void openFolder(long folderId) {
		Bundle bundle = new Bundle();
		bundle.putString("folderId", Long.toString(folderId));
		// Without a searchKey, onCreateLoader takes the folderId branch and builds a loader for
		// that folder's articles.
		getSupportLoaderManager().restartLoader(222, bundle, this);
	}
	
	@Override
	public void onBackPressed()
	{
		if (getListView().getAdapter() != null) {
			if (getListView().getAdapter() instanceof HeaderViewListAdapter) {
				// Every adapter is wrapped because of the footer, so the wrapped adapter tells
				// which list is showing; back from articles returns to the folders in place
				// instead of leaving the activity.
				if (((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter() instanceof SolutionArticleAdapter) {
					getListView().setAdapter(folderAdapter);
					getListView().setOnItemClickListener(folderClickListener);
				}else {
					super.onBackPressed();
				}
			}else {
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobihelp_activity_solution_list);
		AppUtils.setActivityTitle(this, R.string.mobihelp_activity_title_solution_list);
		AppUtils.setupActionBar(this);
        progressBar = (ContentLoadingProgressBar)findViewById(R.id.clprogressbar);
        unreadCountView = (TextView)findViewById(R.id.mobihelp_support_unread_count_view);

        solutionsLabel = findViewById(R.id.mobihelp_support_solutions_label);
        
        conversationsGroup = findViewById(R.id.mobihelp_support_my_conversations_group);
        // The same listener as the footer button; it opens the ticket list for this group because
        // it compares the clicked view with conversationsGroup.
        conversationsGroup.setOnClickListener(contactUsClickListener);

		hideView(getEmptyView());
		addContactFooter();
		
		folderAdapter = new SolutionFolderAdapter(this, null, 0);
		getListView().setAdapter(folderAdapter);
		getListView().setOnItemClickListener(folderClickListener);
		// Loader 111 first goes through this activity's callbacks; later reloads use
		// defaultLoaderCallbacks.
		getSupportLoaderManager().initLoader(111, null, this);
		articleAdapter = new SolutionArticleAdapter(this, null, 0);

        AppUtils.initialize(getApplicationContext());
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		switch (id) {
			case 111: {
				// Builds the same folder loader as defaultLoaderCallbacks, without resetting
				// inFolder.
				loader = new SolutionLoader(this, true);
				break;
			}
			case 222: {
				// A searchKey takes precedence over a folderId; with neither key this returns
				// null.
				if (args != null && args.containsKey("searchKey")) {
					String query = args.getString("searchKey");
					loader = new SolutionLoader(this, query, true);
				}else if (args != null && args.containsKey("folderId")) {
					String folderId = args.getString("folderId");
                    loader = new SolutionLoader(this, folderId, null);
				}
			}
		}
		return loader;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mobihelp_solutions_list, menu);
		MenuItem searchItem = menu.findItem(R.id.mobihelp_menu_item_search_solutions);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(queryListener);
		searchView.setQueryHint(getString(R.string.mobihelp_hint_solutions_search_query_hint));
		// The expand listener re-attaches queryListener and the collapse listener restores the
		// folder list.
		MenuItemCompat.setOnActionExpandListener(searchItem, searchExpandListener);
		styleSearchView(searchView);
		this.menu = menu;
		return true;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		swapLoaderCursor(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Clears only the adapter that belongs to the reset loader.
		if (loader.getId() == 222) {
			articleAdapter.swapCursor(null);
		} else if (loader.getId() == 111) {
			folderAdapter.swapCursor(null);
		}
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
		} else if (item.getItemId() == R.id.mobihelp_menu_item_contact_us) {
			// The same support-disabled check as contactUsClickListener, but this item always
			// opens the feedback form.
			if (getPrefs().isSupportDisabled()) {
				AppUtils.showSupportDisabled(this);
			}else {
				startActivity(new Intent(this, FeedbackActivity.class));
			}
		}else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

    @Override
	protected void onResume() {
		super.onResume();
		// Resetting both flags makes any empty result wait for a fresh SolutionsUpdatedAction
		// before the empty view is shown.
		solutionsUpdated = false;
		listEmpty = false;
		// Reads inFolder before the reload at 603 resets it, so an open folder or search leaves
		// the conversations group as it was.
		if (!inFolder) {
			conversationsGroup.setVisibility(hasNoConversations() ? View.GONE : View.VISIBLE);
		}
        showView(solutionsLabel);

		// defaultLoaderCallbacks sets inFolder to false, so each resume returns to the folder
		// list.
		getSupportLoaderManager().restartLoader(111, null, defaultLoaderCallbacks);
        if (!getPrefs().isSupportDisabled()) {
            SyncRequest request = new SyncRequest();
            request.setForced(true);
            RetryScheduler.schedule(this, request);
			// Progress is shown only when a sync is scheduled; updateViewState hides it once there
			// is content or the sync reports back.
			showProgress();
        }
	}
    private void showProgress() {
        // ContentLoadingProgressBar applies its own delay before showing and minimum time before
        // hiding.
        if(progressBar != null) {
            progressBar.show();
        }
    }
    private void hideProgress() {
        if(progressBar != null) {
            progressBar.hide();
        }
    }

}
