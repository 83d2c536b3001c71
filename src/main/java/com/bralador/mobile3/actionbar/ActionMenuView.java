/*
 * Lays out one menu view's action item views in a row, giving each an equal share of spare width
 * and pinning the first and last items to the edges. The presenter fills it with item views, and
 * ordinary items invoked here are passed on to the bound menu. When it leaves its window it
 * dismisses the presenter's popups, then relays attach and detach events to listeners registered
 * through AnchorView.
 */
package com.bralador.mobile3.actionbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bralador.mobile3.R;
import com.bralador.mobile3.widget.IcsLinearLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/** A linear layout holding the action item views of a menu. */
public class ActionMenuView extends IcsLinearLayout implements MenuView, AnchorView, MenuBuilder.ItemInvoker {
	public static final String TAG = ActionMenuView.class.getSimpleName();

	public ActionMenuView(Context context) {
		this(context, null);
	}

	public ActionMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void setPresenter(MenuPresenter presenter) {
        // Any presenter other than an ActionMenuPresenter makes this cast throw.
        mPresenter = (ActionMenuPresenter) presenter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/** Sets the menu whose items this view invokes. */
	@Override
	public void initialize(MenuBuilder menu) {
		mMenu = menu;
	}

	@Override
	public boolean invokeItem(MenuItemImpl item) {
		// With no menu bound yet, invocation does nothing and returns false.
		return mMenu != null && mMenu.performItemAction(item, 0);
	}

    @Override
    public void addView(View child, int index) {
        // Every index-based add, including those from the presenter, is forced to wrap content
        // with weight 1 so spare width is shared evenly.
        super.addView(child, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Aligns each item's inner view: first start, last end, others centred. Example:
                // three items give start, centre, end; a lone overflow item is last, so it aligns
                // to the end.
                if(child instanceof FrameLayout) {
                    View actionMenuItemView = ((ViewGroup) child).getChildAt(0);
                    FrameLayout.LayoutParams mLp = (FrameLayout.LayoutParams) actionMenuItemView.getLayoutParams();
                    if(i == 0 && child.getId() != R.id.action_more) {
                        mLp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    } else if(i == (count-1)) {
                        mLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    } else {
                        mLp.gravity = Gravity.CENTER;
                    }
                }
                // make every visible child focusable and clickable
                child.setFocusable(true);
                child.setClickable(true);
                child.setLongClickable(true);
            }
        }

        // Gravity is set before measuring so this pass lays out with it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mOnAttachDetechListeners != null && mOnAttachDetechListeners.size() > 0) {
            for(OnAttachDetechListener listener : mOnAttachDetechListeners) {
                listener.onViewAttachedToWindow(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        // make sure any open popups are dismissed
        if(mPresenter != null) {
            mPresenter.dismissPopupMenus();
        }

        if(mOnAttachDetechListeners != null && mOnAttachDetechListeners.size() > 0) {
            for(OnAttachDetechListener listener : mOnAttachDetechListeners) {
                listener.onViewDetachedFromWindow(this);
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }

    private ActionMenuPresenter mPresenter;
	private MenuBuilder mMenu;

    /**
     * Copy-on-write lets a listener remove itself while the list is being iterated.
     */
    private CopyOnWriteArrayList<OnAttachDetechListener> mOnAttachDetechListeners;
    @Override
    public void addOnAttachStateChangeListener(OnAttachDetechListener listener) {
        // Created lazily on the first registration.
        if(mOnAttachDetechListeners == null) {
            mOnAttachDetechListeners = new CopyOnWriteArrayList<>();
        }
        // Duplicates are kept, so a listener added twice is notified twice.
        mOnAttachDetechListeners.add(listener);
    }

    @Override
    public void removeOnAttachStateChangeListener(OnAttachDetechListener listener) {
        // Nothing to remove before any listener was added.
        if(mOnAttachDetechListeners == null) {
            return;
        }
        mOnAttachDetechListeners.remove(listener);
    }
}
