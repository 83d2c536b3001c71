package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.education.EducationFragment;

/**
 * Hosts the education fragment, opening the tab named by the last path segment of the intent data if present.
 */
public class EducationVideoActivity extends BaseActivity {
    private static final String TAG_EDUCATION = "tag_education";

    private EducationFragment mEducationFragment;
    private ActionBar mActionBar;

    /**
     * Returns an intent for launching the Education activity.
     * @param context The context to use for creating a new {@code Intent}.
     * @return The new {@link Intent}.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, EducationVideoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_video);

        mActionBar = getAppActionBar();
        mActionBar.addDisplayFlags(1);
        mActionBar.setDisplayShadow(false);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            mEducationFragment = (EducationFragment) getSupportFragmentManager().findFragmentById(R.id.education_video_fragment_container);
            if (mEducationFragment == null) {
                mEducationFragment = new EducationFragment();

                // Without intent data the fragment gets no arguments at all, so "extraTab" is
                // absent rather than empty.
                if (getIntent().getData() != null) {
                    Bundle args = new Bundle();
                    // For data ending in "/education/videos", the tab name passed is "videos".
                    args.putString("extraTab", getIntent().getData().getLastPathSegment());
                    mEducationFragment.setArguments(args);
                }

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.education_video_fragment_container, mEducationFragment, TAG_EDUCATION).commit();
            }
        }
    }
}
