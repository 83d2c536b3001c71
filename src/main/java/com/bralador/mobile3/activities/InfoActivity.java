/*
 * Shows one static information screen picked by a key string. init derives the layout and title
 * resource names from the key, applies them, then runs extra setup for the about, caution,
 * disclose and end-user layouts, or renders a raw HTML resource of the same name for any other
 * layout. The caution screen loads the pending in-app message from the marketing manager into a
 * web view, decides from it whether a close item is offered, and then clears the message. The
 * close item, the confirmation dialog and onClick share key and userSuppress, which init sets, to
 * record the user's answer in settings before finishing. The launch intents use SINGLE_TOP and
 * REORDER_TO_FRONT, so a running instance is reused and init runs again from onNewIntent.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.Base;
import com.bralador.mobile.MarketingManager;
import com.bralador.mobile.api.model.InAppMessageDO;
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Version;
import com.bralador.mobile3.R;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.presenter.checking.WebViewFragment;
import com.bralador.mobile3.util.Utils;

public class InfoActivity extends BaseActivity implements MessageDialogFragment.OnMessageDialogClick {

    /**
     * Key values for createIntent; init appends each to "info_" to find resources, so KEY_ABOUT
     * resolves layout info_about and string info_about_title.
     */
    public static final String KEY_WATCHLIST = "watchlist";

    public static final String KEY_DISCLOSE = "disclose";

    public static final String KEY_ABOUT = "about";

    public static final String KEY_CAUTION = "caution";

    /**
     * Compared case-insensitively with the message's userSuppress value, and written to settings
     * as the user's answer.
     */
    private static final String YES = "yes";

    private static final String NO = "no";

    /**
     * Suffix added to the message key to form the settings entry that holds the time of a "yes"
     * answer.
     */
    private static final String KEY_TIMESTAMP = "timestamp";

    /**
     * Tag of the confirmation dialog; onClick acts only on dialogs carrying this tag.
     */
    private static final String FRAGMENT_IN_APP_CONFIRM = "in.app.confirm";

    private static final String TAG = InfoActivity.class.getSimpleName();

    /**
     * The key travels as "extraKey"; init prefers it over the intent data's last path segment.
     */
    public static Intent createIntent(Context context, @NonNull String infoKey) {
        return new Intent(context, InfoActivity.class).putExtra("extraKey", infoKey)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * init reads "extraMode" only with getStringExtra, so the boolean stored by this overload is
     * not picked up as a caution message key.
     */
    public static Intent createIntent(Context context, @NonNull String infoKey, boolean showClose) {
        return new Intent(context, InfoActivity.class).putExtra("extraKey", infoKey).putExtra("extraMode", showClose)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * For the caution screen this string is the in-app message key: init looks the message up with
     * it, and onClick stores the user's answer under it.
     */
    public static Intent createIntent(Context context, @NonNull String infoKey, String showClose) {
        return new Intent(context, InfoActivity.class).putExtra("extraKey", infoKey).putExtra("extraMode", showClose)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * Set by init; onActionItemSelected compares it with KEY_CAUTION to decide what the cancel
     * item does.
     */
    private String mInfoKey;

    /**
     * Read by onCreateActionMenu to decide whether to add the cancel item; only the caution case
     * changes it.
     */
    private boolean mAddCloseButton = false;

    /**
     * Caution message key taken from "extraMode"; it stays null when that extra is absent. onClick
     * appends KEY_TIMESTAMP to it after a "yes" answer.
     */
    private String key = null;

    /**
     * Copied from the shown message; a case-insensitive "yes" makes the cancel item ask for
     * confirmation instead of finishing.
     */
    private String userSuppress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        init(intent);
    }

    /**
     * An intent with neither "extraKey" nor data, or a key with no matching layout or title
     * resource, finishes the activity before any view is set.
     */
    private void init(final Intent intent) {

        // Retrieve key from the intent.
        if (intent.hasExtra("extraKey")) {
            mInfoKey = intent.getStringExtra("extraKey");
        } else if (intent.getData() != null) {
            // A data URI whose path ends in /about yields the key "about".
            mInfoKey = intent.getData().getLastPathSegment();
        } else {
            TDALog.e(TAG, "Invalid parameters");
            finish();
            return;
        }

        // Retrieve layout ID and title ID based on key.
        String resName = "info_" + mInfoKey;
        // getIdentifier returns 0 when no resource has the name. For key "about" this looks up
        // layout info_about and string info_about_title, and both must exist.
        int layoutId = getResources().getIdentifier(resName, "layout", getPackageName());
        int titleId = getResources().getIdentifier(resName + "_title", "string", getPackageName());

        if (layoutId == 0 || titleId == 0) {
            finish();
            return;
        }

        // Set title and layout.
        setTitle(titleId);
        setContentView(layoutId);

        // Enable up navigation.
        getAppActionBar().addDisplayFlags(1);

        // Enable clickable links.
        TextView text = (TextView) findViewById(android.R.id.text1);
        if (text != null) {
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Custom layout specific handling.
        switch (layoutId) {
            case R.layout.info_about: {

                // These lookups are used without null checks, so the about layout must contain
                // every one of these views.
                TextView version = (TextView) findViewById(R.id.info_about_version);
                version.setText(getVersionLabel());

                TextView privacy = (TextView) findViewById(R.id.info_about_privacy_link);
                TextView disclosure = (TextView) findViewById(R.id.info_about_disclosure_link);
                TextView eula = (TextView) findViewById(R.id.info_about_eula_link);
                TextView agreement = (TextView) findViewById(R.id.info_about_eula_user_agreement_link);
                TextView directed = (TextView) findViewById(R.id.info_about_eula_self_directed_link);
                TextView terms = (TextView) findViewById(R.id.info_about_eula_personal_data_link);
                TextView app = (TextView) findViewById(R.id.info_about_eula_market_information_link);
                TextView nooffer = (TextView) findViewById(R.id.info_about_eula_no_offer_link);

                privacy.setMovementMethod(LinkMovementMethod.getInstance());
                disclosure.setMovementMethod(LinkMovementMethod.getInstance());

                eula.setMovementMethod(LinkMovementMethod.getInstance());
                agreement.setMovementMethod(LinkMovementMethod.getInstance());
                directed.setMovementMethod(LinkMovementMethod.getInstance());
                terms.setMovementMethod(LinkMovementMethod.getInstance());
                app.setMovementMethod(LinkMovementMethod.getInstance());
                nooffer.setMovementMethod(LinkMovementMethod.getInstance());

                // The casts depend on the movement method being set first: a TextView with a
                // movement method keeps its text as a Spannable, which removeUnderlines needs.
                Utils.removeUnderlines((Spannable) privacy.getText());
                Utils.removeUnderlines((Spannable) eula.getText());
                Utils.removeUnderlines((Spannable) disclosure.getText());
                Utils.removeUnderlines((Spannable) agreement.getText());
                Utils.removeUnderlines((Spannable) directed.getText());
                Utils.removeUnderlines((Spannable) terms.getText());
                Utils.removeUnderlines((Spannable) app.getText());
                Utils.removeUnderlines((Spannable) nooffer.getText());

                // Records a view of the about screen with the analytics tracker for every vendor
                // type.
                Tracker.track(new ViewState("android:phone:about_this_app", VendorType.ALL));

                break;
            }

            case R.layout.info_caution: {

                if (intent.hasExtra("extraMode")) {
                    key = intent.getStringExtra("extraMode");
                }

                //show close icon unless the message is blocking
                mAddCloseButton = true;

                //Version info section
                TextView version = (TextView) findViewById(R.id.info_caution_version);
                version.setText(getVersionLabel());

                //web view section
                WebView webView = (WebView) findViewById(R.id.info_caution_webview);
                // When the manager holds no message, or none for key, the web view stays empty and
                // the close item is still offered.
                MarketingManager marketingManager = Base.getMarketingManager();
                InAppMessageDO inAppMessageDO = marketingManager.getInAppMessage();
                if (inAppMessageDO != null) {
                    InAppMessageDO.MessageDO messageDO = inAppMessageDO.getMessage(key);
                    if (messageDO != null) {
                        userSuppress = messageDO.userSuppress;
                        // The body is loaded against the message's base URL so that relative
                        // references in the HTML resolve against it.
                        String baseUrl = inAppMessageDO.baseUrl.toExternalForm();
                        String body = messageDO.body;
                        InstrumentationCallbacks.loadUrlCalled(webView);
                        webView.loadDataWithBaseURL(baseUrl, body, "text/html", null, null);

                        // A blocking message hides the close item and also drops the up-navigation
                        // flag set earlier in init.
                        mAddCloseButton = !messageDO.isBlocking();
                        // Disable up navigation.
                        getAppActionBar().removeDisplayFlags(1);
                    }
                }

                // Cleared on every pass through this case, whether or not a message was shown. The
                // menu is rebuilt next, after mAddCloseButton has its final value.
                marketingManager.clearInAppMessage();

                // Required when adding/removing action items.
                supportInvalidateOptionsMenu();

                break;
            }

            case R.layout.info_disclose: {

                if (text != null) {
                    // The disclosure body comes from raw resource info_disclose, rendered as
                    // legacy HTML, rather than from the layout's own text.
                    text.setText(Html.fromHtml(Utils.getRawAsString(this, R.raw.info_disclose), Html.FROM_HTML_MODE_LEGACY));
                }

                TextView gdprDisclouser = ((TextView) findViewById(R.id.info_gdpr_disclosure));
                if (gdprDisclouser != null) {
                    gdprDisclouser.setText(Html.fromHtml(getString(R.string.gdpr_discloure), Html.FROM_HTML_MODE_LEGACY));
                    gdprDisclouser.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            }

            case R.layout.info_enduser: {
                // The web view's URL is built from the remote-config EULA version and the data
                // URI's encoded fragment, which is null when there is no data or no fragment. The
                // four animations cover entering, exiting and the two back-stack directions.
                View container = findViewById(R.id.fragment_info_container_id);
                @Nullable String pdfFileName = intent.getData() != null ? intent.getData().getEncodedFragment() : null;
                if (container != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                                 R.anim.slide_in_left, R.anim.slide_out_right)
                            .replace(R.id.fragment_info_container_id,
                                     WebViewFragment.Companion.newInstance(getString(R.string.url_eula, MyFirebaseRemoteConfig.getEulaVersion(), pdfFileName), null))
                            .commit();
                }

                break;
            }

            default: {

                // Only apply to generic info layouts.
                int rawId = getResources().getIdentifier("info_" + mInfoKey, "raw", getPackageName());
                if (rawId == 0 || text == null) {
                    break;
                }

                // Resolves each img source to a drawable resource of the same name; a name with no
                // drawable yields null.
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {

                        // Remove any file extension.
                        if (source.endsWith(".png")) {
                            // Cuts at the first dot, so "chart.png" becomes "chart" and "a.b.png"
                            // becomes "a".
                            source = source.substring(0, source.indexOf('.'));
                        }

                        int id = getResources().getIdentifier(source, "drawable", getPackageName());
                        if (id == 0) {
                            return null;
                        }

                        Drawable drawable = getResources().getDrawable(id);
                        if (drawable != null) {
                            // Bounds set to the intrinsic size let the image draw at its natural
                            // size inside the text.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }

                        return drawable;
                    }
                };

                // Parse and display html.
                text.setText(Html.fromHtml(Utils.getRawAsString(this, rawId), Html.FROM_HTML_MODE_LEGACY, imageGetter, null));

                break;
            }
        }
    }

    @Override
    public boolean onCreateActionMenu(Menu menu, MenuInflater menuInflater) {

        // Returning true whenever the close item is added makes the menu show even if the base
        // class returned false.
        boolean showEmbedded = super.onCreateActionMenu(menu, menuInflater);

        //TODO -- need to investigate if it is possible to get this in the XML at some point.
        //Hack to get this close button to show.
        if (mAddCloseButton) {
            showEmbedded = true;
            menuInflater.inflate(R.menu.action_cancel, menu);
        }

        return showEmbedded;
    }

    @Override
    public boolean onActionItemSelected(MenuItem item) {

        // Only the cancel item is handled here; other items go to the base class.
        switch (item.getItemId()) {
            case R.id.action_cancel: {
                // For any other key the tap is consumed and the screen stays open.
                if (KEY_CAUTION.equals(mInfoKey)) {
                    // A null userSuppress, or any value other than "yes" in any case, finishes at
                    // once. A "yes" opens a confirmation instead, and onClick handles the answer.
                    if (!YES.equalsIgnoreCase(userSuppress)) {
                        finish();
                    } else {
                        MessageDialogFragment fragment = MessageDialogFragment.newConfirmation(R.string.in_app_prompt_title,
                                                              R.string.in_app_prompt,
                                                              R.string.dialog_yes,
                                                              R.string.dialog_no);
                        fragment.setCanceledOnTouchOutside(true);
                        fragment.show(getSupportFragmentManager(), FRAGMENT_IN_APP_CONFIRM);
                        return true;
                    }
                }
                return true;
            }
        }

        return super.onActionItemSelected(item);
    }

    @Override
    public void onClick(@NonNull MessageDialogFragment dialog, int which) {
        String tag = dialog.getTag();
        // Dialogs with any other tag are only dismissed.
        if (FRAGMENT_IN_APP_CONFIRM.equals(tag)) {
            // 1 is the "no" button of the confirmation.
            if (which == 1) {
                try {
                    Base.getSettingsManager().setMessageKey(key, NO);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to read version code.", e);
                }
            } else {
                // A "yes" answer stores YES under key and the current time in milliseconds under
                // key plus "timestamp". For key "promo" the entries are "promo" and
                // "promotimestamp".
                Base.getSettingsManager().setMessageKey(key, YES);
                key = key + KEY_TIMESTAMP;
                long messageTimStampKey = System.currentTimeMillis();
                Base.getSettingsManager().setMessageKey(key, String.valueOf(messageTimStampKey));
            }
            // Either answer closes the screen after it is recorded.
            finish();
        }
        dialog.dismiss();
    }

    private String getVersionLabel() {

        // Stays the plain app label when Version.from returns null.
        String label = getString(R.string.label_app);

        Version version = Version.from(getPackageManager(), getPackageName());
        if (version != null) {
            String versionStr = getString(R.string.info_about_version, version.toString(3), "LocalDebug");
            label = versionStr;
        }
        return label;
    }

}
