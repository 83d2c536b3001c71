/* Stand-in for the flag class that the AppDynamics build step writes into instrumented code (not served). */
package com.appdynamics.eumagent.runtime;

public final class BuildInfo {
    public static boolean appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac;

    private BuildInfo() {}
}
