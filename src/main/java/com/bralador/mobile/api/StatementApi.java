/*
 * Declares requests that list statements and tax documents in a date range, and fetch one document
 * by id.
 */
package com.bralador.mobile.api;

import java.util.Date;

public interface StatementApi {
    String DIRECTORY = "statements";

    void getAvailableStatements(Date startDate, Date endDate);
    void getAvailableTaxDocuments(Date startDate, Date endDate);

    void getDocument(String documentId, String documentName);
}
