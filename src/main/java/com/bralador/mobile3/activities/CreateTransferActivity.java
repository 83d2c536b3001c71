/*
 * Runs the create-transfer flow inside a single fragment container. A landing fragment comes
 * first, and the OnCreateTransfer callback pushes the new-transfer and review fragments onto the
 * back stack. transferSpinner holds the selected transfer mode: it starts as MODE_ACH_DEPOSIT when
 * the selected account reports ACH banking status available and MODE_INTERNAL otherwise. The mode
 * survives recreation through the saved instance state and is passed to NewTransferFragment. The
 * action bar's close button and the back key both go through onBackPressed, which restores the
 * title once the back stack is empty.
 */
package com.bralador.mobile3.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.transfer.NewTransferFragment;
import com.bralador.mobile3.transfer.OnCreateTransfer;
import com.bralador.mobile3.transfer.ReviewTransferFragment;
import com.bralador.mobile3.transfer.TransferBrokerageLandingFragment;

public class CreateTransferActivity extends BaseActivity implements OnCreateTransfer {

    // transfer modes
    public static final int MODE_ACH_DEPOSIT = 0;
    public static final int MODE_INTERNAL = 2;

    // fragment tags
    public static final String TAG_NEW_TRANSFER = "tagNewTransfer";
    public static final String TAG_REVIEW_TRANSFER = "tagReviewTransfer";

    private static final String TRANSFER_SPINNER_POS = "TRANSFER_SPINNER_POS";

    private ActionBar mActionBar;
    /**
     * Current transfer mode. It is restored from TRANSFER_SPINNER_POS after recreation and chosen
     * in onCreate on a fresh start.
     */
    private int transferSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_transfer);

        if (savedInstanceState != null) {
            transferSpinner = savedInstanceState.getInt(TRANSFER_SPINNER_POS);
        }

        // set display flags of action bar
        mActionBar = getAppActionBar();
        mActionBar.addDisplayFlags(1);
        setCancelButton();

        // Only a fresh start adds the landing fragment. After recreation the fragment manager
        // brings back the earlier fragments and back stack.
        if (savedInstanceState == null) {
            boolean achAvailable = Base.getCashManager().getBanking(Base.getAccountManager().getSelectedAccount()).isAchBankingStatusAvailable();
            // default to ACH transfer if available, otherwise internal transfer
            transferSpinner = achAvailable ? MODE_ACH_DEPOSIT : MODE_INTERNAL;

            getSupportFragmentManager().beginTransaction().add(R.id.create_transfer_fragment_container, new TransferBrokerageLandingFragment()).commit();
        }
    }

    private void setCancelButton() {
        // Left padding comes from padding_12 and right padding from padding_30. Tapping the icon
        // behaves exactly like the back key.
        ImageView button = (ImageView) mActionBar.getComponent(1);
        // set padding for action bar button
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_30);
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.padding_12);
        button.setPadding(leftPadding, 0, padding, 0);
        button.setImageResource(R.drawable.ic_close_black_24dp);
        InstrumentationCallbacks.setOnClickListenerCalled(button, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }

        });
    }

    @Override
    public void onCreateTransfer(int mode, int now) {

        switch (mode) {


            case MODE_INTERNAL:
                transferSpinner = now;
                setTitle(R.string.new_transfer);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.create_transfer_fragment_container, NewTransferFragment.newInstance(transferSpinner), TAG_NEW_TRANSFER)
                        .addToBackStack(TAG_NEW_TRANSFER)
                        .commit();
                break;

            case 4: {
                setTitle(R.string.transfer);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.create_transfer_fragment_container, new ReviewTransferFragment(), TAG_REVIEW_TRANSFER)
                        .addToBackStack(TAG_REVIEW_TRANSFER)
                        .commit();

                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super, so the count already reflects the pop just made. For example,
        // backing out of the new-transfer step leaves 0 entries.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) { // change title to "New Transfer" if back to landing (0 in back stack)
            mActionBar.setTitle(R.string.new_transfer);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TRANSFER_SPINNER_POS, transferSpinner);
    }

    /**
     * Changes only the stored mode and replaces no fragment. onSaveInstanceState keeps this value.
     */
    public void setTransferSpinner(int option) {
        transferSpinner = option;
    }
}
