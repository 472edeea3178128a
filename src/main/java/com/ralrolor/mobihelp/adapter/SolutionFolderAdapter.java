/*
 * Binds each cursor row's name column into a built-in one-line list item; the cursor also needs an
 * _id column, which SimpleCursorAdapter requires.
 */
package com.ralrolor.mobihelp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Rows of solution folders: their names.
 */
public class SolutionFolderAdapter extends SimpleCursorAdapter {

	public SolutionFolderAdapter(Context context, Cursor cursor, int flags) {
		super(context, android.R.layout.simple_list_item_1, cursor, new String[] { "name" },
				new int[] { android.R.id.text1 }, flags);
	}
}
