package com.twilio.client.impl;

/**
 * Hosts of the call analytics gateways. They are read from the system properties
 * twilio.metrics.url and twilio.eventgateway.url, so a run can point them at its own server.
 */
public class Constants {

    public static String getKeyKibanaMetricsHostUrl() {
        return System.getProperty("twilio.metrics.url", "http://127.0.0.1:18080/twilio/metrics");
    }

    public static String getKeyKibanaEventGatewayHostUrl() {
        return System.getProperty("twilio.eventgateway.url", "http://127.0.0.1:18080/twilio/events");
    }
}
