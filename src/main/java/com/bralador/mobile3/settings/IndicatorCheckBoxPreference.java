/*
 * Check-box preference with its own row layout. Binding copies the title and checked state onto a
 * CheckBox, sends user toggles back into the preference and its change listener, and gives an
 * outside click listener to a parameters ImageButton. Three styled attributes, read once at
 * construction, decide whether that button shows and supply a position and an exempt flag for
 * callers.
 */
package com.bralador.mobile3.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile3.R;

public class IndicatorCheckBoxPreference extends CheckBoxPreference {

    private boolean hasParameters;
    private int position;
    private boolean exempt;

    private View.OnClickListener buttonClicked;

    public IndicatorCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public IndicatorCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public IndicatorCheckBoxPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
        setLayoutResource(R.layout.widget_indicator_selection);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorCheckBoxPreference);
        // When the attributes are absent, hasParameters is true, position is 1 and exempt is
        // false.
        hasParameters = a.getBoolean(1, true);
        position = a.getInt(2, 1);
        exempt = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        CheckBox cb = (CheckBox) view.findViewById(R.id.indicator_checkbox);
        cb.setText(getTitle());
        cb.setChecked(isChecked());
        // A new listener is attached on each bind; a toggle updates the preference first, then
        // passes the new value to the change listener.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean value) {
                setChecked(value);
                getOnPreferenceChangeListener().onPreferenceChange(IndicatorCheckBoxPreference.this, value);
            }
        });

        ImageButton btn = (ImageButton) view.findViewById(R.id.indicator_params);
        // The listener is read at bind time, so it reaches the button only if
        // setButtonClickedListener runs before the view is bound.
        InstrumentationCallbacks.setOnClickListenerCalled(btn, buttonClicked);
        if (!hasParameters) {
            // INVISIBLE keeps the button's layout space, unlike GONE.
            btn.setVisibility(View.INVISIBLE);
        }
    }

    public void setButtonClickedListener(View.OnClickListener buttonClicked) {
        this.buttonClicked = buttonClicked;
    }

    public int getPosition() {
        return position;
    }

    public boolean isExempt() {
        return exempt;
    }
}
