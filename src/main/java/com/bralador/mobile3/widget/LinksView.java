/*
 * A text view that turns phone numbers into tel: links whenever text is set with the SPANNABLE
 * buffer type, and uses LinkMovementMethod by default so those links respond to taps. Plain text
 * set that way is first wrapped in a SpannableString for Linkify; text set with any other buffer
 * type passes through unchanged.
 */
package com.bralador.mobile3.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;

import androidx.appcompat.widget.AppCompatTextView;

public class LinksView extends AppCompatTextView {
    public LinksView(Context context) {
        super(context);
        init(context);
    }

    public LinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only text that is already Spannable is re-set with the SPANNABLE buffer type.
     */
    private void init(Context context) {
        if (getText() instanceof Spannable) {
            setText(getText(), BufferType.SPANNABLE);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Linkify adds spans to the text in place, so plain text must be wrapped in a Spannable
        // first.
        if (type == BufferType.SPANNABLE) {
            if (!(text instanceof Spannable)) {
                text = new SpannableString(text);
            }
            Linkify.addLinks((Spannable) text, Patterns.PHONE, "tel:");
        }
        super.setText(text, type);
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        // Returning LinkMovementMethod makes the tel: spans clickable without a separate
        // setMovementMethod call.
        return LinkMovementMethod.getInstance();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        boolean spannable = text instanceof Spannable;
    }
}
