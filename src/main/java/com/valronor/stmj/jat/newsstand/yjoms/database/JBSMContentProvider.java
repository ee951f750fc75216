/*
 * Exposes the app's SQLite database through Android's ContentResolver. Each content URI path under
 * one authority maps to a match code, and each code maps to a table name or to a raw-SQL query.
 * insert, update and delete turn the code into a table, write through the writable database from
 * the shared helper, and notify observers on the request URI. query either reads a table with the
 * caller's projection, selection and order, or runs the caller's selection as a complete SQL
 * statement, then attaches a notification URI so the cursor refreshes after later writes.
 * applyBatch runs a list of operations, which call back into these methods, inside one
 * transaction, and onCreate must have set the helper before any of them run.
 */
package com.valronor.stmj.jat.newsstand.yjoms.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Content provider for the app database.
 * Maps content URIs to tables and handles CRUD operations on them.
 */
public class JBSMContentProvider extends ContentProvider {

    /**
     * Every pattern below is registered under this authority. A URI reaching this provider with
     * any other authority gets NO_MATCH and ends in the IllegalArgumentException of each method's
     * default branch.
     */
    private static final String AUTHORITY = "com.valronor.stmj.jat.newsstand.yjoms.database.provider";
    /**
     * Match codes returned by sURIMatcher. A code means something only through the switch in each
     * method, which turns it into a table name or a query path. Two patterns sharing one code
     * would land in the same branch, so the values are kept distinct.
     */
    private static final int JOURNALS = 10;
    private static final int ARTICLES = 20;
    private static final int ISSUES = 30;
    private static final int JOURNALS_LINK = 40;
    private static final int CONFIG = 50;
    private static final int SOCIETY_LINK = 60;
    private static final int ARTICLES_REFERENCE = 70;
    private static final int ARTICLES_MEDIA = 80;
    private static final int ARTICLES_AUTHORS = 90;
    private static final int JOURNALS_JOIN_ISSUES = 100;
    private static final int ARTICLES_JOIN_ISSUES = 110;
    private static final int ISSUE_JOIN_ARTICLE = 120;
    private static final int ARTICLE_DATE = 130;
    private static final int ISSUE_DATE = 140;
    private static final int AIP_DATE = 150;
    private static final int AIM_AND_SCOPE = 160;
    private static final int EDITORS = 170;
    private static final int FILE_SIZE = 180;
    private static final int ARTICLE_SEARCH_INFO = 210;
    private static final int ARTICLE_SEARCH_ID = 220;
    private static final int ARTICLE_JOIN_MEDIA = 230;
    private static final int NEW_AIP_COUNT = 240;
    private static final int HIGHLIGHT = 260;
    private static final int ANNOUNCEMENT = 270;
    /**
     * NOTES and ACCESS_CONTROLLER appear only in query, which runs their selection as raw SQL.
     * insert, update and delete have no branch for them and throw IllegalArgumentException.
     */
    private static final int NOTES = 271;
    private static final int ACCESS_CONTROLLER = 272;
    private static final int LICENSE = 280;
    /**
     * Like the join codes above, these join codes appear only in query's raw-SQL branch, so any
     * write on them falls to the default branch and throws.
     */
    private static final int ARTICLES_JOIN_FILE_SIZE = 290;
    private static final int ARTICLE_JOIN_JOURNAL = 309;
    private static final int ARTICLE_JOIN_MEDIA_JOURNAL = 310;
    private static final int AUTHENTICATION = 281;
    private static final int TOP_ARTICLES = 300;
    private static final int DATES = 301;
    private static final int OPEN_ACCESS = 302;
    private static final int FEED_CENTRAL_APP = 303;
    private static final int FEED_ENTERIES = 304;
    private static final int FEED_CENTRAL_JOURNAL = 305;
    private static final int JOURNAL_THEMES = 306;
    private static final int APP_THEME = 307;
    private static final int SEARCH_HISTORY = 308;
    private static final int USERS = 311;
    private static final int JOURNAL_USER = 312;
    private static final int SEQUENTIAL_DOWNLOAD_TABLE = 313;
    private static final int PARALLEL_DOWNLOAD_TABLE = 314;
    private static final int PUSH_SEGMENT_TABLE = 315;
    private static final int PUSH_SECTION_TABLE = 316;

    // operations running longer than this (in ms) are logged
    private static final long LONG_TIME = 1000L;

    /**
     * Built once in the static block and shared by every provider instance. match returns NO_MATCH
     * (-1) for an unregistered path, and that value reaches each switch's default branch. No
     * pattern uses a '#' or '*' wildcard, so a URI with an extra segment matches nothing. This
     * includes the URI that insert returns with a row id appended.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        // For the plain table codes the path text equals the table name the switches use for that
        // code. For example, "journal" gives JOURNALS, which gives table "journal". The one
        // exception here is "section", whose code is ARTICLES_REFERENCE.
        sURIMatcher.addURI(AUTHORITY, "journal", JOURNALS);
        sURIMatcher.addURI(AUTHORITY, "article", ARTICLES);
        sURIMatcher.addURI(AUTHORITY, "issue", ISSUES);
        sURIMatcher.addURI(AUTHORITY, "journal_link", JOURNALS_LINK);
        sURIMatcher.addURI(AUTHORITY, "config", CONFIG);
        sURIMatcher.addURI(AUTHORITY, "society_link", SOCIETY_LINK);
        sURIMatcher.addURI(AUTHORITY, "section", ARTICLES_REFERENCE);
        sURIMatcher.addURI(AUTHORITY, "article_media_type", ARTICLES_MEDIA);
        sURIMatcher.addURI(AUTHORITY, "author", ARTICLES_AUTHORS);
        // For the join paths, the path text only serves to pick the code. JOURNALS_JOIN_ISSUES
        // runs a fixed statement from DatabaseQueries, and the other join codes run whatever SQL
        // the caller passes as selection.
        sURIMatcher.addURI(AUTHORITY, "JournalJoinIssuesTbl", JOURNALS_JOIN_ISSUES);
        sURIMatcher.addURI(AUTHORITY, "ArticleJoinIssuesTbl", ARTICLES_JOIN_ISSUES);
        // The whole string is matched as the path, and query still takes its SQL from selection
        // rather than from this text.
        sURIMatcher.addURI(AUTHORITY, "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID", ISSUE_JOIN_ARTICLE);
        sURIMatcher.addURI(AUTHORITY, "article_date", ARTICLE_DATE);
        sURIMatcher.addURI(AUTHORITY, "aip_date", AIP_DATE);
        sURIMatcher.addURI(AUTHORITY, "issue_date", ISSUE_DATE);
        sURIMatcher.addURI(AUTHORITY, "aim_and_scope", AIM_AND_SCOPE);
        sURIMatcher.addURI(AUTHORITY, "editors_and_board", EDITORS);
        // file_size is treated as a table by insert, update and delete, but query runs the
        // caller's selection for it as a complete SQL statement.
        sURIMatcher.addURI(AUTHORITY, "file_size", FILE_SIZE);
        sURIMatcher.addURI(AUTHORITY, "article_search_info", ARTICLE_SEARCH_INFO);
        sURIMatcher.addURI(AUTHORITY, "article_search_id", ARTICLE_SEARCH_ID);

        // Path "article_count_media" yields ARTICLE_JOIN_MEDIA, whose cursors are tied to the
        // article table's contract URI rather than to this path.
        sURIMatcher.addURI(AUTHORITY, "article_count_media", ARTICLE_JOIN_MEDIA);
        sURIMatcher.addURI(AUTHORITY, "ArticleJoinJournalTbl", ARTICLE_JOIN_JOURNAL);
        sURIMatcher.addURI(AUTHORITY, "ArticleJoinJournalTbl", ARTICLE_JOIN_MEDIA_JOURNAL);
        sURIMatcher.addURI(AUTHORITY, "new_aip_table", NEW_AIP_COUNT);
        sURIMatcher.addURI(AUTHORITY, "highlight_object", HIGHLIGHT);
        sURIMatcher.addURI(AUTHORITY, "announcements", ANNOUNCEMENT);
        sURIMatcher.addURI(AUTHORITY, "notes_additional_info", NOTES);
        sURIMatcher.addURI(AUTHORITY, "access_controller", ACCESS_CONTROLLER);
        sURIMatcher.addURI(AUTHORITY, "license", LICENSE);
        sURIMatcher.addURI(AUTHORITY, "ArticleJoinFileSizeTbl", ARTICLES_JOIN_FILE_SIZE);
        sURIMatcher.addURI(AUTHORITY, "AuthenticationTbl", AUTHENTICATION);

        //WHAT's NEW
        sURIMatcher.addURI(AUTHORITY, "top_articles", TOP_ARTICLES);
        // These codes, like the themes, search history, users and download tables that follow, are
        // plain tables handled the same way in all four CRUD methods.
        sURIMatcher.addURI(AUTHORITY, "dates", DATES);
        sURIMatcher.addURI(AUTHORITY, "open_access", OPEN_ACCESS);
        sURIMatcher.addURI(AUTHORITY, "feed_central_app", FEED_CENTRAL_APP);
        sURIMatcher.addURI(AUTHORITY, "feed_entries", FEED_ENTERIES);
        sURIMatcher.addURI(AUTHORITY, "feed_central_journal", FEED_CENTRAL_JOURNAL);
        //APP THEMES
        sURIMatcher.addURI(AUTHORITY, "journal_themes", JOURNAL_THEMES);
        sURIMatcher.addURI(AUTHORITY, "app_theme", APP_THEME);

        //Search history table
        sURIMatcher.addURI(AUTHORITY, "search_history", SEARCH_HISTORY);

        //User and journal relation
        sURIMatcher.addURI(AUTHORITY, "users", USERS);
        sURIMatcher.addURI(AUTHORITY, "journal_user", JOURNAL_USER);

        // download tables
        sURIMatcher.addURI(AUTHORITY, "sequential_download", SEQUENTIAL_DOWNLOAD_TABLE);
        sURIMatcher.addURI(AUTHORITY, "parallel_download", PARALLEL_DOWNLOAD_TABLE);
        sURIMatcher.addURI(AUTHORITY, "push_segment", PUSH_SEGMENT_TABLE);
        sURIMatcher.addURI(AUTHORITY, "push_section", PUSH_SECTION_TABLE);

    }

    /**
     * Set in onCreate. Every CRUD method and applyBatch dereference it to get the writable
     * database, so none of them can run before onCreate.
     */
    private DBHelper mDbHelper;

    /**
     * Runs all operations in one SQLite transaction, so the batch commits or rolls back as a
     * whole. If any operation throws, setTransactionSuccessful is skipped and endTransaction rolls
     * back every earlier operation in the batch.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        long start = System.currentTimeMillis();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int numOperations = operations.size();
        // One result per operation, filled in order. The array and the current index are passed to
        // apply so an operation can read the id or count of an earlier one through a
        // back-reference.
        ContentProviderResult[] results = new ContentProviderResult[numOperations];

        db.beginTransaction();
        try {
            for (int i = 0; i < numOperations; i++) {
                // apply calls back into this provider's insert, update or delete. Each of these
                // fetches the writable database from the helper again, and the rollback covers
                // them only if that is the same connection that began the transaction. Their
                // change notifications are sent as each operation runs, before the commit.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only when every operation returned without throwing. The finally block then
            // commits instead of rolling back.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Resolves the URI to a table name, deletes the rows matching selection and selectionArgs,
     * notifies observers, and returns the number of rows removed. A null selection deletes every
     * row of the table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long start = System.currentTimeMillis();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int uritype = sURIMatcher.match(uri);
        int rowsDeleted;
        String tableName;

        switch (uritype)
        {
            case JOURNALS:
                tableName = "journal";
                break;
            case ARTICLES:
                tableName = "article";
                break;
            case ISSUES:
                tableName = "issue";
                break;
            case JOURNALS_LINK:
                tableName = "journal_link";
                break;
            case CONFIG:
                tableName = "config";
                break;
            case SOCIETY_LINK:
                tableName = "society_link";
                break;
            case ARTICLES_REFERENCE:
                tableName = "section";
                break;
            case ARTICLES_MEDIA:
                tableName = "article_media_type";
                break;
            case ARTICLES_AUTHORS:
                tableName = "author";
                break;
            case ARTICLE_DATE:
                tableName = "article_date";
                break;
            case AIM_AND_SCOPE:
                tableName = "aim_and_scope";
                break;
            case EDITORS:
                tableName = "editors_and_board";
                break;
            case FILE_SIZE:
                tableName = "file_size";
                break;
            case NEW_AIP_COUNT:
                tableName = "new_aip_table";
                break;
            case HIGHLIGHT:
                tableName = "highlight_object";
                break;
            case ANNOUNCEMENT:
                tableName = "announcements";
                break;
            case LICENSE:
                tableName = "license";
                break;
            case AUTHENTICATION:
                tableName = "AuthenticationTbl";
                break;
            //WHAT's NEW
            case TOP_ARTICLES:
                tableName = "top_articles";
                break;
            case DATES:
                tableName = "dates";
                break;
            case OPEN_ACCESS:
                tableName = "open_access";
                break;
            case FEED_CENTRAL_APP:
                tableName = "feed_central_app";
                break;
            case FEED_ENTERIES:
                tableName = "feed_entries";
                break;
            case FEED_CENTRAL_JOURNAL:
                tableName = "feed_central_journal";
                break;
            //APP THEMES
            case JOURNAL_THEMES:
                tableName = "journal_themes";
                break;
            case APP_THEME:
                tableName = "app_theme";
                break;

            // Search History table
            case SEARCH_HISTORY:
                tableName = "search_history";
                break;

            // user journal relation
            case USERS:
                tableName = "users";
                break;
            case JOURNAL_USER:
                tableName = "journal_user";
                break;
                // download table
            case SEQUENTIAL_DOWNLOAD_TABLE:
                tableName = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                tableName = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                tableName = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                tableName = "push_section";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        rowsDeleted = db.delete(tableName, selection, selectionArgs);

        // Observers of the request URI are notified even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        long end = System.currentTimeMillis();
        long time = end - start;
        // Only operations slower than LONG_TIME are logged, so fast deletes leave no trace in the
        // log.
        if(time > LONG_TIME)
        {
            // The exception is never thrown. It only carries the current stack trace into the
            // debug log so the slow caller can be found.
            Exception e = new Exception();
            // The duration is measured again here, so the logged figure can be slightly larger
            // than time.
            Log.d("DbDebug", "Long executing delete, took " + (System.currentTimeMillis() - start) + " ms");
            Log.d("DbDebug", "Delete: uri:" + uri + ", uritype: " + uritype, e);
        }

        return rowsDeleted;
    }

    /**
     * Returns null for every URI, so the resolver reports no MIME type for any of this provider's
     * content.
     */
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    /**
     * Resolves the URI to a table and inserts values with a per-table conflict rule. It notifies
     * observers on the request URI and returns that URI with the resulting row id appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long start = System.currentTimeMillis();
        // Every branch of the switch assigns id or throws, so this 0 is never returned.
        long id = 0;

        int uritype = sURIMatcher.match(uri);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String tableName;

        switch (uritype)
        {
            case JOURNALS:
                tableName = "journal";
                // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted
                // and the new one inserted. Repeated inserts therefore refresh a record instead of
                // failing, and the new rowid is returned.
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES:
                tableName = "article";
                // With CONFLICT_IGNORE, an existing clashing row is left unchanged and
                // insertWithOnConflict returns -1. Article, file_size, announcements and license
                // keep the first copy they receive.
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case ISSUES:
                tableName = "issue";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNALS_LINK:
                tableName = "journal_link";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case CONFIG:
                tableName = "config";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SOCIETY_LINK:
                tableName = "society_link";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_REFERENCE:
                tableName = "section";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_MEDIA:
                tableName = "article_media_type";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLES_AUTHORS:
                tableName = "author";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ARTICLE_DATE:
                tableName = "article_date";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case AIM_AND_SCOPE:
                tableName = "aim_and_scope";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case EDITORS:
                tableName = "editors_and_board";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FILE_SIZE:
                tableName = "file_size";
                // Same rule as for articles: a second file_size row with a clashing key is dropped
                // and id becomes -1.
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case NEW_AIP_COUNT:
                tableName = "new_aip_table";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case HIGHLIGHT:
                tableName = "highlight_object";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case ANNOUNCEMENT:
                tableName = "announcements";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case LICENSE:
                tableName = "license";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case AUTHENTICATION:
                tableName = "AuthenticationTbl";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
//WHATs NEW

            case TOP_ARTICLES:
                tableName = "top_articles";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case DATES:
                tableName = "dates";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case OPEN_ACCESS:
                tableName = "open_access";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_CENTRAL_APP:
                tableName = "feed_central_app";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_ENTERIES:
                tableName = "feed_entries";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case FEED_CENTRAL_JOURNAL:
                tableName = "feed_central_journal";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            //APP THEMES
            case JOURNAL_THEMES:
                tableName = "journal_themes";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            case APP_THEME:
                tableName = "app_theme";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            //Search History table
            case SEARCH_HISTORY:
                tableName = "search_history";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;

            // User journal relation
            case USERS:
                tableName = "users";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case JOURNAL_USER:
                tableName = "journal_user";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                tableName = "sequential_download";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                tableName = "parallel_download";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PUSH_SEGMENT_TABLE:
                tableName = "push_segment";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PUSH_SECTION_TABLE:
                tableName = "push_section";
                id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // Ends the last table case. Falling through to default here would throw after a
            // successful insert.
            break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers of the request URI are notified even when the insert was ignored and id is -1.
        getContext().getContentResolver().notifyChange(uri, null);

        long end = System.currentTimeMillis();
        long time = end - start;
        if(time > LONG_TIME)
        {
            // This exception only captures the stack for the log line below and is never thrown.
            Exception e = new Exception();
            Log.d("DbDebug", "Long executing insert, took " + (System.currentTimeMillis() - start) + " ms");
            Log.d("DbDebug", "INSERT: uri:" + uri + ", uritype: " + uritype, e);
        }

        // For example, a new rowid 42 on the journal URI gives ".../journal/42", while an ignored
        // conflict on the article URI gives ".../article/-1". A URI built this way matches no
        // pattern in sURIMatcher.
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Stores the database helper from DBHelper.getInstance. This must happen before any CRUD call,
     * since each of them dereferences mDbHelper.
     */
    @Override
    public boolean onCreate()
    {
        mDbHelper = DBHelper.getInstance(getContext());
        return false;
    }

    /**
     * Runs a table query or a caller-supplied SQL statement, depending on the match code, and ties
     * the cursor to a notification URI so it refreshes after later writes. Only ISSUE_JOIN_ARTICLE
     * and NOTES return early with their own handling.
     */
    @SuppressWarnings("unused")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        int uritype = -1;

        try
        {
            uritype = sURIMatcher.match(uri);
            // Reads also go through the writable database from the helper.
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            String tableName;

            switch (uritype)
            {
                case JOURNALS:
                    tableName = "journal";
                    // groupBy and having are always null here. A null projection returns all
                    // columns, and a null selection returns all rows.
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES:
                    tableName = "article";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case ISSUES:
                    tableName = "issue";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNALS_LINK:
                    tableName = "journal_link";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case CONFIG:
                    tableName = "config";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case SOCIETY_LINK:
                    tableName = "society_link";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_REFERENCE:
                    tableName = "section";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_MEDIA:
                    tableName = "article_media_type";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_AUTHORS:
                    tableName = "author";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNALS_JOIN_ISSUES:
                    // Ignores projection, selection, selectionArgs and sortOrder entirely, and
                    // runs only the fixed join statement.
                    cursor = db.rawQuery(DatabaseQueries.getQueryForJournalIssueJoin(),null);
                    break;
                // for these URIs the selection holds the whole SQL statement
                case ARTICLES_JOIN_ISSUES:
                case FILE_SIZE:
                case ARTICLE_SEARCH_INFO:
                case ARTICLE_SEARCH_ID:
                case ARTICLE_JOIN_MEDIA:
                case ARTICLES_JOIN_FILE_SIZE:
                case ACCESS_CONTROLLER:
                case ARTICLE_JOIN_JOURNAL:
                case ARTICLE_JOIN_MEDIA_JOURNAL:
                    // projection, selectionArgs and sortOrder are ignored on this path, so any
                    // values the statement needs must be written into the selection text itself.
                    cursor = db.rawQuery(selection, null);
                    break;
                case ISSUE_JOIN_ARTICLE:
                    // Returns early with the issue table's contract URI, skipping the shared
                    // notification block below.
                    cursor = db.rawQuery(selection, null);
                    cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.IssueTable.CONTENT_URI);
                    return cursor;
                case ARTICLE_DATE:
                    tableName = "article_date";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case AIM_AND_SCOPE:
                    tableName = "aim_and_scope";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case EDITORS:
                    tableName = "editors_and_board";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case NEW_AIP_COUNT:
                    tableName = "new_aip_table";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case HIGHLIGHT:
                    tableName = "highlight_object";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case ANNOUNCEMENT:
                    tableName = "announcements";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case NOTES:
                    // Returns the cursor without a notification URI, so it does not refresh when
                    // the database changes.
                    cursor = db.rawQuery(selection, null);
                    return cursor;
                case LICENSE:
                    tableName = "license";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case AUTHENTICATION:
                    tableName = "AuthenticationTbl";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                //WHAT'S NEW
                case TOP_ARTICLES:
                    tableName = "top_articles";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case DATES:
                    tableName = "dates";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case OPEN_ACCESS:
                    tableName = "open_access";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case FEED_CENTRAL_APP:
                    tableName = "feed_central_app";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case FEED_ENTERIES:
                    tableName = "feed_entries";
                    // The distinct flag collapses duplicate result rows. The trailing null means
                    // no LIMIT.
                    cursor = db.query(true,tableName, projection, selection, selectionArgs, null, null, sortOrder,null);
                    break;
                case FEED_CENTRAL_JOURNAL:
                    tableName = "feed_central_journal";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                //APP THEMES

                case JOURNAL_THEMES:
                    tableName = "journal_themes";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case APP_THEME:
                    tableName = "app_theme";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                //Search History table
                case SEARCH_HISTORY:
                    tableName = "search_history";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case USERS:
                    tableName = "users";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNAL_USER:
                    tableName = "journal_user";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case SEQUENTIAL_DOWNLOAD_TABLE:
                    tableName = "sequential_download";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case PARALLEL_DOWNLOAD_TABLE:
                    tableName = "parallel_download";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case PUSH_SEGMENT_TABLE:
                    tableName = "push_segment";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case PUSH_SECTION_TABLE:
                    tableName = "push_section";
                    cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // By this point cursor is set, because every branch that did not return or throw
            // assigned it. The joins are tied to contract URIs so their cursors refresh on writes
            // notified for those tables rather than for the join path.
            if (uritype == ARTICLE_JOIN_MEDIA)
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
            else if (uritype == ARTICLES_JOIN_ISSUES || uritype == ARTICLE_SEARCH_INFO)
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
            else if (uritype == JOURNALS_JOIN_ISSUES)
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.JournalsTable.CONTENT_URI);
            else
                cursor.setNotificationUri(getContext().getContentResolver(), uri);

            return cursor;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Resolves the URI to a table, updates the rows matching selection with values, notifies
     * observers on the request URI, and returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        long start = System.currentTimeMillis();
        int uritype = sURIMatcher.match(uri);
        int rowsUpdated;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Every branch of the switch assigns a table name or throws, so db.update never receives
        // this null.
        String tableName = null;

        switch (uritype)
        {
            case JOURNALS:
                tableName = "journal";
                break;
            case ARTICLES:
                tableName = "article";
                break;
            case ISSUES:
                tableName = "issue";
                break;
            case JOURNALS_LINK:
                tableName = "journal_link";
                break;
            case CONFIG:
                tableName = "config";
                break;
            case SOCIETY_LINK:
                tableName = "society_link";
                break;
            case ARTICLES_REFERENCE:
                tableName = "section";
                break;
            case ARTICLES_MEDIA:
                tableName = "article_media_type";
                break;
            case ARTICLES_AUTHORS:
                tableName = "author";
                break;
            case ARTICLE_DATE:
                tableName = "article_date";
                break;
            case FILE_SIZE:
                tableName = "file_size";
                break;
            case HIGHLIGHT:
                tableName = "highlight_object";
                break;
            case LICENSE:
                tableName = "license";
                break;
            // these tables are updated without the selection arguments
            case AIM_AND_SCOPE:
                tableName = "aim_and_scope";
                // With selectionArgs cleared, the selection must carry its values as literals. Any
                // arguments the caller passes are discarded for aim_and_scope and
                // editors_and_board.
                selectionArgs = null;
                break;
            case EDITORS:
                tableName = "editors_and_board";
                selectionArgs = null;
                break;
            case NEW_AIP_COUNT:
                tableName = "new_aip_table";
                break;
            case ANNOUNCEMENT:
                tableName = "announcements";
                break;
            case AUTHENTICATION:
                tableName = "AuthenticationTbl";
                break;

            //WHAT'S NEW
            case TOP_ARTICLES:
                tableName = "top_articles";
                break;
            case DATES:
                tableName = "dates";
                break;
            case OPEN_ACCESS:
                tableName = "open_access";
                break;
            case FEED_CENTRAL_APP:
                tableName = "feed_central_app";
                break;
            case FEED_CENTRAL_JOURNAL:
                tableName = "feed_central_journal";
                break;
            case FEED_ENTERIES:
                tableName = "feed_entries";
                break;

            //APP THEMES
            case JOURNAL_THEMES:
                tableName = "journal_themes";
                break;

            case APP_THEME:
                tableName = "app_theme";
                break;

            //Search History table
            case SEARCH_HISTORY:
                tableName = "search_history";
                break;

            case USERS:
                tableName = "users";
                break;
            case JOURNAL_USER:
                tableName = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                tableName = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                tableName = "parallel_download";
                break;

            case PUSH_SEGMENT_TABLE:
                tableName = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                tableName = "push_section";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A null selection updates every row of the table. An empty values set makes
        // SQLiteDatabase.update throw IllegalArgumentException.
        rowsUpdated = db.update(tableName, values, selection, selectionArgs);
        // Observers of the request URI are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);

        long end = System.currentTimeMillis();
        long time = end - start;
        if(time > LONG_TIME)
        {
            Exception e = new Exception();
            Log.d("DbDebug", "Long executing update, took " + (System.currentTimeMillis() - start) + " ms");
            // Unlike the delete and insert logs, this line records the selection rather than the
            // match code.
            Log.d("DbDebug", "Update: uri:" + uri + ", selection: " + selection, e);
        }

        return rowsUpdated;
    }
}
