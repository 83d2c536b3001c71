package com.bralador.mobile.tdacommon.input;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.bralador.mobile.tdacommon.R;

/**
 * An EditText with a drawable X on the right side which clears the current EditText's content.
 */
public class EditTextX2 extends EditTextX {

	public EditTextX2(Context context) {
		super(context);
	}

	public EditTextX2(Context context, AttributeSet attrs) {
		// Defaults to the material style attribute instead of editTextStyle. The one-argument
		// constructor still goes through EditTextX with editTextStyle.
		this(context, attrs, R.attr.materialEditTextStyle);
	}

	public EditTextX2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called from the EditTextX constructor before this class's constructor body runs, so it must
	 * not depend on EditTextX2 state.
	 */
	@Override
	protected void setClearDrawable() {
		// Load drawables
		Resources resources = getResources();
		mClearDrawable = resources.getDrawable(R.drawable.edittextx_round, null);
	}

}
