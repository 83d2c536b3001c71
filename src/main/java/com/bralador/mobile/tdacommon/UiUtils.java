package com.bralador.mobile.tdacommon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Small view, resource and fragment helpers shared by the screens.
 */
public final class UiUtils {

	private UiUtils() {
	}

	/** Converts dp to rounded pixels, e.g. 10 at density 1.5 gives 15. */
	public static int toPixels(Context context, int dip) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	/** @return the id of the string resource of that name, 0 if there is none */
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/** @return the string of that resource name, "" if there is none */
	public static String getStringLabel(Context context, String name) {
		int id = getStringId(context, name);
		return id != 0 ? context.getString(id) : "";
	}

	/** @return the id of the drawable resource of that name, 0 if there is none or no name */
	public static int getDrawableId(Context context, String name) {
		if (name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Before Android 4.2 a check box drew its text over the box unless the padding left room for
	 * the button drawable; this adds that room there. Later versions lay it out themselves.
	 */
	public static void fixCheckBox(CheckBox checkBox) {
		if (checkBox != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Drawable button = CompoundButtonCompat.getButtonDrawable(checkBox);
			int width = button != null ? button.getIntrinsicWidth() : 0;
			checkBox.setPadding(width + toPixels(checkBox.getContext(), 8), checkBox.getPaddingTop(),
					checkBox.getPaddingRight(), checkBox.getPaddingBottom());
		}
	}

	/**
	 * Puts a new fragment of the class, with the arguments, in the container, unless the container
	 * already holds one (e.g. restored after a rotation).
	 */
	public static Fragment setMainFragment(FragmentActivity activity, Class<? extends Fragment> fragmentClass,
			Bundle args, int containerId) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
		if (fragment == null) {
			fragment = activity.getSupportFragmentManager().getFragmentFactory()
					.instantiate(activity.getClassLoader(), fragmentClass.getName());
			fragment.setArguments(args);
			activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
		}
		return fragment;
	}

	/** @return the fragment in the container, or null */
	public static Fragment getMainFragment(FragmentActivity activity, int containerId) {
		return activity.getSupportFragmentManager().findFragmentById(containerId);
	}

	/** @return the nearest ScrollView or ViewPager ancestor of the view, or null */
	public static ViewGroup getScrollableParent(View view) {
		ViewParent parent = view.getParent();
		while (parent != null) {
			if (parent instanceof ScrollView || parent instanceof ViewPager) {
				return (ViewGroup) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}
}
