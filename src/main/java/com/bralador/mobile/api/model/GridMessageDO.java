package com.bralador.mobile.api.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One message of the message center (JSON of the msgcenter service). Dates are sent as
 * "yyyy-MM-dd HH:mm:ss" text; priorityCode is URGENT, IMPORTANT or NORMAL.
 */
public class GridMessageDO
{
    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

    public long messageId;
    public String subject;
    public String fromLabel;
    public String priorityCode;
    public String createdOn;
    public String expiresOn;
    public boolean isRead;
    public boolean hasAttachment;
    public String messageText;
    public List<GridAttachmentDO> attachments;

    public boolean isUrgentMessage()
    {
        return "URGENT".equalsIgnoreCase(priorityCode);
    }

    public boolean isImportantMessage()
    {
        return "IMPORTANT".equalsIgnoreCase(priorityCode);
    }

    /**
     * The creation day, as MM/dd/yyyy.
     */
    public String getCreatedDateAsString()
    {
        return format(createdOn, "MM/dd/yyyy");
    }

    /**
     * The creation day and time, as MM/dd/yyyy h:mm a.
     */
    public String getCreatedDateTimeStamped()
    {
        return format(createdOn, "MM/dd/yyyy h:mm a");
    }

    /**
     * The expiration day, as MM/dd/yyyy.
     */
    public String getExpirationDate()
    {
        return format(expiresOn, "MM/dd/yyyy");
    }

    /**
     * Text that is not a server date is shown as it is.
     */
    private static String format(String serverDate, String pattern)
    {
        if (serverDate == null)
        {
            return "";
        }
        try
        {
            Date date = new SimpleDateFormat(SERVER_DATE, Locale.US).parse(serverDate);
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        }
        catch (ParseException e)
        {
            return serverDate;
        }
    }
}
