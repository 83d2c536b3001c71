package com.bralador.mobile.events;

/**
 * Event for informing interested components if a PDF reader is not installed.
 */
public class PdfViewerNotFoundEvent {

    /**
     * Exception handed in by the poster, stored as given.
     */
    private Exception error;

    public PdfViewerNotFoundEvent(Exception error) {
        this.error = error;
    }

    public Exception getError() {
        return error;
    }
}
