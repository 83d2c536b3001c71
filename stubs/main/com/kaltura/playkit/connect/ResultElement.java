// Stand-in for the Kaltura PlayKit player SDK (not served by any registry): only the members the
// app calls, enough for the video screens to run; it plays nothing.
package com.kaltura.playkit.connect;

public class ResultElement<T> {
    private final T response;
    private final ErrorElement error;

    public ResultElement(T response, ErrorElement error) {
        this.response = response;
        this.error = error;
    }

    public boolean isSuccess() { return error == null; }
    public T getResponse() { return response; }
    public ErrorElement getError() { return error; }

    public static class ErrorElement {
        private final String message;

        public ErrorElement(String message) { this.message = message; }

        public String getMessage() { return message; }
    }
}
