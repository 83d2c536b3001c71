package com.bralador.mobile;

import com.bralador.mobile.api.ApiFactory;

import java.util.Date;

/**
 * Handles loading statement and tax data.
 */
public class StatementManager {

    private static final String TAG = "StatementMgr";

    private boolean initialized = false;

    /** Initialize managers. */
    synchronized void initialize() {
        // Only sets the flag; no other setup happens here.
        if (!initialized) {
            initialized = true;
        }
    }

    /** Request the list of available statements. */
    public void getStatements(Date fromDate, Date toDate) {
        // Returns nothing, and any value from the API call is dropped here.
        ApiFactory
                .getInstance()
                .getStatementApi()
                .getAvailableStatements(fromDate, toDate);
    }

    /** Request the list of available tax documents. */
    public void getTaxDocuments(Date fromDate, Date toDate) {
        ApiFactory
                .getInstance()
                .getStatementApi()
                .getAvailableTaxDocuments(fromDate, toDate);
    }
}
