package com.twilio.client.impl.analytics;

import org.json.JSONArray;

/**
 * An analytics event whose payload is a list of metric samples, for the metrics gateway.
 */
public class MetricEvent extends Event {

    public static class Builder {
        private final MetricEvent event = new MetricEvent();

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
