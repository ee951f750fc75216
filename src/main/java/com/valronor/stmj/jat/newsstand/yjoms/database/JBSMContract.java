/*
 * Builds the content URIs that callers use to reach the provider's tables: each nested class holds
 * one URI made by appending a table name to the base URI. Each appended segment is spelled as the
 * DBHelper table is, including the casing of AuthenticationTbl.
 */
package com.valronor.stmj.jat.newsstand.yjoms.database;

import android.net.Uri;

/**
 * Content URIs of the tables that JBSMContentProvider serves.
 */
public final class JBSMContract
{
    /**
     * The provider tests pass this URI's authority to ContentResolver.applyBatch.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.valronor.stmj.jat.newsstand.yjoms.database.provider");

    /**
     * Private, so the class only serves its constants.
     */
    private JBSMContract()
    {
    }

    public static final class JournalsTable
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "journal");
    }

    public static final class ArticleTable
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "article");
    }

    public static final class IssueTable
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "issue");
    }

    public static final class AuthenticationTable
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "AuthenticationTbl");
    }

    public static final class SequentialDownloadTable
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "sequential_download");
    }

    public static final class ParallelDownloadTable
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "parallel_download");
    }
}
