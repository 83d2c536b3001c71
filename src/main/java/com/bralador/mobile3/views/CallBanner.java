/*
 * Shows a collapsible banner of account calls, with one inflated row per call under a header that
 * toggles the list. setCalls drives rendering: an empty list clears and hides the banner, and any
 * other list rebuilds the rows and shows it. While attached, the view is subscribed through Base,
 * so login and logout events change its visibility. Header toggles are broadcast, so every
 * attached banner follows the shared expanded flag. Tapping a row opens a message dialog, but only
 * after setFragmentManager has supplied a manager.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.Balances.Call;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.tdacommon.ViewFinder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.FormatUtils;

import java.util.List;

public class CallBanner extends FrameLayout implements View.OnClickListener {

	/**
	 * Static, so the expanded state is shared by every CallBanner instance; onVisibilityChange
	 * keeps the other instances' headers in step.
	 */
	private static boolean expanded = false;

	private static final int[] headerViewIds = new int[]{R.id.call_header, android.R.id.icon, android.R.id.title,
			android.R.id.toggle, R.id.call_messages};

	private static final int[] itemViewIds = new int[]{
			R.id.callItem, R.id.accountValue, R.id.currentBox,
			R.id.currentLabel, R.id.currentValue, R.id.callBox,
			R.id.callLabel, R.id.callValue
	};

	/**
	 * Starts as an empty list, so the size checks in updateVisibility work before setCalls is
	 * first called.
	 */
	private List<Call> calls = ImmutableList.of();
	private ViewFinder views;
	private FragmentManager fragmentManager;

	public CallBanner(Context context) {
		this(context, null, 0);
	}

	public CallBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CallBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.widget_calls, this, true);

		views = new ViewFinder(view, headerViewIds);

		setClipChildren(true);
		View calls = views.findView(R.id.call_header);
		InstrumentationCallbacks.setOnClickListenerCalled(calls, this);
		setVisibility(GONE);

		// calls is still empty at this point, so this call always leaves the banner hidden.
		updateVisibility(Base.getAccountManager().isLoggedIn());
	}

	public void reset() {
		this.calls = ImmutableList.of();
		clearMessages();
		hide();
	}

	public void hide() {
		this.setVisibility(GONE);
	}

	protected void clearMessages() {
		ViewGroup group = views.findGroup(R.id.call_messages);
		group.removeAllViews();
	}

	public void show() {
		this.setVisibility(VISIBLE);
	}

	public void setCalls(List<Call> calls) {
		this.calls = calls;
		// Empty input goes through reset, which also removes rows left from an earlier non-empty
		// list.
		if (!(calls.size() > 0)) {
			reset();
		} else {
			renderCalls();
			updateHeader();
			show();
		}
	}

	protected void updateHeader() {
		views.setText(android.R.id.toggle, expanded ? R.string.balances_call_hide : R.string.balances_call_show);
		views.setVisible(R.id.call_messages, expanded);
	}

	protected void renderCalls() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ViewGroup group = views.findGroup(R.id.call_messages);
		// Old rows are removed first, so repeated setCalls calls replace the rows instead of
		// appending to them.
		group.removeAllViews();
		Call call;
		for (int i = 0; i < calls.size(); i++) {
			call = calls.get(i);
			final View view = inflater.inflate(R.layout.item_call, group, false);
			final ViewFinder itemViews = new ViewFinder(view, itemViewIds);
			// The account line is shown only when the call carries a label; otherwise it is hidden
			// and keeps its inflated text.
			itemViews.setVisible(R.id.accountValue, call.accountLabel != null);
			if (call.accountLabel != null) {
				itemViews.findTextView(R.id.accountValue).setText(call.accountLabel);
			}
			itemViews.findTextView(R.id.callLabel).setText(call.getLabelId());
			itemViews.findTextView(R.id.callValue).setText(FormatUtils.formatMoney(call.getValue(), 1.0));
			itemViews.setVisible(R.id.currentBox, call.isCurrent());
			itemViews.findTextView(R.id.currentValue).setText(FormatUtils.formatMoney(call.getCurrent(), 1.0));
			//Set tags
			itemViews.findView(R.id.callItem).setTag(R.string.tag1, call.getLabelId());
			itemViews.findView(R.id.callItem).setTag(R.string.tag2, call.getMessageId());
			InstrumentationCallbacks.setOnClickListenerCalled(itemViews.findView(R.id.callItem), this);
			group.addView(view);
		}
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Base.subscribe(this);
		// Visibility is refreshed on attach because login and logout events posted while the view
		// was detached were not received.
		updateVisibility(Base.getAccountManager().isLoggedIn());
	}

	@Override
	protected void onDetachedFromWindow() {
		Base.unsubscribe(this);
		super.onDetachedFromWindow();
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.call_header:
				expanded = !expanded;
				updateHeader();
				// Posting the event makes every subscribed banner, this one included, rerun
				// updateHeader against the shared flag.
				Base.postEvent(new CallVisibilityEvent());
				break;
			case R.id.callItem:
				// Without a fragment manager the tap is ignored.
				if (fragmentManager != null) {
					MessageDialogFragment dialog = MessageDialogFragment.newInstance(((Integer) view.getTag(R.string.tag1)).intValue(), ((Integer) view.getTag(R.string.tag2)).intValue());
					dialog.setButtonDismiss(2, R.string.dialog_ok, true);
					dialog.setCancelableChained(false);
					dialog.show(fragmentManager, "CALL_WARNING");
				}
				break;
		}
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	private void updateVisibility(boolean getCalls) {
		// Shown only when logged in and at least one call is held; for example, a login with zero
		// calls still hides the banner.
		if (getCalls && calls.size() > 0) {
			show();
		} else {
			hide();
		}
	}

	@Subscribe
	public void onLogin(LoginEvent event) {
		// Silent logins leave visibility unchanged.
		if (event.isSilent()) return;
		updateVisibility(true);
	}

	@Subscribe
	public void onLogout(LogoutEvent event) {
		updateVisibility(false);
	}

	@Subscribe
	public void onVisibilityChange(CallVisibilityEvent event) {
		updateHeader();
	}

	public static class CallVisibilityEvent {
	}
}
