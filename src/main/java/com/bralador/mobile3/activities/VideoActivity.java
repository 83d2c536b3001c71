/*
 * Shows the video screen when the user is entitled to view videos. It places the video fragment
 * straight into the window's content area, with no layout of its own, and builds its action menu
 * from several menu resources.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.video.ThomsonReutersVideoFragment;

public class VideoActivity extends BaseActivity {
    private ActionBar mActionBar;
    private ThomsonReutersVideoFragment mVideoFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, VideoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after finish() keeps the fragment from being added for a user without
        // video access.
        if (!Base.getEntitlementsManager().canViewVideos()) {
            finish();
            return;
        }

        mActionBar = getAppActionBar();
        mActionBar.addDisplayFlags(1);

        if (savedInstanceState == null) {
            // android.R.id.content is used because no content view is set; the saved-state test
            // and the null check stop a second copy from being added.
            mVideoFragment = (ThomsonReutersVideoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (mVideoFragment == null) {
                mVideoFragment = new ThomsonReutersVideoFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, mVideoFragment)
                        .commit();
            }
        }
    }

    @Override
    public boolean onCreateActionMenu(Menu menu, MenuInflater inflater) {
        // Items are inserted in inflation order: trade, login and search go in before the base
        // class adds its items, and the more and overflow menus come after them.
        inflater.inflate(R.menu.action_trade, menu);
        inflater.inflate(R.menu.action_login_top, menu);
        inflater.inflate(R.menu.action_search, menu);
        super.onCreateActionMenu(menu, inflater);
        inflater.inflate(R.menu.action_more, menu);
        inflater.inflate(R.menu.menu_overflow, menu);
        return true;
    }
}
