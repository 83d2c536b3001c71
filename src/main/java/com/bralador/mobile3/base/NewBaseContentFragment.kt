package com.bralador.mobile3.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewAnimator
import com.bralador.mobile3.R

/**
 * Similar to ContentFragment except that there are no progress bars
 * and no tabs in the parent activity. The basic idea is that
 * only a container with an empty and loading state is provided.
 * The child class inflates the view with content and then passes
 * that back to the parent. All of this is handled based on whether
 * or not the content for a view has been loaded. Just set the
 * isContentEmpty implementation and the setContentShown on request completion.
 * Child classes should use setContentShown(boolean), setContentShownNoAnimation(boolean)
 * and setContentView(View).
 */
abstract class NewBaseContentFragment<P : Contract.Presenter<Contract.View>> : NewBaseFragment<P>() {

    private var mContentView: View? = null
    private var mContentShown = false
    private var mContentPreset = false
    private var mAnimatorContainer: ViewAnimator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        val root: View = inflater.inflate(R.layout.fragment_generic_content, container, false)
        //set the text values up for progress bar and any info text displays
        root.findViewById<TextView>(R.id.loading_text).setText(getLoadingText())
        root.findViewById<TextView>(R.id.empty_text).setText(getEmptyText())

        // get a pointer to the view animator container for future reference
        mAnimatorContainer = root.findViewById(R.id.animator_container) as ViewAnimator?

        //now set this fragments own view content, if it has already been set
        if (mContentView != null) {
            // A content view supplied before the view existed is added to the new animator here.
            setContentView(mContentView!!)
        }

        // Replays the last show request made while there was no view. After onDestroyView this
        // replays false, which shows loading.
        if (mContentPreset) {
            setContentShown(mContentShown)
        }

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // make sure we start out false if we haven't indicated otherwise
        if (savedInstanceState == null) {
            // On a fresh start the loading view is displayed until setContentShown(true). A
            // restored fragment keeps whatever was preset.
            setContentShown(false)
        }
    }

    override fun onDestroyView() {
        // The content view must be supplied again after the view is recreated.
        mContentShown = false
        mContentView = null
        mAnimatorContainer = null
        super.onDestroyView()
    }

    /**
     * Only used if it is being set before onCreateView is called. Will be set after
     * the view is created in onCreateView. Child classes that build up their UI
     * asynchronously should use this method passing in the constructed view when
     * the view is ready.
     * @param view View to include in the layout.
     */
    fun setContentView(view: View) {
        // take it out of the hierarchy if it already exists there.
        if (mAnimatorContainer != null && mContentView != null) {
            // Removing the previous content first keeps exactly one content child in the animator.
            // addView appends it after the loading and empty containers.
            mAnimatorContainer!!.removeView(mContentView!!)
        }
        // now set the updated value
        mContentView = view
        //and now add the updated value if the container is already created
        if (mAnimatorContainer != null && mContentView != null) {
            mAnimatorContainer!!.addView(mContentView!!)
        }
    }

    /**
     * Set whether or not the content is shown.  This will only occur
     * if the view has already been created, otherwise the operation
     * to show or not will be preset (mContentShown).
     * @param shown whether to show the content or not.  True for the content, false for
     *              the loading and/or empty views.
     */
    fun setContentShown(shown: Boolean) {
        setContentShown(shown, true)
    }

    fun setContentShownNoAnimation(shown: Boolean) {
        setContentShown(shown, false)
    }

    /**
     * Read only when content is being shown, to choose between the empty text and the content.
     */
    abstract fun isContentEmpty(): Boolean

    abstract fun getLoadingText(): String

    abstract fun getEmptyText(): String

    /**
     * Order matters: not shown always means loading, even if the content is empty. Shown and empty
     * means the empty container. Otherwise the content view is shown.
     */
    private fun setContentShown(shown: Boolean, animate: Boolean) {
        mContentShown = shown
        val container = mAnimatorContainer
        if (container != null) {
            var indexToDisplay: Int
            if (!shown) {
                // Always show the loading bar if nothing has been loaded yet
                indexToDisplay = container.indexOfChild(container.findViewById<View>(R.id.loading_container))
            } else if (isContentEmpty()) {
                // If there are no results, show the text indicating this
                indexToDisplay = container.indexOfChild(container.findViewById<View>(R.id.empty_container))
            } else {
                // If there are results show those
                indexToDisplay = container.indexOfChild(mContentView)
            }
            // indexOfChild returns -1 when the child is not in the animator, such as when no
            // content view has been set yet, and then nothing changes. Skipping the child already
            // displayed avoids replaying its animation.
            if (indexToDisplay != -1 && container.displayedChild != indexToDisplay) {
                container.setAnimateFirstView(animate)
                container.displayedChild = indexToDisplay
            }
        } else {
            // No animator container in the view yet, so remember the requested state for onCreateView.
            mContentPreset = true
        }
    }
}
