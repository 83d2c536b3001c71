package com.bralador.mobile.api.model;

/**
 * The error part of a REST (JSON) answer; empty on success.
 */
public class RestErrorDO
{
    public String error;
    public String errorMessage;
    public String message;

    public boolean isError()
    {
        return error != null && !error.isEmpty();
    }

    /**
     * The server's explanation: errorMessage, else message, else the error code itself.
     */
    public String getErrorMessage()
    {
        if (errorMessage != null && !errorMessage.isEmpty()) return errorMessage;
        if (message != null && !message.isEmpty()) return message;
        return error;
    }
}
