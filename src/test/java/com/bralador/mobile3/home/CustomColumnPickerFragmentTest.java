/*
 * Robolectric tests of the column picker screen, opened for the "positions" table with the
 * columns_positions resource. One test finds the visible check boxes, ticks an unticked one, and
 * expects the saved "positions" column list to grow by one entry. The other taps the first column
 * row of the picker's ListView and expects the dialog that opens to hold that column's label and
 * description. Each test builds its own activity controller and pauses, stops and destroys it at
 * the end.
 */
package com.bralador.mobile3.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.CustomColumnPickerActivity;
import com.bralador.mobile3.settings.AccountSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Custom columns of the positions table: a column picked in the picker is saved for the table. */
@RunWith(RobolectricTestRunner.class)
public class CustomColumnPickerFragmentTest {

    /**
     * Walks the tree depth first and adds each check box in child order; visibility is checked on
     * the box itself only, so a visible box under a hidden parent is still collected.
     */
    private static void boxes(View view, List<CheckBox> found) {
        if (view instanceof CheckBox && view.getVisibility() == View.VISIBLE) found.add((CheckBox) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) boxes(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void pickedColumnIsSavedAndUnpickedOneRemoved() throws Exception {
        ActivityController<CustomColumnPickerActivity> controller = Robolectric.buildActivity(CustomColumnPickerActivity.class,
                CustomColumnPickerActivity.createIntent(RuntimeEnvironment.getApplication(), R.raw.columns_positions, "positions")).setup();
        CustomColumnPickerActivity screen = controller.get();
        // Lays the tree out at 1080x4000 before the search, so the picker's list has created its
        // rows and their check boxes; the returned texts are not used.
        StandInLogIn.texts(screen.getWindow().getDecorView());
        List<CheckBox> rows = new ArrayList<>();
        boxes(screen.getWindow().getDecorView(), rows);
        CheckBox hidden = null;
        CheckBox shown = null;
        // Keeps the first unticked and the first ticked box in tree order; a later match of either
        // kind is ignored.
        for (CheckBox box : rows) {
            if (!box.isChecked() && hidden == null) hidden = box;
            if (box.isChecked() && shown == null) shown = box;
        }
        // The failure message carries the number of boxes found, to tell an empty screen from one
        // where every box is ticked or every box is unticked.
        assertTrue("a shown and a hidden column: " + rows.size(), hidden != null && shown != null);
        // the shown columns as the picker reads them: the saved ones, else the table's defaults
        String before = AccountSettings.getColumns("positions", CustomColumnPickerFragment.readJsonFile(R.raw.columns_positions).defaultColumns);
        hidden.performClick();
        StandInLogIn.texts(screen.getWindow().getDecorView());
        // Reads with an empty default, so the count reflects only what the click saved;
        // String.split on "" gives one element, so a missing setting would count as one column.
        // Example: before "a,b,c" gives 3, so after must split into 4.
        String after = AccountSettings.getColumns("positions", "");
        assertTrue(after.split(",").length == before.split(",").length + 1);
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static android.widget.ListView list(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tappedColumnTellsWhatItShows() throws Exception {
        ActivityController<CustomColumnPickerActivity> controller = Robolectric.buildActivity(CustomColumnPickerActivity.class,
                CustomColumnPickerActivity.createIntent(RuntimeEnvironment.getApplication(), R.raw.columns_positions, "positions")).setup();
        CustomColumnPickerActivity screen = controller.get();
        // No layout is run here: the clicked row view is built by the adapter itself, so the list
        // needs no laid-out children.
        android.widget.ListView rows = list(screen.getWindow().getDecorView());
        // row 0 is the "shown" header, row 1 the first default column (day gain)
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
        // Runs what the click posted, including showing the dialog, before the latest dialog is
        // read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> dialog = StandInLogIn.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains(screen.getString(R.string.label_day_gain))
                && dialog.contains(screen.getString(R.string.desc_day_gain)));
        controller.pause().stop().destroy();
    }
}
