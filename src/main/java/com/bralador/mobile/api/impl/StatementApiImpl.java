package com.bralador.mobile.api.impl;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.StatementApi;
import com.bralador.mobile.events.DocumentsEvent;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.CallbackGetDocument;
import com.bralador.xplat.core.CallbackGetStatement;
import com.bralador.xplat.core.DocumentResponse;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.StatementResponse;
import com.bralador.xplat.core.XplatCoreLib;

import java.io.File;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Bridges statement and tax-document requests to the xplat core. Every result, success or failure,
 * is reported as a DocumentsEvent through Base.postEvent rather than returned to the caller.
 */
public class StatementApiImpl implements StatementApi {


    /**
     * Returns the file object associated with the passed file id
     * @param documentId
     *      The file ID as string.
     *
     * @return
     *      The file object associated with the string document ID passed.
     */
    public static File getFile(String documentId) {
        // Files live in a "statements" folder under the app's private files directory, which is
        // created on first use. Document "123" maps to statements/123.pdf, so the same id always
        // resolves to the same path.
        File statementsDirectory = new File(Base.getContext().getFilesDir(), "statements");

        statementsDirectory.setReadable(true, true);

        if (!statementsDirectory.exists()) {
            statementsDirectory.mkdirs();
        }
        return new File(statementsDirectory, documentId + ".pdf");
    }

    /**
     * Gets a list of available statements; the result is posted as a {@link DocumentsEvent}.
     *
     * @param  fromDate      Begin date - represents the beginning of
     *                          the date range for which to
     *                          retrieve statements.
     * @param  toDate    End date - represents the end of the
     *                          date range for which to retrieve statements.
     */
    @Override
    public void getAvailableStatements(Date fromDate, Date toDate) {
        if (XplatCoreLib.getXplatCore() != null) {
            // When no user is logged in, an error response is posted so that listeners waiting
            // on a reply still get one.
            if (Base.getAccountManager().isLoggedIn()) {
                String accountId = Base.getAccountManager().getSelectedAccount().getId();
                XplatCoreLib.getXplatCore().getStatementsApi().getAvailableStatements(accountId, fromDate, toDate, new CallbackGetStatement() {

                    @Override
                    public void callback(@Nonnull StatementResponse response) {
                        Util.println("### Statement Got the Statement response");
                        Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.STATEMENT, response));
                    }

                });
            } else {
                Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.STATEMENT, new StatementResponse(new ErrorResponse("Not logged in", -1), null)));
            }
        } else { // Library not loaded
            // A core that failed to load reaches listeners as an ordinary error response with code
            // -1 and no data, in the same event type a real reply would use.
            Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.STATEMENT, new StatementResponse(new ErrorResponse("Library not loaded", -1), null)));
        }
    }

    /**
     * Gets a list of available account tax statements; the result is posted as a {@link DocumentsEvent}.
     *
     * @param  fromDate      Begin date - represents the beginning of
     *                          the date range for which to
     *                          retrieve statements.
     *
     * @param  toDate    End date - represents the end of the
     *                          date range for which to retrieve statements.
     */
    @Override
    public void getAvailableTaxDocuments(Date fromDate, Date toDate) {
        if (XplatCoreLib.getXplatCore() != null) {
            // As with statements, an error response is posted while logged out.
            if (Base.getAccountManager().isLoggedIn()) {
                String accountId = Base.getAccountManager().getSelectedAccount().getId();
                XplatCoreLib.getXplatCore().getStatementsApi().getAvailableTaxDocuments(accountId, fromDate, toDate, new CallbackGetStatement() {

                    @Override
                    public void callback(@Nonnull StatementResponse response) {
                        Util.println("### Statement Got the Tax Document response");
                        Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.TAX, response));
                    }
                });
            } else {
                Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.TAX, new StatementResponse(new ErrorResponse("Not logged in", -1), null)));
            }
        } else { // Library not loaded
            Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.TAX, new StatementResponse(new ErrorResponse("Library not loaded", -1), null)));
        }
    }

    /**
     * Gets a PDF of the requested docment; the result is posted as a {@link DocumentsEvent}.
     *
     * @param documentId Document Id to fetch document for.
     *
     * @param accountId   The unique identifier associated with an account.
     */
    @Override
    public void getDocument(String accountId, final String documentId) {
        // The target file exists, possibly empty, before the core is given its absolute path. A
        // creation failure is only printed, and the download is still attempted.
        File file = getFile(documentId);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Downloads the document into the local file
        if (XplatCoreLib.getXplatCore() != null) {
            XplatCoreLib.getXplatCore().getStatementsApi().getDocumentFile(file.getAbsolutePath(), accountId, documentId, new CallbackGetDocument() {

                @Override
                public void callback(@Nonnull DocumentResponse response) {
                    Util.println("### Statement Got the document file response");
                    Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.DOWNLOAD, response, documentId));
                }

            });
        } else { // Library not loaded
            // This error event carries the documentId, like the success path, so listeners
            // can match it to the document that was requested.
            Base.postEvent(new DocumentsEvent(DocumentsEvent.DocumentsType.DOWNLOAD, new DocumentResponse(new ErrorResponse("Library not loaded", -1), null), documentId));
        }
    }


}
