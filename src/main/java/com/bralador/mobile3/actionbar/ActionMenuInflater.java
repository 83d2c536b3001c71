/*
 * Extends the platform menu inflater with the app's ActionBarItem attributes. After normal
 * inflation builds the items, it parses the same menu XML a second time and copies the
 * show-as-action and action-position settings onto the matching MenuItemImpl objects. The menu
 * must be a MenuBuilder, whose change notifications stay paused during inflation.
 */
package com.bralador.mobile3.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;

import com.bralador.mobile3.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionMenuInflater extends MenuInflater {

    public static final String TAG = ActionMenuInflater.class.getSimpleName();

    private static final String XML_ITEM = "item";
    private Context mContext;

    /**
     * Constructor
     *
     * @param context context
     */
    public ActionMenuInflater(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        MenuBuilder menuBuilder = (MenuBuilder) menu;
        // Pausing dispatch lets the items added by super.inflate, together with the later tweaks,
        // reach listeners as one change once dispatching restarts at the end.
        menuBuilder.stopDispatchingItemsChanged();
        super.inflate(menuRes, menu);
        XmlResourceParser parser = null;
        try {
            parser = mContext.getResources().getXml(menuRes);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals(XML_ITEM)) {
                        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ActionBarItem);
                        // attribute indexes: 0 = id, 1 = show as action, 2 = action item position
                        int id = a.getResourceId(0, -1);
                        // Items without an id, or with an id the menu does not contain, are
                        // skipped.
                        if (id != -1) {
                            MenuItemImpl menuItemImpl = (MenuItemImpl) menu.findItem(id);
                            if (menuItemImpl != null) {
                                int showAsAction = a.getInt(1, -1);
                                // A missing show-as-action value reads as -1 and leaves the item
                                // as inflated; any value of 0 or more is applied and also marks
                                // the item as an action button.
                                if (showAsAction >= 0) {
                                    menuItemImpl.setShowAsAction(showAsAction);
                                    menuItemImpl.setIsActionButton(true);
                                }
                                // The position defaults to 0, so every matched item gets a
                                // position unless the XML sets a negative one.
                                int actionItemPos = a.getInt(2, 0);
                                if (actionItemPos >= 0) {
                                    menuItemImpl.setActionItemPos(actionItemPos);
                                }
                            }
                        }
                        a.recycle();
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new InflateException("Error inflating menu XML", e);
        } catch (IOException e) {
            throw new InflateException("Error inflating menu XML", e);
        } finally {
            // Closed in finally so the parser is released when parsing fails too; XML and I/O
            // errors surface as InflateException.
            if (parser != null) {
                parser.close();
            }
        }
        menuBuilder.startDispatchingItemsChanged();
    }
}
