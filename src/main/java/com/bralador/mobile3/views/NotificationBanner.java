/*
 * Provides a sliding banner with a title, an optional summary and optional extras that callers
 * switch on after construction: a subtitle with a bold trailing action, an action button and an
 * info button. Each extra is wired to a caller-supplied click listener. The styled attributes set
 * the text once in the constructor. show slides the notification_widget child down and hide slides
 * it up, and the hide animation's listener collapses the whole banner to GONE when it finishes.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile3.R;

public class NotificationBanner extends FrameLayout {
    public static final String TAG = LoginBanner.class.getSimpleName();

    private Animation mShowLoginAnim;
    private Animation mHideLoginAnim;

    public NotificationBanner(Context context) {
        this(context, null, 0);
    }

    public NotificationBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationBanner(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);

        LayoutInflater.from(context).inflate(R.layout.widget_notification, this, true);

        setClipChildren(true);

        // Reads the MessageDisclaimerBanner styleable: index 0 is the title and index 1 the
        // summary.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MessageDisclaimerBanner, defStyles, 0);

        if (ta.hasValue(0)) {
            // Title
            ((TextView)findViewById(android.R.id.title)).setText(ta.getString(0));
        }

        // The summary view is hidden when the attribute is missing or resolves to an empty string,
        // so no blank line takes space.
        if (ta.hasValue(1)) {
            String summary = ta.getString(1);
            TextView summaryView = (TextView) findViewById(android.R.id.summary);

            // Summary, hide if empty
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                summaryView.setVisibility(VISIBLE);
            } else {
                summaryView.setVisibility(GONE);
            }
        } else {
            findViewById(android.R.id.summary).setVisibility(GONE);
        }

        ta.recycle();

        // Animations
        mShowLoginAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        mHideLoginAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        // The hide animation moves only the inner widget; the banner itself collapses to GONE only
        // once it ends, so the slide stays visible.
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

        // Start off as hidden
        setVisibility(GONE);
    }

    /**
     * Show/hide with animation
     */
    public void show() {
        setVisibility(VISIBLE);
        findViewById(R.id.notification_widget).startAnimation(mShowLoginAnim);
    }

    public void hide() {
        // Does nothing on a banner that is not visible, so no animation starts and visibility
        // stays as it is.
        if (getVisibility() == VISIBLE) {
            findViewById(R.id.notification_widget).startAnimation(mHideLoginAnim);
        }
    }

    public void showClickableSubtitle(final int subTitleResId, final int actionTextId, View.OnClickListener listener) {

        TextView subtitleView = (TextView) findViewById(R.id.subtitle);
        // The subtitle is skipped silently when the inflated layout lacks the view; the button and
        // info extras below follow the same rule.
        if (subtitleView != null) {
            String text = getContext().getString(subTitleResId);
            String action = getContext().getString(actionTextId);
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            // The action is appended after a space and made bold from the end of the subtitle
            // onward. For subtitle "Tap here" (8 chars) and action "Learn more", the span runs
            // from 8 to 19 and covers " Learn more". An empty action leaves the subtitle plain.
            if (!action.isEmpty()) {
                sb.append(" ").append(action);
                int loc = text.length();
                sb.setSpan(new StyleSpan(Typeface.BOLD), loc, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            subtitleView.setText(sb);
            // The listener sits on the whole subtitle view, so a tap anywhere on it fires, not
            // only on the bold action.
            InstrumentationCallbacks.setOnClickListenerCalled(subtitleView, listener);
            subtitleView.setVisibility(View.VISIBLE);
        }

    }

    public void showActionButton(final int actionButtonResId, View.OnClickListener listener){
        Button actionBtn = (Button) findViewById(android.R.id.button1);
        if (actionBtn != null) {
            // The argument is a string resource id, resolved by the button itself.
            actionBtn.setText(actionButtonResId);
            actionBtn.setVisibility(View.VISIBLE);
            InstrumentationCallbacks.setOnClickListenerCalled(actionBtn, listener);
        }
    }

    public void showInfoButton(View.OnClickListener listener){
        View infoBtn = findViewById(android.R.id.hint);
        if (infoBtn != null) {
            infoBtn.setVisibility(View.VISIBLE);
            InstrumentationCallbacks.setOnClickListenerCalled(infoBtn, listener);
        }
    }
}
