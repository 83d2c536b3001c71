/*
 * Shows the account alerts screen by inflating its layout into the container without attaching it,
 * leaving attachment to the fragment framework.
 */
package com.bralador.mobile3.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bralador.mobile3.R;

public class AccountAlertsFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_account_alerts, container, false);
  }
}
