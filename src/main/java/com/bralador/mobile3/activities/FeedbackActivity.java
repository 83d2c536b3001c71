/*
 * Shows the feedback screen by placing a feedback fragment in a container, and gives that fragment
 * the first chance to handle the back button. The fragment is looked up before it is created, so
 * one that is already attached is reused rather than duplicated.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralador.mobile3.R;
import com.bralador.mobile3.settings.FeedbackFragment;

public class FeedbackActivity extends BaseActivity {
    private FeedbackFragment mFeedbackFragment;

    /**
     * Returns an intent for launching the Feedback activity.
     * @param context The context to use for creating a new {@code Intent}.
     * @return The new {@link Intent}.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // A fragment the fragment manager restored when the activity was recreated is found here,
        // so a second copy is not added on top of it.
        mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.feedback_fragment_container);
        if (mFeedbackFragment == null) {
            mFeedbackFragment = new FeedbackFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.feedback_fragment_container, mFeedbackFragment).commit();
        }

        getAppActionBar().addDisplayFlags(1);
    }

    @Override
    public void onBackPressed() {
        // The default back behavior runs only when there is no fragment or its handleBack returns
        // false.
        if (mFeedbackFragment == null || !mFeedbackFragment.handleBack()) {
            super.onBackPressed();
        }
    }
}
