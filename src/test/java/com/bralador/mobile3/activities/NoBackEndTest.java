/*
 * Checks how two research screens behave when no back end answers. The definitions list must hide
 * its progress view and never get an adapter. The indices screen must show its empty-state text
 * and no index name. Each test builds its activity with the activity's own intent factory and
 * waits on view state through StandInLogIn.waitFor before asserting, because loading ends
 * asynchronously.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.mobile3.R;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.presenter.balances.DefinitionsContract.DefinitionViewType;
import com.bralador.mobile3.presenter.balances.DefinitionsContract.DefinitionViewsLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The research part's screens when their back end does not answer (no server in this JVM). */
@RunWith(RobolectricTestRunner.class)
public class NoBackEndTest {
    @Test
    public void definitionsStopLoadingAndListNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefinitionActivity activity = Robolectric.buildActivity(DefinitionActivity.class, DefinitionActivity.Companion.createIntent(
                context, DefinitionViewsLayout.SINGLE_CASH_SUMMARY.toString(), DefinitionViewType.LIST.toString())).setup().get();
        View progress = activity.findViewById(R.id.fragment_definitions_progress);
        // The wait ends as soon as the progress view is no longer VISIBLE, which lets the next
        // line check that it became GONE rather than INVISIBLE.
        StandInLogIn.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
        // A null adapter means no rows were ever bound, which is stronger than an empty list.
        assertNull(((RecyclerView) activity.findViewById(R.id.fragment_definitions_list)).getAdapter());
    }

    @Test
    public void indicesShowTheirEmptyText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResearchActivity activity = Robolectric.buildActivity(ResearchActivity.class,
                ResearchActivity.Companion.createIntent(context, ResearchActivity.MODE_INDICES)).setup().get();
        String empty = context.getString(R.string.indices_empty);
        StandInLogIn.waitFor(() -> texts(activity.getWindow().getDecorView()).contains(empty));
        // The texts are read again after the wait so that the assertion message prints everything
        // the screen showed.
        String shown = texts(activity.getWindow().getDecorView());
        // Any index name here would mean quotes arrived even though nothing answered.
        assertTrue(shown, !shown.contains("S&P"));
    }
}
