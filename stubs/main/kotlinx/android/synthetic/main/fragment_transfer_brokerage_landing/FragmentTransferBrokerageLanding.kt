// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin generated
// for this layout (kotlinx.android.synthetic); only the ids the code uses.
package kotlinx.android.synthetic.main.fragment_transfer_brokerage_landing

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bralador.mobile3.R

val Fragment.deposit_navigation: LinearLayout get() = view!!.findViewById(R.id.deposit_navigation)
val Fragment.withdrawal_navigation: LinearLayout get() = view!!.findViewById(R.id.withdrawal_navigation)
val Fragment.internal_navigation: LinearLayout get() = view!!.findViewById(R.id.internal_navigation)
val Fragment.brokerage_navigation: LinearLayout get() = view!!.findViewById(R.id.brokerage_navigation)
