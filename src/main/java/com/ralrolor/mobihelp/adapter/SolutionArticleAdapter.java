/*
 * Binds each cursor row's title column into a built-in one-line list item; the cursor also needs
 * an _id column, which SimpleCursorAdapter requires.
 */
package com.ralrolor.mobihelp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Rows of solution articles: their titles.
 */
public class SolutionArticleAdapter extends SimpleCursorAdapter {

	public SolutionArticleAdapter(Context context, Cursor cursor, int flags) {
		super(context, android.R.layout.simple_list_item_1, cursor, new String[] { "title" },
				new int[] { android.R.id.text1 }, flags);
	}
}
