/*
 * Wraps one SQLite database, shared by every instance through a static helper, with queries and
 * JSON-driven writes for five tables. Cursors that are returned must be closed by the caller;
 * notes() instead copies rows into ContentValues and closes its own cursor. Each save that takes a
 * JSONArray deletes the old rows and inserts the new ones in one transaction, so a failure rolls
 * back to the old rows. Single-row saves replace any row with the same id. RetryQueue extends this
 * class to reach the retry table through db.
 */
package com.ralrolor.mobihelp.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store: solution folders and articles, tickets, their notes and the retry queue. Ids
 * are the help desk's; cursors carry them as _id.
 */
public class LocalStore {

	/**
	 * Shared by all instances; open() replaces it only when a different application context
	 * arrives.
	 */
	private static Helper helper;

	/**
	 * Protected so that subclasses such as RetryQueue use the same connection.
	 */
	protected final SQLiteDatabase db;

	public LocalStore(Context context) {
		db = open(context.getApplicationContext());
	}

	/**
	 * Synchronized so that concurrent constructors cannot create two helpers; after the first
	 * open, getWritableDatabase() returns the helper's already open database.
	 */
	private static synchronized SQLiteDatabase open(Context context) {
		if (helper == null || helper.context != context) {
			if (helper != null) {
				helper.close();
			}
			helper = new Helper(context);
		}
		return helper.getWritableDatabase();
	}

	public Cursor folders() {
		return db.query("folders", null, null, null, null, null, "_id");
	}

	public boolean hasFolders() {
		return DatabaseUtils.queryNumEntries(db, "folders") > 0;
	}

	public Cursor articles(String folderId) {
		// Ids are bound as text; the column's integer affinity converts numeric text such as "42"
		// before comparing.
		return db.query("articles", null, "folder_id = ?", new String[] { String.valueOf(folderId) }, null, null, "_id");
	}

	public Cursor article(String articleId) {
		return db.query("articles", null, "_id = ?", new String[] { String.valueOf(articleId) }, null, null, null);
	}

	public Cursor search(String query) {
		// Matches the text anywhere in the title or description; % and _ in the query act as LIKE
		// wildcards, and LIKE ignores case only for ASCII letters.
		String like = "%" + query + "%";
		return db.query("articles", null, "title LIKE ? OR description LIKE ?", new String[] { like, like }, null, null, "_id");
	}

	/** Replaces the solutions with the help desk's folders and their articles. */
	public void saveSolutions(JSONArray folders) {
		db.beginTransaction();
		try {
			// Both tables are emptied inside the transaction, so a failure leaves the old
			// solutions in place.
			db.delete("folders", null, null);
			db.delete("articles", null, null);
			for (int n = 0; n < folders.length(); n++) {
				JSONObject folder = folders.optJSONObject(n);
				ContentValues values = new ContentValues();
				// optLong gives 0 when id is missing; a second folder with an id that already
				// exists is not stored, because insert() reports the key conflict by returning -1.
				values.put("_id", folder.optLong("id"));
				values.put("name", folder.optString("name"));
				db.insert("folders", null, values);
				JSONArray articles = folder.optJSONArray("articles");
				// A folder without an articles array gets no articles.
				for (int a = 0; articles != null && a < articles.length(); a++) {
					JSONObject article = articles.optJSONObject(a);
					values = new ContentValues();
					values.put("_id", article.optLong("id"));
					// Each article takes its folder's id as folder_id, which articles(folderId)
					// filters on.
					values.put("folder_id", folder.optLong("id"));
					values.put("title", article.optString("title"));
					values.put("description", article.optString("description"));
					db.insert("articles", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Cursor tickets() {
		// updated_at is text, so newest-first ordering compares strings; ties fall back to the
		// higher id.
		return db.query("tickets", null, null, null, null, null, "updated_at DESC, _id DESC");
	}

	public boolean hasTickets() {
		return DatabaseUtils.queryNumEntries(db, "tickets") > 0;
	}

	public void saveTicket(JSONObject ticket) {
		ContentValues values = new ContentValues();
		values.put("_id", ticket.optLong("id"));
		values.put("ticket_short_desc", ticket.optString("subject"));
		values.put("updated_at", ticket.optString("updated_at"));
		// optInt gives 0 when unread is missing, so such a ticket adds nothing to unreadCount().
		values.put("unread", ticket.optInt("unread"));
		// Replaces any existing row with the same id, so refreshing one ticket never duplicates
		// it.
		db.insertWithOnConflict("tickets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Replaces the tickets with the help desk's list. */
	public void saveTickets(JSONArray tickets) {
		db.beginTransaction();
		try {
			// Tickets missing from the new list disappear from the table.
			db.delete("tickets", null, null);
			for (int n = 0; n < tickets.length(); n++) {
				saveTicket(tickets.optJSONObject(n));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public int unreadCount() {
		// SUM gives NULL on an empty table, and IFNULL turns that into 0; for example, tickets
		// with unread 2, 0 and 3 give 5.
		return (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(SUM(unread), 0) FROM tickets", null);
	}

	public void markRead(String ticketId) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		// Zeroes the ticket's unread value; an unknown id updates nothing.
		db.update("tickets", values, "_id = ?", new String[] { ticketId });
	}

	/** The ticket's notes, oldest first, each with body, from_agent and created_at. */
	public List<ContentValues> notes(String ticketId) {
		List<ContentValues> notes = new ArrayList<ContentValues>();
		Cursor cursor = db.query("notes", null, "ticket_id = ?", new String[] { String.valueOf(ticketId) }, null, null, "_id");
		while (cursor.moveToNext()) {
			ContentValues note = new ContentValues();
			// Copies every column, including _id and ticket_id; ConversationAdapter reads _id from
			// the result.
			DatabaseUtils.cursorRowToContentValues(cursor, note);
			notes.add(note);
		}
		cursor.close();
		return notes;
	}

	/** Replaces the ticket's notes with the help desk's list. */
	public void saveNotes(String ticketId, JSONArray notes) {
		db.beginTransaction();
		try {
			// Deletes only this ticket's notes; other tickets keep theirs.
			db.delete("notes", "ticket_id = ?", new String[] { ticketId });
			for (int n = 0; n < notes.length(); n++) {
				addNote(ticketId, notes.optJSONObject(n));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addNote(String ticketId, JSONObject note) {
		ContentValues values = new ContentValues();
		values.put("_id", note.optLong("id"));
		values.put("ticket_id", ticketId);
		values.put("body", note.optString("body"));
		// Stored as 1 or 0, the form that ConversationAdapter checks for.
		values.put("from_agent", note.optBoolean("from_agent") ? 1 : 0);
		values.put("created_at", note.optString("created_at"));
		db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Keeps the context it was built with so that open() can tell whether the cached helper
	 * matches.
	 */
	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context) {
			// onCreate() builds all five tables the first time this database file is opened.
			super(context, "mobihelp.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY, name TEXT)");
			db.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY, folder_id INTEGER, title TEXT, description TEXT)");
			db.execSQL("CREATE TABLE tickets (_id INTEGER PRIMARY KEY, ticket_short_desc TEXT, updated_at TEXT, unread INTEGER)");
			db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY, ticket_id INTEGER, body TEXT, from_agent INTEGER, created_at TEXT)");
			// AUTOINCREMENT keeps ids increasing, so ordering by _id replays requests in the order
			// they were queued.
			db.execSQL("CREATE TABLE retry (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB, class_name TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
