/*
 * Builds each help screen directly from its createIntent with Robolectric, with no back end or
 * log-in, and reads the text views back to check that the strings passed in appear unchanged.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.bralador.mobile3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help-text screens of balances and of the call messages show the text they are opened with. */
@RunWith(RobolectricTestRunner.class)
public class BalanceHistoryDefinitionActivityTest {

    @Test
    public void balanceHistoryHelpShowsItsDefinition() {
        Context context = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume, so the definition view is
        // filled before it is read.
        BalanceHistoryDefinitionActivity screen = Robolectric.buildActivity(BalanceHistoryDefinitionActivity.class,
                BalanceHistoryDefinitionActivity.Companion.createIntent(context, "Your account value at each day's close.")).setup().get();
        assertEquals("Your account value at each day's close.",
                ((TextView) screen.findViewById(R.id.definition_text)).getText().toString());
    }

    @Test
    public void messagesHelpShowsTitleAndMessage() {
        Context context = RuntimeEnvironment.getApplication();
        MessagesDefinitionActivity screen = Robolectric.buildActivity(MessagesDefinitionActivity.class,
                MessagesDefinitionActivity.Companion.createIntent(context, "Sweeps", "Cash swept to the bank.")).setup().get();
        // Title and message land in separate views, in the order createIntent takes them.
        assertEquals("Sweeps", ((TextView) screen.findViewById(R.id.calls_message_title)).getText().toString());
        assertEquals("Cash swept to the bank.", ((TextView) screen.findViewById(R.id.message_text)).getText().toString());
    }
}
