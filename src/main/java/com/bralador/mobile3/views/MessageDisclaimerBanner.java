/*
 * Displays a disclaimer banner that starts hidden, slides down into view on showBanner and slides
 * up before hiding on hideBanner. Its title can come from the first attribute of the
 * NotificationBanner styleable. The learn-more link opens a non-cancelable message dialog once
 * setFragmentManager has supplied a manager.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;


import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.tdacommon.ViewFinder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.MessageDialogFragment;

public class MessageDisclaimerBanner extends FrameLayout implements View.OnClickListener {
	private ViewFinder views;

	private static int[] ids = new int[]{
			R.id.title, R.id.learn_more
	};

	/**
	 * slideUpAnimation carries a listener that sets the banner GONE when it ends;
	 * slideDownAnimation has none.
	 */
	private Animation slideUpAnimation, slideDownAnimation;
	private FragmentManager fragmentManager;

	public MessageDisclaimerBanner(Context context) {
		this(context, null, 0);
	}

	public MessageDisclaimerBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MessageDisclaimerBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.message_notification, this, true);

		views = new ViewFinder(view, ids);

		InstrumentationCallbacks.setOnClickListenerCalled(views.findView(R.id.learn_more), this);

		setClipChildren(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotificationBanner, defStyle, 0);
		// Index 0 is the first attribute of NotificationBanner; the title keeps its layout text
		// when that attribute is absent.
		if (a.hasValue(0)) {
			TextView textView = (TextView) findViewById(R.id.title);
			textView.setText(a.getString(0));
		}
		// A TypedArray must be recycled after use.
		a.recycle();

		slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Hiding waits for the slide-up to finish, so the animation stays visible while it
				// plays.
				setVisibility(GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

		setVisibility(GONE);
	}

	public void hideBanner() {
		// An already hidden banner is not animated, so the GONE callback only runs after a visible
		// banner slides away.
		if(getVisibility() == VISIBLE) {
			View view = findViewById(R.id.message_disclaimer);
			view.startAnimation(slideUpAnimation);
		}
	}

	public void showBanner() {
		// Visibility is set before the animation starts, because a GONE view would not draw the
		// slide-down.
		setVisibility(VISIBLE);
		View view = findViewById(R.id.message_disclaimer);
		view.startAnimation(slideDownAnimation);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.learn_more:
				// Taps are ignored until a fragment manager is set.
				if(fragmentManager != null) {
					MessageDialogFragment mdf = MessageDialogFragment.newInstance(R.string.message_title, R.string.message_disclaimer);
					mdf.setButtonDismiss(2, R.string.dialog_ok, true);
					mdf.setCancelableChained(false);
					mdf.show(fragmentManager, "MESSAGE_WARNING");
				}
				break;
		}
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
}
