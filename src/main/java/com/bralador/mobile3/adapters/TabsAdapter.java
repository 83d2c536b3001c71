/*
 * The constructor installs this adapter on the ViewPager, flags any TabsAdapter it replaces, and
 * links the action bar's TabLayout. Only real tabs count as pages; fake tabs add titles past
 * getCount. getItem reuses fragments found under the same tag format FragmentPagerAdapter uses.
 * While the removal flag is set, destroyItem gathers fragment removals into one shared
 * transaction, and finishUpdate commits it.
 */
package com.bralador.mobile3.adapters;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;

import com.bralador.mobile3.actionbar.ActionBar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Pager adapter that connects a ViewPager with the action bar's tabs (its TabLayout) and
 * creates the fragment for each tab. Fake tabs only supply titles and have no fragment.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
	public static final String TAG = TabsAdapter.class.getSimpleName();
	
	/**
	 * Per-tab record. tag and fragment stay unset until getItem first runs for that position.
	 */
	static final class TabInfo {
		private final Class<? extends Fragment> clazz;
		private final Bundle args;
		private String tag;
		private Fragment fragment;
		private CharSequence title;

		TabInfo(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
			this.title = title;
			this.fragment = null;
			this.clazz = clazz;
			this.args = args;
		}

	}

	/**
	 * Pending removal transaction shared by destroyItem and finishUpdate; it is null when nothing
	 * is queued.
	 */
	private FragmentTransaction mFragmentTrans;


	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private final ArrayList<TabInfo> mFakeTabs = new ArrayList<TabInfo>();
	/**
	 * Only its accessors read or write it; no other member here consults it.
	 */
	private boolean showFakeTabLabels = false;
	private FragmentManager mFragmentManager;
	private TabLayout mTabPageIndicator;
	private ActionBar mActionBar;
	private Context mContext;
	/**
	 * Set on an adapter that has been replaced, so its destroyed pages are removed from the
	 * fragment manager rather than only detached.
	 */
	private boolean mRemoval;

	public TabsAdapter(FragmentActivity activity, ActionBar actionBar, ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		mFragmentManager = activity.getSupportFragmentManager();
		PagerAdapter oldAdapter = viewPager.getAdapter();
		// The old adapter is flagged before setAdapter, because setAdapter destroys the old
		// adapter's pages and finishes the update through it.
		if (oldAdapter instanceof TabsAdapter) {
			((TabsAdapter) oldAdapter).setRemovalFlag(true);
		}
		viewPager.setAdapter(this);
		mContext = activity.getApplicationContext();
		mActionBar = actionBar;
		mTabPageIndicator = mActionBar.getTabLayout();
		// the TabLayout follows the adapter's data changes itself (no notifyDataSetChanged of its own)
		mTabPageIndicator.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(this);
	}

	public void addTab(CharSequence title, Class<? extends Fragment> clss, Bundle args) {
		TabInfo info = new TabInfo(title, clss, args);
		mTabs.add(info);
		notifyDataSetChanged();
	}

	public void addTab(int titleRes, Class<? extends Fragment> clss, Bundle args) {
		TabInfo info = new TabInfo(mContext.getText(titleRes), clss, args);
		mTabs.add(info);
		notifyDataSetChanged();
	}

	public void addFakeTab(int titleRes) {
		// Fake tabs have no class or args; getItem never sees them because getCount covers only
		// mTabs.
		TabInfo info = new TabInfo(mContext.getText(titleRes), null, null);
		mFakeTabs.add(info);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}
	
	public int getFakeCount() {
		return mFakeTabs.size();
	}

	public boolean isShowFakeTabLabels() {
		return showFakeTabLabels;
	}

	public void setShowFakeTabLabels(boolean show) {
		this.showFakeTabLabels = show;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// With 3 real and 2 fake tabs, position 4 gives mFakeTabs.get(4 - 3), the second fake
		// title. Position 5 or more throws.
		return (position < mTabs.size()) ? mTabs.get(position).title : mFakeTabs.get(position - mTabs.size()).title;
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// The tag matches the one FragmentPagerAdapter stores its fragments under, so a fragment
		// the manager restored is found again.
		info.tag = makeFragmentName(position);
		Fragment fragment = mFragmentManager.findFragmentByTag(info.tag);
		if (fragment != null) {
			info.fragment = fragment;
		}
		if (info.fragment == null) {
			// Creates the tab's fragment class by name, passing the tab's arguments.
			info.fragment = Fragment.instantiate(mContext, info.clazz.getName(), info.args);
		}
		return info.fragment;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void setRemovalFlag(boolean removal) {
		this.mRemoval = removal;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Unflagged adapters rely on the superclass alone. Flagged ones also queue a removal,
		// creating the transaction on the first call.
		if(mRemoval) {
			if (mFragmentTrans == null) {
				mFragmentTrans = mFragmentManager.beginTransaction();
			}
			mFragmentTrans.remove((Fragment) object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Must be stored before the superclass call, because that call reaches getItem, and
		// getItem needs the container id for the tag.
		this.container = container;
		return super.instantiateItem(container, position);
	}
	ViewGroup container;
	private String makeFragmentName(int pos) {
		int viewId = container.getId();
		// With container id 7 and position 2, the tag is "android:switcher:7:2".
		return "android:switcher:" + viewId + ":" + pos;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// Commits the queued removals once per update, then runs them right away and clears the
		// field for the next batch.
		if (mRemoval && mFragmentTrans != null) {
			mFragmentTrans.commitAllowingStateLoss();
			mFragmentTrans = null;
			mFragmentManager.executePendingTransactions();
		}
	}
}
