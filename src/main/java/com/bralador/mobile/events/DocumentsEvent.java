/*
 * Carries a document result tagged with a kind: a statement response from the first constructor,
 * or a document response with its id from the second. Only the fields the chosen constructor sets
 * are filled and the others stay null, so readers should use the getter that matches how the event
 * was built.
 */
package com.bralador.mobile.events;

import com.bralador.xplat.core.DocumentResponse;
import com.bralador.xplat.core.StatementResponse;

public class DocumentsEvent {
    private DocumentsType documentType;
    private StatementResponse statementResponse;
    private DocumentResponse documentResponse;
    private String documentId;

    public enum DocumentsType {
        STATEMENT, TAX, DOWNLOAD;
    }

    public DocumentsEvent(DocumentsType type, StatementResponse response) {
        this.documentType = type;
        this.statementResponse = response;
    }
    
    public DocumentsEvent(DocumentsType type, DocumentResponse response, String documentId) {
        this.documentType = type;
        this.documentResponse = response;
        this.documentId = documentId;
    }

    public DocumentsType getDocumentType() {
        return documentType;
    }

    public StatementResponse getStatementResponse() {
        return statementResponse;
    }

    public DocumentResponse getDocumentResponse() {
        return documentResponse;
    }
    
    public String getDocumentId() {
        return documentId;
    }

}
