package com.bralador.mobile3.analytics;

/**
 * Serves as a place for the actual analytics classes to be stored. Needed this class because of two way dependency
 * between AnalyticFactory and its analytics implementations.
 */
class AnalyticsSingletons {
    /**
     * These are created once, when this class is first touched. The getInstance methods return
     * these fields rather than new objects.
     */
    public static AnalyticFactory.GoogleAnalytics googleAnalytics = new AnalyticFactory.GoogleAnalytics();
    public static AnalyticFactory.OmnitureAnalytics omnitureAnalytics = new AnalyticFactory.OmnitureAnalytics();
    public static AnalyticFactory.GoogleOmnitureAnalytics googleOmnitureAnalytics = new AnalyticFactory.GoogleOmnitureAnalytics();
}
