package com.ralneno.theapp.browser.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The browser's store: the bookmarks and the whitelist, one entry per line in SharedPreferences,
 * and the change flags the settings screen leaves for BrowserActivity.
 */
public class BrowserDataStore {
    public static final String BOOKMARKS = "bookmarks";
    public static final String WHITELIST = "whitelist";

    private static boolean preferenceChanges;
    private static boolean databaseChanges;

    public static void setPreferenceChanges(boolean changed) {
        preferenceChanges = changed;
    }

    public static void setDatabaseChanges(boolean changed) {
        databaseChanges = changed;
    }

    public static boolean getPreferenceChanges() {
        return preferenceChanges;
    }

    public static boolean getDatabaseChanges() {
        return databaseChanges;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("browser_data", Context.MODE_PRIVATE);
    }

    /**
     * The entries of BOOKMARKS or WHITELIST, in the order they were added.
     */
    public static Set<String> getEntries(Context context, String list) {
        Set<String> entries = new LinkedHashSet<String>();
        for (String entry : prefs(context).getString(list, "").split("\n")) {
            if (entry.length() > 0) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Adds each non-blank line of the file to the list; entries already stored are kept once.
     */
    public static void importFile(Context context, String list, File file) throws IOException {
        Set<String> entries = getEntries(context, list);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    entries.add(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        prefs(context).edit().putString(list, TextUtils.join("\n", entries)).commit();
    }
}
