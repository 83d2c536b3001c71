package com.bralador.mobile;

import android.content.Context;

import com.bralador.mobile.util.Util;

/**
 * Handle showing our sites on social media.
 */
public class SocialManager {

    /** Supported social media services. */
    public enum Service {
        TWITTER ,
        FACEBOOK ,
        LINKEDIN ,
        INSTAGRAM ,
        YOUTUBE
    }

    /**
     * Guards initialize so the event subscription happens only once; the synchronized method keeps
     * concurrent callers from subscribing twice.
     */
    private boolean initialized = false;

    /**
     * Package-private, so only classes in this package can create instances.
     */
    SocialManager() {
    }

    /** Initialize managers. */
    synchronized public void initialize() {
        if (!initialized) {
            // Register for events
            Base.subscribe(this);
            initialized = true;
        }
    }

    /**
     * Show the home site for the specified service.
     *
     * @param context The context to use in method call.
     * @param service The service from the enum
     */
    public void showHomeSite(Context context, Service service) {
        // There is no default branch, so an enum constant without a case does nothing.
        switch ( service ) {
            case TWITTER:
                Util.gotoUrl(context, "https://twitter.com/ExampleBroker");
                break;
            case FACEBOOK:
                Util.gotoUrl(context, "https://www.facebook.com/examplebroker");
                break;
            case LINKEDIN:
                Util.gotoUrl(context, "http://www.linkedin.com/company/example-broker");
                break;
            case INSTAGRAM:
                Util.gotoUrl(context, "https://instagram.com/examplebroker");
                break;
            case  YOUTUBE:
                Util.gotoUrl(context, "https://www.youtube.com/user/ExampleBroker");
                break;
        }
    }
}
