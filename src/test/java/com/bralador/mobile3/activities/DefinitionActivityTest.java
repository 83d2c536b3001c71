/*
 * Opens DefinitionActivity with a layout name, a view type name and a title, waits until its list
 * has items from the fixture's back end, and lays the list out so that rows are bound. The tests
 * then read the shown text or each row's term and definition. The messages page is opened on its
 * own with a title and message and is read without waiting. The checks assume a fixed set of
 * terms: three margin terms, and four quote terms in a fixed order.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.presenter.balances.DefinitionsContract.DefinitionViewType;
import com.bralador.mobile3.presenter.balances.DefinitionsContract.DefinitionViewsLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Definitions of a screen's terms (from the content server) and the messages' definition page. */
@RunWith(RobolectricTestRunner.class)
public class DefinitionActivityTest extends BackEndFixture {
    private DefinitionActivity open(DefinitionViewsLayout layout, DefinitionViewType type) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefinitionActivity activity = Robolectric.buildActivity(DefinitionActivity.class,
                DefinitionActivity.Companion.createIntent(context, layout.toString(), type.toString(), "Margin terms")).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_definitions_list);
        // The list fills only after setup, so the test waits for at least one item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measuring and laying out at 1080 by 1920 binds view holders for the rows that fit. The
        // table test relies on this when it calls findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return activity;
    }

    @Test
    public void showsTheDefinitionsOfTheScreensTerms() throws Exception {
        DefinitionActivity activity = open(DefinitionViewsLayout.SINGLE_MARGIN_DETAIL_MARGIN, DefinitionViewType.LIST);
        String shown = texts(activity.getWindow().getDecorView());
        assertEquals("Margin terms", activity.getTitle().toString());
        // Only this layout's three terms are listed, so other screens' terms such as buying power
        // are absent.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.fragment_definitions_list)).getAdapter().getItemCount());
        assertTrue(shown, shown.contains("Maintenance requirement"));
        assertTrue(shown, shown.contains("The equity the account must keep to hold its margin positions."));
        assertFalse(shown, shown.contains("Stock buying power"));
    }

    @Test
    public void aTableShowsEachTermBesideItsDefinitionInTheScreensOrder() throws Exception {
        DefinitionActivity activity = open(DefinitionViewsLayout.TRADE_TICKET_QUOTE, DefinitionViewType.TWO_COLUMN_TABLE);
        RecyclerView list = activity.findViewById(R.id.fragment_definitions_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // This is null for a row that was not laid out, which would throw here if the rows did
            // not fit in 1920 pixels.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(((android.widget.TextView) row.findViewById(R.id.item_letter_index_definition_value)).getText()).append(" | ")
                    .append(((android.widget.TextView) row.findViewById(R.id.item_letter_index_definition_description)).getText()).append('\n');
        }
        // Each row is written as "term | definition" followed by a line break, in adapter order.
        assertEquals("Bid | The highest price a buyer is offering now.\nAsk | The lowest price a seller is asking now.\n"
                + "Last | The price of the latest trade.\nVolume | The number of shares traded today.\n", rows.toString());
    }

    @Test
    public void messagesDefinitionShowsTheCallsTitleAndMessage() {
        Context context = RuntimeEnvironment.getApplication();
        MessagesDefinitionActivity activity = Robolectric.buildActivity(MessagesDefinitionActivity.class,
                MessagesDefinitionActivity.Companion.createIntent(context, "Margin call", "Deposit $1,200.00 by Friday.")).setup().get();
        String shown = texts(activity.getWindow().getDecorView());
        // The title and message appear on consecutive lines of the joined text.
        assertTrue(shown, shown.contains("Margin call\nDeposit $1,200.00 by Friday."));
    }
}
