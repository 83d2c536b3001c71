/*
 * Shows a settings screen with two spinners: one for the unlock validation method and one for the
 * lock timeout. Each spinner gets its entries from a fixed table in its own adapter. On creation
 * the stored values are read from the settings API and mapped to spinner positions. After the user
 * touches a spinner, any selection on it writes both spinner values back through
 * setValidateUnlockSettings. Moving the method to PIN from another method also starts the new-PIN
 * flow, and its result is shown as a toast.
 */
package com.bralador.xplat.core.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bralador.xplat.core.AuthorizationSettings;
import com.bralador.xplat.core.BiometricStatus;
import com.bralador.xplat.core.IdentityType;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.SettingsApi;
import com.bralador.xplat.core.ValidateIdentityCallback;
import com.bralador.xplat.core.ValidateIdentityResult;
import com.bralador.xplat.core.XplatCoreLib;

import javax.annotation.Nonnull;

public class SettingsActivity  extends AppCompatActivity  {
    private Spinner unlockMethod;
    private Spinner unlockTimeout;

    private UnlockMethodSpinnerAdapter unlockMethodSpinnerAdapter;
    private UnlockTimeoutSpinnerAdapter unlockTimeoutSpinnerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xplat_content_auth_settings);

        configureUI();
    }

    /**
     * Selections are set before the listeners are attached, and each listener ignores selections
     * until a touch arrives. Restoring the stored values here therefore does not write settings
     * back.
     */
    private void configureUI() {
        AuthorizationSettings authSettings = XplatCoreLib.getXplatCore().getSettingsApi().getAuthSettings();

        unlockMethodSpinnerAdapter = new UnlockMethodSpinnerAdapter();

        this.unlockMethod = findViewById(R.id.spn_unlock_method);
        this.unlockMethod.setAdapter(unlockMethodSpinnerAdapter);
        // getPosition finds the stored IdentityType's index in the adapter's value table, e.g. PIN
        // gives 1.
        this.unlockMethod.setSelection(unlockMethodSpinnerAdapter.getPosition(authSettings.getUnlockValidationMethod()));
        // Each spinner gets its own listener instance, so touching one spinner does not arm the
        // other.
        SpinnerListener unlockMethodListener = new SpinnerListener();
        this.unlockMethod.setOnItemSelectedListener(unlockMethodListener);
        this.unlockMethod.setOnTouchListener(unlockMethodListener);

        unlockTimeoutSpinnerAdapter = new UnlockTimeoutSpinnerAdapter();
        this.unlockTimeout = findViewById(R.id.spn_unlock_timeout);
        this.unlockTimeout.setAdapter(unlockTimeoutSpinnerAdapter);
        // Stored minutes map to positions: 0 to 0, 5 to 1, 10 to 2 and 15 to 3.
        this.unlockTimeout.setSelection(unlockTimeoutSpinnerAdapter.getPosition(authSettings.getLockTimeoutInMinutes()));
        SpinnerListener unlockTimeoutListener = new SpinnerListener();
        this.unlockTimeout.setOnItemSelectedListener(unlockTimeoutListener);
        this.unlockTimeout.setOnTouchListener(unlockTimeoutListener);

    }

    /**
     * Reads the stored method before writing so the PIN check can compare old and new. Both
     * spinners are saved together, whichever one changed.
     */
    private void updateSettings() {
        System.out.println("update settings...");
        SettingsApi settings = XplatCoreLib.getXplatCore().getSettingsApi();
        IdentityType current = settings.getAuthSettings().getUnlockValidationMethod();
        IdentityType selected = unlockMethodSpinnerAdapter.getValue(unlockMethod.getSelectedItemPosition());

        settings.setValidateUnlockSettings(
                selected,
                unlockTimeoutSpinnerAdapter.getValue(unlockTimeout.getSelectedItemPosition())
        );
        // The new-PIN flow starts only on a move into PIN, e.g. PASSWORD to PIN. Saving while PIN
        // is already stored does not start it again.
        if (current != IdentityType.PIN && selected == IdentityType.PIN) {
            XplatCoreLib.getXplatCore().getAuthorizationApi().setNewPin(new ValidateIdentityCallback() {
                @Override
                public void result(@Nonnull ValidateIdentityResult validateIdentityResult) {
                    // The toast shows the enum constant name of the result.
                    Toast.makeText(SettingsActivity.this, "new pin set: " + validateIdentityResult.name(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Separates user choices from programmatic ones, since a Spinner also reports selections made
     * by setSelection or layout. Updates are gated on a prior touch.
     */
    private class SpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        private boolean userSelected = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (userSelected) {
                updateSettings();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Once set, the flag stays true for the life of the listener. Returning false lets the
            // spinner still handle the touch and open its dropdown.
            this.userSelected = true;
            return false;
        }
    }

    /**
     * Pairs display labels with IdentityType values by index, so the two arrays must keep the same
     * length and order.
     */
    private static class UnlockMethodSpinnerAdapter extends BaseAdapter {

        private final String[] choices = "Password,Pin,Biometric".split(",");
        private final IdentityType[] values = {IdentityType.PASSWORD, IdentityType.PIN, IdentityType.BIOMETRIC};

        @Override
        public int getCount() {
            int theCount = choices.length;
            // When biometrics are not READY the count drops from 3 to 2. The spinner then shows
            // only positions 0 and 1, which hides the last entry, Biometric.
            if (XplatCoreLib.getXplatCore().getAuthorizationApi().getBiometricStatus() != BiometricStatus.READY) {
                theCount--;
            }
            return theCount;
        }

        @Override
        public String getItem(int position) {
            return choices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Linear search by reference equality on the enum; returns -1 when the type is not in the
         * table.
         */
        public int getPosition(IdentityType identityType) {
            for(int x = 0; x < values.length; x++) {
                if (identityType == values[x]) {
                    return x;
                }
            }
            return -1;
        }

        public IdentityType getValue(int position) {
            return this.values[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Reuses a recycled row when the spinner supplies one and inflates a new row only when
            // it does not.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xplat_spinner_simple, parent, false);
            }

            TextView textView = convertView.findViewById(R.id.text);
            textView.setText(getItem(position));

            return convertView;
        }

    }

    /**
     * Labels and minute values line up by index, e.g. "5 minutes" at position 1 stores 5.
     */
    private static class UnlockTimeoutSpinnerAdapter extends BaseAdapter {
        private final String[] choices = "Immediately,5 minutes,10 minutes,15 minutes".split(",");
        private final int[] values = {0, 5, 10, 15};

        @Override
        public int getCount() {
            return choices.length;
        }

        @Override
        public String getItem(int position) {
            return choices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getValue(int position) {
            return values[position];
        }

        /**
         * Returns -1 for a minute value that is not in the table, e.g. 30.
         */
        public int getPosition(int value) {
            for(int x = 0; x < values.length; x++) {
                if (value == values[x]) {
                    return x;
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xplat_spinner_simple, parent, false);
            }

            TextView textView = convertView.findViewById(R.id.text);
            textView.setText(getItem(position));

            return convertView;
        }

    }
}
