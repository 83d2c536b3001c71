/*
 * Serves statement and tax document lists from JSON fixtures and reports every result by posting a
 * DocumentsEvent through Base.postEvent, so callers must listen for the event because the methods
 * return nothing. Both list methods ignore their date arguments, read a JSON array of statements,
 * group it by the calendar year of each start date in readJsonToStatementMap, and post the grouped
 * response tagged STATEMENT or TAX. getDocument never reads anything and always posts an error
 * response. Readers are closed in finally blocks whether or not decoding succeeded.
 */
package com.bralador.mobile.test.api;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.StatementApi;
import com.bralador.mobile.events.DocumentsEvent;
import com.bralador.xplat.core.DocumentResponse;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.Statement;
import com.bralador.xplat.core.StatementResponse;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MockStatementApiImpl extends AbsMockApi implements StatementApi {

    public MockStatementApiImpl() {
        super("statements");
    }

    @Override
    protected void reset() {
    }

    @Override
    public void getAvailableStatements(Date startDate, Date endDate) {
        StatementResponse response;
        Reader reader = null;
        try {
            reader = read("statement.json",
                    null, null);
            response = readJsonToStatementMap(reader);
            // Post the generated Statement Response
            Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.STATEMENT, response));
        } catch (ApiError apiError) {
            // On ApiError nothing is posted, so a listener waiting for the STATEMENT event
            // receives no reply at all.
            apiError.printStackTrace();
        } finally {
            // The reader is null when read itself threw, hence the check. A failure to close is
            // printed and otherwise ignored.
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void getAvailableTaxDocuments(Date startDate, Date endDate) {
        StatementResponse response;
        Reader reader = null;
        try {
            reader = read("taxDocument.json",
                    null, null);
            response = readJsonToStatementMap(reader);
            // Post the generated Statement Response
            Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.TAX, response));
        } catch (ApiError apiError) {
            // As with statements, an ApiError here means no TAX event is posted.
            apiError.printStackTrace();
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void getDocument(String downloadLocation, String docId) {
        DocumentResponse response;
        // No download is attempted. Every call posts a DOWNLOAD event carrying this error with
        // code -1, a null document and the requested docId.
        ErrorResponse error = new ErrorResponse("Mock documents don't exist", -1);
        response = new DocumentResponse(error, null);
        Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.DOWNLOAD, response, docId));
    }

    /**
     * Groups the decoded statements into runs of consecutive entries that share a start-date year,
     * storing each run in the map under its year. For example, years Y1, Y1, Y2 give {Y1: [s0,
     * s1], Y2: [s2]}.
     */
    private StatementResponse readJsonToStatementMap(Reader reader) {
        Statement[] sArray = readJson(reader, Statement[].class);
        ArrayList<Statement> sList = new ArrayList<>(sArray.length);
        sList.addAll(Arrays.asList(sArray));
        ArrayList<Statement> statementsList = new ArrayList<>();
        HashMap<Integer, ArrayList<Statement>> statementsMap = new HashMap<>();
        Calendar cal = Calendar.getInstance();
        int currentYear = 0, year;
        for(int i = 0; i < sList.size(); i++) {
            Date date = sList.get(i).getStartDate();
            cal.setTime(date);
            year = cal.get(Calendar.YEAR);
            // Zero means no year has been seen yet, so the first statement's year opens the first
            // run.
            if(currentYear == 0) {
                currentYear = year;
            }
            // A change of year stores the finished run and starts a new one with the current
            // statement. If a year reappears later, as in Y1, Y2, Y1, put replaces the earlier Y1
            // run with the later one.
            if(currentYear != year) {
                statementsMap.put(currentYear, statementsList);
                currentYear = year;
                statementsList = new ArrayList<>();
                statementsList.add(sList.get(i));
            } else {
                statementsList.add(sList.get(i));
            }

        }
        // Stores the last run of statements. With empty input nothing is stored.
        if(!statementsList.isEmpty()) {
            statementsMap.put(currentYear, statementsList);
        }
        // The map is empty only when the array was empty. That case returns a "Statement Not
        // Found" error with code -1 alongside the empty map.
        if(statementsMap.size() == 0){
            return new StatementResponse(new ErrorResponse("Statement Not Found", -1), statementsMap);
        } else {
            return new StatementResponse(null, statementsMap);
        }
    }
}
