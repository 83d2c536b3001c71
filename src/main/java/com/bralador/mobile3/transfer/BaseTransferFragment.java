/*
 * Fragment subclass for transfers that adds no members of its own.
 */
package com.bralador.mobile3.transfer;

import androidx.fragment.app.Fragment;

public class BaseTransferFragment extends Fragment {
}
