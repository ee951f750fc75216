/*
 * Exercises the content provider through the app's ContentResolver under Robolectric: insert
 * conflicts per table, join URIs and the URIs their cursors watch, row counts from update and
 * delete, batch atomicity and refusal of unknown paths. setUp empties the journal, issue and
 * article tables. Results are read back through column, which returns one column of every matching
 * row in cursor order.
 */
package com.valronor.stmj.jat.newsstand.yjoms.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JBSMContentProviderTest
{
    private static final Uri JOURNALS = JBSMContract.JournalsTable.CONTENT_URI;
    private static final Uri ISSUES = JBSMContract.IssueTable.CONTENT_URI;
    private static final Uri ARTICLES = JBSMContract.ArticleTable.CONTENT_URI;

    private ContentResolver resolver;

    @Before
    public void setUp()
    {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // the app's one DBHelper outlives each test's app
        for (Uri uri : new Uri[]{JOURNALS, ISSUES, ARTICLES})
        {
            // A null selection deletes every row of the table.
            resolver.delete(uri, null, null);
        }
    }

    /**
     * Reads its arguments as column, value pairs: row("journal_id", "j1", "title", "Cells") gives
     * two values, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static ContentValues row(String... columnsAndValues)
    {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
        {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return values;
    }

    /**
     * Queries with a null projection, so index follows the table's declared columns: 1 is title in
     * journal, and 2 is title in issue and in article.
     */
    private List<String> column(Uri uri, String selection, int index)
    {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, selection, null, null))
        {
            while (cursor.moveToNext())
            {
                values.add(cursor.getString(index));
            }
        }
        return values;
    }

    @Test
    public void insertStoresRowsAndNotifies()
    {
        resolver.insert(JOURNALS, row("journal_id", "j1", "title", "Cells"));

        assertEquals(Arrays.asList("Cells"), column(JOURNALS, "journal_id = 'j1'", 1));
        // getNotifiedUris lists each notifyChange this resolver saw; the last must be the journal
        // URI just inserted into.
        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(resolver).getNotifiedUris();
        assertEquals(JOURNALS, notified.get(notified.size() - 1).uri);
    }

    @Test
    public void insertReplacesOrIgnoresAsItsUriSays()
    {
        resolver.insert(JOURNALS, row("journal_id", "j1", "title", "first"));
        // Same key twice on each URI: journal is expected to keep the second title, article the
        // first.
        resolver.insert(JOURNALS, row("journal_id", "j1", "title", "second"));
        resolver.insert(ARTICLES, row("article_id", "a1", "title", "first"));
        resolver.insert(ARTICLES, row("article_id", "a1", "title", "second"));

        assertEquals(Arrays.asList("second"), column(JOURNALS, null, 1));
        assertEquals(Arrays.asList("first"), column(ARTICLES, null, 2));
    }

    @Test
    public void joinsAndSqlSelectionsWatchTheirTables()
    {
        resolver.insert(JOURNALS, row("journal_id", "j1", "title", "Cells"));
        resolver.insert(JOURNALS, row("journal_id", "j2", "title", "Genes"));
        resolver.insert(ISSUES, row("issue_id", "i1", "journal_id", "j1"));
        resolver.insert(ISSUES, row("issue_id", "i2", "journal_id", "j1"));
        resolver.insert(ARTICLES, row("article_id", "a1", "IssueID", "i2"));

        // Two journals, with issues only on j1: the inner join yields i1 and i2, and j2 drops out.
        Uri journalJoinIssues = Uri.withAppendedPath(JBSMContract.BASE_CONTENT_URI, "JournalJoinIssuesTbl");
        try (Cursor cursor = resolver.query(journalJoinIssues, null, null, null, null))
        {
            assertEquals(2, cursor.getCount());
            // The joined cursor is expected to watch the journal URI, so journal changes notify
            // it.
            assertEquals(JOURNALS, cursor.getNotificationUri());
        }
        assertEquals(Arrays.asList("i1", "i2"), column(journalJoinIssues, null, 2));

        Uri articleJoinIssues = Uri.withAppendedPath(JBSMContract.BASE_CONTENT_URI, "ArticleJoinIssuesTbl");
        // On this URI the selection is a whole SELECT. a1 sits in i2, whose journal is j1, so one
        // row, j1, is expected.
        String sql = "SELECT issue.journal_id FROM article JOIN issue ON issue.issue_id = article.IssueID";
        assertEquals(Arrays.asList("j1"), column(articleJoinIssues, sql, 0));
        try (Cursor cursor = resolver.query(articleJoinIssues, null, sql, null, null))
        {
            assertEquals(ARTICLES, cursor.getNotificationUri());
        }

        // The path here is itself a join expression, aliases included.
        Uri issueJoinArticle = Uri.withAppendedPath(JBSMContract.BASE_CONTENT_URI,
                "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID");
        sql = "SELECT IssueTbl.issue_id, Articletbl.article_id FROM issue IssueTbl"
                + " LEFT JOIN article Articletbl ON IssueTbl.issue_id = Articletbl.IssueID ORDER BY IssueTbl.issue_id";
        // Ordered by issue_id: i1 has no article, so the left join gives null, then i2 gives a1.
        assertEquals(Arrays.asList(null, "a1"), column(issueJoinArticle, sql, 1));
        try (Cursor cursor = resolver.query(issueJoinArticle, null, sql, null, null))
        {
            assertEquals(ISSUES, cursor.getNotificationUri());
        }
    }

    @Test
    public void updateAndDeleteCountTheirRows()
    {
        resolver.insert(ISSUES, row("issue_id", "i1", "journal_id", "j1"));
        resolver.insert(ISSUES, row("issue_id", "i2", "journal_id", "j1"));
        resolver.insert(ISSUES, row("issue_id", "i3", "journal_id", "j2"));

        // Two of the three issues are on j1, so update reports 2 and the title column reads old,
        // old, null.
        assertEquals(2, resolver.update(ISSUES, row("title", "old"), "journal_id = ?", new String[]{"j1"}));
        assertEquals(Arrays.asList("old", "old", null), column(ISSUES, null, 2));
        // Only i3 matches, leaving i1 and i2.
        assertEquals(1, resolver.delete(ISSUES, "issue_id = ?", new String[]{"i3"}));
        assertEquals(Arrays.asList("i1", "i2"), column(ISSUES, null, 0));
    }

    @Test
    public void applyBatchCommitsAllOrNothing() throws Exception
    {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(JOURNALS).withValues(row("journal_id", "j1")).build());
        // Columns left out stay null, such as this issue's journal_id.
        batch.add(ContentProviderOperation.newInsert(ISSUES).withValues(row("issue_id", "i1")).build());
        resolver.applyBatch(JBSMContract.BASE_CONTENT_URI.getAuthority(), batch);
        assertEquals(Arrays.asList("j1"), column(JOURNALS, null, 0));
        assertEquals(Arrays.asList("i1"), column(ISSUES, null, 0));

        batch.clear();
        batch.add(ContentProviderOperation.newInsert(JOURNALS).withValues(row("journal_id", "j2")).build());
        // issue has no such column, so this insert fails the batch.
        batch.add(ContentProviderOperation.newInsert(ISSUES).withValues(row("no_such_column", "x")).build());
        assertThrows(Exception.class, () -> resolver.applyBatch(JBSMContract.BASE_CONTENT_URI.getAuthority(), batch));
        // Only j1 remains: the j2 insert before the failure was rolled back with it.
        assertEquals(Arrays.asList("j1"), column(JOURNALS, null, 0));
    }

    @Test
    public void unknownUriIsRefused()
    {
        // Each of the four resolver calls on a path the provider does not know is expected to
        // throw IllegalArgumentException.
        Uri unknown = Uri.withAppendedPath(JBSMContract.BASE_CONTENT_URI, "no_such_table");

        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, row("value", "x")));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, row("value", "x"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    }
}
