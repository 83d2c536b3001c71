/*
 * Opens two information screens without a back end or log-in. One test checks that the trade
 * definitions screen puts exactly two tabs in its action bar, letter index first and definitions
 * second, with titles from string resources. The other checks that the pattern day trader notice's
 * text opens with the rule's sentence.
 */
package com.bralador.mobile3.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.PatternDayTraderLearnMoreActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trade ticket's information screens: trade definitions and the pattern day trader notice. */
@RunWith(RobolectricTestRunner.class)
public class TradeDefinitionsActivityTest {
    @Test
    public void tradeDefinitionsShowLetterIndexAndDefinitionTabs() {
        Context context = RuntimeEnvironment.getApplication();
        TradeDefinitionsActivity activity = Robolectric.buildActivity(TradeDefinitionsActivity.class).setup().get();
        // Tabs may be added by work posted to the main looper, so it is idled before the tabs are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.getAppActionBar().getTabLayout();
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.trade_definitions_letter_index_title), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.trade_definitions_definitions_title), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void patternDayTraderNoticeExplainsTheRule() {
        PatternDayTraderLearnMoreActivity activity = Robolectric.buildActivity(PatternDayTraderLearnMoreActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.activity_pattern_day_trader_learn_more_text);
        // Only the opening words are compared, so edits to the rest of the notice do not break the
        // test.
        assertTrue(text.getText().toString().startsWith("Any account that executes four round-trip orders"));
    }
}
