package com.bralador.mobile3.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile3.R;

/**
 * A message dialog whose title, message, up to three buttons, an optional confirm checkbox and an
 * optional custom view are set by chained setters. Setters called before the dialog exists only
 * store state, and onCreateDialog applies it.
 */
@Deprecated
public class MessageDialogFragment
        extends AppCompatDialogFragment
        implements View.OnClickListener {
    /*
     * ************************************************************
     * Constants
     * ************************************************************
     */

    /**
     * Tag to use when saving dialog state
     */
    public static final String TAG = MessageDialogFragment.class.getSimpleName();

    /**
     * Button numbers double as indexes into the text, resource and flag arrays. They must stay 0
     * to 2 so they do not collide with the TEXT_ slots.
     */
    public static final int BUTTON_POSITIVE = 0;    // BUTTON1 btnPos
    public static final int BUTTON_NEGATIVE = 1;    // BUTTON2 btnNeg
    public static final int BUTTON_NEUTRAL = 2;    // BUTTON3 btnNutral

    /**
     * The order must match BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL, because apply()
     * uses the array index as the button number.
     */
    private static final int[] BUTTON_IDS = new int[]{
            android.R.id.button1,
            android.R.id.button2,
            android.R.id.button3};

    /**
     * Each APPLY_ flag is a separate bit, so apply() can refresh any mix of parts in one pass.
     */
    private static final int APPLY_TITLE = 0x01;
    private static final int APPLY_MESSAGE = 0x02;
    private static final int APPLY_CUSTOMVIEW = 0x04;
    private static final int APPLY_BUTTONS = 0x08;
    private static final int APPLY_CANCEL = 0x10;
    private static final int APPLY_CONFIRM_CHECKBOX = 0x20;
    /**
     * All six bits, 0x3F. Used once the dialog view is first inflated.
     */
    private static final int APPLY_ALL = APPLY_TITLE |
            APPLY_MESSAGE | APPLY_CUSTOMVIEW | APPLY_BUTTONS | APPLY_CANCEL
            | APPLY_CONFIRM_CHECKBOX;

    /**
     * Sizes every per-slot array. Slots 0 to 2 are the buttons and 3 to 5 are the texts below, so
     * a new text slot needs this raised.
     */
    private static final int MAX_RESOURCES = 6;    // 3 Buttons, Title, Message, Confirm checkbox
    private static final int TEXT_TITLE = 3;
    private static final int TEXT_MESSAGE = 4;
    private static final int TEXT_CONFIRM_CHECKBOX = 5;


    /*
     * ************************************************************
     * Listeners
     * ************************************************************
     */
    private OnMessageDialogClick mClickListener;

    private OnMessageDialogCancel mCancelListener;

    private OnMessageDialogDismiss mDismissListener;

    /*
     * ************************************************************
     * Members
     * ************************************************************
     */
    private CharSequence[] mText = new CharSequence[MAX_RESOURCES];

    /**
     * A slot holds either literal text or a string resource ID. A non-zero ID wins when read, and
     * 0 means "no resource".
     */
    private int[] mResId = new int[MAX_RESOURCES];

    /**
     * Only slots 0 to 2 are read, but the array is sized like the text arrays so button numbers
     * index all of them the same way.
     */
    private boolean[] mButtonSet = new boolean[MAX_RESOURCES];

    private boolean[] mButtonCancel = new boolean[MAX_RESOURCES];

    private boolean[] mButtonDismiss = new boolean[MAX_RESOURCES];

    /**
     * Added to the layout only while it has no parent.
     */
    private View mCustomView;

    /**
     * Null until onCreateDialog, so every apply() from a setter before then returns early.
     */
    private View mDialogView;

    private int mGravity = Gravity.START;

    private boolean mCanceledOnTouchOutside = true;

    private boolean mCheckboxSelected = false;

    private boolean mButtonsEnabled = true;

    private String mTag = "";

    private boolean isOrientationLock = false;

    private int mPriorOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public boolean isOrientationLock() {
        return isOrientationLock;
    }

    public void setOrientationLock(boolean orientationLock) {
        isOrientationLock = orientationLock;
    }

    /*
     * ************************************************************
     * Public
     * ************************************************************
     */

    /**
     * Simple creation of a dialog with a title and a message
     */
    public static MessageDialogFragment newInstance(int title, int message) {
        // The resource ID is only stored here and resolved later, when the fragment has a context.
        MessageDialogFragment frag = new MessageDialogFragment();
        return frag.setTitle(title).setMessage(message);
    }

    /**
     * Simple creation of a dialog with a title and a message
     */
    public static MessageDialogFragment newInstance(CharSequence title, CharSequence message) {
        return new MessageDialogFragment().setTitle(title).setMessage(message);
    }

    /**
     * Create a confirmation dialog with default no button being positive response.
     */
    public static MessageDialogFragment newConfirmation(CharSequence title, CharSequence message, CharSequence positiveButton, CharSequence negativeButton) {
        return new MessageDialogFragment().setTitle(title).setMessage(message).setButton(MessageDialogFragment.BUTTON_POSITIVE, positiveButton).setButton(MessageDialogFragment.BUTTON_NEGATIVE, negativeButton);
    }

    /**
     * Create a confirmation dialog with default no button being positive response.
     */
    public static MessageDialogFragment newConfirmation(int title, int message, int positiveButton, int negativeButton) {
        return new MessageDialogFragment().setTitle(title).setMessage(message).setButton(MessageDialogFragment.BUTTON_POSITIVE, positiveButton).setButton(MessageDialogFragment.BUTTON_NEGATIVE, negativeButton);
    }

    /**
     * Create a confirmation dialog with default no button being positive response.
     */
    public static MessageDialogFragment newConfirmation(int title, int message, int negativeButton) {
        return new MessageDialogFragment().setTitle(title).setMessage(message).setButton(MessageDialogFragment.BUTTON_NEGATIVE, negativeButton);
    }

    /**
     * Create a confirmation dialog with default no button being positive response.
     */
    public static MessageDialogFragment newConfirmation(CharSequence title, CharSequence message, int negativeButton) {
        return new MessageDialogFragment().setTitle(title).setMessage(message).setButton(MessageDialogFragment.BUTTON_NEGATIVE, negativeButton);
    }

    /**
     * Create a confirmation dialog with default no button being positive response.
     */
    public static MessageDialogFragment newConfirmation(CharSequence title, CharSequence message, int negativeButton, int positiveButton) {
        // Note the argument order: negative before positive, unlike the CharSequence overload.
        return new MessageDialogFragment().setTitle(title).setMessage(message).setButton(MessageDialogFragment.BUTTON_POSITIVE, positiveButton).setButton(MessageDialogFragment.BUTTON_NEGATIVE, negativeButton);
    }

    /*
     * ************************************************************
     * Fragment Methods
     * ************************************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locks before super.onCreate. The lock is released in onDismiss.
        if (isOrientationLock) {
            mPriorOrientation = getActivity().getRequestedOrientation();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        super.onCreate(savedInstanceState);

        // Restores the values written by onSaveInstanceState under the TAG key.
        if (savedInstanceState != null) {
            Parcelable parcel = savedInstanceState.getParcelable(TAG);
            if (parcel != null) {
                ((SavedState) parcel).restore(this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclasses must use a different key from TAG to store their own values.
        outState.putParcelable(TAG, new SavedState(this));
    }

    @Override
    public void onResume() {
        // A target fragment that implements an interface is preferred over the activity. If
        // neither implements it, a listener given through a setter is kept, but only until the
        // next onPause.
        FragmentActivity activity = getActivity();
        Fragment targetFragment = getTargetFragment();

        // Attach listeners
        if (targetFragment instanceof OnMessageDialogClick) {
            mClickListener = (OnMessageDialogClick) targetFragment;
        } else if (activity instanceof OnMessageDialogClick) {
            mClickListener = (OnMessageDialogClick) activity;
        }

        if (targetFragment instanceof OnMessageDialogCancel) {
            mCancelListener = (OnMessageDialogCancel) targetFragment;
        } else if (activity instanceof OnMessageDialogCancel) {
            mCancelListener = (OnMessageDialogCancel) activity;
        }

        if (targetFragment instanceof OnMessageDialogDismiss) {
            mDismissListener = (OnMessageDialogDismiss) targetFragment;
        } else if (activity instanceof OnMessageDialogDismiss) {
            mDismissListener = (OnMessageDialogDismiss) activity;
        }

        // Run with it
        super.onResume();
    }

    /**
     * Listener is cleared to null in onPause, allow setting it here
     * directly.
     *
     * @param l
     */
    public void setOnMessageDialogClick(OnMessageDialogClick l) {
        mClickListener = l;
    }

    /**
     * Listener is cleared to null in onPause, allow setting it here
     * directly.
     *
     * @param l
     */
    public void setOnMessageDialogCancel(OnMessageDialogCancel l) {
        mCancelListener = l;
    }

    /**
     * Listener is cleared to null in onPause, allow setting it here
     * directly.
     *
     * @param l
     */
    public void setOnMessageDialogDismiss(OnMessageDialogDismiss l) {
        mDismissListener = l;
    }

    /**
     * Clearing here avoids calling into a paused host. Listeners given through the setters must be
     * set again after this.
     */
    @Override
    public void onPause() {
        // Detach listeners
        mClickListener = null;
        mCancelListener = null;
        mDismissListener = null;

        // Run with it
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Run with it
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Determine which button was clicked
        int button = 0;
        // An unknown view ID, or a button never given a label, is ignored and reaches no listener.
        switch (view.getId()) {
            case android.R.id.button1:
                button = BUTTON_POSITIVE;
                break;
            case android.R.id.button2:
                button = BUTTON_NEGATIVE;
                break;
            case android.R.id.button3:
                button = BUTTON_NEUTRAL;
                break;
            default:
                button = -1;
        }

        // If we have a valid button
        if ((button == -1) || !mButtonSet[button]) {
            return;
        }

        // Trigger event
        if (mClickListener != null) {
            // The listener runs before any cancel or dismiss, so the dialog is still showing
            // during the callback. With neither flag set the dialog stays open and the listener
            // must close it.
            mClickListener.onClick(this, button);
        }

        // Should listener cancel dialog
        if (mButtonCancel[button]) {
            // Cancel takes priority over dismiss when both flags are set. cancel() also reaches
            // onCancel below.
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.cancel();
            }
        }
        // Should listener dismiss dialog
        else if (mButtonDismiss[button]) {
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Trigger event
        if (mCancelListener != null) {
            // The listener is told before the base class handles the cancel.
            mCancelListener.onCancel(this);
        }

        // Run with it
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Trigger event
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
        // The activity may already be detached at dismiss time, so it is checked first.
        if (isOrientationLock && getActivity() != null)
            getActivity().setRequestedOrientation(mPriorOrientation);

        // Run with it
        super.onDismiss(dialog);
    }

    /*
     * ************************************************************
     * Private
     * ************************************************************
     */

    protected void apply(View view, int applyMask) {
        // Null before onCreateDialog. State set by then is applied later.
        if (view == null) {
            return;
        }

        // Title
        Dialog dialog = getDialog();
        // The title goes to the Dialog, not the layout. getDialog() is still null during
        // onCreateDialog, so the builder sets the title there.
        if ((applyMask & APPLY_TITLE) == APPLY_TITLE) {
            CharSequence title = getTitle();
            if (dialog != null) {
                dialog.setTitle(title);
            }
        }

        // Message
        if ((applyMask & APPLY_MESSAGE) == APPLY_MESSAGE) {
            TextView messageView = (TextView) view.findViewById(android.R.id.message);
            CharSequence message = getMessage();
            // A null message hides the view. An empty one stays visible.
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);

            if (message != null) {
                messageView.setGravity(getMessageGravity());
                messageView.setText(message);
                // making the text url clickable
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // Runs whatever the mask holds: the spacer is shown exactly when there is no message.
        if (getMessage() == null)
            view.findViewById(R.id.dialog_message_padding_when_no_message).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.dialog_message_padding_when_no_message).setVisibility(View.GONE);

        // Confirmation checkbox
        if ((applyMask & APPLY_CONFIRM_CHECKBOX) == APPLY_CONFIRM_CHECKBOX) {
            LinearLayout container = (LinearLayout) view.findViewById(R.id.confirm_container);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.confirm_checkbox);
            UiUtils.fixCheckBox(checkbox);
            // Checked before the new listener is attached. Any listener from an earlier pass only
            // writes back the same value.
            checkbox.setChecked(mCheckboxSelected);
            // Keeps mCheckboxSelected in step with user taps, so saved state and
            // isConfirmCheckboxSelected() see the current choice.
            checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckboxSelected = isChecked;
                }
            });
            // Title and vis
            CharSequence confirm = getConfirmCheckbox();
            if (confirm != null) {
                checkbox.setText(confirm);
            }
            // The whole row stays hidden until checkbox text is set.
            container.setVisibility(confirm == null ? View.GONE : View.VISIBLE);
        }

        // Custom view
        if ((applyMask & APPLY_CUSTOMVIEW) == APPLY_CUSTOMVIEW) {
            LinearLayout container = (LinearLayout) view.findViewById(R.id.content_container);
            // The layout's first child is fixed content. A second child is a custom view from an
            // earlier pass, removed so a re-apply does not stack views.
            if (container.getChildCount() > 1) {
                container.removeViews(1, 1);
            }
            // A view that already has a parent is skipped, because adding it would throw.
            if ((mCustomView != null)
                    && (mCustomView.getParent() == null)) {
                container.addView(mCustomView);
                // Dividers are shown only between the content and a ListView.
                container.setShowDividers((!(mCustomView instanceof ListView)) ? LinearLayout.SHOW_DIVIDER_NONE : LinearLayout.SHOW_DIVIDER_MIDDLE);
            }
        }

        // Buttons
        if ((applyMask & APPLY_BUTTONS) == APPLY_BUTTONS) {
            int count = 0;
            // i is both the button number and the text slot for that button.
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                Button btn = (Button) view.findViewById(BUTTON_IDS[i]);
                CharSequence btnText = getInternalText(i);

                // Shown only with a label. A resource that resolves to null also hides the button.
                if (mButtonSet[i] && (btnText != null)) {
                    btn.setText(btnText);
                    InstrumentationCallbacks.setOnClickListenerCalled(btn, this);
                    btn.setVisibility(View.VISIBLE);
                    // Only the positive button follows the enabled state
                    if (i == BUTTON_POSITIVE) {
                        // Only the positive button follows mButtonsEnabled. The others are always
                        // enabled.
                        btn.setEnabled(mButtonsEnabled);
                    } else {
                        btn.setEnabled(true);
                    }
                    count++;
                } else {
                    // Hidden buttons lose their click listener as well.
                    InstrumentationCallbacks.setOnClickListenerCalled(btn, null);
                    btn.setVisibility(View.GONE);
                }
            }
            View buttonContainer = view.findViewById(R.id.button_container);
            // The bar disappears when no button has a label, e.g. a message-only dialog.
            buttonContainer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }

        // Cancel upon touch outside
        if ((applyMask & APPLY_CANCEL) == APPLY_CANCEL) {
            // No effect before the dialog exists. The value is kept in mCanceledOnTouchOutside.
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            }
        }
    }

    /*
     * ************************************************************
     * Setters and Getters
     * ************************************************************
     */

    /**
     * Set a tag that can be used to keep track of this dialog
     *
     * @param tag a String identifying this dialog
     */
    public void setStringTag(String tag) {
        mTag = tag;
    }

    /**
     * Gets the current String tag of this dialog
     *
     * @return String
     */
    public String getStringTag() {
        return mTag;
    }

    private void setInternalText(int idx, CharSequence text) {
        // Clearing the ID makes the last setter win. Otherwise a stale resource would shadow this
        // text.
        mText[idx] = text;
        mResId[idx] = 0;
    }

    private void setInternalResId(int idx, int resId) {
        // Clearing the text makes the last setter win between text and resource.
        mText[idx] = null;
        mResId[idx] = resId;
    }

    private CharSequence getInternalText(int idx) {
        // Resolving a resource needs the fragment attached to a context.
        if (mResId[idx] != 0) {
            return getText(mResId[idx]);
        }
        return mText[idx];
    }

    /**
     * Title from a resource ID.
     *
     * @param titleId
     * @return
     */
    public MessageDialogFragment setTitle(int titleId) {
        // Before the dialog exists this only stores the ID, since apply() returns on a null view.
        setInternalResId(TEXT_TITLE, titleId);
        apply(getDialogView(), APPLY_TITLE);
        return this;
    }

    /**
     * Set the title of the dialog
     *
     * @param title text to use as header to the dialog
     * @return this
     */
    public MessageDialogFragment setTitle(CharSequence title) {
        setInternalText(TEXT_TITLE, title);
        apply(getDialogView(), APPLY_TITLE);
        return this;
    }

    /**
     * Get the currently set title of the dialog
     *
     * @return CharSequence
     */
    public final CharSequence getTitle() {
        return getInternalText(TEXT_TITLE);
    }

    /**
     * Message from a resource ID.
     *
     * @param messageId
     * @return
     */
    public MessageDialogFragment setMessage(int messageId) {
        setInternalResId(TEXT_MESSAGE, messageId);
        apply(getDialogView(), APPLY_MESSAGE);
        return this;
    }

    /**
     * Set the message of the dialog
     *
     * @param message
     * @return this
     */
    public MessageDialogFragment setMessage(CharSequence message) {
        setInternalText(TEXT_MESSAGE, message);
        apply(getDialogView(), APPLY_MESSAGE);
        return this;
    }

    /**
     * Get the message set for the dialog
     *
     * @return CharSequence
     */
    public final CharSequence getMessage() {
        return getInternalText(TEXT_MESSAGE);
    }

    /**
     * Set gravity of message text
     *
     * @param gravity
     * @return this
     */
    public MessageDialogFragment setMessageGravity(int gravity) {
        mGravity = gravity;
        apply(getDialogView(), APPLY_MESSAGE);
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public final int getMessageGravity() {
        return mGravity;
    }

    /**
     * Confirmation checkbox from a resource ID.
     *
     * @param textId
     * @return
     */
    public MessageDialogFragment setConfirmCheckbox(int textId) {
        setInternalResId(TEXT_CONFIRM_CHECKBOX, textId);
        apply(getDialogView(), APPLY_CONFIRM_CHECKBOX);
        return this;
    }

    /**
     * Set the Confirmation checkbox text. By default the container is not
     * visible.
     *
     * @param text
     * @return this
     */
    public MessageDialogFragment setConfirmCheckbox(CharSequence text) {
        setInternalText(TEXT_CONFIRM_CHECKBOX, text);
        apply(getDialogView(), APPLY_CONFIRM_CHECKBOX);
        return this;
    }

    /**
     * Get the confirm checkbox text set for the dialog
     *
     * @return CharSequence
     */
    public final CharSequence getConfirmCheckbox() {
        return getInternalText(TEXT_CONFIRM_CHECKBOX);
    }

    /**
     * Set the selection of the checkbox.
     *
     * @param selected
     * @return this
     */
    public MessageDialogFragment setConfirmCheckboxSelected(boolean selected) {
        mCheckboxSelected = selected;
        apply(getDialogView(), APPLY_CONFIRM_CHECKBOX);
        return this;
    }

    /**
     * Get the selected state of the checkbox.
     *
     * @return
     */
    @SuppressWarnings("WeakerAccess")
    public final boolean isConfirmCheckboxSelected() {
        return mCheckboxSelected;
    }

    /**
     * Custom view
     *
     * @param view
     * @return this
     */
    public MessageDialogFragment setCustomView(View view) {
        // apply() is not called here. The view is added on the next custom-view pass, normally in
        // onCreateDialog.
        mCustomView = view;
        return this;
    }

    /**
     * Get the currently set custom view
     *
     * @return
     */
    public final View getCustomView() {
        return mCustomView;
    }

    /**
     * Get the base dialog view
     *
     * @return
     */
    public final View getDialogView() {
        return mDialogView;
    }

    /**
     * Button from a resource ID.
     *
     * @param buttonNum
     * @param textId
     * @return
     */
    public MessageDialogFragment setButton(int buttonNum, int textId) {
        // A 0 ID means the button is not set and stays hidden.
        mButtonSet[buttonNum] = textId != 0;
        setInternalResId(buttonNum, textId);
        apply(getDialogView(), APPLY_BUTTONS);
        return this;
    }

    /**
     * Set the label and visibility of the buttons. By default buttons are not
     * visible, but once setButton is called with a label that button is shown.
     *
     * @param buttonNum
     * @param text
     * @return this
     */
    public MessageDialogFragment setButton(int buttonNum, CharSequence text) {
        // Null text means the button is not set and stays hidden.
        mButtonSet[buttonNum] = text != null;
        setInternalText(buttonNum, text);
        apply(getDialogView(), APPLY_BUTTONS);
        return this;
    }

    /**
     * Mark a button to cancel the dialog.
     *
     * @param buttonNum
     * @param textId
     * @param cancel
     * @return this
     */
    @SuppressWarnings("SameParameterValue")
    public MessageDialogFragment setButtonCancel(int buttonNum, int textId, boolean cancel) {
        // The flag is stored even when the label leaves the button unset. It only matters once the
        // button is shown and clicked.
        mButtonCancel[buttonNum] = cancel;
        setButton(buttonNum, textId);
        return this;
    }

    /**
     * Mark a button to cancel the dialog.
     *
     * @param buttonNum
     * @param text
     * @param cancel
     * @return this
     */
    @SuppressWarnings("SameParameterValue")
    public MessageDialogFragment setButtonCancel(int buttonNum, CharSequence text, boolean cancel) {
        mButtonCancel[buttonNum] = cancel;
        setButton(buttonNum, text);
        return this;
    }

    /**
     * Mark a button to dismiss the dialog.
     *
     * @param buttonNum
     * @param textId
     * @param dismiss
     * @return this
     */
    @SuppressWarnings("SameParameterValue")
    public MessageDialogFragment setButtonDismiss(int buttonNum, int textId, boolean dismiss) {
        // Ignored when the cancel flag for the same button is also set.
        mButtonDismiss[buttonNum] = dismiss;
        setButton(buttonNum, textId);
        return this;
    }

    /**
     * Mark a button to dismiss the dialog.
     *
     * @param buttonNum
     * @param text
     * @param dismiss
     * @return this
     */
    @SuppressWarnings("SameParameterValue")
    public MessageDialogFragment setButtonDismiss(int buttonNum, CharSequence text, boolean dismiss) {
        mButtonDismiss[buttonNum] = dismiss;
        setButton(buttonNum, text);
        return this;
    }

    /**
     * Set the enabled state of the buttons.
     *
     * @param enabled is the button enabled
     * @return this
     */
    public MessageDialogFragment setButtonsEnabled(boolean enabled) {
        mButtonsEnabled = enabled;
        apply(getDialogView(), APPLY_BUTTONS);
        return this;
    }

    /**
     * Get the button's enabled state.
     *
     * @return enabled
     */
    public final boolean getButtonsEnabled() {
        return mButtonsEnabled;
    }

    /**
     * Set cancelable per DialogFragment override (this sets internal variable),
     * but also allows for chaining operations.
     * @param cancelable
     * @return this
     */
    public MessageDialogFragment setCancelableChained(boolean cancelable)
    {
        // Passes through to DialogFragment, which controls back-key and outside-touch cancel.
        super.setCancelable(cancelable);
        return this;
    }

    /**
     * Cancel the dialog if a touch outside the dialog occurs.
     *
     * @param cancelOnTouchOutside
     * @return this
     */
    public MessageDialogFragment setCanceledOnTouchOutside(boolean cancelOnTouchOutside) {
        mCanceledOnTouchOutside = cancelOnTouchOutside;
        apply(getDialogView(), APPLY_CANCEL);
        return this;
    }

    /**
     * Is the dialog set to be canceled on a touch outside event
     */
    public boolean getCanceledOnTouchOutside() {
        return mCanceledOnTouchOutside;
    }

    /*
     * ************************************************************
     * Dialog Fragment
     * ************************************************************
     */
    /**
     * Display dialog as a child of another
     *
     * @param fm
     * @param parent
     * @param parentTag
     * @param tag
     */
    @SuppressWarnings("SameParameterValue")
    public void show(FragmentManager fm, @Nullable Fragment parent, int parentTag, String tag) {
        // parentTag is passed as the target request code. onResume prefers this fragment as the
        // listener source.
        setTargetFragment(parent, parentTag);
        show(fm, tag);
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create view and apply
        mDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_message, null, false);
        // The view must exist and be filled before the builder takes it. Setters called from here
        // on update it live.
        apply(mDialogView, APPLY_ALL);

        // Build dialog
        return new AlertDialog.Builder(getContext(), R.style.MaterialDialog)
                .setTitle(getTitle())
                .setView(mDialogView)
                .create();
    }

    /*
     * ************************************************************
     * Listeners
     * ************************************************************
     */
    /**
     * The callback interface used to indicate the user clicked on a button.
     *
     */
    public interface OnMessageDialogClick {
        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog The dialog that received the click
         * @param button Which button was clicked
         */
        void onClick(MessageDialogFragment dialog, int button);
    }

    /**
     * The callback interface used to indicate dialog canceled event.
     *
     */
    public interface OnMessageDialogCancel {
        /**
         * This method will be invoked when the dialog is canceled.
         *
         * @param dialog The dialog that was canceled
         */
        void onCancel(MessageDialogFragment dialog);
    }

    /**
     * The callback interface used to indicate dialog dismissed event.
     *
     */
    public interface OnMessageDialogDismiss {
        /**
         * This method will be invoked when the dialog is dismissed.
         *
         * @param dialog The dialog that was dismissed
         */
        void onDismiss(MessageDialogFragment dialog);
    }

    /*
     * ************************************************************
     * Saved State
     * ************************************************************
     */

    /**
     * A utility class for saving and retrieving the state of a
     * <code>MessageDialogFragment</code>.
     */
    public static class SavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public CharSequence[] mText;
        public int[] mResId;
        public boolean[] mButtonSet;
        public boolean[] mButtonCancel;
        public boolean[] mButtonDismiss;
        public int mGravity;
        public boolean mCanceledOnTouchOutside;
        public boolean mCheckboxSelected;
        public boolean mButtonsEnabled;

        /**
         * Holds references to the fragment's arrays, not copies. Changes made before the parcel is
         * written are included.
         */
        public SavedState(MessageDialogFragment dialog) {
            mText = dialog.mText;
            mResId = dialog.mResId;
            mButtonSet = dialog.mButtonSet;
            mButtonCancel = dialog.mButtonCancel;
            mButtonDismiss = dialog.mButtonDismiss;
            mGravity = dialog.mGravity;
            mCanceledOnTouchOutside = dialog.mCanceledOnTouchOutside;
            mCheckboxSelected = dialog.mCheckboxSelected;
            mButtonsEnabled = dialog.mButtonsEnabled;
        }

        /**
         * Set a {@link MessageDialogFragment} with the state from this instance.
         */
        public void restore(MessageDialogFragment dialog) {
            // Replaces the fragment's arrays with the restored ones. Slots are assumed to be in
            // the same layout.
            dialog.mText = mText;
            dialog.mResId = mResId;
            dialog.mButtonSet = mButtonSet;
            dialog.mButtonCancel = mButtonCancel;
            dialog.mButtonDismiss = mButtonDismiss;
            dialog.mGravity = mGravity;
            dialog.mCanceledOnTouchOutside = mCanceledOnTouchOutside;
            dialog.mCheckboxSelected = mCheckboxSelected;
            dialog.mButtonsEnabled = mButtonsEnabled;
        }

        /**
         * Reads must follow the same order and array lengths as writeToParcel, or values shift
         * into the wrong fields.
         */
        public SavedState(Parcel source) {
            mText = new CharSequence[MAX_RESOURCES];
            mResId = new int[MAX_RESOURCES];
            mButtonSet = new boolean[MAX_RESOURCES];
            mButtonCancel = new boolean[MAX_RESOURCES];
            mButtonDismiss = new boolean[MAX_RESOURCES];

            // All six slots are read, including ones that were never set.
            for (int i = 0; i < MAX_RESOURCES; i++) {
                mText[i] = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
            }
            source.readIntArray(mResId);
            source.readBooleanArray(mButtonSet);
            source.readBooleanArray(mButtonCancel);
            source.readBooleanArray(mButtonDismiss);
            mGravity = source.readInt();
            // Booleans travel as ints: 1 for true, anything else for false.
            mCanceledOnTouchOutside = source.readInt() == 1;
            mCheckboxSelected = source.readInt() == 1;
            mButtonsEnabled = source.readInt() == 1;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here fixes the format read by SavedState(Parcel).
            for (int i = 0; i < MAX_RESOURCES; i++) {
                TextUtils.writeToParcel(mText[i], dest, 0);
            }
            dest.writeIntArray(mResId);
            dest.writeBooleanArray(mButtonSet);
            dest.writeBooleanArray(mButtonCancel);
            dest.writeBooleanArray(mButtonDismiss);
            dest.writeInt(mGravity);
            dest.writeInt(mCanceledOnTouchOutside ? 1 : 0);
            dest.writeInt(mCheckboxSelected ? 1 : 0);
            dest.writeInt(mButtonsEnabled ? 1 : 0);
        }
    }

}
