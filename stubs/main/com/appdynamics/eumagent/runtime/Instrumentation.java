/* Stand-in for the AppDynamics agent (performance monitoring, not served): starts nothing, keeps no breadcrumbs. */
package com.appdynamics.eumagent.runtime;

public final class Instrumentation {
    private Instrumentation() {}

    public static void start(AgentConfiguration configuration) {}

    public static void leaveBreadcrumb(String breadcrumb) {}
}
