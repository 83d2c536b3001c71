/*
 * Hosts the fund-transfer flow. It first checks that the user may transfer funds, then shows a
 * TransferFragment built from the launching intent's extras. As that fragment's OnTransfer
 * listener, it either swaps in a detail screen on the back stack or starts another activity,
 * depending on the chosen transfer type. Every exit goes through finish(), which unloads banking
 * data from the cash manager, so that cleanup also runs when the entitlement check fails in
 * onCreate.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.tdax.TDAXWebviewActivity;
import com.bralador.mobile3.transfer.ReviewTransferFragment;
import com.bralador.mobile3.transfer.TransferFragment;
import com.bralador.mobile3.transfer.UpComingTransferFragment;
import com.bralador.mobile3.transfer.WireInstructionFragment;

public class TransferActivity extends BaseActivity implements TransferFragment.OnTransfer {

    /**
     * Each tag names both a fragment and its back-stack entry, so either can be looked up with the
     * same string.
     */
    public static final String TAG_INACTIVE_TRANSFER = "tagInactiveTransfer";
    public static final String TAG_REVIEW_TRANSFER = "tagReviewTransfer";
    public static final String TAG_UPCOMING_TRANSFER = "tagUpcomingTransfer";
    public static final String TAG = TransferActivity.class.getSimpleName();
    private static final String TAG_WIRE_INSTRUCTION = "tagWireInstruction";
    private ActionBar mActionBar;
    private TransferFragment mTransferFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, TransferActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_funds);

        // The content view is already set, but returning here skips the action bar and fragment
        // setup, while finish() still unloads banking data.
        if (!Base.getEntitlementsManager().canTransferFunds()) {
            finish();
            return;
        }

        mActionBar = getAppActionBar();
        mActionBar.addDisplayFlags(1);
        mActionBar.setDisplayShadow(true);

        setTitle(R.string.transfer_funds_title);

        // On recreation the fragment manager restores the fragment by itself, so the lookup and
        // add run only on a fresh start, and mTransferFragment stays unset after a restore.
        if (savedInstanceState == null) {
            mTransferFragment = (TransferFragment) getSupportFragmentManager().findFragmentById(R.id.transfer_funds_fragment_container);
            if (mTransferFragment == null) {
                mTransferFragment = new TransferFragment();
                // All launch extras are passed to the fragment unchanged as its arguments.
                mTransferFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.transfer_funds_fragment_container, mTransferFragment, "Transfer")
                        .commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void finish() {
        // Unloading runs before super.finish(), so banking state in the cash manager is released
        // no matter which path closes the screen.
        Base.getCashManager().unloadBanking();
        super.finish();
    }

    /**
     * Shows the screen or starts the activity that matches the chosen transfer type.
     */
    @Override
    public void onTransferClick(String tag, int transferType) {
        // Types 0, 1, 4 and 5 replace the container's fragment and push the change on the back
        // stack, so Back returns to the previous screen. Types 6 and 7 start other activities and
        // leave the stack alone, and any other value does nothing.
        switch (transferType) {

            case 0:
                setTitle(R.string.upcoming_transfers);
                // setAllowOptimization(true) lets the fragment manager reorder and merge the
                // operations of this transaction with others pending.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.transfer_funds_fragment_container,
                                UpComingTransferFragment.newInstance(tag, transferType), TAG_UPCOMING_TRANSFER)
                        .addToBackStack(TAG_UPCOMING_TRANSFER)
                        .setAllowOptimization(true)
                        .commit();
                break;

            // Uses the same fragment class as type 0; only the tag and the type value passed to
            // newInstance differ.
            case 1:
                setTitle(R.string.inactive_transfers);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.transfer_funds_fragment_container,
                                UpComingTransferFragment.newInstance(tag, transferType), TAG_INACTIVE_TRANSFER)
                        .addToBackStack(TAG_INACTIVE_TRANSFER)
                        .setAllowOptimization(true)
                        .commit();
                break;

            case 4:
                setTitle(R.string.transfer);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.transfer_funds_fragment_container, new ReviewTransferFragment(), TAG_REVIEW_TRANSFER)
                        .addToBackStack(TAG_REVIEW_TRANSFER)
                        .setAllowOptimization(true)
                        .commit();
                break;

            case 5:
                setTitle(R.string.wire_instruction);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.transfer_funds_fragment_container, WireInstructionFragment.newInstance(tag), TAG_WIRE_INSTRUCTION)
                        .addToBackStack(TAG_WIRE_INSTRUCTION)
                        .setAllowOptimization(true)
                        .commit();

                break;

            case 6: {

                startActivity(TDAXWebviewActivity.Companion.newIntent(this, "manageconnections"));

                break;
            }
            case 7:

                startActivity(new Intent(TransferActivity.this, CreateTransferActivity.class));

                break;

        }
    }
}
