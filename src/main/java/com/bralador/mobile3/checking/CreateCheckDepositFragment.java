/*
 * Runs the mobile check deposit form: the user picks an account (and, for IRA accounts, a
 * contribution type), enters an amount, photographs both sides of a check through
 * CheckCaptureActivity, and submits it all through the CashManager. Form data lives in the static
 * DepositState holder, so it outlives fragment re-creation and is replaced only when the view is
 * built without saved state. Info loading, terms saving and deposit results arrive asynchronously
 * through the @Subscribe handlers. Dialog buttons come back through onClick(MessageDialogFragment,
 * int), which dispatches on the dialog's tag. After most changes updateFormFields recomputes which
 * controls are enabled and re-validates the amount, but it does nothing until the checking info
 * has loaded.
 */
package com.bralador.mobile3.checking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.CashManager;
import com.bralador.mobile.api.model.CheckingInfoDO.IRAInfoDO;
import com.bralador.mobile.event.CheckingEvent;
import com.bralador.mobile.event.CheckingInfoEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.Checking;
import com.bralador.mobile.model.LoginSession;
import com.bralador.mobile.model.LoginSession.Account;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CheckCaptureActivity;
import com.bralador.mobile3.activities.CreateCheckDepositActivity;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.adapters.ViewHolderFactory.ViewHolder;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.app.BaseContentFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.dialog.WebviewDialogFragment;
import com.bralador.mobile3.util.AspectRatioResizer;
import com.bralador.mobile3.util.DecimalDigitsInputFilter;
import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.widget.IcsSpinner;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * New Checking Deposit Form
 */
public class CreateCheckDepositFragment extends BaseContentFragment implements View.OnClickListener, MessageDialogFragment.OnMessageDialogClick, MessageDialogFragment.OnMessageDialogDismiss, TextView.OnEditorActionListener, AspectRatioResizer.AspectRatioCallback {

    public static final String TAG = CreateCheckDepositFragment.class.getSimpleName();

    /**
     * Static, so once the back-side signing reminder has been shown it stays false for the rest of
     * the process, across fragment instances. onImageButtonClick clears it only after the account
     * and amount pass validation, so a failed attempt shows the reminder again next time.
     */
    public static boolean displaySignConfirm = true;

    /**
     * With ALLOW_RETAKE true, the guards in onImageButtonClick never block a second capture. With
     * DISABLE_SUBMIT true, updateFormFields enables both image buttons whether or not a thumbnail
     * exists.
     */
    private static final boolean ALLOW_RETAKE = true;
    private static final boolean DISABLE_SUBMIT = true;

    /**
     * Tags given to each dialog when shown; onClick and onDismiss compare the dialog's tag against
     * these to decide what a button press means.
     */
    private static final String TAG_LEAVING_DIALOG = "LeavingDialog";
    private static final String TAG_INSTRUCTIONS_DIALOG = "InstructionsDialog";
    private static final String TAG_TERMS_DIALOG = "TermsDialog";
    private static final String TAG_SIGNED_DIALOG = "SignedDialog";
    private static final String TAG_WARNING_DIALOG = "WarningDialog";
    private static final String TAG_UNAVAILABLE_DIALOG = "UnavailableDialog";
    private static final String TAG_INELIGIBLE_DIALOG = "IneligibleDialog";
    private static final String TAG_RMD_DIALOG = "RMDDialog";
    private static final String TAG_LEARN_MORE_DIALOG = "LearnMoreDialog";

    /**
     * Image states passed to setImageProgress together with side 1 (front) or 2 (back).
     */
    private static final int IMG_NOT_LOADED = 0;
    private static final int IMG_LOADING = 1;
    private static final int IMG_LOADED = 2;

    /**
     * Contribution code treated as a rollover: validateAmount does not cap it by the remaining
     * allowed contribution, and updateIRAContributionType shows the rollover definition text for
     * it.
     */
    private static final String ROLLOVER_IRA_CODE = "C5";
    
    /**
     * Bundle key under which iraPosition is saved and restored.
     */
    private static final String IRA_SPINNER_POSITION = "IRA_SPINNER_POSITION";

    /**
     * Ids handed to the ViewHolder so that the views can be reached through mHolder by id.
     */
    private static int[] mViewIds = {
        R.id.checking_info,
        R.id.account_loading,
        R.id.account_spinner,
        R.id.checking_instructions,
        R.id.retake_note,
        R.id.amount_label,
        R.id.amount_field,
        R.id.amount_error,
        R.id.front_button,
        R.id.back_button,
        R.id.checking_submit_button,
        R.id.upload_progress_bar,
        R.id.upload_progress_msg,
        R.id.ira_contribution,
        R.id.ira_contribution_type_def,
        R.id.ira_contribution_type_spinner,
        R.id.clearing_def,
        R.id.ira_contribution_def_container,
        R.id.ira_contribution_amount,
        R.id.learn_more,
    };

    /**
     * Set while a terms dialog is being handled, either waiting on the save started from its
     * accept button or being dismissed. The guards in onClick and onDismiss return early while it
     * is set, so repeated clicks don't start a second save. onTermsSave dismisses the dialog and
     * clears the field.
     */
    private MessageDialogFragment termsFrag;

    /**
     * Index into the IRA contribution spinner; 0 is the null placeholder entry. It survives
     * rotation through onSaveInstanceState, and updateContributionSelection uses it when no
     * contribution type is held.
     */
    int iraPosition = 0;

    /**
     * Static so the account, amount and image paths survive the fragment being re-created;
     * onCreateView replaces it only when there is no saved state.
     */
    protected static DepositState holder = new DepositState();
    private CashManager mgr = Base.getCashManager();
    private ViewHolder mHolder;

    /**
     * Thumbnail width as a fraction of the button width; a 400 px button gives a 360 px thumbnail
     * in applyThumbnail.
     */
    private static final float PREVIEW_SCALE = 0.9f;

    private AccountAdapter accountAdapter;
    private IcsSpinner accountSpinner;
    private IRAContributionAdapter iraContributionTypeAdapter;
    private IcsSpinner iraContributionTypeSpinner;
    private TextView amountField;
    private ImageButton frontButton;
    private ImageButton backButton;

    /**
     * Bitmaps shown on the image buttons; setImageButton recycles the previous one whenever it is
     * replaced.
     */
    private Bitmap frontThumbnail = null;
    private Bitmap backThumbnail = null;
    /**
     * Default terms version, overwritten by showTerms when the raw terms text carries a tcversion
     * attribute.
     */
    private String termsVersion = "1.0";

    /**
     * Called with the load result from onCheckingInfo, or with true from onResume when the static
     * holder already has the info. On success it builds the account adapter, preselects the
     * account manager's current account if it is usable, and only then marks the info loaded.
     */
    protected void setInfoLoaded(boolean ok) {

        // The loading indicator is swapped for the spinner in both outcomes; on failure the
        // spinner is shown without an adapter.
        mHolder.setViewVisible(R.id.account_loading, false);
        mHolder.setViewVisible(R.id.account_spinner, true);

        if(ok) {

            mHolder.setViewVisible(R.id.checking_info, false);

            accountAdapter = new AccountAdapter(getActivity());
            accountSpinner.setAdapter(accountAdapter);

            setContentShown(true);

            // apply initial selection
            final LoginSession.Account active = Base.getAccountManager().getSelectedAccount();

            // The account is preselected only when it has no ineligibility codes and its terms are
            // accepted. A null active account passes both checks and leaves holder.account null,
            // which shows the select-account entry.
            if(isAccountEligible(active) == null && isTermsAccepted(active)) {
                holder.account = active;
            }

            // Runs while infoLoaded is still false, so the updateFormFields calls reached through
            // updateIRAContributionType return early; the call after infoLoaded is set is the one
            // that enables the form.
            updateAccountSelection();

            holder.infoLoaded = true;
            updateFormFields(false);

        }else{
            // an error occured. user has to exit; then back in to retry
            showInfoError();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A fresh start deletes any images the activity still holds and starts a new DepositState.
        // A restore keeps the static holder and takes the IRA spinner position from the bundle.
        if(savedInstanceState == null) {
            // reset any previous state
            ((CreateCheckDepositActivity)getActivity()).deleteAllImages();

            holder = new DepositState();
        }else {
          iraPosition = savedInstanceState.getInt(IRA_SPINNER_POSITION);
        }

        setLoadingText(getString(R.string.checking_loading_info));
        setContentShown(false);
        getActivity().setTitle(R.string.checking_new_deposit);

        final View layout = inflater.inflate(R.layout.fragment_check_new_deposit, container, false);
        mHolder = new ViewHolder(layout, mViewIds);

        accountSpinner = mHolder.getIcsSpinner(R.id.account_spinner);
        // A picked account is parked in tmpAccount and applied only once it passes both checks. An
        // ineligible account opens a dialog whose OK button rolls the spinner back. An account
        // without accepted terms opens the terms dialog, and onTermsSave applies it after the save
        // succeeds. Otherwise it is applied at once, and the IRA choice is reset to the
        // placeholder at position 0.
        accountSpinner.setOnItemClickListener(new IcsSpinner.OnItemClickListener(){

            @Override
            public void onItemClick(IcsSpinner parent, View view, int position, long id) {
                // hideKeyboard also copies the typed amount into holder.amount, so the validation
                // triggered below sees the current text.
                hideKeyboard();

                // handle the new account selection
                holder.tmpAccount = (LoginSession.Account)parent.getItemAtPosition(position);

                // check for terms acceptance and eligibility
                Map<String, String> ineligibles = isAccountEligible(holder.tmpAccount);
                boolean termAccepted = isTermsAccepted(holder.tmpAccount);

                if (ineligibles != null) {
                    showIneligible(ineligibles);
                } else if (!termAccepted) { 
                    showTerms();
                } else {
                    applyAcccount();
                    holder.iraInfo = null;
                    iraPosition = 0;
                    updateIRAContributionType();
                    updateLimit();
                }
            }
        });

        iraContributionTypeSpinner = mHolder.getIcsSpinner(R.id.ira_contribution_type_spinner);
        iraContributionTypeSpinner.setOnItemClickListener(new IcsSpinner.OnItemClickListener(){

            @Override
            public void onItemClick(IcsSpinner parent, View view, int position,long id) {
              // Position 0 holds the null placeholder, so picking it sets holder.iraInfo to null;
              // updateContributionSelection then reads the item at iraPosition again.
              IRAInfoDO iraInfo = (IRAInfoDO) parent.getItemAtPosition(position);
                iraPosition=position;
                holder.iraInfo = iraInfo;
                hideKeyboard();
                updateIRAContributionType();
                
                // Contribution types flagged rmdRequired show an information dialog after
                // selection.
                if(holder.iraInfo != null && holder.iraInfo.rmdRequired) {
                  showRMDMessage();
                }
            }
        });

        // amount field
        amountField = mHolder.getTextView(R.id.amount_field);
        amountField.setHint("0.00");
        // The editor's done action commits the amount through onEditorAction and hideKeyboard.
        amountField.setOnEditorActionListener(this);
        amountField.setFilters(new InputFilter[]{
            new DecimalDigitsInputFilter(5, 2)
        });

        frontButton = mHolder.getImageButton(R.id.front_button);
        frontButton.setOnClickListener(this);
        backButton = mHolder.getImageButton(R.id.back_button);
        backButton.setOnClickListener(this);

        mHolder.getView(R.id.checking_instructions).setOnClickListener(this);
        mHolder.getView(R.id.checking_submit_button).setOnClickListener(this);
        mHolder.getView(R.id.learn_more).setOnClickListener(this);

        // Before the info loads, accountAdapter is still null and infoLoaded false, so only
        // updateSubmitState changes anything here; the form fills in once setInfoLoaded runs.
        updateAccountSelection();
        updateFormFields(false);
        updateSubmitState();

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // Only the IRA spinner position needs the bundle; everything else survives in the static
      // holder.
      savedInstanceState.putInt(IRA_SPINNER_POSITION, iraPosition);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Leaves the screen when the session is gone, since every step below needs a logged-in
        // account manager.
        if(!Base.getAccountManager().isLoggedIn()) {
            getActivity().finish();
        }else {

            // When info is already cached in holder, the adapters are rebuilt from it. Otherwise
            // the image buttons are disabled, the loading indicator is shown and a load is
            // requested; the answer comes back in onCheckingInfo with type 0.
            if(holder.infoLoaded) {
                // don't reload info
                setInfoLoaded(true);
            }else {
                // load the checking info
                frontButton.setEnabled(false);
                backButton.setEnabled(false);

                mHolder.setViewVisible(R.id.account_loading, true);
                mHolder.setViewVisible(R.id.account_spinner, false);
                mgr.loadCheckingInfo();
            }

            // Height over width of the check image; the resizers give both preview buttons that
            // proportion and then call onAspectResize, which redraws the thumbnails at the new
            // size.
            float aspectRatio = (float) (CheckCaptureActivity.ASPECT_HEIGHT / CheckCaptureActivity.ASPECT_WIDTH);
            // resize the preview buttons to the check aspect ratio
            new AspectRatioResizer(frontButton, aspectRatio, 1, this);
            new AspectRatioResizer(backButton, aspectRatio, 1, this);

            updateFormFields(false);
            updateSubmitState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    @Override
    public void onLogout(LogoutEvent event) {
        getActivity().finish();
    }

    /**
     * CheckingInfoEvent carries two kinds of results; type 0 answers the loadCheckingInfo call
     * made in onResume, and onTermsSave handles type 1.
     */
    @Subscribe
    public void onCheckingInfo(CheckingInfoEvent event) {

        // 0: checking info loaded
        if(event.type == 0) {
            setInfoLoaded(event.success);
        }
    }

    /**
     * Answers mgr.saveCheckingTerms, started when the terms dialog is accepted. On success the
     * account's Checking is marked as accepted locally, so later selections skip the dialog, and
     * the pending tmpAccount is applied. On failure an error is shown and the spinner falls back
     * to holder.account.
     */
    @Subscribe
    public void onTermsSave(CheckingInfoEvent event) {

        // 1: terms saved
        if(event.type == 1) {
            if(event.success) {
                final Checking checking = mgr.getChecking(holder.tmpAccount);
                checking.setTermsAccepted(true);

                // apply new account selection
                applyAcccount();

            } else {
                showTermsError();

                // rollback the previous selection
                holder.tmpAccount = null;
                updateAccountSelection();
            }

            // no longer needed
            termsFrag.dismiss();
            termsFrag = null;
        }
    }

    protected void clearError() {
        setError(null);
    }

    protected void setError(String msg) {
        if (msg == null) {
            mHolder.setTextViewText(R.id.amount_error, "");
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
            ForegroundColorSpan fg = new ForegroundColorSpan(getResources().getColor(R.color.text_color_red));
            ssb.setSpan(fg, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The red and bold spans cover the whole message, and null clears the text.
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // Bold the whole error messages
            mHolder.setTextViewText(R.id.amount_error, ssb);
        }
    }

    /**
     * IRA accounts get the plain amount label. Other accounts get the label followed by the limit
     * string formatted with the account's maximum amount, or with "10,000.00" while no account is
     * selected.
     */
    protected void updateLimit() {
        
        if (holder.account != null && mgr.getChecking(holder.account).isIRAAccount()) {
          mHolder.setTextViewText(R.id.amount_label, R.string.checking_amount);
          
        }else {
          String amount = getString(R.string.checking_amount);
          String limit = getString(R.string.checking_limit);
          String max = "10,000.00";

          if(holder.account != null) {
            Checking checking = mgr.getChecking(holder.account);
            max = Utils.formatCurrency(checking.getMaxAmount());
          }

          mHolder.setTextViewText(R.id.amount_label, amount+" "+String.format(limit, max));
        }
    }
    
    /**
     * Rebuilds the IRA contribution spinner from the selected account's Checking each time it runs
     * and records in holder.isIRAAccount whether it is an IRA account; updateFormFields reads that
     * flag to require a contribution type. For non-IRA accounts the IRA views are hidden and
     * holder.iraInfo is left as it is.
     */
    protected void updateIRAContributionType() {
        
        // check for IRA account
        if(holder.account != null && mgr.getChecking(holder.account).isIRAAccount()) {
            
            holder.isIRAAccount = true;

            Checking checking = mgr.getChecking(holder.account);
            
            // Show IRA contributions dropdown values
            mHolder.getView(R.id.ira_contribution).setVisibility(View.VISIBLE);
            mHolder.getView(R.id.clearing_def).setVisibility(View.VISIBLE);
            
            iraContributionTypeAdapter = new IRAContributionAdapter(getActivity());
            iraContributionTypeSpinner.setAdapter(iraContributionTypeAdapter);

            // This may replace holder.iraInfo with the item at iraPosition, so it runs before the
            // code below reads holder.iraInfo.
            updateContributionSelection();

            clearError();

            // With no amount yet, updateFormFields(false) validates without showing the
            // missing-amount error; once an amount exists, errors are shown.
            if(holder.amount == null || holder.amount.equals(""))
                updateFormFields(false);
            else
                updateFormFields(true);

            // The definition block appears only once a contribution type is chosen, and it shows
            // the remaining allowed contribution for that type; the rollover and other branches
            // differ only in the definition text.
            if (holder.iraInfo  != null){
                mHolder.getView(R.id.ira_contribution_def_container).setVisibility(View.VISIBLE);
                // LinkMovementMethod lets links inside the definition text respond to taps.
                mHolder.getTextView(R.id.ira_contribution_type_def).setMovementMethod(LinkMovementMethod.getInstance());

                if (holder.iraInfo.code.equals(ROLLOVER_IRA_CODE)) {
                  mHolder.setTextViewText(R.id.ira_contribution_type_def, getResources().getString(R.string.rollover_learn_more));
                  mHolder.setTextViewText(R.id.ira_contribution_amount,"$"+ Utils.formatNumber(checking.getRemAllowContribution(holder.iraInfo)));
                } else {
                  mHolder.setTextViewText(R.id.ira_contribution_type_def, getResources().getString(R.string.ira_learn_more));
                  mHolder.setTextViewText(R.id.ira_contribution_amount,"$"+ Utils.formatNumber(checking.getRemAllowContribution(holder.iraInfo)));
                }
            }else {
              mHolder.getView(R.id.ira_contribution_def_container).setVisibility(View.GONE);
            }
            
        }else {
              holder.isIRAAccount = false;
              // Hide IRA contributions dropdown values
              mHolder.getView(R.id.ira_contribution).setVisibility(View.GONE);
              mHolder.getView(R.id.clearing_def).setVisibility(View.GONE);
        }

    }

    /**
     * Returns the ineligibility codes of an account, or null when it may be used. A null account,
     * an eligible account and an ineligible account without any codes all return null, so callers
     * test only for null.
     */
    protected Map<String,String> isAccountEligible(Account account) {
        
        // Initially no account is selected, making
        // it valid, but not actually selectable by
        // the user
        if(account != null) {
            Checking checking = mgr.getChecking(account);

            if(!checking.isEligible()) {
                Map<String,String> ineligibles = checking.getIneligibleCodes(false);
                if(ineligibles.size() > 0){
                  return ineligibles;
                } else {
                  return null;
                }
            }else{
              return null;
            }
        }else {
            return null;
        }
    }

    protected boolean isTermsAccepted(Account account) {
        // No account counts as accepted, so the initial empty selection passes this check.
        if (account == null) return true;
        Checking checking = mgr.getChecking(account);
    	return checking.isTermsAccepted();
    }

    /**
     * Builds a bold title followed by one bullet line per ineligibility code, each resolved
     * through getErrorMsg. The dialog is titled with holder.tmpAccount, so the caller sets
     * tmpAccount first. It cannot be cancelled, so it closes only through its OK button, which
     * onClick handles by rolling the selection back.
     */
    protected void showIneligible(Map<String,String> ineligibles) {
        
        String title = getString(R.string.checking_ineligible_title);
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        Iterator<Map.Entry<String,String>> it = ineligibles.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<String,String> pairs = it.next();
            // &#8226; == bullet point
            ssb.append("\n\u2022 ").append(getErrorMsg(pairs.getKey(),pairs.getValue()));
        }
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        MessageDialogFragment frag = MessageDialogFragment.newConfirmation(holder.tmpAccount.getDisplayName(), ssb, android.R.string.ok);
        frag.setCanceledOnTouchOutside(false);
        frag.setCancelable(false);
        frag.setTargetFragment(this, 0);
        frag.show(getFragmentManager(), TAG_INELIGIBLE_DIALOG);
    }

    /**
     * Shows the terms text from a raw resource for the pending tmpAccount. The version is the text
     * between the tcversion=" marker and the next quote; a raw text containing tcversion="2.1"
     * gives "2.1".
     */
    protected void showTerms() {
        final String rawTerms = Utils.getRawAsString(getActivity(), R.raw.checking_terms);

        // capture the terms version
        String key = "tcversion=\"";
        int vi = rawTerms.indexOf(key);
        if(vi != -1) {
          termsVersion = rawTerms.substring(
             vi+key.length(),
             rawTerms.indexOf('"', vi+key.length())
          );
        }

        Spanned formattedTerms = Html.fromHtml(rawTerms);

        String title = holder.tmpAccount.getDisplayName();
        String msg = getString(R.string.checking_loading_info);

        // The dialog opens with a loading message and disabled buttons, so it cannot be accepted
        // before the terms text is in place. onClick treats button 0 as acceptance.
        final MessageDialogFragment frag = MessageDialogFragment.newConfirmation(title, msg, R.string.cancel, R.string.button_accept);
        frag.setCanceledOnTouchOutside(false);
        frag.setButtonsEnabled(false);
        frag.setTargetFragment(this, 0);
        frag.show(getFragmentManager(), TAG_TERMS_DIALOG);

        // force the dialog to load then delay loading the terms text
        new Thread() {
            @Override
            public void run() {
                try { Thread.sleep(100); } catch (InterruptedException e) { }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        frag.setMessage(formattedTerms);
                        frag.setButtonsEnabled(true);
                    }
                });
            }
        }.start();

    }

    /**
     * Opens the bundled IRA learn-more HTML page from the app's assets in a web view dialog.
     */
    protected void showLearnMore() {

      final WebviewDialogFragment frag = new WebviewDialogFragment();

      frag.setValue("file:///android_asset/ira_learn_more.html");
      frag.setTitle(getString(R.string.your_retirement_contributions));
      frag.setButtonDismiss(2, R.string.dialog_ok, true);
      frag.setCanceledOnTouchOutside(false);
      frag.setTargetFragment(this, 0);
      frag.show(getFragmentManager(), TAG_LEARN_MORE_DIALOG);

  }

    /**
     * Shown when loading the checking info fails. It cannot be cancelled, and its OK button
     * reaches onClick's unavailable branch, which finishes the activity, so the user must come
     * back in to retry.
     */
    protected void showInfoError() {
        MessageDialogFragment frag = MessageDialogFragment.newInstance(R.string.checking_err_unknown_title, R.string.checking_err_unknown);
        frag.setButtonDismiss(2, R.string.dialog_ok, true);
        frag.setCancelable(false);
        frag.setCanceledOnTouchOutside(false);
        frag.setTargetFragment(this, 2);
        frag.show(getFragmentManager(), TAG_UNAVAILABLE_DIALOG);
    }

    /**
     * Shown when saving the terms fails; onTermsSave has already reverted the selection.
     */
    protected void showTermsError() {
        MessageDialogFragment frag = MessageDialogFragment.newInstance(R.string.checking_err_generic_title, R.string.checking_save_terms_failed);
        frag.setButtonDismiss(2, R.string.dialog_ok, true);
        frag.setCanceledOnTouchOutside(false);
        frag.show(getFragmentManager(), TAG_WARNING_DIALOG);
    }

    /**
     * Reminder shown before the first back-side capture. Its OK button reaches onClick's signed
     * branch, which starts the back capture.
     */
    protected void showSignedMessage() {
        MessageDialogFragment frag = MessageDialogFragment.newInstance(R.string.checking_signed_title, R.string.checking_signed_msg);
        frag.setButtonDismiss(2, R.string.dialog_ok, true);
        frag.setCancelable(false);
        frag.setCanceledOnTouchOutside(false);
        frag.setTargetFragment(this, 1);
        frag.show(getFragmentManager(), TAG_SIGNED_DIALOG);
    }

    /**
     * Moves the pending tmpAccount into account and clears tmpAccount. A null tmpAccount leaves no
     * account selected.
     */
    protected void applyAcccount() {

        holder.account = holder.tmpAccount;
        holder.tmpAccount = null;

        // for persistence across screen traversals
        if(holder.account != null) {

            // setInfoLoaded reads this selected account, so the choice is preselected the next
            // time the form loads.
            Base.getAccountManager().setSelectedAccount(holder.account);
        }

        clearError();
        updateFormFields(false);
    }

    /**
     * Points the spinner at holder.account by comparing ids, falling back to position 0 when no
     * account is held or none matches. The search starts at index 1 because index 0 is the slot
     * the adapter renders as the select-account prompt when its item is null. Does nothing before
     * the adapter exists, and refreshes the IRA spinner and limit label afterwards.
     */
    private void updateAccountSelection() {

        if(accountAdapter != null) {
          int position = 0;

          if(holder.account != null) {
            for(int x=1; x < accountAdapter.getCount(); x++) {
              final LoginSession.Account acct = (LoginSession.Account)accountAdapter.getItem(x);
              if(acct.getId().equals(holder.account.getId())) {
                position = x;
                break;
              }
            }
          }
          accountSpinner.setSelection(position);
          updateIRAContributionType();
          updateLimit();
        }

    }
    
    /**
     * When a contribution type is held, its position is found by comparing codes from index 1,
     * past the null placeholder. Otherwise iraPosition stays as restored or last clicked. Either
     * way holder.iraInfo is re-read from the adapter, so position 0 gives null.
     */
    private void updateContributionSelection() {

        if (iraContributionTypeAdapter != null) {

          if (holder.iraInfo != null) {
            
            for (int x = 1; x < iraContributionTypeAdapter.getCount(); x++) {
                final IRAInfoDO iraContributionInfo = (IRAInfoDO) iraContributionTypeAdapter.getItem(x);
                if (iraContributionInfo.code.equals(holder.iraInfo.code)) {
                    iraPosition = x;
                    break;
                }
            }
          }
          iraContributionTypeSpinner.setSelection(iraPosition);
          holder.iraInfo = (IRAInfoDO) iraContributionTypeAdapter.getItem(iraPosition);
      }
}

    /**
     * captureImage uses the side number as the request code, so 1 is the front and 2 is the back.
     * A cancelled capture keeps the previous image, and only a successful one replaces the
     * thumbnail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // request codes 1 (front) and 2 (back) are check captures
        if(requestCode == 1
                || requestCode == 2) {

            clearError();

            if(resultCode == Activity.RESULT_OK) {
                final String imagePath = data.getExtras().getString("check.image");
                applyThumbnail(requestCode, imagePath);
            }

            setImageProgress(1, IMG_NOT_LOADED);
            setImageProgress(2, IMG_NOT_LOADED);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * While a deposit is sending, the submit button is hidden behind the progress bar and message;
     * otherwise the message is cleared.
     */
    private void updateSubmitState() {

        mHolder.setViewVisible(R.id.upload_progress_bar, holder.isLoading());
        mHolder.setViewVisible(R.id.checking_submit_button, !holder.isLoading());

        if(holder.isLoading()) {
            setProgressMessage(getResources().getString(R.string.checking_sending));
        }else {
            setProgressMessage("");
        }
    }

    protected void setImageProgress(int side, int state) {
    }

    /**
     * Resolves a deposit error code to text through the string resource named checking_err_ plus
     * the code; code RDC158 looks up checking_err_RDC158, and a null or empty code looks up
     * checking_err_unknown. When no resource matches, the unknown message is used with the code
     * and fallback appended; code X1 with fallback "Bad image" gives the unknown text followed by
     * " (X1) (Bad image)".
     */
    protected String getErrorMsg(String code, String fallback) {

        if(Strings.isNullOrEmpty(code)) {
            code = "unknown";
        }

        // resolve relevant error text id name
        boolean resolved = true;
        int id = getResources().getIdentifier("checking_err_"+code, "string", getActivity().getPackageName());
        if(id == 0) {
            id = R.string.checking_err_unknown;
            resolved = false;
        }

        String msg = getString(id);

        if(!resolved  ) {
            msg = msg+" ("+code+")";
            if(fallback != null) {
                msg = msg+" ("+fallback+")";
            }
        }

        // add relevant messages...
        if("RDC108".equals(code)) {

            // The RDC108 text takes no arguments, so it is formatted with none.
            msg = String.format(msg);

        }else if("RDC158".equals(code)) {

            // Needs the account being picked, or else the selected one, since the maximum check
            // count comes from its Checking.
            final Checking checking = mgr.getChecking(holder.tmpAccount != null ? holder.tmpAccount : holder.account);
            msg = String.format(msg, Utils.formatNumber(checking.getMaxChecks()));
        }

        return msg;
    }

    /**
     * Looks up checking_err_ plus the code plus _title, using "generic" for a null or empty code,
     * and falls back to the unknown-error title when no such resource exists.
     */
    protected String getErrorTitle(String code) {

        String skey;

        if(Strings.isNullOrEmpty(code)) {
            skey = "generic";
        }else {
            skey = code;
        }

        final int titleId = getResources().getIdentifier("checking_err_"+skey+"_title", "string", getActivity().getPackageName());

        return getString((titleId == 0) ? R.string.checking_err_unknown_title : titleId);
    }

    /**
     * Handles the deposit result started by submitCheck. Error code 0 means success: a
     * CheckingEvent of type 0 is posted and the activity receives the receipt details. Any other
     * code marks the state as an error, so updateFormFields makes the form editable again, and
     * shows a dialog. Analytics are sent for both outcomes.
     */
    @Subscribe
    public void onCheckingEvent(CheckingEvent event) {

        // 1: deposit result
        if(event.eventType == 1) {

            if(event.errorCode == 0) {
                holder.setState(DepositState.STATE_DONE);
            }else {
                holder.setState(DepositState.STATE_ERROR);
            }

            updateSubmitState();

            String tag = "android:phone:check_deposit_form:rdc:successful:check_deposit_sent";

            MessageDialogFragment frag;
            Bundle args;
            if(event.errorCode == 0) {
                Base.postEvent(new CheckingEvent(0));

                // The receipt gets the contribution description, while submitCheck sent the
                // contribution code.
                String contributionCode = (holder.iraInfo != null)? holder.iraInfo.description : "";

                // finish this activity with the result receipt
                ((CreateCheckDepositActivity)getActivity()).handleDepositComplete(holder.account.getDisplayName(), holder.amount, holder.frontImagePath, holder.backImagePath, contributionCode);

            }else {

                final String msg;
                final String title;
                args = new Bundle();

                switch(event.errorCode) {
                // Each failure code picks its own analytics tag. Pre-deposit rejections, request
                // errors and timeouts resolve text through the reason code; post-deposit
                // rejections show the server message under the generic title; an unknown code
                // shows fixed English text.
                case -1: // rejected before deposit
                    tag = "android:phone:check_deposit_form:rdc:failed:check_deposit_rejected_pre";
                    msg = getErrorMsg(event.reason, event.message);
                    title = getErrorTitle(event.reason);
                    break;

                case -2: // rejected after deposit
                    tag = "android:phone:check_deposit_form:rdc:failed:check_deposit_rejected_post";
                    msg = event.message;
                    title = getErrorTitle(null);
                    break;

                case -3: // request error
                    tag = "android:phone:check_deposit_form:rdc:failed:check_deposit_error";
                    title = getErrorTitle(event.reason);
                    msg = getErrorMsg(event.reason, event.message);
                    break;

                case -9: // timeout
                    tag = "android:phone:check_deposit_form:rdc:failed:check_deposit_timeout";
                    msg = getErrorMsg(event.reason, event.message);
                    title = getErrorTitle(event.reason);
                    // The fatal flag makes onClick's warning branch finish the activity after OK
                    // instead of offering a retake.
                    args.putBoolean("fatal", true);
                    break;

                default:
                    title = "Error";
                    msg = "Unknown error";
                    break;
                }

                // When the reason names a front or back image problem, a two-button dialog carries
                // that side in its arguments; onClick retakes that side when button 0 is pressed.
                // Otherwise a single OK dialog is shown.
                final int side = getErrorSide(event.reason);
                if(side != -1) {

                    args.putInt("side", side);

                    frag = MessageDialogFragment.newConfirmation(
                        title,
                        msg,
                        android.R.string.cancel,
                        android.R.string.ok
                    );

                    frag.setCanceledOnTouchOutside(false);
                    frag.setCancelable(false);
                    frag.setArguments(args);
                    frag.setTargetFragment(this, 0);
                    frag.show(getFragmentManager(), TAG_WARNING_DIALOG);
                }else {
                    frag = MessageDialogFragment.newInstance(title, msg);
                    frag.setButtonDismiss(2, R.string.dialog_ok, true);
                    frag.setCanceledOnTouchOutside(false);
                    frag.setCancelable(false);
                    frag.setArguments(args);
                    frag.setTargetFragment(this, 0);
                    frag.show(getFragmentManager(), TAG_WARNING_DIALOG);
                }
            }

            AnalyticFactory.getAnalytics().sendViewState(getActivity(), tag);
            AnalyticFactory.getAnalytics().sendTag(4, tag);

            updateFormFields(false);
        }
    }

    /**
     * Returns 1 when the reason is in the front retake list, 2 when it is in the back list, and -1
     * otherwise, including for a null reason. The front list is checked first, so a code in both
     * lists gives 1.
     */
    private int getErrorSide(String reason) {

        String frontErrors[] = getResources().getStringArray(R.array.checking_retake_front);
        for(int x=0; x < frontErrors.length; x++) {
            if(frontErrors[x].equals(reason)) {
                return 1;
            }
        }

        String backErrors[] = getResources().getStringArray(R.array.checking_retake_back);
        for(int x=0; x < backErrors.length; x++) {
            if(backErrors[x].equals(reason)) {
                return 2;
            }
        }

        return -1;
    }

    /**
     * Builds a thumbnail sized from the front button's width for either side. Before layout the
     * width is 0, so 100 is used and the thumbnail is 90 px wide. If the thumbnail cannot be
     * built, that side is cleared, path included, so the check must be captured again. A null path
     * changes nothing.
     */
    private void applyThumbnail(int requestCode, String imagePath) {
        if(imagePath != null) {
            try {
                int w = frontButton.getWidth();
                if(w <= 0) w = 100; // default size

                final Bitmap img = Utils.createThumbnail(imagePath, (int)(w*PREVIEW_SCALE));
                setImageButton(requestCode, imagePath, img);
            }catch(Exception e) {
                resetImageButton(requestCode);
            }
        }
    }

    /**
     * Side 1 updates the front, and any other side updates the back. A null thumbnail restores the
     * placeholder drawable. The old bitmap is recycled only after the button holds the new image,
     * so the view never draws a recycled bitmap. Submit enablement is then recomputed, since it
     * needs both image paths.
     */
    private void setImageButton(int side, String imagePath, Bitmap thumbnail) {

        Bitmap oldThumbnail;
        if(side == 1) {
            holder.frontImagePath = imagePath;
            oldThumbnail = frontThumbnail;

            frontThumbnail = thumbnail;

            if(frontThumbnail != null) {
                frontButton.setImageBitmap(frontThumbnail);
            }else {
                frontButton.setImageResource(R.drawable.bg_button_front_check);
            }
        }else {
            holder.backImagePath = imagePath;
            oldThumbnail = backThumbnail;

            backThumbnail = thumbnail;

            if(backThumbnail != null) {
                backButton.setImageBitmap(backThumbnail);
            }else {
                backButton.setImageResource(R.drawable.bg_button_back_check);
            }
        }

        // re-take hint
        mHolder.getView(R.id.retake_note).setVisibility((holder.frontImagePath != null || holder.backImagePath != null)? View.VISIBLE : View.GONE);

        if(oldThumbnail != null) {
            oldThumbnail.recycle();
        }

        updateFormFields(false);
        updateSubmitState();
    }

    private void resetImageButton(int side) {
        setImageButton(side, null, null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // The IME "done" action commits the amount and keeps the event from going further.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            return true;
        }

        return false;
    }

    /**
     * Commits the field to holder.amount as well as hiding the keyboard. Grouping commas are
     * removed, the number is reformatted through Utils, and any commas formatNumber adds are
     * stripped again, so validateAmount can read the text with Double.parseDouble. The cleaned
     * text is written back to the field, and updateFormFields(true) shows any validation error.
     */
    private void hideKeyboard() {

        Utils.hideInputMethod(getActivity(), getView().getWindowToken());

        holder.amount = String.valueOf(amountField.getText()).replaceAll(",", "");

        if(!Strings.isNullOrEmpty(holder.amount)) {
            holder.amount = Utils.formatNumber(Utils.parseDouble(holder.amount));
            holder.amount = holder.amount.replaceAll(",", "");
            amountField.setText(holder.amount);
        }

        updateFormFields(true);
    }

    /**
     * The side number doubles as the request code read back in onActivityResult. Capture starts
     * only when an account is chosen and the amount passes; otherwise the validation error is
     * shown on the form.
     */
    protected void captureImage(int side, boolean force) {
        // must apply the currently set amount from the field
        hideKeyboard();

        if(validateAccount() && validateAmount(false))
          startActivityForResult(CheckCaptureActivity.createIntent(getActivity(), side, force), side);
    }

    /**
     * The front button starts a capture directly. The back button first shows the signing reminder
     * once per process, after validation, and the capture then starts from that dialog's OK; later
     * clicks capture directly.
     */
    protected void onImageButtonClick(int id, boolean retack) {

        switch(id) {
        case R.id.front_button:
            if(!ALLOW_RETAKE && holder.frontImagePath != null) break;

            setImageProgress(1, IMG_LOADING);
            captureImage(1, retack);
            break;
        case R.id.back_button:
            if(!ALLOW_RETAKE && holder.backImagePath != null) break;

            if(displaySignConfirm) {
                if(validateAccount() && validateAmount(false)) {
                    showSignedMessage();
                    displaySignConfirm = false;
                }
            }else {
                setImageProgress(2, IMG_LOADING);
                captureImage(2, retack);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored while a deposit is being sent.
        if(holder.isLoading()) return;

        switch(v.getId()) {
        case R.id.checking_submit_button:
            submitCheck();
            break;

        case R.id.learn_more:
          showLearnMore();
            break;

        case R.id.checking_instructions:
            hideKeyboard();
            showInstructions();
            break;

        case R.id.front_button:
        case R.id.back_button:
            onImageButtonClick(v.getId(), false);
            break;
        }
    }

    /**
     * Dispatches dialog button presses by the dialog's tag; button index 0 is the confirming
     * choice for the warning, leaving and terms dialogs.
     */
    @Override
    public void onClick(MessageDialogFragment frag, int which) {
        if(frag == null) return;

        if(TAG_INELIGIBLE_DIALOG.equals(frag.getTag())) {
            // rollback the previous selection
            holder.tmpAccount = null;
            updateAccountSelection();
            frag.dismiss();
        }else if(TAG_UNAVAILABLE_DIALOG.equals(frag.getTag())) {
            // force finish
            frag.dismiss();
            getActivity().finish();
        }else if(TAG_SIGNED_DIALOG.equals(frag.getTag())) {
            frag.dismiss();
            captureImage(2, false);
        }else if(TAG_WARNING_DIALOG.equals(frag.getTag())) {
            frag.dismiss();

            // A fatal warning finishes the screen. Otherwise pressing button 0 on a dialog that
            // carries a side starts a new capture of that side.
            if(frag.getArguments() != null) {

                final boolean fatal = frag.getArguments().getBoolean("fatal", false);
                if(fatal) {
                    getActivity().finish();
                }else {
                    final int side = frag.getArguments().getInt("side", -1);
                    if(which == 0 && side != -1) {
                        captureImage(side, false);
                    }
                }
            }
        }else if(TAG_INSTRUCTIONS_DIALOG.equals(frag.getTag())) {
            frag.dismiss();
        }else if(TAG_LEAVING_DIALOG.equals(frag.getTag())) {
            frag.dismiss();

            if(which == 0) {
                getActivity().finish();
            }
        }else if(TAG_TERMS_DIALOG.equals(frag.getTag())) {

            // guard multiple clicks
            if(termsFrag != null) return;

            termsFrag = frag;

            boolean accepted = (which == 0) ? true : false;
            // Accepting keeps the dialog open with a saving label while the save runs; onTermsSave
            // applies or reverts the account and closes it. Declining drops the pending account
            // and moves the spinner back.
            if(accepted) {
                termsFrag.setButton(0, R.string.checking_saving);

                mgr.saveCheckingTerms(holder.tmpAccount);

            } else {

                holder.tmpAccount = null;
                updateAccountSelection();

                termsFrag.dismiss();
                termsFrag = null;
            }
        }else if(TAG_RMD_DIALOG.equals(frag.getTag())) {
            frag.dismiss();
        }else if(TAG_LEARN_MORE_DIALOG.equals(frag.getTag())) {
          frag.dismiss();
      }
    }

    /**
     * A terms dialog dismissed by back or by touch counts as a decline: the pending account is
     * dropped and the spinner reverts. When termsFrag is already set, the dismissal comes from the
     * code above and is ignored.
     */
    @Override
    public void onDismiss(MessageDialogFragment frag) {

        if(TAG_TERMS_DIALOG.equals(frag.getTag())) {
            if(termsFrag != null) return; // since we're not setting button disabled to prevent multiple clicks

            termsFrag = frag;

            // if dismissed via back or touch off then null out the tmp account
            holder.tmpAccount = null;
            updateAccountSelection();

            termsFrag.dismiss();
            termsFrag = null;
        }
    }

    /**
     * Shows the accepted check types from a raw HTML resource, closed with a single button.
     */
    public void showInstructions() {

        final String title = getString(R.string.checking_check_types_title);
        final Spanned msg = Html.fromHtml(Utils.getRawAsString(getActivity(), R.raw.checking_checktypes));

        MessageDialogFragment frag = MessageDialogFragment.newConfirmation(title, msg, R.string.dialog_close);
        frag.setCanceledOnTouchOutside(false);
        frag.setCancelable(false);
        frag.setTargetFragment(this, 0);
        frag.show(getFragmentManager(), TAG_INSTRUCTIONS_DIALOG);
    }
    
    /**
     * Tagged as the instructions dialog, so its OK goes through onClick's instructions branch,
     * which only dismisses it.
     */
    public void showRMDMessage() {

        final String title = getString(R.string.rmd_required_message_title);
        final String rmdMessageTxt = getString(R.string.rmd_required_message);

        MessageDialogFragment frag = MessageDialogFragment.newConfirmation(title, rmdMessageTxt, R.string.dialog_ok);
        frag.setCanceledOnTouchOutside(false);
        frag.setCancelable(false); 
        frag.setTargetFragment(this, 0);
        frag.show(getFragmentManager(), TAG_INSTRUCTIONS_DIALOG);
    }

    /**
     * If the user has begun entering information and unsaved changes exist,
     * confirm their wish to leave before disposing of the form.
     *
     * @return true if the leave confirmation was shown
     */
    public boolean confirmLeave() {
        // Only captured images count as unsaved work here; a typed amount alone lets the user
        // leave without a prompt.
        if(holder.frontImagePath != null || holder.backImagePath != null) {
            showLeaving();
            return true;
        }

        return false;
    }

    /**
     * onClick's leaving branch finishes the activity when button 0 is pressed and otherwise only
     * closes the dialog.
     */
    public void showLeaving() {
        final String title = getString(R.string.checking_leaving_title);
        final String msg = getString(R.string.checking_leaving_msg);

        MessageDialogFragment frag = MessageDialogFragment.newConfirmation(title, msg, android.R.string.no, android.R.string.yes);
        frag.setCanceledOnTouchOutside(false);
        frag.setCancelable(false);
        frag.setTargetFragment(this, 0);
        frag.show(getFragmentManager(), TAG_LEAVING_DIALOG);
    }

    /**
     * The form is editable before sending and again after an error, so the user can correct and
     * resubmit; while loading or after success everything is locked. With verify false, validation
     * runs without showing an error message.
     */
    protected void updateFormFields(boolean verify) {

        if(!holder.infoLoaded) return;

        if(holder.getState() == DepositState.STATE_NOT_SENT || holder.getState() == DepositState.STATE_ERROR) {
        	mHolder.getView(R.id.account_spinner).setEnabled(true);
        	mHolder.getView(R.id.ira_contribution_type_spinner).setEnabled(true);

            boolean amountValid = false;
            // No account, or an IRA account without a contribution type, blocks amount entry and
            // leaves amountValid false, so submit stays disabled.
            if(holder.account == null || (holder.isIRAAccount && holder.iraInfo == null)) {
            	mHolder.getView(R.id.amount_field).setEnabled(false);

                mHolder.getView(R.id.front_button).setEnabled(false);
                mHolder.getView(R.id.back_button).setEnabled(false);
            }else {

                // account selected; validate the amount, showing errors only when verifying
                mHolder.getView(R.id.amount_field).setEnabled(true);
                clearError();
                amountValid = validateAmount(!verify);
            }

            // Because DISABLE_SUBMIT is true, both image buttons end up enabled here whichever
            // branch ran above; captureImage then requires a valid account and amount before a
            // capture starts.
            frontButton.setEnabled((DISABLE_SUBMIT)? true : frontThumbnail != null);
            backButton.setEnabled((DISABLE_SUBMIT)? true : backThumbnail != null);

            // Submit needs an account, a valid amount and both image paths.
            if(holder.account == null || !amountValid || holder.frontImagePath == null || holder.backImagePath == null)
                mHolder.getView(R.id.checking_submit_button).setEnabled(false);
            else
                mHolder.getView(R.id.checking_submit_button).setEnabled(true);

            setImageProgress(1, IMG_NOT_LOADED);
            setImageProgress(2, IMG_NOT_LOADED);
        }else {
        	mHolder.getView(R.id.account_spinner).setEnabled(false);
        	mHolder.getView(R.id.ira_contribution_type_spinner).setEnabled(false);
        	mHolder.getView(R.id.amount_field).setEnabled(false);

        	mHolder.getView(R.id.front_button).setEnabled(false);
        	mHolder.getView(R.id.back_button).setEnabled(false);

            frontButton.setEnabled(false);
            backButton.setEnabled(false);

            // While locked, the image state is loading during a send and loaded after success.
            setImageProgress(1, (holder.isLoading())? IMG_LOADING : IMG_LOADED);
            setImageProgress(2, (holder.isLoading())? IMG_LOADING : IMG_LOADED);
        }
    }

    private boolean validateAccount() {
        if(holder.account == null) {
            setError("Please select an account.");
            return false;
        }else {
            return true;
        }
    }

    /**
     * Returns true when no account is chosen, leaving that case to validateAccount. Otherwise the
     * first failing rule wins: missing amount, below 0.01, zero IRA limit, nothing left to
     * contribute, over the remaining contribution (rollovers excepted), over the per-code maximum,
     * over the maximum together with today's deposits, or check count reached. When force is true
     * the message is not shown, though false is still returned.
     */
    private boolean validateAmount(boolean force) {
        String msg = null;

        if(holder.account != null) {
            // remove prior errors
            clearError();
            final Checking checking = mgr.getChecking(holder.account);
            
            double remAllowContribution = 0.00;
            
            if (holder.iraInfo != null) {
               remAllowContribution = checking.getRemAllowContribution(holder.iraInfo);
            }

            String contributionCode = "";

            if (holder.iraInfo != null) {
                contributionCode = holder.iraInfo.code;
            }

            // With remaining 500 and amount 600 on a non-rollover type, the over-remaining rule
            // fails with 500 in the message; a rollover of 600 skips that rule and is compared
            // against getMaxAmount for C5.
            if(Strings.isNullOrEmpty(holder.amount)) {
                msg = getString(R.string.checking_err_amount);
            }else {

                final double amt = Double.parseDouble(holder.amount);
                if(amt < 0.01) { // careful with the precision issues

                    msg = getString(R.string.checking_err_min);
                }else if (checking.isIRAContributionLimitZero(holder.iraInfo)) {

                    msg = String.format(getString(R.string.zero_contribution_limit));
                }else if (holder.iraInfo != null && remAllowContribution == 0.00){

                    msg = String.format(getString(R.string.max_contribution_limit), Utils.formatCurrency(holder.iraInfo.limit));
                }else if (holder.iraInfo != null && !(contributionCode.equals(ROLLOVER_IRA_CODE)) && amt > remAllowContribution){

                    msg = String.format(getString(R.string.max_rem_contribution_limit), Utils.formatCurrency(remAllowContribution));
                } else if (amt > checking.getMaxAmount(contributionCode)) {
                  
                  msg = String.format(getString(R.string.checking_err_max), Utils.formatCurrency(checking.getMaxAmount(contributionCode)));
                }else if(checking.getCurrentAmount() + amt > checking.getMaxAmount(contributionCode)) {

                    msg = String.format(getString(R.string.checking_err_RDC108));

                }else if(checking.getCurrentChecks() >= checking.getMaxChecks()) {

                    msg = String.format(getString(R.string.checking_err_RDC158), Utils.formatNumber(checking.getMaxChecks()));
                }
            }

            if(msg != null) {
                if(!force) {
                    setError(msg);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Checks run in order: account, amount, front image, back image, and the first failure's
     * message is shown. The amount check passes true, so an amount failure returns false without a
     * new message; updateFormFields enables submit only after the amount has passed.
     */
    private boolean validateCheck() {
        if(!validateAccount() || !validateAmount(true)) {
            return false;
        }

        if(holder.frontImagePath == null) {
            setError(getString(R.string.checking_check_front));
            return false;
        }

        if(holder.backImagePath == null) {
            setError(getString(R.string.checking_check_back));
            return false;
        }

        clearError();
        return true;
    }

    /**
     * The capture screen hands back file paths; the deposit call takes the image bytes. A file
     * that can't be read gives null.
     */
    private static byte[] readImage(String path) {
        try {
            return java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * hideKeyboard commits the amount before validation. Setting the loading state blocks onClick
     * and swaps in the progress bar until onCheckingEvent reports the result. Non-IRA deposits
     * send an empty contribution code.
     */
    private void submitCheck() {
        hideKeyboard();
        if(validateCheck()) {

            holder.setState(DepositState.STATE_LOADING);
            updateSubmitState();

            String contributionCode = (holder.iraInfo != null)? holder.iraInfo.code : "";

            // normal deposit send
            mgr.sendCheckingDeposit(holder.account, holder.amount, readImage(holder.frontImagePath), readImage(holder.backImagePath), contributionCode);

            AnalyticFactory.getAnalytics().sendTag(4, "android:phone:check_deposit_form:rdc:submit");
        }
    }

    protected void setProgressMessage(String msg) {
        mHolder.setTextViewText(R.id.upload_progress_msg, msg);
    }

    /**
     * State shared across fragment instances through the static holder field. state goes from
     * NOT_SENT to LOADING on submit, then to DONE or to ERROR, and ERROR makes the form editable
     * again; only state has synchronized accessors.
     */
    public static class DepositState {

        private static final int STATE_NOT_SENT = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_DONE = 2;
        private static final int STATE_ERROR = -1;

        public boolean infoLoaded = false;
        /**
         * account is the applied selection. tmpAccount holds a pick that is still waiting on the
         * eligibility and terms checks and is cleared when the pick is applied or rejected.
         */
        public LoginSession.Account account;
        public IRAInfoDO iraInfo;
        public LoginSession.Account tmpAccount;
        public boolean isIRAAccount;
        public String amount;
        public String frontImagePath = null;
        public String backImagePath = null;
        public String contributionCode = null;

        private int state = STATE_NOT_SENT;

        public synchronized int getState() {
            return state;
        }

        public synchronized boolean isLoading() {
            return (state == STATE_LOADING);
        }

        public synchronized void setState(int state) {
            this.state = state;
        }
    }

    /**
     * Lists the accounts the account manager offers for selection, read once at construction. A
     * null item is drawn as the select-account prompt. The collapsed view shows only the name,
     * while the drop-down shows a bold name, a smaller ineligible suffix where it applies, and the
     * description.
     */
    private class AccountAdapter extends BaseAdapter {

        private List<Account> mValues;
        private LayoutInflater mInflater;
        private final ViewHolderFactory mViewHolderFactory = new ViewHolderFactory(R.id.account_name, R.id.account_description);
        private Context mContext;

        public AccountAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mValues = Base.getAccountManager().getAccountsSelect();
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }
            final ViewHolder viewHolder = mViewHolderFactory.resolveViewHolder(convertView);
            final Account data = (Account) getItem(position);

            if (data == null) {
                // Default "Select Account" in main collapsed view.
                viewHolder.setTextViewText(R.id.account_name, mContext.getString(R.string.checking_select_account));
                viewHolder.setViewVisible(R.id.account_description, false);
            } else {
                viewHolder.setTextViewText(R.id.account_name, data.getDisplayName());
                viewHolder.setViewVisible(R.id.account_description, false);
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }

            final Account acct = (Account) getItem(position);
            final ViewHolder viewHolder = mViewHolderFactory.resolveViewHolder(convertView);

            if (acct == null) {
                // Default "Select Account" in drop down list.
                viewHolder.setTextViewText(R.id.account_name, mContext.getString(R.string.checking_select_account));
                viewHolder.setViewVisible(R.id.account_description, false);
            } else {
              
                SpannableStringBuilder ssb = new SpannableStringBuilder(acct.getDisplayName());
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                if (isAccountEligible(acct) != null) {
                    // append ineligible description
                    int start = acct.getDisplayName().length();
                    ssb.append(" ").append(mContext.getString(R.string.checking_ineligible));
                    ssb.setSpan(new RelativeSizeSpan((float)0.75), start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                viewHolder.setTextViewText(R.id.account_name, ssb);
                viewHolder.setTextViewText(R.id.account_description, acct.getDescription());
                viewHolder.setViewVisible(R.id.account_description, true);
            }

            return convertView;
        }

        @Override
        public int getCount() { return mValues.size(); }

        @Override
        public Object getItem(int position) { return mValues.get(position); }

        @Override
        public long getItemId(int position) { return position; }
    }
    
    /**
     * Lists the contribution types of the selected account after a null placeholder. The
     * comparator puts the placeholder ahead of every entry, so it stays at index 0, then orders
     * prior-year types before current-year types before the rest. When the account has no Checking
     * the list is empty.
     */
    private class IRAContributionAdapter extends BaseAdapter {
        
        private List<IRAInfoDO> mValues;
        private LayoutInflater mInflater;
        private final ViewHolderFactory mViewHolderFactory = new ViewHolderFactory(R.id.account_name, R.id.account_description);
        private Context mContext;

        public IRAContributionAdapter(Context context) {
          mContext = context;
          mInflater = LayoutInflater.from(context);
          final Checking checking = mgr.getChecking(holder.account);
          mValues = Lists.<IRAInfoDO>newArrayList();

          if (checking != null) { // if checking is not null, get the IRA contribution info
            mValues.add(null);
            mValues.addAll(checking.getIRAContributionInfoLists());

           Collections.sort(mValues, new Comparator<IRAInfoDO>() {
             @Override
             public int compare(IRAInfoDO type1, IRAInfoDO type2) {

                 int compare = -1;
                 if (type1 != null && type2 != null) {

                     if (type1.isPriorYear() || type2.isPriorYear()){
                      compare = (type1.isPriorYear()) ? -1 : 1;
                     } else if (type1.isCurrentYear() || type2.isCurrentYear()){
                      compare = (type1.isCurrentYear()) ? -1 : 1;
                    } else {
                      compare = 1;
                    }
                    
                 } else if (type1 != null) {
                     compare = 1;
                 }

                 return compare;
             }
         });
        }
          notifyDataSetChanged();
    }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }
            final ViewHolder viewHolder = mViewHolderFactory.resolveViewHolder(convertView);
            final IRAInfoDO data = (IRAInfoDO) getItem(position);

            if (data == null) {
                // Default placeholder entry in main collapsed view.
                viewHolder.setTextViewText(R.id.account_name, mContext.getString(R.string.checking_select_account));
                viewHolder.setViewVisible(R.id.account_description, false);
            } else {

                final String description = data.description;
                
                // A type with a nonzero limit and nothing left to contribute gets a second line
                // with the fully-contributed text; a limit of 6000 with 6000 contributed shows it.
                if (data.limit != 0.00 && (data.limit - data.amountContributed) == 0.00) {
                
                  final String fullContribution = getResources().getString(R.string.fully_contributed);
                  // %1 and %2 are replaced by the description and the fully-contributed text, each
                  // with its own text appearance.
                  final String exactMatchPattern = "%1\n%2";
                  Spannable descriptionFullyContributed = Utils.simpleFormatWithTextApperances(mContext, exactMatchPattern, 
                                                       new String [] {description,fullContribution},
                                                       new int [] {R.style.TextAppearance_App_T5, R.style.TextAppearance_App_T5_GG});
                  viewHolder.setTextViewText(R.id.account_name, descriptionFullyContributed);
                
                } else {
                  viewHolder.setTextViewText(R.id.account_name, description);
                }
                
                viewHolder.setViewVisible(R.id.account_description, false);
            }

            return convertView;
        }
        
        @Override
        public int getCount() { return mValues.size(); }

        @Override
        public Object getItem(int position) { return mValues.get(position); }

        @Override
        public long getItemId(int position) { return position; }
    }

    /**
     * Called by the AspectRatioResizer after a button is resized, so each thumbnail is rebuilt at
     * the new width; a side without an image path is left as it is.
     */
    @Override
    public void onAspectResize(View view) {
        if(view == frontButton) {
            applyThumbnail(1, holder.frontImagePath);
        }else if(view == backButton) {
            applyThumbnail(2, holder.backImagePath);
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the form's view state to analytics once its view exists.
        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:check_deposit_form");
    }

}
