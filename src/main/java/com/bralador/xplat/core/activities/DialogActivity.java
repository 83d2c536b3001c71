/*
 * Activity shown as a dialog on the xplat_dialog_base layout, filled with title and message extras
 * and up to four buttons whose clicks all go through onButtonClick. Subclasses use protected
 * hooks: setCustomView inflates extra content, onDialogShown runs on each resume,
 * getDefaultKeyboardViewId picks a field to focus with the keyboard shown, onDialogCanceled
 * handles back presses, and onButtonClick handles clicks. The base versions of those last two only
 * finish. The button helpers find views through getButton and do nothing when the layout lacks a
 * view. setUnderlyingActivityBlurry toggles blur on the tracked activities that implement
 * Blurrable.
 */
package com.bralador.xplat.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.XplatCoreLib;

/**
 * Activity shown as a dialog. It is up to the dialog subclass to populate this view.
 */
public class DialogActivity extends AppCompatActivity {

  /**
   * DialogInterface uses -1, -2 and -3 for positive, negative and neutral, so -4 gives the option
   * button its own case in getButton and onButtonClick.
   */
  public final static int BUTTON_OPTION = -4;

  protected static final String EXTRA_TITLE = "title";
  protected static final String EXTRA_MESSAGE = "message";
  protected static final String EXTRA_PARAMS = "params";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must be set first, because the title, message and button steps below look up
    // views inside it.
    setContentView(R.layout.xplat_dialog_base);

    // A missing title extra shows as an empty title rather than hiding the view.
    setTitleText();

    setMessageText();

    addButtonListener(DialogInterface.BUTTON_POSITIVE);
    addButtonListener(DialogInterface.BUTTON_NEGATIVE);
    addButtonListener(DialogInterface.BUTTON_NEUTRAL);

    addButtonListener(BUTTON_OPTION);
  }

  /**
   * Launches the base class itself with only title and message; no params bundle is attached, so
   * getParam returns its defaults.
   */
  public static Intent createIntent(Context context, String title, String message) {
    Intent intent = new Intent(context, DialogActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(EXTRA_TITLE, title);
    intent.putExtra(EXTRA_MESSAGE, message);
    return intent;
  }

  /**
   * Applies to each activity from XplatCoreLib.getActivities that implements Blurrable; the others
   * are skipped.
   */
  protected void setUnderlyingActivityBlurry(boolean blurry) {
    for (Activity activity : XplatCoreLib.getActivities()) {
      if (activity instanceof Blurrable) {
        ((Blurrable) activity).setBlurry(blurry);
      }
    }
  }

  protected void setCustomView(int customViewResourceId) {
    LayoutInflater inflater = LayoutInflater.from(this);
    // The layout is inflated into dialog_content and attached there; nothing happens if the layout
    // has no such container.
    ViewGroup view = findViewById(R.id.dialog_content);
    if (view != null) {
      inflater.inflate(customViewResourceId, view, true);
    }
  }

  /**
   * A button missing from the layout gets no listener, so it never reaches onButtonClick.
   */
  private void addButtonListener(int which) {
    Button button = getButton(which);
    if (button != null) {
      InstrumentationCallbacks.setOnClickListenerCalled(button, new ButtonClickListener(which));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // onDialogShown runs on every resume, including a return from another activity, not only the
    // first display.
    onDialogShown();
    updateFocus();
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back only does what onDialogCanceled does; the base version
    // finishes.
    onDialogCanceled();
  }

  /**
   * Runs only when a subclass returns a non-zero id; the window flags are cleared and the keyboard
   * forced visible even if no view has that id.
   */
  private void updateFocus() {
    int fieldId = getDefaultKeyboardViewId();
    if (fieldId != 0) {
      View field = findViewById(fieldId);
      if (field != null) {
        field.requestFocus();
      }
      Window window = getWindow();
      if (window != null) {
        // Clearing these two flags lets the window take focus and input-method input, which the
        // soft keyboard needs.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }
    }
  }

  protected void onDialogCanceled() {
    finish();
  }

  private void setTitleText() {
    Intent intent = getIntent();
    String title = intent.getStringExtra(EXTRA_TITLE);
    setTitleText(title);
  }

  protected void setTitleText(int resourceId) {
    setTitleText(getString(resourceId));
  }

  protected void setTitleText(String text) {
    TextView textView = findViewById(R.id.dialog_title);
    if (textView != null) {
      // A null title becomes "" so the view stays visible but empty, unlike the message, which is
      // hidden.
      if (text == null) {
        text = "";
      }
      textView.setText(text);
    }
  }

  private void setMessageText() {
    Intent intent = getIntent();
    String message = intent.getStringExtra(EXTRA_MESSAGE);
    setMessageText(message);
  }

  protected void setMessageText(int resourceId) {
    setMessageText(getString(resourceId));
  }

  protected void setMessageText(String text) {
    TextView textView = findViewById(R.id.dialog_message);
    if (textView != null) {
      // Null or empty text sets the view to GONE so it leaves no blank gap; real text makes it
      // visible again.
      if (text == null || text.isEmpty()) {
        textView.setVisibility(View.GONE);
      } else {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
      }
    }
  }

  public void setNeutralButton(String label, boolean visible) {
    setButtonLabel(DialogInterface.BUTTON_NEUTRAL, label, visible);
  }

  public void setNegativeButton(String label, boolean visible) {
    setButtonLabel(DialogInterface.BUTTON_NEGATIVE, label, visible);
  }

  public void setPositiveButton(String label, boolean visible) {
    setButtonLabel(DialogInterface.BUTTON_POSITIVE, label, visible);
  }

  public void setOptionButton(String label, boolean visible) {
    setButtonLabel(BUTTON_OPTION, label, visible);
  }

  /**
   * Sets the label first and then the visibility; a button missing from the layout is ignored.
   */
  private void setButtonLabel(int which, String label, boolean visible) {
    Button button = getButton(which);
    if (button != null) {
      button.setText(label);
      setButtonVisibility(which, visible);
    }
  }

  public void setNeutralButton(int resourceId, boolean visible) {
    setButtonLabel(DialogInterface.BUTTON_NEUTRAL, resourceId, visible);
  }

  public void setNegativeButton(int resourceId, boolean visible) {
    setButtonLabel(DialogInterface.BUTTON_NEGATIVE, resourceId, visible);
  }

  public void setPositiveButton(int resourceId, boolean visible) {
    setButtonLabel(DialogInterface.BUTTON_POSITIVE, resourceId, visible);
  }

  public void setOptionButton(int resourceId, boolean visible) {
    setButtonLabel(BUTTON_OPTION, resourceId, visible);
  }

  private void setButtonLabel(int which, int resourceId, boolean visible) {
    Button button = getButton(which);
    if (button != null) {
      button.setText(resourceId);
      setButtonVisibility(which, visible);
    }
  }

  protected void setButtonVisibility(int which, boolean visible) {
    Button button = getButton(which);
    if (button != null) {
      // GONE rather than INVISIBLE, so hidden buttons take up no space in the layout.
      button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Only the three standard buttons change; the option button keeps its enabled state.
   */
  protected void setButtonsEnabled(boolean enabled) {
    setButtonEnabled(DialogInterface.BUTTON_NEGATIVE, enabled);
    setButtonEnabled(DialogInterface.BUTTON_NEUTRAL, enabled);
    setButtonEnabled(DialogInterface.BUTTON_POSITIVE, enabled);
  }

  protected void setButtonEnabled(int which, boolean enabled) {
    Button button = getButton(which);
    if (button != null) {
      button.setEnabled(enabled);
    }
  }

  /**
   * Any other which value returns null, and every caller treats null as nothing to do.
   */
  protected Button getButton(int which) {
    Button button = null;
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        button = findViewById(R.id.dialog_button_positive);
        break;

      case DialogInterface.BUTTON_NEGATIVE:
        button = findViewById(R.id.dialog_button_negative);
        break;

      case DialogInterface.BUTTON_NEUTRAL:
        button = findViewById(R.id.dialog_button_neutral);
        break;

      case BUTTON_OPTION:
        button = findViewById(R.id.dialog_button_option);
        break;
    }
    return button;
  }

  /**
   * A null view is ignored. Either the given IME action id or an Enter key-down triggers the
   * positive button and consumes the event; any other action returns false so default handling
   * runs.
   */
  protected void mapEditorActionToPositiveButton(TextView textView, final int actionId) {
    if (textView == null) {
      return;
    }

    textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if ((id == actionId) || isEnter(keyEvent)) {
          onButtonClick(DialogInterface.BUTTON_POSITIVE);
          return true;
        }
        return false;
      }

      private boolean isEnter(KeyEvent keyEvent) {
        // Only ACTION_DOWN counts, so one Enter press triggers one click and its key-up is left
        // unhandled.
        return keyEvent != null &&
          keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
          keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
      }
    });
  }

  /**
   * Returns defValue when there is no intent, no params bundle, or no string under the key.
   */
  protected String getParam(String key, String defValue) {
    Intent intent = getIntent();
    if (intent != null) {
      Bundle params = intent.getBundleExtra(EXTRA_PARAMS);
      if (params != null) {
        return params.getString(key, defValue);
      }
    }
    return defValue;
  }

  /**
   * Override with desired functionality
   */
  protected void onDialogShown() {
  }

  /**
   * The base behaviour closes the dialog for any button the layout contains; subclasses override
   * to act on which.
   */
  protected void onButtonClick(int which) {
    Button button = getButton(which);
    if (button != null) {
      finish();
    }
  }

  /**
   * Zero means no field gets focus and the keyboard is left alone.
   */
  protected int getDefaultKeyboardViewId() {
    return 0;
  }

  /**
   * Holds the button constant so that one listener class can serve all four buttons.
   */
  private class ButtonClickListener implements View.OnClickListener {
    private final int which;

    ButtonClickListener(int which) {
      this.which = which;
    }

    @Override
    public void onClick(View view) {
      onButtonClick(which);
    }
  }
}
