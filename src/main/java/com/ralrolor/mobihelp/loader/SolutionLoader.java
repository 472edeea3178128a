/*
 * Returns one of four cursors from LocalStore, picked by which arguments are set: a search when
 * query is set, one article when articleId is set, a folder's articles when only folderId is set,
 * and all folders otherwise. StoreLoader starts a load on every start and closes the cursors that
 * are replaced. A watching loader registers a local broadcast receiver on its first start and
 * removes it on reset. While it is registered, every SolutionsUpdatedAction broadcast, which
 * SyncHandler sends at the end of each sync, calls onContentChanged and so starts another load.
 */
package com.ralrolor.mobihelp.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrolor.mobihelp.c.LocalStore;

/**
 * Loads from the local store the solution folders, the articles of a folder, the articles that
 * match a search or one article. A watching loader loads again when a sync ends.
 */
public class SolutionLoader extends StoreLoader {

	private final String query;
	private final String folderId;
	private final String articleId;
	private final boolean watch;
	private BroadcastReceiver receiver;

	/** All folders */
	public SolutionLoader(Context context, boolean watch) {
		this(context, null, null, null, watch);
	}

	/** The articles whose title or text contains query */
	public SolutionLoader(Context context, String query, boolean watch) {
		this(context, query, null, null, watch);
	}

	/** One article when articleId is given, else the articles of the folder */
	public SolutionLoader(Context context, String folderId, String articleId) {
		this(context, null, folderId, articleId, false);
	}

	/**
	 * Every public constructor calls this one. Only the folders and search constructors can set
	 * watch; the folder-or-article constructor always passes false.
	 */
	private SolutionLoader(Context context, String query, String folderId, String articleId, boolean watch) {
		super(context);
		this.query = query;
		this.folderId = folderId;
		this.articleId = articleId;
		this.watch = watch;
	}

	@Override
	protected void onStartLoading() {
		// Checking receiver == null keeps a second start from registering a second receiver. Only
		// watching loaders register one.
		if (watch && receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Loader.onContentChanged loads again at once while the loader is started;
					// otherwise it marks the content as changed for the next start.
					onContentChanged();
				}
			};
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
					new IntentFilter("com.ralrolor.mobihelp.actions.SolutionsUpdatedAction"));
		}
		super.onStartLoading();
	}

	@Override
	protected void onForceLoad() {
		LocalStore store = new LocalStore(getContext());
		// The checks run in this order, so query wins over the ids and articleId wins over
		// folderId. For example, folderId "f" with articleId "a" loads store.article("a").
		if (query != null) {
			deliverResult(store.search(query));
		} else if (articleId != null || folderId != null) {
			deliverResult(articleId != null ? store.article(articleId) : store.articles(folderId));
		} else {
			deliverResult(store.folders());
		}
	}

	@Override
	protected void onReset() {
		// Setting the field back to null lets a later start register a new receiver after a reset.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
			receiver = null;
		}
		super.onReset();
	}
}
