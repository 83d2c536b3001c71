package com.bralador.mobile3.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bralador.mobile3.R;

/**
 * A fragment that can show content views with an optional loading or empty/error message.
 */
public class BaseContentFragment extends BaseFragment {

    protected ViewAnimator mViewAnimator;
    private View mLoadingContainer;
    private View mEmptyContainer;
    protected TextView mLoadingView;
    protected TextView mEmptyView;

    private CharSequence mLoadingText;
    private CharSequence mEmptyText;

    /**
     * mContentPreset records a setContentShown call made while no view existed; onCreateView
     * replays it.
     */
    private boolean mContentShown;
    private boolean mContentPreset;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // generate the root view
        View view = inflater.inflate(R.layout.fragment_generic_content, container, false);

        mViewAnimator = view.findViewById(R.id.animator_container);
        mLoadingContainer = view.findViewById(R.id.loading_container);
        mEmptyContainer = view.findViewById(R.id.empty_container);
        mLoadingView = view.findViewById(R.id.loading_text);
        mEmptyView = view.findViewById(R.id.empty_text);

        if (mLoadingText != null) {
            mLoadingView.setText(mLoadingText);
        }
        if (mEmptyText != null) {
            mEmptyView.setText(mEmptyText);
        }
        // A content view set before the view existed is added to the new animator here.
        if (mContentView != null) {
            setContentView(mContentView);
        }
        if (mContentPreset) {
            setContentShown(mContentShown, true);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Only a fresh fragment is forced to the loading view; a restored one keeps what
        // onCreateView replayed.
        if (savedState == null) {
            setContentShown(false);
        }
    }

    @Override
    public void onDestroyView() {
        // With the views nulled, later setters only store their values. mContentPreset is not
        // cleared, so the next view replays the reset hidden state.
        mContentShown = false;
        mViewAnimator = null;
        mContentView = null;
        mEmptyContainer = null;
        mLoadingContainer = null;
        mEmptyView = null;
        mLoadingView = null;

        super.onDestroyView();
    }

    /**
     * Set the content to display
     */
    public void setContentView(View contentView) {
        // remove any prior views
        if (mViewAnimator != null && mContentView != null) {
            mViewAnimator.removeView(mContentView);
        }

        mContentView = contentView;

        if (mViewAnimator != null && mContentView != null) {
            mViewAnimator.addView(mContentView);
        }
    }

    /**
     * Set the loading text
     */
    public void setLoadingText(CharSequence loadingText) {
        mLoadingText = loadingText;
        if (mLoadingView != null) {
            mLoadingView.setText(loadingText);
        }
    }

    /**
     * Set the text to display when empty
     */
    public void setEmptyText(CharSequence emptyText) {
        mEmptyText = emptyText;
        if (mEmptyView != null) {
            mEmptyView.setText(emptyText);
        }
    }

    /**
     * Whether to show the content (or the empty view when the content is empty) or the loading view.
     */
    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    /**
     * Whether to show the content (or the empty view when the content is empty) or the loading view,
     * without animation.
     */
    public void setContentShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    /**
     * Whether to show the content (or the empty view when the content is empty) or the loading view.
     */
    protected void setContentShown(boolean shown, boolean animate) {
        mContentShown = shown;

        if (mViewAnimator == null) {
            mContentPreset = true;
            return;
        }

        View childView;
        if (!shown) {
            childView = mLoadingContainer;
        } else {
            // The base isContentEmpty always returns true, so mContentView is displayed only when
            // a subclass overrides it.
            childView = isContentEmpty() ? mEmptyContainer : mContentView;
        }

        final int childIndex = mViewAnimator.indexOfChild(childView);

        // indexOfChild gives -1 when the chosen view is null or not in the animator, e.g. no
        // content view set; the display then stays unchanged.
        if (childIndex != -1 && mViewAnimator.getDisplayedChild() != childIndex) {
            mViewAnimator.setAnimateFirstView(animate);
            final Animation inAnimation = mViewAnimator.getInAnimation();
            final Animation outAnimation = mViewAnimator.getOutAnimation();
            if (!animate) {
                mViewAnimator.setInAnimation(null);
                mViewAnimator.setOutAnimation(null);
            }
            mViewAnimator.setDisplayedChild(childIndex);
            if (!animate) {
                mViewAnimator.setInAnimation(inAnimation);
                mViewAnimator.setOutAnimation(outAnimation);
            }
        }
    }

    protected boolean isContentShown() {
        return mContentShown;
    }

    /**
     * Returns true if the content is empty
     */
    public boolean isContentEmpty() {
        return true;
    }

}
