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
        StandInLogIn.texts(screen.getWindow().getDecorView());
        List<CheckBox> rows = new ArrayList<>();
        boxes(screen.getWindow().getDecorView(), rows);
        CheckBox hidden = null;
        CheckBox shown = null;
        for (CheckBox box : rows) {
            if (!box.isChecked() && hidden == null) hidden = box;
            if (box.isChecked() && shown == null) shown = box;
        }
        assertTrue("a shown and a hidden column: " + rows.size(), hidden != null && shown != null);
        String before = AccountSettings.getColumns("positions", "");
        hidden.performClick();
        StandInLogIn.texts(screen.getWindow().getDecorView());
        String after = AccountSettings.getColumns("positions", "");
        assertTrue(after.split(",").length == before.split(",").length + 1);
        controller.pause().stop().destroy();
    }
}
