/*
 * Hosts CustomColumnPickerFragment and hands it the "columnsRawId" and "settingsType" extras set
 * by createIntent. On back it reads the stored column string for that settings type from
 * AccountSettings. When one is returned, it sends two analytics events built from the type and the
 * columns.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile3.R;
import com.bralador.mobile3.home.CustomColumnPickerFragment;
import com.bralador.mobile3.settings.AccountSettings;

public class CustomColumnPickerActivity extends BaseActivity {

    public static Intent createIntent(Context context, int columnsRawId, String type) {
        Intent intent = new Intent(context, CustomColumnPickerActivity.class);
        intent.putExtra("columnsRawId", columnsRawId);
        intent.putExtra("settingsType", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        UiUtils.setMainFragment(this, CustomColumnPickerFragment.class, getIntent()
                .getExtras(), R.id.fragment_container);
        getAppActionBar().addDisplayFlags(1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Builds tag values as "android:phone:" + type + ":" + columns. For example, type
        // "positions" with columns "a,b" gives "android:phone:positions:a,b".
        String type = getIntent().getStringExtra("settingsType");
        String rawColumns = AccountSettings.getColumns(type, "");

        // Both events are sent only when a column string is returned.
        if (rawColumns != null) {
            Tracker.track(new Tag(14, "android:phone:" + type + ":" + rawColumns));
            Tracker.track(new Action("android:phone:" + type + ":event30", VendorType.OMNITURE));
        }
    }
}
