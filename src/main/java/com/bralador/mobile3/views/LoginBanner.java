/*
 * Shows a sign-in prompt while no account is logged in. During a login attempt it swaps its login
 * button for a progress bar, and once logged in it slides itself away. The constructor inflates
 * the layout, applies the styled texts, loads the slide animations and syncs once. While attached,
 * every login, logging-in or logout event runs updateLoginState, which asks the account manager
 * and picks show, hide or showProgressBar.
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

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.LoggingInEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile3.R;

public class LoginBanner extends FrameLayout {
    public static final String TAG = LoginBanner.class.getSimpleName();

    private Animation mShowLoginAnim;
    private Animation mHideLoginAnim;

    public LoginBanner(Context context) {
        this(context, null, 0);
    }

    public LoginBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginBanner(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);

        // Inflates widget_login with this view as the parent, so the title, summary, button and
        // progress views looked up below are children of the banner.
        LayoutInflater.from(context).inflate(R.layout.widget_login, this, true);

        setClipChildren(true);

        // Index 0 of the styleable holds the title and index 1 the summary; a missing attribute
        // keeps the layout's text.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoginBanner, defStyles, 0);

        if (ta.hasValue(0)) {
            // Title
            ((TextView)findViewById(android.R.id.title)).setText(ta.getString(0));
        }
        if (ta.hasValue(1)) {
            // Summary
            ((TextView)findViewById(android.R.id.summary)).setText(ta.getString(1));
        }

        ta.recycle();

        // Animations
        mShowLoginAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        mHideLoginAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        // The slide-up only moves the message view, so the whole banner is set to GONE once it
        // ends, releasing its space after the slide is seen.
        mHideLoginAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Login button
        InstrumentationCallbacks.setOnClickListenerCalled(findViewById(R.id.button_login), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of this call is not used; the banner changes only through the login
                // events its handlers receive.
                Base.getAccountManager().login("", "", "", "");
            }
        });

        // Start off as hidden
        setVisibility(GONE);

        // Sync with the current login state
        updateLoginState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the @Subscribe handlers below and resyncs, since the login state may have
        // changed while the view was detached and not listening.
        Base.subscribe(this);
        updateLoginState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Base.unsubscribe(this);
    }

    @Subscribe
    public void onLoggingIn(LoggingInEvent event) {
        updateLoginState();
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // A failed login leaves the banner as it is.
        if (event.isError()) {
            return;
        }

        updateLoginState();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        updateLoginState();
    }

    /*
     * Updating the login state will show/hide the message as appropriate.  While we are
     * in the process of logging in we show the progress bar, once logged in the banner
     * is hidden, otherwise the message is shown.
     */
    private void updateLoginState() {
        // The order sets precedence: logging in wins over logged in, and any other state counts as
        // logged out.
        if (Base.getAccountManager().isLoggingIn()) {
            showProgressBar();
        }
        else if (Base.getAccountManager().isLoggedIn()) {
            hide();
        }
        else {
            show();
        }
    }

    /**
     * Show/hide with animation
     */
    public void show() {
        // Makes the banner visible before the slide-down so the animation is seen, and restores
        // the button that showProgressBar may have hidden.
        setVisibility(VISIBLE);
        findViewById(R.id.logged_out_message).startAnimation(mShowLoginAnim);
        findViewById(R.id.button_login).setVisibility(VISIBLE);
        findViewById(R.id.login_progress).setVisibility(GONE);
    }

    public void hide() {
        // Only a visible banner animates, so repeated logged-in events do not replay the slide.
        if (getVisibility() == VISIBLE) {
            findViewById(R.id.logged_out_message).startAnimation(mHideLoginAnim);
        }
    }

    /**
     * Show the progress bar in place of the login button
     */
    public void showProgressBar() {
        setVisibility(VISIBLE);
        findViewById(R.id.button_login).setVisibility(GONE);
        findViewById(R.id.login_progress).setVisibility(VISIBLE);
    }
}
