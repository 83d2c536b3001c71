/*
 * Events are made through a Builder. BaseBuilder's chained setters fill the fields of one Event
 * instance, payLoad adds a JSON payload, and build stamps the current time and returns that same
 * instance. toJSONObject then turns the fields into the gateway's JSON, with the timestamp written
 * as UTC text.
 */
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

    /**
     * Formats epoch milliseconds in UTC with a literal Z; for example, timestamp 0 gives
     * 1970-01-01T00:00:00.000Z.
     */
    static String formatTimestamp(long timestamp) {
        // A new SimpleDateFormat is made on each call because instances of that class must not be
        // shared across threads.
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
        // In org.json, put with a null value removes the key, so a missing level, like any other
        // null field, leaves its key out of the JSON.
        json.put("level", level != null ? level.name() : null);
        json.put("payload_type", payLoadType);
        json.put("payload", payLoad);
        return json;
    }

    /**
     * The setters that the builders of Event and MetricEvent share; each setter returns the
     * builder it was called on (B), so calls chain on either one.
     */
    abstract static class BaseBuilder<E extends Event, B extends BaseBuilder<E, B>> {
        protected final E event;

        BaseBuilder(E event) {
            this.event = event;
        }

        /**
         * The cast holds because each subclass names itself as B, as Builder and
         * MetricEvent.Builder do.
         */
        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B productName(String productName) {
            event.productName = productName;
            return self();
        }

        public B eventName(String eventName) {
            event.eventName = eventName;
            return self();
        }

        public B groupName(String groupName) {
            event.groupName = groupName;
            return self();
        }

        public B level(Constants.SeverityLevel level) {
            event.level = level;
            return self();
        }

        public B payLoadType(String payLoadType) {
            event.payLoadType = payLoadType;
            return self();
        }
    }

    public static class Builder extends BaseBuilder<Event, Builder> {
        public Builder() {
            super(new Event());
        }

        public Builder payLoad(JSONObject payLoad) {
            event.payLoad = payLoad;
            return this;
        }

        public Event build() {
            // The time is taken when build is called, not when the builder is created; calling
            // build again restamps the same Event.
            event.timestamp = System.currentTimeMillis();
            return event;
        }
    }
}
