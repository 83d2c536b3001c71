/*
 * One screen serves five watchlist tasks, chosen by the extraMode intent extra. The static
 * create...Intent factories set that extra along with any id, name or symbol the task needs.
 * onCreate rejects a missing or out-of-range mode, sets the title from TITLES indexed by the mode,
 * and adds one fragment whose arguments are the whole intent extras bundle. Create, edit and copy
 * share EditWatchlistFragment, manage uses ManageWatchlistsFragment and select uses
 * SelectWatchlistsFragment.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.watchlist.EditWatchlistFragment;
import com.bralador.mobile3.watchlist.ManageWatchlistsFragment;
import com.bralador.mobile3.watchlist.SelectWatchlistsFragment;

public class WatchlistActivity extends BaseActivity {
    public static final int MODE_CREATE_WATCHLIST = 1;
    public static final int MODE_EDIT_WATCHLIST = 2;
    public static final int MODE_COPY_WATCHLIST = 3;
    public static final int MODE_MANAGE_WATCHLISTS = 4;
    public static final int MODE_SELECT_WATCHLIST = 5;

    public static final String TAG = WatchlistActivity.class.getSimpleName();

    public static final int MODE_INVALID = 0;
    /**
     * The array is indexed directly by mode value, so its order must follow the MODE_ constants:
     * index 0 serves MODE_INVALID and index 3 gives the copy title for MODE_COPY_WATCHLIST.
     */
    private static final int[] TITLES = {
            R.string.watchlist_invalid_name,
            R.string.watchlist_create_watchlist,
            R.string.watchlist_edit,
            R.string.watchlist_copy,
            R.string.watchlist_manage,
            R.string.watchlist_select
    };
    private int mMode;

    public static Intent createNewIntent(Context context) {
        return new Intent(context, WatchlistActivity.class)
                .putExtra("extraMode", MODE_CREATE_WATCHLIST);
    }

    /**
     * Edit and copy intents carry the same id and name extras; only the mode value differs.
     */
    public static Intent createEditIntent(Context context, Watchlist watchlist) {
        return new Intent(context, WatchlistActivity.class)
                .putExtra("extraMode", MODE_EDIT_WATCHLIST)
                .putExtra("extraId", watchlist.getLocalId())
                .putExtra("extraName", watchlist.getName());
    }

    public static Intent createCopyIntent(Context context, Watchlist watchlist) {
        return new Intent(context, WatchlistActivity.class)
                .putExtra("extraMode", MODE_COPY_WATCHLIST)
                .putExtra("extraId", watchlist.getLocalId())
                .putExtra("extraName", watchlist.getName());
    }

    public static Intent createManageIntent(Context context) {
        return new Intent(context, WatchlistActivity.class)
                .putExtra("extraMode", MODE_MANAGE_WATCHLISTS);
    }

    public static Intent createSelectIntent(Context context, String symbol) {
        return new Intent(context, WatchlistActivity.class)
                .putExtra("extraMode", MODE_SELECT_WATCHLIST)
                .putExtra("extraSymbol", symbol);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist_editor);

        mMode = getIntent().getIntExtra("extraMode", MODE_INVALID);
        // Any value outside 1 to 5 is logged and the activity closes without adding a fragment.
        // This includes the default 0 when the extra is absent.
        if (mMode < MODE_CREATE_WATCHLIST || mMode > MODE_SELECT_WATCHLIST) {
            TDALog.e(TAG, "Invalid watchlist mode!");
            finish();
        } else {
            getAppActionBar().addDisplayFlags(1);
            // The select-mode title is a format template that needs the symbol, so it is set in
            // the switch below.
            if (mMode != MODE_SELECT_WATCHLIST) {
                setTitle(TITLES[mMode]);
            }

            // A fragment is added only when the container is empty, which keeps a recreated
            // activity from stacking a second copy.
            if (getSupportFragmentManager()
                    .findFragmentById(R.id.watchlist_editor_fragment_container) == null) {
                // The editor is the default for create, edit and copy; the switch only overrides
                // manage and select.
                Class<? extends Fragment> fragmentClass = EditWatchlistFragment.class;
                switch (mMode) {
                    case MODE_MANAGE_WATCHLISTS:
                        fragmentClass = ManageWatchlistsFragment.class;
                        break;
                    case MODE_SELECT_WATCHLIST:
                        fragmentClass = SelectWatchlistsFragment.class;
                        //Update the title to include the symbol
                        Symbol symbol = Symbol.createSymbol(getIntent().getStringExtra("extraSymbol"));
                        // The symbol string from the intent is parsed by Symbol.createSymbol, and
                        // its display ticker is substituted into the title template.
                        setTitle(String.format(getString(TITLES[mMode]), symbol.getDisplayTicker()));
                        break;
                }

                // Fragment.instantiate builds the class through its no-argument constructor and
                // attaches the intent extras, including extraMode, as its arguments.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.watchlist_editor_fragment_container,
                                Fragment.instantiate(this, fragmentClass.getName(), getIntent().getExtras()))
                        .commit();
            }
        }
    }
}
