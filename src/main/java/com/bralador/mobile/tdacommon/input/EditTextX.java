/*
 * EditText whose right compound drawable clears the text, and whose drawable level shows its
 * state: 0 with text, 1 when empty, 2 when locked. updateDrawableState sets the level and
 * reinstalls the drawable while keeping the other three compound drawables. It runs after
 * construction and after every change to text, padding, enabled state or lock. A touch-down right
 * of the compound padding edge clears and focuses the field unless it is locked or disabled.
 * Subclasses swap the drawable by overriding setClearDrawable, which the constructor calls first.
 */
package com.bralador.mobile.tdacommon.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.bralador.mobile.tdacommon.R;

/**
 * An EditText with a drawable X on the right side which clears the current EditText's content.
 */
public class EditTextX extends AppCompatEditText {

	// Levels of the clear drawable
	private static final int CLEAR = 0;
	private static final int EMPTY = 1;
	private static final int LOCKED = 2;

	protected Drawable mClearDrawable;
	private boolean mLocked;

	public EditTextX(Context context) {
		this(context, null);
	}

	public EditTextX(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EditTextX(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In a layout-editor preview, all setup that loads resources is skipped.
		if(!isInEditMode()) {
			setClearDrawable();
			if (mClearDrawable != null) {
				mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
			}

			setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.edit_text_x_padding));
			setSelectAllOnFocus(true);
			updateDrawableState();

			setTextColor(context.getColor(R.color.textPrimary));
			setHintTextColor(context.getColor(R.color.textSecondary));
		}
	}

	protected void setClearDrawable() {
		// Load drawables
		Resources resources = getResources();
		mClearDrawable = resources.getDrawable(R.drawable.edittextx_x, null);
	}

	public boolean isLocked() {
		return mLocked;
	}

	/**
	 * Locking the EditTextX causes the clear button to not appear.
	 */
	public void setLocked(boolean locked) {
		mLocked = locked;
		updateDrawableState();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		updateDrawableState();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateDrawableState();
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		updateDrawableState();
	}

	private void updateDrawableState() {
		if (mClearDrawable != null) {
			Drawable[] oldDrawables = getCompoundDrawables();
			// Lock wins over emptiness, so a locked field shows level 2 whatever its text.
			mClearDrawable.setLevel(mLocked ? LOCKED : (TextUtils.isEmpty(getText()) ? EMPTY : CLEAR));
			// Slots 0, 1 and 3 are the left, top and bottom drawables read just before, so only
			// the right one is replaced.
			setCompoundDrawablesWithIntrinsicBounds(oldDrawables[0], oldDrawables[1], mClearDrawable, oldDrawables[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			// The hit area is the right compound padding, which includes the drawable and its
			// padding: with width 400 and right compound padding 60, only x > 340 clears.
			if (event.getX() > getWidth() - getCompoundPaddingRight() && !mLocked && isEnabled()) {
				Editable text = getText();
				text.delete(0, text.length());
				requestFocus();
			}
		}
		// The event still reaches the superclass, so cursor placement and focus handling run after
		// a clear.
		return super.onTouchEvent(event);
	}

}
