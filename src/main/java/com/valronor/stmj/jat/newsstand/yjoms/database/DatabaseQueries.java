package com.valronor.stmj.jat.newsstand.yjoms.database;

/**
 * SQL of the provider's URIs that read more than one table.
 */
public final class DatabaseQueries
{
    private DatabaseQueries()
    {
    }

    /**
     * Each journal with its issues, one row a pair.
     */
    public static String getQueryForJournalIssueJoin()
    {
        return "SELECT journal.journal_id, journal.title, issue.issue_id, issue.title AS issue_title"
                + " FROM journal INNER JOIN issue ON issue.journal_id = journal.journal_id"
                + " ORDER BY journal.journal_id, issue.issue_id";
    }
}
