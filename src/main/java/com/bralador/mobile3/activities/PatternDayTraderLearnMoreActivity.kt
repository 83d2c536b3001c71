/*
 * Inflates a layout, adds a display flag to the action bar, and fills the screen's one text view
 * with PatternDayTradingUtil.learnMoreText.
 */
package com.bralador.mobile3.activities

import android.os.Bundle
import android.widget.TextView
import com.bralador.mobile3.R
import com.bralador.mobile3.trade.PatternDayTradingUtil

class PatternDayTraderLearnMoreActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pattern_day_trader_learn_more)
        appActionBar.addDisplayFlags(1024)

        val tvLearnMore = findViewById<TextView>(R.id.activity_pattern_day_trader_learn_more_text)
        tvLearnMore.text = PatternDayTradingUtil.learnMoreText
    }
}
