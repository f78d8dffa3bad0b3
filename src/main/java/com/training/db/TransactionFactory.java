/*
 * Builds a SQLite-backed transaction from an Android context, creating a new helper and a new open
 * transaction on every call.
 */
package com.training.db;

import android.content.Context;

import com.training.tracker.data.DBData;

public class TransactionFactory {

    public static Transaction createTransaction(Context context) {
        DBData dbHelper = new DBData(context);
        return new TransactionSQL(dbHelper);
    }
}
