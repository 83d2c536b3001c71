package com.twilio.client.impl.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One analytics event for the event gateway: who publishes it, its group and name, its severity,
 * the time it was built and its payload.
 */
public class Event {

    protected String productName;
    protected String groupName;
    protected String eventName;
    protected Constants.SeverityLevel level;
    protected String payLoadType;
    protected Object payLoad;
    protected long timestamp;

    protected Event() {
    }

    static String formatTimestamp(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestamp));
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("publisher", productName);
        json.put("group", groupName);
        json.put("name", eventName);
        json.put("timestamp", formatTimestamp(timestamp));
        json.put("level", level != null ? level.name() : null);
        json.put("payload_type", payLoadType);
        json.put("payload", payLoad);
        return json;
    }

    public static class Builder {
        private final Event event = new Event();

        public Builder productName(String productName) {
            event.productName = productName;
            return this;
        }

        public Builder eventName(String eventName) {
            event.eventName = eventName;
            return this;
        }

        public Builder groupName(String groupName) {
            event.groupName = groupName;
            return this;
        }

        public Builder level(Constants.SeverityLevel level) {
            event.level = level;
            return this;
        }

        public Builder payLoadType(String payLoadType) {
            event.payLoadType = payLoadType;
            return this;
        }

        public Builder payLoad(JSONObject payLoad) {
            event.payLoad = payLoad;
            return this;
        }

        public Event build() {
            event.timestamp = System.currentTimeMillis();
            return event;
        }
    }
}
