/*
 * Shows either account statements or tax documents as a list filtered by a date spinner, and opens
 * a chosen document as a PDF in another app. Loading starts in onResume or after a successful
 * login, and the manager's reply arrives as a DocumentsEvent on the event bus; updateData then
 * fills the list adapter and rebuilds the spinner from the years that adapter reports. Tapping a
 * row may first show a one-time confirmation dialog; opening then clears the private statements
 * folder, requests the file, and a DOWNLOAD event turns the document id into a FileProvider URI
 * for a viewing intent. If no viewer exists, the failure goes back through the bus to offer
 * installing one.
 */
package com.bralador.mobile3.statement;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.DocumentsEvent;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.PdfViewerNotFoundEvent;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.UIState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.DropdownAdapter;
import com.bralador.mobile3.adapters.StatementAndTaxAdapter;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.mobile3.util.Utils;
import com.bralador.xplat.core.Statement;
import com.bralador.xplat.core.StatementResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StatementAndTaxFragment extends BaseFragment implements AdapterView.OnItemClickListener, MessageDialogFragment.OnMessageDialogClick {
    public static final String TAG = StatementAndTaxFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";
    private static final String TAG_CONFIRM = "notedialog";
    /**
     * Spinner size at or below which the dropdown gets no vertical offset: statements with no
     * extra years have 2 items (offset 0), one added year makes 3 (offset of one field height).
     */
    private static final int MAX_ADDED_ITEMS = 2;
    /**
     * Every view this fragment reaches through vh must be listed here, since the holder only
     * resolves these ids.
     */
    private static final int[] VIEW_IDS = new int[]{
            R.id.progress_bar,
            R.id.documents_view,
            R.id.documents_date_filter,
            R.id.document_list,
            R.id.documents_empty,
            R.id.document_empty_title,
            R.id.document_empty_msg,
            R.id.document_empty_image};

    private ArrayList<String> mSpinnerItems;
    /**
     * Label of the chosen spinner item, which can be a fixed label such as the year-to-date one
     * rather than a year; kept across recreation under the "year" key.
     */
    private String lastSelectedYear;
    private StatementAndTaxAdapter mDocumentAdapter;
    private DropdownAdapter mSpinnerAdapter;
    /**
     * Stays null when no arguments were given, in which case isStatements() is false and every tax
     * branch runs.
     */
    private DocumentsEvent.DocumentsType mDocumentType;
    private ViewHolder vh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastSelectedYear = savedInstanceState.getString("year");
        }
        View view = inflater.inflate(R.layout.fragment_statements_taxdocs, container, false);
        vh = ViewHolder.resolveViewHolder(view, VIEW_IDS);

        Bundle arguments = getArguments();
        // Created before the spinner adapter below because setSpinnerOptions fills this same list,
        // which update() hands to the adapter by reference.
        mSpinnerItems = new ArrayList<>();
        if (arguments != null) {
            // Only an exact "type" match selects statements; any other value, including a missing
            // one, falls to tax. With no arguments at all, the layout's own empty-state texts
            // remain.
            if (DocumentsEvent.DocumentsType.STATEMENT.toString().equals(arguments.getString("type"))) {
                mDocumentType = DocumentsEvent.DocumentsType.STATEMENT;
                vh.setTextViewText(R.id.document_empty_title, R.string.statements_empty);
                vh.setTextViewText(R.id.document_empty_msg, R.string.statements_empty_msg);
                vh.getImageView(R.id.document_empty_image).setImageResource(R.drawable.iso_statement);
            } else {
                mDocumentType = DocumentsEvent.DocumentsType.TAX;
                vh.setTextViewText(R.id.document_empty_title, R.string.taxes_empty);
                vh.setTextViewText(R.id.document_empty_msg, R.string.taxes_empty_msg);
                vh.getImageView(R.id.document_empty_image).setImageResource(R.drawable.iso_tax_documents);
            }
        }

        // setup date spinner
        mSpinnerAdapter = new DropdownAdapter(inflater) {
            @Override
            public void update() {
                mValues = mSpinnerItems;
                notifyDataSetChanged();
            }

            @Override
            public int getPromptText() {
                return isStatements() ? R.string.statement_date_filter : R.string.tax_date_filter;
            }
        };
        // Must run after mSpinnerAdapter exists, as it calls notifyDataSetChanged on it; this
        // gives the fixed items before any data arrives.
        setSpinnerOptions(null);

        vh.getSpinner(R.id.documents_date_filter).setAdapter(mSpinnerAdapter);

        mDocumentAdapter = new StatementAndTaxAdapter(getActivity());
        InstrumentationCallbacks.setOnItemClickListenerCalled(vh.getListView(R.id.document_list), this);
        vh.getListView(R.id.document_list).setAdapter(mDocumentAdapter);
        vh.getListView(R.id.document_list).setDivider(null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // remove the listener to prevent updates
        vh.getSpinner(R.id.documents_date_filter).setOnItemSelectedListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("year", lastSelectedYear);
    }

    @Subscribe
    public void onPdfViewerNotFoundEvent(PdfViewerNotFoundEvent event) {
        // Events without an error are ignored, and only a missing-activity error leads to the
        // install prompt.
        if (event.getError() == null) {
            return;
        }
        if (event.getError() instanceof ActivityNotFoundException) {
            askToDownloadPDFViewer();
        }
    }

    @Subscribe
    public void onStatementEvent(DocumentsEvent event) {
        // Download replies are handled whatever type this fragment shows; list replies are applied
        // only when their type matches, so a statements screen ignores tax data.
        if (event.getDocumentType() == DocumentsEvent.DocumentsType.DOWNLOAD) {
            if (event.getDocumentResponse().getError() != null) {
                TDALog.e(TAG, "DocumentResponse: " + event.getDocumentResponse().getError().getError());
                Base.toastLong(getActivity(), R.string.statements_error_file);
            } else {
                downloadFile(getUri(event.getDocumentId()));
            }
        } else if (mDocumentType == event.getDocumentType()) {
            updateData(event.getStatementResponse());
        }
    }

    @Override
    @Subscribe
    public void onLogin(LoginEvent event) {
        if (event.isError()) {
            // ERROR matches none of the three views in setUIState, so the progress bar, empty view
            // and list are all hidden.
            setUIState(UIState.ERROR);
            return;
        }
        loadData();
    }

    private boolean isStatements() {
        return mDocumentType == DocumentsEvent.DocumentsType.STATEMENT;
    }

    private String getAnalyticBase() {
        return isStatements() ? "android:phone:statements" : "android:phone:tax_documents";
    }

    /**
     * Rebuilds the spinner as the fixed items for the current type followed by any additional
     * labels; null adds nothing.
     */
    private void setSpinnerOptions(List<String> additional) {
        mSpinnerItems.clear();
        if (isStatements()) {
            mSpinnerItems.add(getString(R.string.ytd));
            mSpinnerItems.add(getString(R.string.past_12_months));
        } else {
            mSpinnerItems.add(getString(R.string.all_documents));
        }
        if (additional != null) {
            mSpinnerItems.addAll(additional);
        }
        vh.getSpinner(R.id.documents_date_filter).setDropDownVerticalOffset(mSpinnerItems.size() <= MAX_ADDED_ITEMS ? 0 : getResources().getDimensionPixelSize(R.dimen.height_spinner_field));
        mSpinnerAdapter.notifyDataSetChanged();
    }

    private void setUIState(UIState state) {
        vh.setViewVisible(state == UIState.LOADING, R.id.progress_bar);
        vh.setViewVisible(state == UIState.EMPTY, R.id.documents_empty);
        vh.setViewVisible(state == UIState.NORMAL, R.id.document_list);
    }

    /**
     * Statements are requested from ten years back and tax documents from seven, both up to now.
     */
    private void getStatementData() {
        Base.getStatementManager().getStatements(getStartDate(10), new Date());
    }

    private void getTaxData() {
        Base.getStatementManager().getTaxDocuments(getStartDate(7), new Date());
    }

    /**
     * Returns 1 February at midnight of the year that is yearsBack years before the current one;
     * Math.abs makes a negative argument act like its positive value, so -7 and 7 give the same
     * date.
     */
    private Date getStartDate(int yearsBack) {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 0 - Math.abs(yearsBack));
        cal.set(Calendar.MONTH, Calendar.FEBRUARY);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private void loadData() {
        setUIState(UIState.LOADING);
        if (isStatements()) {
            getStatementData();
        } else {
            getTaxData();
        }
    }

    /**
     * On error the list keeps its previous contents but is hidden by the ERROR state.
     */
    private void updateData(StatementResponse data) {
        if (data.getError() != null) {
            TDALog.e(TAG, "StatementResponse: " + data.getError().getError());
            Base.toastLong(getActivity(), R.string.statements_error_documents);
            setUIState(UIState.ERROR);
            return;
        }

        HashMap<Integer, ArrayList<Statement>> documents = data.getStatementMapList();

        mDocumentAdapter.setDocuments(documents, mDocumentType);
        setSpinnerOptions(mDocumentAdapter.getSpinnerOptions());

        // indexOf gives -1 when the saved label is absent from the new items, and Math.max turns
        // that into the first item; for example a saved year that no longer appears falls back to
        // year-to-date or all documents.
        int selected = Math.max(0, mSpinnerItems.indexOf(lastSelectedYear));
        vh.getSpinner(R.id.documents_date_filter).setSelection(selected);
        // Filtering is applied directly here because the selection listener is attached only
        // afterwards; it was removed in onPause.
        updateFilter(selected);

        vh.getSpinner(R.id.documents_date_filter).setOnItemSelectedListener(createFilterListener());
    }

    private void updateFilter(int position) {
        // Records the label so the same item can be reselected after the next load or recreation;
        // the adapter filters by that label and its resulting emptiness picks EMPTY or NORMAL.
        lastSelectedYear = mSpinnerItems.get(position);
        mDocumentAdapter.filterDocuments(lastSelectedYear);
        setUIState(mDocumentAdapter.isEmpty() ? UIState.EMPTY : UIState.NORMAL);
    }

    public AdapterView.OnItemSelectedListener createFilterListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateFilter(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //nothing is matched
            }
        };
    }

    /**
     * Grants are given before starting, so each app that can open the PDF can read the private
     * file. The view event is tracked only when an activity started; if none can handle the
     * intent, the error is posted for onPdfViewerNotFoundEvent.
     */
    private void downloadFile(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        grantPermissionForPDF(uri, intent);
        try {
            getActivity().startActivity(intent);
            Tracker.track(new ViewState(getAnalyticBase() + ":download", VendorType.ANALYTICS));
        } catch (ActivityNotFoundException anfe) {
            Base.postEvent(new PdfViewerNotFoundEvent(anfe));
        }
    }

    /**
     * Points to files/statements/<id>.pdf in app storage; FileProvider throws
     * IllegalArgumentException unless the authority built from the package name and that path are
     * configured for the provider.
     */
    private Uri getUri(String id) {
        final String packageName = getActivity().getApplicationContext().getPackageName();
        final String DOWNLOADS_PATH = getActivity().getFilesDir() + File.separator + "statements";
        final File file = new File(DOWNLOADS_PATH + File.separator + id + ".pdf");
        return FileProvider.getUriForFile(getActivity(), packageName + ".fileprovider", file);
    }

    // grant URI access to every activity that can open the PDF
    private void grantPermissionForPDF(Uri uri, Intent intent) {
        // MATCH_DEFAULT_ONLY limits this to activities that would answer the implicit intent
        // started in downloadFile; an empty result grants nothing.
        final List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /*
     * Ask the user whether to download adobe or not
     */
    public void askToDownloadPDFViewer() {
        // Non-cancelable with the fragment as target, so the answer always comes back through
        // onClick under the "tagDownloadPDFViewer" tag.
        final MessageDialogFragment fragment = MessageDialogFragment.newConfirmation(getString(R.string.pdf_viewer_unavailable_title), getString(R.string.pdf_viewer_unavailable), R.string.dialog_no, R.string.dialog_yes);
        fragment.setCanceledOnTouchOutside(false);
        fragment.setCancelable(false);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "tagDownloadPDFViewer");
    }

    /**
     * Returns true only when the dialog was shown, telling onItemClick to leave opening to
     * onClick; the row position rides in the dialog arguments.
     */
    public boolean showStatementsConfirm(int position) {
        if (AccountSettings.isShowStatementsConfirm()) {
            final Bundle bundle = new Bundle();
            bundle.putInt(ARG_POSITION, position);
            final MessageDialogFragment fragment = MessageDialogFragment.newConfirmation(R.string.statements_confirm_title, R.string.statements_confirm, R.string.dialog_ok);
            fragment.setConfirmCheckbox(R.string.dialog_dont_show_again);
            // The "don't show again" box starts ticked, so confirming without unticking it turns
            // the dialog off for later taps.
            fragment.setConfirmCheckboxSelected(true);
            fragment.setArguments(bundle);
            fragment.setCanceledOnTouchOutside(false);
            fragment.setCancelable(false);
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), TAG_CONFIRM);

            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows without a statement do nothing.
        if (mDocumentAdapter.getStatement(position) == null) {
            return;
        }
        if (showStatementsConfirm(position)) {
            return;
        }

        openDocument(position);
    }

    private void openDocument(int index) {
        final Statement statement = mDocumentAdapter.getStatement(index);
        if (statement == null) {
            return;
        }
        // Deletes earlier downloads before requesting the next file, so the statements folder does
        // not keep older documents.
        clearOldFiles();
        final String accountId = statement.getAccountNumber();
        final String documentId = statement.getDocumentId();
        // The file itself is not handled here; onStatementEvent's DOWNLOAD branch later builds its
        // path from the event's document id.
        ApiFactory.getInstance().getStatementApi().getDocument(accountId, documentId);

        final HashMap<String, String> map = Maps.newHashMap();
        map.put("doc type", statement.getCategory());
        map.put("doc name", statement.getStatementTitle());
        map.put("action", "download");
        Tracker.track(new Action("View Document", VendorType.LOCALYTICS, map, ""));
    }

    @Override
    public void onClick(MessageDialogFragment dialog, int which) {
        if ("tagDownloadPDFViewer".equals(dialog.getTag())) {
            // Only a which value of 0 opens the store page for the viewer package named in the
            // call; other answers just dismiss.
            if (which == 0) {
                final String url = Utils.getUpgradeURL(getActivity(), "com.adobe.reader");
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(marketIntent);
            }
        } else if (TAG_CONFIRM.equals(dialog.getTag())) {
            if (dialog.isConfirmCheckboxSelected()) {
                AccountSettings.setShowStatementsConfirm(false);
            }
            // Reads the position stored by showStatementsConfirm; -1 is used if it is missing, and
            // openDocument returns early when the adapter gives no statement for the index.
            openDocument(dialog.getArguments().getInt(ARG_POSITION, -1));
        }

        dialog.dismiss();
    }

    /**
     * listFiles returns null when the folder does not exist yet, which the check covers; only
     * direct children are deleted and failed deletions are ignored.
     */
    private void clearOldFiles() {
        File file = new File(getActivity().getFilesDir(), "statements");
        // cleanup old files
        if (file.listFiles() != null) {
            for (File child : file.listFiles()) {
                child.delete();
            }
        }
    }
}
