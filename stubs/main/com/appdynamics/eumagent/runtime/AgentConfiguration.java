/* Stand-in for the AppDynamics agent's configuration (performance monitoring, not served): its builder takes the settings and keeps none of them. */
package com.appdynamics.eumagent.runtime;

import android.content.Context;

public final class AgentConfiguration {
    private AgentConfiguration() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder withContext(Context context) { return this; }

        public Builder withApplicationName(String name) { return this; }

        public Builder withCollectorURL(String url) { return this; }

        public Builder withAppKey(String key) { return this; }

        public AgentConfiguration build() { return new AgentConfiguration(); }
    }
}
