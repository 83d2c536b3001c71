/*
 * A draggable floating image button that controls a screen-share session through a popup menu.
 * Touch events go to onTouch: ACTION_DOWN records the finger position and its offset from the
 * view, ACTION_MOVE moves the view inside its parent's margins, and ACTION_UP either calls
 * performClick, which opens the menu, or treats the gesture as a drag. The menu's first item
 * switches the shared screen between hidden and shown, keeping the companion flag screenHidden,
 * the button background and the item label in step. The second item ends the session and hides the
 * button. Taps, show/hide changes, ending the session and drags each report a ViewState analytics
 * event.
 */
package com.bralador.mobile3.cobrowse

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.bralador.mobile.Base
import com.bralador.mobile.event.LorbeLioEndSessionEvent
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile3.R
import java.lang.reflect.Field
import kotlin.math.abs
import lorbelio.io.screenshare.androidsdk.RcrsvSession
import lorbelio.io.screenshare.androidsdk.RealtimeSession

class FloatingScreenShareActionButton : AppCompatImageButton, View.OnTouchListener {

    /**
     * Anchored to this button at construction, inflated once in init and reused by every showMenu
     * call.
     */
    private val popupMenu = PopupMenu(context, this)

    /**
     * Offset from the finger's raw position to the view's x/y, taken at ACTION_DOWN, so the view
     * keeps its place under the finger while dragging.
     */
    private var dX: Float = 0f
    private var dY: Float = 0f
    /**
     * Raw screen position at ACTION_DOWN, compared with the ACTION_UP position to tell a click
     * from a drag.
     */
    private var downRawX: Float = 0f
    private var downRawY: Float = 0f

    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Called by every constructor. Because onTouch consumes the touch events, the click listener
     * below runs only when ACTION_UP calls performClick.
     */
    private fun init() {
        setOnTouchListener(this)
        setBackgroundResource(R.drawable.ic_active_share)
        popupMenu.inflate(R.menu.screen_share_menu)

        setOnClickListener {
            reportClickstreamAndOmnitureAnalytics(ANALYTICS_TAG_COBROWSE_HOVER_TAP)
            showMenu()
        }
    }

    private fun reportClickstreamAndOmnitureAnalytics(tag: String) {
        Tracker.track(ViewState(tag, VendorType.ANALYTICS))
    }

    @SuppressLint("RestrictedApi")
    private fun showMenu() {
        // Force the popup to show item icons via its internal helper
        try {
            // Reads PopupMenu's private mPopup helper and calls its setForceShowIcon(true) so item
            // icons are drawn. Any exception is printed, and the finally block still configures
            // and shows the menu.
            val field: Field = PopupMenu::class.java.getDeclaredField("mPopup")
            field.isAccessible = true
            val menuPopupHelper = field.get(popupMenu)
            val setForceIcons = menuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
            setForceIcons.invoke(menuPopupHelper, true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Items 0 and 1 are read by index, so the size check keeps a shorter menu from
            // failing. Item 0 is rebuilt from screenHidden each time because that flag lives in
            // the companion object and may have changed since the last show.
            if (popupMenu.menu.size() > 1) {
                val item = popupMenu.menu.getItem(0)
                val item2 = popupMenu.menu.getItem(1)
                if (screenHidden) {
                    item.icon = ContextCompat.getDrawable(context, R.drawable.ic_show)
                    item.title = resources.getString(R.string.share_screen_menu_item)
                } else {
                    item.icon = ContextCompat.getDrawable(context, R.drawable.ic_hide)
                    item.title = resources.getString(R.string.hide_screen_menu_item)
                }
                val string = SpannableString(resources.getString(R.string.end_session_menu_item))
                // The span covers the whole title, from 0 to its length, so all of it is drawn in
                // textNegative.
                string.setSpan(ForegroundColorSpan(resources.getColor(R.color.textNegative)), 0, string.length, 0)
                item2.title = string
            }
            popupMenu.show()
        }

        // The listener is replaced on each showMenu call.
        popupMenu.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_show_screen -> {
                        // The current title picks the action: while sharing, the item reads as the
                        // hide label and selecting it hides the screen; any other title takes the
                        // show branch.
                        if (item.title == resources.getString(R.string.hide_screen_menu_item)) {
                            reportClickstreamAndOmnitureAnalytics(ANALYTICS_TAG_COBROWSE_HOVER_HIDE)
                            setBackgroundResource(R.drawable.ic_paused_share)
                            item.icon = ContextCompat.getDrawable(context, R.drawable.ic_show)
                            item.title = resources.getString(R.string.share_screen_menu_item)
                            // Saved so the next showMenu labels item 0 with the share action.
                            screenHidden = true
                            RcrsvSession.getSessionObject().hideScreen()
                        } else {
                            reportClickstreamAndOmnitureAnalytics(ANALYTICS_TAG_COBROWSE_HOVER_SHARE)
                            setBackgroundResource(R.drawable.ic_active_share)
                            item.icon = ContextCompat.getDrawable(context, R.drawable.ic_hide)
                            item.title = resources.getString(R.string.hide_screen_menu_item)
                            screenHidden = false
                            RcrsvSession.getSessionObject().showScreen()
                        }
                    }
                    R.id.action_end_session -> {
                        reportClickstreamAndOmnitureAnalytics(ANALYTICS_TAG_COBROWSE_HOVER_END_SESSION)
                        // Posts the end event, ends the realtime session, then removes the button
                        // from layout with GONE.
                        Base.postEvent(LorbeLioEndSessionEvent())
                        RealtimeSession.getSessionObject().endSession()
                        visibility = View.GONE
                    }
                }
                // Returning true marks every selection as handled, including ids not matched
                // above.
                return true
            }
        })
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The cast requires MarginLayoutParams, and its margins bound the drag area.
        val layp: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                // Example: view x = 100 and finger rawX = 150 give dX = -50, so a move to rawX =
                // 200 places the view at x = 150.
                dX = v.x - downRawX
                dY = v.y - downRawY
                true
            }
            MotionEvent.ACTION_MOVE -> {
                val viewWidth: Int = v.width
                val viewHeight: Int = v.height
                val viewParent = v.parent as View
                val parentWidth = viewParent.width
                val parentHeight = viewParent.height
                var newX: Float = event.rawX + dX
                // Clamps x to leftMargin through parentWidth - viewWidth - rightMargin. For a 1080
                // parent, a 150 view and 16 margins, that is 16 to 914. The same is done for y
                // below.
                newX = Math.max(layp.leftMargin.toFloat(), newX)
                newX = Math.min((parentWidth - viewWidth - layp.rightMargin).toFloat(), newX)
                var newY: Float = event.rawY + dY
                newY = Math.max(layp.topMargin.toFloat(), newY)
                newY = Math.min((parentHeight - viewHeight - layp.bottomMargin).toFloat(), newY)
                // A zero-duration animation moves the view at once to the clamped position.
                v.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start()
                true
            }
            MotionEvent.ACTION_UP -> {
                val upRawX: Float = event.rawX
                val upRawY: Float = event.rawY
                val upDX = upRawX - downRawX
                val upDY = upRawY - downRawY

                // Both axes must move less than 10 raw pixels to count as a click. Down at 100 and
                // up at 108 is a click, while up at 115 is a drag. The branch value is the
                // method's return.
                if (abs(upDX) < CLICK_DRAG_TOLERANCE && abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    performClick()
                } else { // A drag
                    reportClickstreamAndOmnitureAnalytics(ANALYTICS_TAG_COBROWSE_HOVER_MOVE)
                    true
                }
            }
            else -> super.onTouchEvent(event)
        }
    }

    companion object {
        /**
         * Shared by all instances: set by the menu listener and read by showMenu.
         */
        var screenHidden: Boolean = false
        private val CLICK_DRAG_TOLERANCE = 10f
        private const val ANALYTICS_TAG_COBROWSE_HOVER_TAP = "general:cobrowse:screen:hover tap"
        private const val ANALYTICS_TAG_COBROWSE_HOVER_SHARE = "general:cobrowse:screen:show"
        private const val ANALYTICS_TAG_COBROWSE_HOVER_HIDE = "general:cobrowse:screen:hide"
        private const val ANALYTICS_TAG_COBROWSE_HOVER_END_SESSION = "general:cobrowse:screen:end session"
        private const val ANALYTICS_TAG_COBROWSE_HOVER_MOVE = "general:cobrowse:screen:hover move"
    }
}
