package com.twilio.client.impl.analytics;

import org.json.JSONArray;

/**
 * An analytics event whose payload is a list of metric samples, for the metrics gateway.
 */
public class MetricEvent extends Event {

    public static class Builder extends Event.BaseBuilder<MetricEvent, Builder> {
        public Builder() {
            super(new MetricEvent());
        }

        public Builder payLoad(JSONArray payLoad) {
            event.payLoad = payLoad;
            return this;
        }

        /**
         * Yields no event when there are no metrics to send.
         */
        public MetricEvent build() {
            if (event.payLoad == null || ((JSONArray) event.payLoad).length() == 0) {
                return null;
            }
            event.timestamp = System.currentTimeMillis();
            return event;
        }
    }
}
