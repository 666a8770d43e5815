package com.fenvirix.Frostingrecipes;

import android.content.ContentProvider;

/**
 * Base class for ContentProviders backed by a SQLite database.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

    /**
     * Per-thread flag.
     */
    private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<Boolean>();

}
