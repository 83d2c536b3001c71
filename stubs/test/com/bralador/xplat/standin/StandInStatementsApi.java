package com.bralador.xplat.standin;

import com.bralador.xplat.core.CallbackGetDocument;
import com.bralador.xplat.core.CallbackGetStatement;
import com.bralador.xplat.core.DocumentResponse;
import com.bralador.xplat.core.DocumentType;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.Method;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.Statement;
import com.bralador.xplat.core.StatementResponse;
import com.bralador.xplat.core.StatementsApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's StatementsApi (see StandInCore). Lists statements and tax documents
 * from the back end's svc:statements (GET statements/v1/accounts/{id}/statements?type=&from=&to=),
 * grouped by year (statements by the year of their date, tax documents by their tax year, the year
 * before the one they are issued in), and downloads a document (GET .../documents/{docId}, a PDF).
 *
 * <p>getDocumentFile: the app (StatementApiImpl.getDocument) calls it as (file path, account id,
 * document id) and then opens the file at that path, so the core writes the PDF to the first argument.
 */
public class StandInStatementsApi extends StatementsApi {

    private final StandInCore core;

    public StandInStatementsApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    @Override
    public void getAvailableStatements(@Nonnull String accountNumber, @Nonnull Date startDate, @Nonnull Date endDate, @CheckForNull CallbackGetStatement callback) {
        list(accountNumber, startDate, endDate, DocumentType.STATEMENT, callback);
    }

    @Override
    public void getAvailableTaxDocuments(@Nonnull String accountNumber, @Nonnull Date startDate, @Nonnull Date endDate, @CheckForNull CallbackGetStatement callback) {
        list(accountNumber, startDate, endDate, DocumentType.TAX, callback);
    }

    private void list(final String accountNumber, final Date startDate, final Date endDate, final DocumentType type, final CallbackGetStatement callback) {
        core.runInBackground("Xplat:statements", () -> {
            final StatementResponse response = fetch(accountNumber, startDate, endDate, type);
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(response));
            }
        });
    }

    private StatementResponse fetch(String accountNumber, Date startDate, Date endDate, DocumentType type) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        HashMap<String, String> query = new HashMap<>();
        query.put("type", type.name());
        query.put("from", day.format(startDate));
        query.put("to", day.format(endDate));
        HttpResponse http = core.request(new NetworkRequest(Method.GET,
                core.getServiceUrl("statements") + "/v1/accounts/" + accountNumber + "/statements", null, query, null, null, 30000, 0));
        if (http.getError() != null || http.getHttpCode() != 200) {
            return new StatementResponse(new ErrorResponse(http.getError() != null ? http.getError() : "HTTP " + http.getHttpCode(), http.getHttpCode()), null);
        }
        try {
            HashMap<Integer, ArrayList<Statement>> byYear = new HashMap<>();
            JSONArray docs = new JSONArray(http.getData());
            SimpleDateFormat range = new SimpleDateFormat("MMM yyyy", Locale.US);
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                Date date = day.parse(doc.getString("date"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR) - (type == DocumentType.TAX ? 1 : 0);
                Calendar start = (Calendar) cal.clone();
                if (type == DocumentType.TAX) {
                    start.set(year, Calendar.JANUARY, 1);
                } else {
                    start.set(Calendar.DAY_OF_MONTH, 1);
                }
                Statement statement = new Statement(doc.optString("accountId", accountNumber), start.getTime(), date, date,
                        doc.getString("documentId"), type.name(), doc.getString("name"), "FINAL", "pdf",
                        doc.getString("name"), type == DocumentType.TAX ? String.valueOf(year) : range.format(date));
                ArrayList<Statement> list = byYear.get(year);
                if (list == null) {
                    list = new ArrayList<>();
                    byYear.put(year, list);
                }
                list.add(statement);
            }
            return new StatementResponse(null, byYear);
        } catch (JSONException | ParseException e) {
            return new StatementResponse(new ErrorResponse("Invalid statements: " + e.getMessage(), null), null);
        }
    }

    @Override
    public void getDocumentFile(@Nonnull final String filePath, @Nonnull final String accountNumber, @Nonnull final String documentId, @CheckForNull final CallbackGetDocument callback) {
        core.runInBackground("Xplat:document", () -> {
            HttpResponse http = core.request(new NetworkRequest(Method.GET,
                    core.getServiceUrl("statements") + "/v1/accounts/" + accountNumber + "/documents/" + documentId, null, null, null, null, 30000, 0));
            DocumentResponse response;
            if (http.getError() != null || http.getHttpCode() != 200 || http.getBinaryData() == null) {
                response = new DocumentResponse(new ErrorResponse(http.getError() != null ? http.getError() : "HTTP " + http.getHttpCode(), http.getHttpCode()), null);
            } else {
                try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
                    out.write(http.getBinaryData());
                    response = new DocumentResponse(null, filePath);
                } catch (IOException e) {
                    response = new DocumentResponse(new ErrorResponse("Cannot write " + filePath + ": " + e.getMessage(), null), null);
                }
            }
            final DocumentResponse result = response;
            if (callback != null) {
                core.runOnMainThread(() -> callback.callback(result));
            }
        });
    }

    /** The years of the given documents, newest first, as the filter offers them. */
    @Nonnull
    @Override
    public ArrayList<String> getFilterChoices(@CheckForNull HashMap<Integer, ArrayList<Statement>> statementMapList, @Nonnull DocumentType documentType) {
        ArrayList<Integer> years = statementMapList != null ? new ArrayList<>(statementMapList.keySet()) : new ArrayList<>();
        Collections.sort(years, Collections.reverseOrder());
        ArrayList<String> choices = new ArrayList<>();
        for (Integer year : years) {
            choices.add(String.valueOf(year));
        }
        return choices;
    }
}
