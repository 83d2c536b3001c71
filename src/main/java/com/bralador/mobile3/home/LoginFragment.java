/*
 * Runs a login screen: it reads a user id and a password, can tie the id to a test environment
 * chosen in a spinner or typed as a "prefix:" form, and passes both to the account manager's
 * login. Results arrive as bus events, which are received only between onResume and onPause. On
 * success it either shows an upgrade prompt or saves the remember choices and finishes the
 * activity; on error it shows a dialog. usernameString, passwordString and environmentIndex carry
 * the typed values from doLogin to onLogin. Dialog answers return through
 * onClick(MessageDialogFragment, int), which tells them apart by tag.
 */
package com.bralador.mobile3.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.AccountManager;
import com.bralador.mobile.Base;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.events.LoginErrorEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.OnTextChanged;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.util.XtifySettings;
import com.bralador.mobile.tdacommon.input.EditTextX;
import com.bralador.mobile3.widget.IcsSpinner;
import com.xtify.sdk.api.XtifySDK;

import java.util.Arrays;

public class LoginFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, OnTextChanged.Listener, View.OnClickListener,
        MessageDialogFragment.OnMessageDialogClick {

    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Argument key. When it is true and the settings allow auto-login, onResume starts a login
     * without a tap.
     */
    public static final String ARG_AUTOLOGIN = "argAutoLogin";
    public static final String LOGGED_IN = "LoggedIn";

    /**
     * Fragment manager tags that onClick(MessageDialogFragment, int) compares to tell which dialog
     * answered.
     */
    public static final String TAG_LOGIN_FAILED = "tagLoginFailed";
    public static final String TAG_REMEMBER_PASS = "tagRememeberPassword";
    public static final String TAG_UPDATE_VERSION = "tagUpdateVersion";

    private EditTextX username, password;
    private CheckBox rememberUsername, rememberPassword;
    private Button submit, openAccount;
    private ProgressBar throbber;
    
    /**
     * Set only in test builds and null otherwise; doLogin and onLogin use that null to skip all
     * environment handling.
     */
    private IcsSpinner environment;
    
    Context mContext;

    private SettingsManager mSettingsManager;

    private boolean mCanGoBack = true;
    /**
     * Version code of the installed package, passed to the egg-shell check in onLogin.
     */
    private int mVersionCode;

    /**
     * Copies of the fields taken when login starts; onLogin saves them only on success and then
     * clears them.
     */
    private String usernameString, passwordString;
    /**
     * Index into api_environments_values; 0 means no prefix is added to the user id.
     */
    private int environmentIndex;

    /**
     * Returns false from doLogin until an error or logout event re-enables the view, so a host can
     * block back navigation while a request runs.
     */
    public boolean canGoBack() {
        return mCanGoBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mSettingsManager = Base.getSettingsManager();
        mContext = getActivity();

        try {
            mVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is turned into an unchecked exception, so
            // fragment creation stops at once.
            throw new NullPointerException("Package Name not found, this should not happen");
        }
        if (mSettingsManager == null) throw new NullPointerException("SettingsManager is null, this should not happen");
        mSettingsManager.resetPasswordTries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        if (Util.TEST_BUILD) {
            environment = (IcsSpinner) view.findViewById(R.id.login_env);
            environment.setAdapter(new EnvironmentsAdapter(getActivity()));
            environment.setVisibility(View.VISIBLE);
    
            // The spinner shows labels from api_environments but is positioned by the index of the
            // saved value in api_environments_values, so the two arrays must list entries in the
            // same order.
            environment.setSelection(Arrays.asList(getResources().getStringArray(R.array.api_environments_values)).indexOf(mSettingsManager.getSavedEnvironment()));
        }

        username = (EditTextX) view.findViewById(R.id.login_username);

        password = (EditTextX) view.findViewById(R.id.login_password);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go on the keyboard starts a login. Returning false leaves the editor free to
                // handle the action in its default way too.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    doLogin();
                }
                return false;
            }
        });

        rememberUsername = (CheckBox) view.findViewById(R.id.remember_username);
        rememberPassword = (CheckBox) view.findViewById(R.id.remember_password);
        submit = (Button) view.findViewById(R.id.button_login);
        openAccount = (Button) view.findViewById(R.id.button_open_account);

        throbber = (ProgressBar) view.findViewById(R.id.login_progress_bar);

        // When the settings say the user id should not be shown, the id field is masked like a
        // password.
        if (!mSettingsManager.shouldShowUserId()) username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Saved values are loaded only on first creation; after recreation the widgets restore
        // their own state.
        if (savedInstanceState == null) {
            if (mSettingsManager.isUserIdRemembered()) {
                username.setText(mSettingsManager.getSavedUserId());
                rememberUsername.setChecked(true);
            }

            if (mSettingsManager.isPasswordRemembered()) {
                password.setText(mSettingsManager.getSavedPassword());
                rememberPassword.setChecked(true);
            }

            rememberPassword.setEnabled(rememberUsername.isChecked());
        }

        // Each watcher calls onTextViewChanged; checkEnableSubmit then sets the starting state of
        // the button.
        new OnTextChanged(this, username, 4);
        new OnTextChanged(this, password, 4);
        checkEnableSubmit();

        submit.setOnClickListener(this);
        throbber.setOnClickListener(this);
        openAccount.setOnClickListener(this);

        // Starts idle: submit visible and enabled, progress bar hidden, back allowed.
        enableView(true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        rememberUsername.setText(R.string.remember_username);
        rememberPassword.setText(R.string.remember_password);
        rememberPassword.setEnabled(rememberUsername.isChecked());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are attached only here, after saved and restored check states are applied, so
        // those setChecked calls never open the remember-password prompt.
        rememberUsername.setOnCheckedChangeListener(this);
        rememberPassword.setOnCheckedChangeListener(this);

        // Bus handlers below run only while the fragment is resumed.
        Base.subscribe(this);

        Util.println("### LoginFragment.resume:  auto-login: " + isAutoLogin(getArguments()) + ";  is logged in: " + Base.getAccountManager().isLoggedIn());

        // Runs on every resume that meets these conditions, not just the first.
        if (isAutoLogin(getArguments()) && !Base.getAccountManager().isLoggedIn()) {
            doLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Base.unsubscribe(this);
    }
    
    private boolean isAutoLogin(Bundle args) {
        // All of these must hold: arguments exist and contain the key, the key's value is true,
        // and the settings allow auto-login.
        return args != null && args.containsKey(ARG_AUTOLOGIN) && args.getBoolean(ARG_AUTOLOGIN) && Base.getSettingsManager().shouldAutoLogin();
    }

    @Override
    public void onTextViewChanged(int reasonFlag, TextView view, String text) {
        checkEnableSubmit();
    }

    private void checkEnableSubmit() {
        // For example, a user id of "a" with an empty password keeps submit disabled.
        boolean enable = username.getText().length() > 0 && password.getText().length() > 0;
        submit.setEnabled(enable);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.remember_username:
            // Clearing remember-username also clears and disables remember-password, because a
            // password is kept only together with the id.
            if (!isChecked) rememberPassword.setChecked(false);
            rememberPassword.setEnabled(isChecked);
            break;

        case R.id.remember_password:
            if (isChecked) {
                // keep the box unchecked until the user confirms the prompt
                rememberPassword.setOnCheckedChangeListener(null);
                rememberPassword.setChecked(false);

                MessageDialogFragment frag = MessageDialogFragment.newConfirmation(R.string.remember_password_prompt_title,
                        R.string.remember_password_prompt, R.string.dialog_ok, R.string.dialog_cancel);
                frag.setCanceledOnTouchOutside(false);
                // The dialog targets this fragment, so its answer arrives in
                // onClick(MessageDialogFragment, int).
                frag.setTargetFragment(this, 0);
                frag.show(getFragmentManager(), TAG_REMEMBER_PASS);
            }
            break;
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onClick(MessageDialogFragment frag, int which) {
        if (frag.getTag().equals(TAG_REMEMBER_PASS)) {
            // An answer of 0 checks the box and any other answer leaves it unchecked. The listener
            // is reattached only after setChecked, so this change does not prompt again.
            rememberPassword.setChecked(which == 0);
            rememberPassword.setOnCheckedChangeListener(this);
        } else if (frag.getTag().equals(TAG_UPDATE_VERSION)) {
            // An answer of 1 opens the upgrade URL in a new task whose back action leads home. Any
            // other answer finishes the host activity.
            if (which == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getUpgradeURL(getActivity(), "com.bralador.mobile3")));
                intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else {
                getActivity().finish();
            }

        }
        // Every answer dismisses the dialog, whatever its tag.
        frag.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The progress bar also sends clicks here but has no case, so tapping it does nothing.
        switch (v.getId()) {
        case R.id.button_login:
            doLogin();
            break;

        case R.id.button_open_account:
            Util.gotoUrl(getActivity(), getString(R.string.url_open_account));
            AnalyticFactory.getAnalytics().sendTag(4, "android:phone:login:open_new_account");
            break;
        }
    }

    private void doLogin() {
        enableView(false);

        // Reset to 0 on each attempt, so builds without a spinner add no prefix and onLogin saves
        // no environment.
        environmentIndex = 0;
        usernameString = username.getText().toString();
        passwordString = password.getText().toString();

        String user = usernameString;
        if (environment != null) {
            String[] values = getResources().getStringArray(R.array.api_environments_values);

            environmentIndex = environment.getSelection();

            // see if they have entered a full username like: staging:someuser
            int colon = user.indexOf(':');
            // Example: "STAGING:bob" when index 2 of the values equals "staging" ignoring case
            // moves the spinner to 2 and sends the id unchanged. If the prefix matches no value,
            // the spinner index is kept and the id is still sent with its colon.
            if (colon != -1) {
                String prefix = user.substring(0, colon);

                for (int i = 0; i < values.length; ++i) {
                    if (values[i].equalsIgnoreCase(prefix)) {
                        // match the spinner to the selected prefix
                        environment.setSelection(i);
                        environmentIndex = i;
                        break;
                    }
                }
            }

            // Example: "bob" with the spinner at 2 is sent as the value at index 2 followed by
            // ":bob".
            if (environmentIndex > 0 && colon == -1) {
                user = values[environmentIndex] + ":" + user;
            }
        }

        // The outcome is handled by onLogin or onLoginError when one of them is posted.
        Base.getAccountManager().login(user, passwordString, null, null);
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // The XtifySettings flag makes this tag swap, from the No tag to the Yes tag, run only
        // until a logged-in state has been recorded.
        if (!XtifySettings.hasLoggedIn()) {
            XtifySettings.setLoggedInSettings("TDAM_AndroidLoggedIn:", "Yes");
            XtifySDK.unTag(getActivity(), "TDAM_AndroidLoggedIn:No");
            XtifySDK.addTag(getActivity(), "TDAM_AndroidLoggedIn:Yes");

        }
        AccountManager.EggShell shell = Base.getAccountManager().walkOnEggShells();
        // A null message means this version needs no prompt, so the normal success path runs.
        String promptMessage = shell.getMessage(mVersionCode);
        if (promptMessage != null) {
            MessageDialogFragment frag;
            // If not blocked, the dialog offers download or OK. If blocked, it offers only
            // download. Both dialogs are non-cancelable, so the user must answer in onClick.
            if (!shell.isBlocked()) {
                Log.w(TAG, "Version requires upgrade, eventually...");
                frag = MessageDialogFragment.newConfirmation(getString(R.string.new_version_available), promptMessage, R.string.dialog_download,
                        R.string.dialog_ok);
            } else {
                Log.w(TAG, "Version requires upgrade: EXPIRED!");
                frag = MessageDialogFragment.newConfirmation(getString(R.string.new_version_available), promptMessage, R.string.dialog_download);

            }
            frag.setCanceledOnTouchOutside(false);
            frag.setCancelable(false);
            frag.setTargetFragment(this, 0);
            frag.show(getFragmentManager(), TAG_UPDATE_VERSION);
            // If blocked, the session just opened is ended right after the prompt is shown.
            if (shell.isBlocked()) {
                Base.getAccountManager().logout();
            }
        } else {

            if (environment != null) {
                // Saves the value at the index used for this login, not the spinner's current
                // position.
                mSettingsManager.setSavedEnvironment(getResources().getStringArray(R.array.api_environments_values)[environmentIndex]);
            }

            mSettingsManager.setRememberUserId(rememberUsername.isChecked());
            // When a box is unchecked, the matching saved value is cleared to null.
            mSettingsManager.setSavedUserId(rememberUsername.isChecked() ? usernameString : null);
            mSettingsManager.setRememberPassword(rememberPassword.isChecked());
            mSettingsManager.setSavedPassword(rememberPassword.isChecked() ? passwordString : null);

            mSettingsManager.clearTradePasswordTimeoutStamp();

            // The kept copies are dropped once they have been saved.
            usernameString = null;
            passwordString = null;
            AnalyticFactory.getAnalytics().sendAction(getActivity(), "android:phone:event54");
            getActivity().finish();
        }
    }

    @Subscribe
    public void onLoginError(LoginErrorEvent event) {
        Log.e(TAG, "failed to login: " + event.error);

        MessageDialogFragment frag = MessageDialogFragment.newInstance(R.string.login_failed_title, R.string.login_failed);
        // Gives the dialog a single OK button that dismisses it. Nothing is registered to react to
        // this dialog, so its answer needs no handling here.
        frag.setButtonDismiss(2, R.string.dialog_ok, true);
        frag.setCanceledOnTouchOutside(false);
        frag.show(getFragmentManager(), TAG_LOGIN_FAILED);
        AnalyticFactory.getAnalytics().sendAction(getActivity(), "android:phone:event55");

        // Re-enabled so the user can try again.
        enableView(true);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        enableView(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:login");
    }

    protected void enableView(boolean enable) {
        // Drives canGoBack together with the button and progress bar state: enabled means idle,
        // disabled means a login is in progress.
        mCanGoBack = enable;

        submit.setEnabled(enable);
        openAccount.setEnabled(enable);

        submit.setVisibility(enable ? View.VISIBLE : View.GONE);
        throbber.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    /**
     * Supplies the spinner's labels from api_environments. Item ids are the positions, and those
     * positions index api_environments_values in doLogin and onLogin.
     */
    private static class EnvironmentsAdapter extends BaseAdapter {

        private String[] mValues;
        private LayoutInflater mInflater;

        public EnvironmentsAdapter(Context context) {
            mValues = context.getResources().getStringArray(R.array.api_environments);
            mInflater = LayoutInflater.from(context);

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed view and the dropdown rows use the same single-text layout, and a
            // recycled view is reused when one is given.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_generic_single, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(mValues[position]);

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_generic_single, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(mValues[position]);

            return convertView;
        }

        @Override
        public int getCount() {
            return mValues.length;
        }

        @Override
        public Object getItem(int position) {
            return mValues[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
