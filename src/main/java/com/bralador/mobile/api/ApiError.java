/*
 * Checked exception carrying a server result string, an error text and a response code that
 * defaults to -1. All constructors chain into the four-argument one, and getMessage and toString
 * return just the error text. The nested subclasses let callers catch specific failures, and
 * StreamerFailure builds its fields from a StreamerServer.
 */
package com.bralador.mobile.api;

import com.bralador.mobile.api.model.streamer.StreamerServer;

public class ApiError extends Exception
{
    private static final long serialVersionUID = 5803103343838283731L;

    public final String result;
    public final String error;
    public final int responseCode;

    public ApiError(String result, String error)
    {
        // A bare null fits only the Throwable overload, since an int cannot be null, so
        // responseCode ends up as -1.
        this(result, error, null);
    }

    public ApiError(String result, String error, int responseCode)
    {
        this(result, error, null, responseCode);
    }

    public ApiError(String result, String error, Throwable throwable)
    {
        this(result, error, throwable, -1);
    }

    public ApiError(String result, String error, Throwable throwable, int responseCode)
    {
        // Keeps the cause for getCause and stack traces.
        super(error, throwable);

        this.result = result;
        this.error = error;
        this.responseCode = responseCode;
    }

    @Override
    public String getMessage()
    {
        // Returns only the error text, leaving out the result and the response code.
        return error;
    }

    @Override
    public String toString()
    {
        return getMessage();
    }

    public static class InvalidLogin extends ApiError
    {
        private static final long serialVersionUID = 1L;

        public InvalidLogin(String result, String error)
        {
            super(result, error);
        }
    }

    public static class InvalidSession extends ApiError
    {
        private static final long serialVersionUID = 1L;

        public InvalidSession(String result, String error)
        {
            super(result, error);
        }
    }

    public static class WatchlistNotFound extends ApiError
    { private static final long serialVersionUID = 1L;

        public WatchlistNotFound(String result, String error)
        {
            super(result, error);
        }
    }

    public static class StreamerFailure extends ApiError
    {
        private static final long serialVersionUID = 1L;

        public StreamerFailure(StreamerServer server)
        {
            // Needs server and its returnCode to be non-null; the return code becomes the result
            // and the description becomes the message.
            super(server.returnCode.toString(), server.description);
        }
    }

    public static class ServerError extends ApiError
    {
        private static final long serialVersionUID = 1L;

        public ServerError(String result, String error)
        {
            super(result, error);
        }
    }

    public static class TransferFailedError extends ApiError
    {
        private static final long serialVersionUID = 1L;

        public TransferFailedError(String result, String error)
        {
            super(result, error);
        }
    }

}
