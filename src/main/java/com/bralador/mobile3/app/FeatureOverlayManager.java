/*
 * Shows help overlays described in R.xml.config_overlays, each gated by a boolean settings flag.
 * showIfNeeded reads the flag (a missing one counts as true), builds the named overlay with
 * loadView, installs it on the activity and then writes the flag false, so each overlay keeps
 * appearing until one install succeeds. loadView walks the XML once, picks the featureSet whose
 * name matches, and turns each following feature element into a FeaturePoint until the next
 * featureSet starts. clearOverlayFlag and resetOverlayFlag let callers rearm or suppress an
 * overlay later.
 */
package com.bralador.mobile3.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.bralador.mobile.tdacommon.CommonSettings;
import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.views.FeatureOverlayView;

import org.xmlpull.v1.XmlPullParser;

public class FeatureOverlayManager {

    private static FeatureOverlayManager instance;

    public static final FeatureOverlayManager getInstance() {
        if (instance == null) {
            instance = new FeatureOverlayManager();
        }
        return instance;
    }

    private FeatureOverlayManager() {
    }

    /**
     * clear the boolean preference flag that
     * typically controls showing of a feature overlay view.
     * @param flagId
     */
    public void clearOverlayFlag(int flagId) {
        SettingsManager manager = Base.getSettingsManager();
        // Once removed, the flag reads as its default of true, so the overlay is shown again on
        // the next showIfNeeded.
        manager.removeSetting(flagId, false);
    }

    /**
     * reset an overlay flag to the given value.
     * @param flagId
     * @param value
     */
    public void resetOverlayFlag(int flagId, boolean value) {
        SettingsManager manager = Base.getSettingsManager();
        manager.putBooleanSetting(flagId, value, false);
    }

    /**
     * Show a feature overlay view if the settings boolean flag specified by
     * flagId is set to true.
     * @param flagId boolean preference flag that
     * controls showing of a feature overlay view if the value associated
     * with this flag is true. If the flag is false, no overlay view is
     * shown. The overlay view features are configured in the config_overlays.xml file.
     * @param activity
     * @param overlayName
     */
    public boolean showIfNeeded(int flagId, Activity activity, String overlayName) {
        SettingsManager manager = Base.getSettingsManager();
        // When the global overlays switch is off, no flag is read or changed.
        if (CommonSettings.isOverlaysEnabled()) {
            boolean showOverlay = manager.getBooleanSetting(flagId, true, false);
            if (showOverlay) {
                FeatureOverlayView overlayView = loadView(activity, overlayName);
                if (null != overlayView) {
                    boolean success = overlayView.install(activity);
                    if (success) {
                        // The flag is turned off only after a successful install, so a failed load
                        // or install leaves it set and the overlay is tried again next time.
                        manager.putBooleanSetting(flagId, false, false);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the named overlay from R.xml.config_overlays, or returns null if it has no features.
     */
    public FeatureOverlayView loadView(Activity activity, String overlayName) {
        FeatureOverlayView view = null;
        XmlResourceParser parser = null;

        //create a metrics object
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // A 1920x1080 display counts as landscape; a square one counts as portrait.
        boolean landscape = screenWidth > screenHeight;

        try {
            //Iterate through R.xml.config_overlays and create a new overlay
            parser = activity.getResources().getXml(R.xml.config_overlays);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //Define the viewOverlay
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();

                    if ("featureSet".equals(tag)) {
                        if (view == null) {
                            String viewId = parser.getAttributeValue(null, "name");
                            if (overlayName.equals(viewId)) {
                                view = new FeatureOverlayView(activity);
                                view.setName(viewId);
                                view.setShowAllFeatures("true".equalsIgnoreCase(parser.getAttributeValue(null, "showAll")));
                            }
                        } else {
                            //We've found a stopping point--return our created view
                            break;
                        }
                    } else if (view!= null && "feature".equals(tag)) {
                        // Features are reached only after the matching featureSet has been found,
                        // so features of other sets are never added.
                        boolean shouldAdd = true;
                        String orientation = parser.getAttributeValue(null, "orientation");
                        // A feature with no orientation attribute, or any value other than these
                        // two, is kept in both orientations.
                        if ((landscape && "portrait".equalsIgnoreCase(orientation))
                                || (!landscape && "landscape".equalsIgnoreCase(orientation))) {
                            //do not add this feature since it doesn't target
                            //the requested orientation
                            shouldAdd = false;
                        }

                        if (shouldAdd) {
                            String textOnly = parser.getAttributeValue(null, "textOnly");
                            String text = parser.getAttributeValue(null, "text");
                            String messageText = null;
                            // text names a string resource rather than holding literal text; an
                            // unknown name leaves the message null.
                            if (!TextUtils.isEmpty(text)) {
                                messageText = getString(activity, text);
                            }

                            FeatureOverlayView.FeaturePoint point = null;
                            // textOnly must be exactly lowercase "true", unlike showAll, and such
                            // a point is tied to no view or position.
                            if ("true".equals(textOnly)) {
                                point = new FeatureOverlayView.FeaturePoint(messageText);
                            }
                            else {
                                String componentId = parser.getAttributeValue(null, "componentId");
                                String xRel = parser.getAttributeValue(null, "x");
                                String yRel = parser.getAttributeValue(null, "y");
                                if (componentId != null) {
                                    // componentId may list view ids separated by '|': the first
                                    // anchors the point at x,y and the rest are attached with
                                    // addViewId. With "a|b", no point is made if a does not
                                    // resolve, even when b does; if only b fails, it is just
                                    // skipped.
                                    String[] componentIds = componentId.split("\\|");
                                    componentId = componentIds[0];
                                    int id = getViewId(activity, componentId);
                                    if (id != 0) {
                                        float x = parseFloat(xRel, 0.5f);
                                        float y = parseFloat(yRel, 0.5f);
                                        point = new FeatureOverlayView.FeaturePoint(id, x, y, messageText);
                                        for (int i = 1; i < componentIds.length; i++) {
                                            id = getViewId(activity, componentIds[i]);
                                            if (id != 0) {
                                                point.addViewId(id);
                                            }
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(xRel) && !TextUtils.isEmpty(yRel)) {
                                    // Without a componentId, both x and y are required and the
                                    // point is placed relative to the activity; otherwise the
                                    // feature yields no point.
                                    float x = parseFloat(xRel, 0.5f);
                                    float y = parseFloat(yRel, 0.5f);
                                    point = new FeatureOverlayView.FeaturePoint(activity, x, y, messageText);
                                }
                            }

                            if (point != null) {
                                view.addFeature(point);
                            }
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception ignored) {
            // An error ends the scan but keeps the view built so far, and the finally block closes
            // the parser either way.
            Util.devNull(ignored);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        // A matched set with no usable features gives null, so showIfNeeded installs nothing and
        // leaves its flag set.
        if (view != null && view.getFeatureCount() == 0) {
            view = null;
        }

        return view;
    }

    /**
     * Null, empty or non-numeric input returns defValue, so "abc" gives 0.5 as called above.
     */
    private float parseFloat(String string, float defValue) {
        float value = defValue;
        try {
            if (!TextUtils.isEmpty(string)) {
                value = Float.parseFloat(string);
            }
        } catch (NumberFormatException ignored) {
            Util.devNull(ignored);
        }
        return value;
    }

    private String getString(Context context, String resName) {
        String value = null;
        Resources res = context.getResources();
        // getIdentifier returns 0 when no string of that name exists, so a missing name yields
        // null rather than an exception.
        int id = res.getIdentifier(resName, "string", context.getPackageName());
        if (id != 0) {
            value = res.getString(id);
        }
        return value;
    }

    private int getViewId(Context context, String resName) {
        Resources res = context.getResources();
        // 0 means no id of that name exists, and callers skip such components.
        return res.getIdentifier(resName, "id", context.getPackageName());
    }
}
