/* Stand-in for the Localytics SDK (com.localytics.androidx, not served by any registry): a plain
 * analytics/marketing stand-in with only the members the app calls; it records nothing remotely. */
package com.localytics.androidx;

/** A customer, identified by the customer id. */
public class Customer {
    private final String customerId;

    private Customer(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public static class Builder {
        private String customerId;

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Customer build() {
            return new Customer(customerId);
        }
    }
}
