/*
 * Turns a map from year to documents into a flat list of items for a ListView, filtered by a
 * chosen period. setDocuments stores the map and builds the newest-first list of years offered as
 * spinner options, but leaves the item list empty. filterDocuments then fills that list for one
 * option and notifies the view. For tax documents each year gets a header item ahead of its rows,
 * while statements are plain rows showing a date range; getView picks one of two layouts from each
 * item's type.
 */
package com.bralador.mobile3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralador.mobile.events.DocumentsEvent;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.util.Format;
import com.bralador.mobile3.R;
import com.bralador.xplat.core.Statement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StatementAndTaxAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private HashMap<Integer, ArrayList<Statement>> mDocumentsMap;
    private DocumentsEvent.DocumentsType mType;
    private List<String> mKeySet = new ArrayList<String>();

    private List<StatementAndTaxHeaderAndRow> mStatementList = new ArrayList<StatementAndTaxHeaderAndRow>();

    /**
     * One list entry, either a year header with a null statement or a row wrapping a Statement;
     * mType tells which and doubles as the view type.
     */
    public class StatementAndTaxHeaderAndRow {


        public static final int TYPE_ROW = 1;
        static final int MAX_TYPES = 2;
        public int mType = 0;
        private int taxYear;
        private static final int TYPE_CATEGORY_HEADER = 0;

        private final Statement statement;


        public StatementAndTaxHeaderAndRow(int type, int taxYear) {
            statement = null;
            mType = type;
            this.taxYear = taxYear;
        }

        public StatementAndTaxHeaderAndRow(Statement statement) {
            this.statement = statement;
            this.mType = TYPE_ROW;
        }

        public int getTaxYear() {
            return taxYear;
        }



        public Statement getStatement() {
            return statement;
        }
    }


    public StatementAndTaxAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mStatementList.size();

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Only document rows can be tapped; year headers report disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);

        return type == StatementAndTaxHeaderAndRow.TYPE_ROW;
    }

    @Override
    public StatementAndTaxHeaderAndRow getItem(int position) {
        return mStatementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for an index outside the list and also for a header item, whose statement is
     * null.
     */
    public Statement getStatement(int position) {

        if (position >= 0 && position < mStatementList.size() )
            return mStatementList.get(position).getStatement();

        return null;

    }

    /**
     * Two view types make the ListView pass getView only a recycled view of the same kind, so a
     * header layout is never reused for a row.
     */
    public int getViewTypeCount() {
        return StatementAndTaxHeaderAndRow.MAX_TYPES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        int type = getItemViewType(position);
        StatementAndTaxHeaderAndRow headeAndRow = getItem(position);

        if (type == StatementAndTaxHeaderAndRow.TYPE_ROW) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_statement, parent, false);
            }

            holder = ViewHolder.resolveViewHolder(convertView, documentRow);
            holder.setTextViewText(R.id.statement_title, headeAndRow.statement.getStatementTitle());

            if (mType == DocumentsEvent.DocumentsType.STATEMENT) {
                holder.setTextViewText(R.id.statement_date_range, headeAndRow.statement.getDateRange());
                holder.setViewVisible(R.id.statement_date_range, true);
            } else {

                // Tax rows show only the title, so it is centred vertically and restyled while the
                // date range is hidden.
                TextView title = holder.getTextView(R.id.statement_title);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();

                params.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(params);
                title.setTextAppearance(R.style.CaptionText_Primary);
                holder.setViewVisible(R.id.statement_date_range, false);
            }

            if (mType == DocumentsEvent.DocumentsType.TAX) {

                // The divider is inset by the left padding on both sides when another row follows;
                // before a header or at the end of the list the margins stay zero and it spans the
                // full width.
                int leftMargin = 0;

                if (position < getCount() - 1 && getItemViewType(position + 1) == StatementAndTaxHeaderAndRow.TYPE_ROW)
                    leftMargin =  convertView.getResources().getDimensionPixelSize(R.dimen.padding_primary_left);

                View div = holder.getView(R.id.div);
                RelativeLayout.LayoutParams divParams = (RelativeLayout.LayoutParams) div.getLayoutParams();

                divParams.setMargins(leftMargin, 0, leftMargin , 0);
                div.setLayoutParams(divParams);
            }

        } else {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_tax_header, parent, false);
            }

            holder = ViewHolder.resolveViewHolder(convertView, taxHeader);
            holder.setTextViewText(R.id.tax_header, String.valueOf(headeAndRow.getTaxYear()));


        }


        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return mStatementList.get(position).mType;
    }

    /**
     * Ids handed to ViewHolder.resolveViewHolder for the header layout; documentRow below does the
     * same for the row layout.
     */
    private final int[] taxHeader = new int[]{
            R.id.tax_header
    };

    private final int[] documentRow = new int[]{
            R.id.statement_title,
            R.id.statement_date_range,
            R.id.div

    };

    public void setDocuments(HashMap<Integer , ArrayList<Statement>> documentsMap, DocumentsEvent.DocumentsType type) {
        // A null map is treated as empty, which leaves no year options and no items.
        if (documentsMap == null) {
            documentsMap = new HashMap<>();
        }

        mType = type;
        mDocumentsMap = documentsMap;
        mKeySet.clear();
        // The item list is cleared but not refilled here; nothing shows until filterDocuments is
        // called.
        mStatementList.clear();

        if (!documentsMap.isEmpty()) {

            List<Integer> list = new ArrayList<>(documentsMap.keySet());
            Collections.sort(list);

            // Years are sorted ascending and copied back to front, so keys 1, 3, 2 give options
            // "3", "2", "1".
            for (int i = list.size() - 1; i >= 0 ; i--) {
                Integer anInt = list.get(i);
                mKeySet.add(anInt.toString());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the same list instance that setDocuments clears and refills.
     */
    public List<String> getSpinnerOptions() {

        return mKeySet;

    }

    private void createHeadersAndRows(int taxYear) {
        createHeadersAndRows(taxYear, -1);
    }

    // rowLimit caps the total list size; -1 means no limit
    private void createHeadersAndRows(int taxYear, int rowLimit) {

        // Appends to the current list instead of replacing it, so rowLimit counts items already
        // added for other years; a year absent from the map adds nothing.
        if (mDocumentsMap == null)
            return;

        ArrayList<Statement> list = mDocumentsMap.get(taxYear);

        if (list == null)
            return;

        // Only tax documents are grouped under year headers; statements are listed without them.
        // A year whose header would leave no room under the limit for a row is left out.
        if (mType == DocumentsEvent.DocumentsType.TAX) {
            if (rowLimit != -1 && mStatementList.size() >= rowLimit - 1) {
                return;
            }
            StatementAndTaxHeaderAndRow header = new StatementAndTaxHeaderAndRow(StatementAndTaxHeaderAndRow.TYPE_CATEGORY_HEADER, taxYear);
            mStatementList.add(header);
        }

        for (Statement statement : list) {

            // Once the list reaches rowLimit, the remaining statements of this year are skipped.
            if (rowLimit == -1 || mStatementList.size() < rowLimit) {
                StatementAndTaxHeaderAndRow row = new StatementAndTaxHeaderAndRow(statement);
                mStatementList.add(row);
            }

        }
    }

    /**
     * The whole current year is added first, then the previous year until the list holds 12 items.
     * With five tax documents this year, a header and five rows make 6, the earlier header makes
     * 7, and five earlier rows fill it to 12; for statements, seven earlier rows follow the five.
     */
    private void createHeadersAndRowsForPastTwelveMonths() {
        Calendar c = Calendar.getInstance();
        createHeadersAndRows(c.get(Calendar.YEAR));

        Calendar previousYearCal = Calendar.getInstance();
        previousYearCal.add(Calendar.YEAR, -1);

        createHeadersAndRows(previousYearCal.get(Calendar.YEAR), 12);
    }

    public void filterDocuments(String option) {

        // A null option leaves the list as it was and does not notify.
        if (option == null)
            return;

        mStatementList.clear();

        // Options are compared with the localized strings, so they must come from the same
        // resources; any other option is read as a year number.
        if (option.equals(mContext.getString(R.string.ytd))) {
            Calendar c = Calendar.getInstance();
            createHeadersAndRows(c.get(Calendar.YEAR));
        } else if (option.equals(mContext.getString(R.string.past_12_months))) {
            createHeadersAndRowsForPastTwelveMonths();
        }  else if (option.equals(mContext.getString(R.string.all_documents))) {

            // mKeySet is newest first, so all years appear in descending order.
            for (int i = 0; i < mKeySet.size(); i++) {
                createHeadersAndRows(Integer.parseInt(mKeySet.get(i)));
            }

        }  else {
            createHeadersAndRows(Format.parseInt(option));
        }

        notifyDataSetChanged();

    }
}
