/*
 * A menu-item button that shows an item's icon and upper-cased title in a child text view. It
 * invokes the item through an ItemInvoker on click, and shows a toast with the title on a long
 * click once an item is set. initialize copies the item's state in, and the icon and title setters
 * together decide whether text is shown. Registered listeners are told when the view is attached
 * to or detached from a window.
 */
package com.bralador.mobile3.actionbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActionMenuItemView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, MenuView.ItemView, AnchorView {

    private MenuItemImpl mItem;
    private MenuBuilder.ItemInvoker mItemInvoker;
    private CharSequence mTitle;
    private Drawable mIcon;
    private TextView mText;
    private CopyOnWriteArrayList<OnAttachDetechListener> mOnAttachDetechListeners;

    /**
     * Constructor
     */
    public ActionMenuItemView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     */
    public ActionMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        InstrumentationCallbacks.setOnClickListenerCalled(this, this);
        // Setting click listeners makes a view clickable, so the next two lines turn that off
        // again; the listeners only fire once something enables clicking.
        setOnLongClickListener(this);
        setClickable(false);
        setLongClickable(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mText is only assigned here, so the view must be inflated from a layout containing
        // android.R.id.text1 before initialize or any setter runs.
        mText = (TextView) findViewById(android.R.id.text1);
    }

    @Override
    public void initialize(MenuItemImpl itemData) {
        mItem = itemData;
        setIcon(mItem.getIcon());
        setTitle(mItem.getTitleForItemView(this));
        setId(mItem.getItemId());
        setVisibility(mItem.isVisible() ? View.VISIBLE : View.GONE);
        setEnabled(mItem.isEnabled());
    }

    @Override
    public MenuItemImpl getItemData() {
        return mItem;
    }

    /**
     * Text shows when the title is non-empty and, if there is an icon, only when the item asks for
     * text as an action; for example, an icon item without that setting shows just the icon.
     */
    private void updateTextButtonVisibility() {
        boolean visible = !TextUtils.isEmpty(mTitle);
        if (mIcon != null) {
            visible &= mItem != null && mItem.showsTextAsAction();
        }
        mText.setText(visible ? mTitle : null);
    }

    @Override
    public void setIcon(Drawable icon) {
        mIcon = icon;
        mText.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
        updateTextButtonVisibility();
    }

    @Override
    public void setTitle(CharSequence title) {
        // toString requires a non-null title; the upper-cased text also becomes the content
        // description.
        mTitle = title.toString().toUpperCase();
        setContentDescription(mTitle);
        updateTextButtonVisibility();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mText.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean showsIcon() {
        return mIcon != null;
    }

    @Override
    public boolean prefersCondensedTitle() {
        return true;
    }

    @Override
    public void setCheckable(boolean checkable) {

    }

    @Override
    public void setChecked(boolean checked) {

    }

    public void setItemInvoker(MenuBuilder.ItemInvoker itemInvoker) {
        mItemInvoker = itemInvoker;
    }

    @Override
    public void onClick(View v) {
        // With no invoker set, a click does nothing.
        if (mItemInvoker != null) {
            mItemInvoker.invokeItem(mItem);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mItem == null) {
            return false;
        }

        final int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        getLocationOnScreen(screenPos);
        getWindowVisibleDisplayFrame(displayFrame);

        final Context context = getContext();
        final int width = getWidth();
        final int height = getHeight();
        final int midy = screenPos[1] + height / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        Toast cheatSheet = Toast.makeText(context, mItem.getTitle(), Toast.LENGTH_SHORT);
        // Compares the button's vertical center with the visible frame height. In the top case,
        // the x offset is measured from the right edge: a 100 px button at x 900 on a 1080 px
        // screen gives 1080 - 900 - 50 = 130, which puts the toast's right edge under the button's
        // center, one button height down.
        if (midy < displayFrame.height()) {
            // Show along the top; follow action buttons
            cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT, screenWidth - screenPos[0]
                    - width / 2, height);
        } else {
            // Show along the bottom center
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }
        cheatSheet.show();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mOnAttachDetechListeners != null && mOnAttachDetechListeners.size() > 0) {
            for (OnAttachDetechListener listener : mOnAttachDetechListeners) {
                listener.onViewAttachedToWindow(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners hear about detachment before super runs, while the view is still attached.
        if (mOnAttachDetechListeners != null && mOnAttachDetechListeners.size() > 0) {
            for (OnAttachDetechListener listener : mOnAttachDetechListeners) {
                listener.onViewDetachedFromWindow(this);
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachDetechListener listener) {
        // The list is created on first use; the copy-on-write list lets a listener remove itself
        // during the notification loops without breaking iteration.
        if (mOnAttachDetechListeners == null) {
            mOnAttachDetechListeners = new CopyOnWriteArrayList<>();
        }
        mOnAttachDetechListeners.add(listener);
    }

    @Override
    public void removeOnAttachStateChangeListener(OnAttachDetechListener listener) {
        if (mOnAttachDetechListeners == null) return;
        mOnAttachDetechListeners.remove(listener);
    }
}
