package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;
import com.bralador.mobile.api.binding.BindAttr;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-app "caution" messages (XML from the marketing server): JavaScript tests that each set
 * key to the name of the rule to show, and the messages by rule name.
 */
@Bind("in-app-messages")
public class InAppMessageDO
{
    /**
     * Where the message was read from; relative links in a message body resolve against it.
     */
    public transient URL baseUrl;

    /**
     * Whether cost basis is offered (cost-basis), and to orange accounts (orange-cost-basis).
     */
    public boolean costBasis;
    public boolean orangeCostBasis;

    @Bind("tests")
    public List<TestDO> test = new ArrayList<TestDO>();

    @Bind("messages")
    public List<MessageDO> message = new ArrayList<MessageDO>();

    /**
     * The message of the rule named, or null.
     */
    public MessageDO getMessage(String name)
    {
        for (MessageDO m : message)
        {
            if (m.name != null && m.name.equals(name))
            {
                return m;
            }
        }
        return null;
    }

    /**
     * The empty page in which the tests are evaluated: it declares the key each test sets.
     */
    public static String createHTML()
    {
        return "<html><head><script type=\"text/javascript\">var key = null;</script></head><body></body></html>";
    }

    @Bind("test")
    public static class TestDO
    {
        @BindAttr("name")
        public String name;
        public String script;
    }

    @Bind("message")
    public static class MessageDO
    {
        @BindAttr("name")
        public String name;
        @BindAttr("blocking")
        public String blocking;
        @Bind("suppress-minutes")
        public String suppressMinutes = "0";
        @Bind("user-suppress")
        public String userSuppress;
        public String body;
        public transient boolean wasDisplayed;

        public boolean isBlocking()
        {
            return "true".equalsIgnoreCase(blocking) || "yes".equalsIgnoreCase(blocking);
        }
    }
}
