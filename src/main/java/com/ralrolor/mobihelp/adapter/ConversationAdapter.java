/*
 * Adapts a list of note rows, held as ContentValues, to built-in two-line list items. getView()
 * reuses a recycled row when the list offers one, puts the body on the first line and, on the
 * second, a string resource chosen by from_agent and formatted with created_at.
 */
package com.ralrolor.mobihelp.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolor.mobihelp.R;

import java.util.List;

/**
 * Rows of a ticket's notes: the text, then who wrote it and when.
 */
public class ConversationAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Used as given; later changes to the list show only after notifyDataSetChanged().
	 */
	private final List<ContentValues> notes;

	public ConversationAdapter(Context context, List<ContentValues> notes) {
		this.context = context;
		this.notes = notes;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public ContentValues getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		Long id = getItem(position).getAsLong("_id");
		// Falls back to the position when a note has no _id, so ids for such rows change if rows
		// move.
		return id != null ? id : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ContentValues note = getItem(position);
		// Only a stored 1 counts as an agent note; 0, null or a missing key give the user string.
		boolean fromAgent = Integer.valueOf(1).equals(note.getAsInteger("from_agent"));
		((TextView) view.findViewById(android.R.id.text1)).setText(note.getAsString("body"));
		((TextView) view.findViewById(android.R.id.text2)).setText(context.getString(
				fromAgent ? R.string.mobihelp_conversation_from_agent : R.string.mobihelp_conversation_from_user,
				note.getAsString("created_at")));
		return view;
	}
}
