package com.bralador.mobile.api.model.streamer;

/**
 * An account activity message (streamer service ACCT_ACTIVITY): what happened to an order or to
 * the account. MESSAGE_TYPE names the event (OrderFill, OrderPartialFill, OrderCancel,
 * OrderExpired, OrderEntry, OrderChange, BalanceChange, PositionChange ...), MESSAGE_DATA its details.
 */
public class AccountActivity extends StreamerMessage
{
    private static final Class<AccountActivity> CLASS = AccountActivity.class;

    public static final StreamerMessage.StringField KEY = _string(0, "key", CLASS);
    public static final StreamerMessage.StringField ACCOUNT = _string(1, "account", CLASS);
    public static final StreamerMessage.StringField MESSAGE_TYPE = _string(2, "messageType", CLASS);
    public static final StreamerMessage.StringField MESSAGE_DATA = _string(3, "messageData", CLASS);

    public String accountNumber;
    public String messageType;
    public String messageData;

    @Override
    public synchronized <T> void set(Field<T> field, T obj)
    {
        super.set(field, obj);
        if (field == ACCOUNT)
        {
            accountNumber = (String) obj;
        }
        else if (field == MESSAGE_TYPE)
        {
            messageType = (String) obj;
        }
        else if (field == MESSAGE_DATA)
        {
            messageData = (String) obj;
        }
    }

    private boolean typeContains(String part)
    {
        return messageType != null && messageType.toLowerCase().contains(part);
    }

    public boolean isOrderFilled()
    {
        return typeContains("fill");
    }

    public boolean isOrderCancelled()
    {
        return typeContains("cancel");
    }

    public boolean isOrderExpired()
    {
        return typeContains("expire");
    }

    public boolean isOrdersAffected()
    {
        return typeContains("order");
    }

    /**
     * Fills change cash; balance and cash messages too.
     */
    public boolean isBalancesAffected()
    {
        return isOrderFilled() || typeContains("balance") || typeContains("cash");
    }

    /**
     * Fills change positions; position messages too.
     */
    public boolean isPositionsAffected()
    {
        return isOrderFilled() || typeContains("position");
    }

    @Override
    public String toString()
    {
        return "AccountActivity: " + accountNumber + " " + messageType + " " + messageData;
    }
}
