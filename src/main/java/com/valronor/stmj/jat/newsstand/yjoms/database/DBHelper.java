/*
 * Creates and upgrades the app's SQLite database, jbsm.db, from one list of tables. getInstance
 * hands out one helper built on the application context, so all callers share it and its open
 * database. On creation each TABLES entry becomes a CREATE TABLE from its name and column text. On
 * a version change every listed table is dropped and the whole set made again, so their rows do
 * not survive an upgrade.
 */
package com.valronor.stmj.jat.newsstand.yjoms.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, one instance for the app.
 */
public class DBHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "jbsm.db";
    /**
     * Raising this makes onUpgrade run on the next open, which empties every listed table.
     */
    private static final int DATABASE_VERSION = 1;

    // a key and a value, for the tables whose content no code here reads
    private static final String KEY_VALUE = "_id INTEGER PRIMARY KEY, value TEXT";

    // each table's name and columns
    private static final String[][] TABLES = {
            {"journal", "journal_id TEXT PRIMARY KEY, title TEXT"},
            {"issue", "issue_id TEXT PRIMARY KEY, journal_id TEXT, title TEXT"},
            {"article", "article_id TEXT PRIMARY KEY, IssueID TEXT, title TEXT"},
            {"journal_link", KEY_VALUE},
            {"config", KEY_VALUE},
            {"society_link", KEY_VALUE},
            {"section", KEY_VALUE},
            {"article_media_type", KEY_VALUE},
            {"author", KEY_VALUE},
            {"article_date", KEY_VALUE},
            {"aim_and_scope", KEY_VALUE},
            {"editors_and_board", KEY_VALUE},
            {"file_size", KEY_VALUE},
            {"new_aip_table", KEY_VALUE},
            {"highlight_object", KEY_VALUE},
            {"announcements", KEY_VALUE},
            {"license", KEY_VALUE},
            {"AuthenticationTbl", "auth_type TEXT PRIMARY KEY, is_authorized INTEGER"},
            {"top_articles", KEY_VALUE},
            {"dates", KEY_VALUE},
            {"open_access", KEY_VALUE},
            {"feed_central_app", KEY_VALUE},
            {"feed_entries", KEY_VALUE},
            {"feed_central_journal", KEY_VALUE},
            {"journal_themes", KEY_VALUE},
            {"app_theme", KEY_VALUE},
            {"search_history", KEY_VALUE},
            {"users", KEY_VALUE},
            {"journal_user", KEY_VALUE},
            // queued downloads, fetched in rowid order
            {"sequential_download", "url TEXT PRIMARY KEY, file_name TEXT"},
            {"parallel_download", "url TEXT PRIMARY KEY, file_name TEXT"},
            {"push_segment", KEY_VALUE},
            {"push_section", KEY_VALUE},
    };

    /**
     * Static, so it lives as long as the process, across every Application object the process
     * creates.
     */
    private static DBHelper sInstance;

    private DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context)
    {
        if (sInstance == null)
        {
            // The application context is kept instead of the caller's, so the static field holds
            // no activity alive.
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        for (String[] table : TABLES)
        {
            // For example {"config", KEY_VALUE} runs CREATE TABLE config (_id INTEGER PRIMARY KEY,
            // value TEXT).
            db.execSQL("CREATE TABLE " + table[0] + " (" + table[1] + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        for (String[] table : TABLES)
        {
            // IF EXISTS lets the drop pass over a listed table that the old version lacked.
            db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        }
        onCreate(db);
    }
}
