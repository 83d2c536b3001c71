/*
 * Builds the ViewPager2 pages from a list of message modules. Each module pairs a module type with
 * a payload, and the type decides which card fragment is created and what type the payload is cast
 * to. Call payloads become a day-trading card or a calls card, and contact-info payloads are read
 * as an email string. Transition-hub modules, unlisted types and out-of-range positions all
 * produce a transition-hub fragment.
 */
package com.bralador.mobile3.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.bralador.mobile.model.balances.Call
import com.bralador.mobile3.activities.CallsCardFragment
import com.bralador.mobile3.activities.DayTradingCardFragment
import com.bralador.mobile3.activities.TransitionHubFragment
import com.bralador.mobile3.presenter.dashboard.MessagesPresenter
import com.bralador.mobile3.trade.PatternDayTradingUtil

class BalanceCallsThViewPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle, var messageModulesList: List<Pair<MessagesPresenter.MessageModuleType, Any?>>) :
        FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return messageModulesList.size
    }

    override fun createFragment(position: Int): Fragment {
        // A position at or past the list's end (for example position 3 with two modules) skips the
        // `when` and gets the transition-hub fallback below instead of an index exception.
        if (messageModulesList.isNotEmpty() && messageModulesList.size > position) {
            when (messageModulesList[position].first) {
                MessagesPresenter.MessageModuleType.CALLS -> {
                    val call = messageModulesList[position].second as Call
                    // A call that PatternDayTradingUtil.isCallPDT accepts gets the day-trading
                    // card, which receives only the title and value.
                    if (PatternDayTradingUtil.isCallPDT(call)) {
                        return DayTradingCardFragment.newInstance(call.title, call.callValue)
                    }
                    // currentValue must be non-null here or the `!!` throws. The last argument is
                    // true only when currentValue is a number, and false when it is NaN.
                    return CallsCardFragment.newInstance(call.title, call.callMessage, call.callValue, call.accountLabel, call.currentValue!!, !java.lang.Double.isNaN(call.currentValue!!))
                }
                MessagesPresenter.MessageModuleType.CONTACT_INFO -> {
                    // For CONTACT_INFO the payload must be a String, which is passed on as the
                    // email. Any other payload type throws ClassCastException.
                    val email = messageModulesList[position].second as String
                    return ClientContactVerificationCardFragment.newInstance(email)
                }
                MessagesPresenter.MessageModuleType.TRANSITION_HUB -> return TransitionHubFragment.newInstance()
                else -> {
                }
            }
        }
        return TransitionHubFragment.newInstance()
    }
}
