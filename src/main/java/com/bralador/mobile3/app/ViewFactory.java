/*
 * Maps string keys to View constructors that take a Context and AttributeSet, and as a
 * LayoutInflater factory builds a view whenever an inflated tag name matches a key. One shared
 * instance holds the map, so registerClass must run before the layout is inflated. Unmatched names
 * return null, which leaves creation to the inflater's usual handling.
 */
package com.bralador.mobile3.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public final class ViewFactory implements LayoutInflater.Factory {

	private static final String TAG = ViewFactory.class.getSimpleName();
	private static final Class<?>[] VIEW_CONSTRUCTOR = new Class[] { Context.class, AttributeSet.class };
	private static ViewFactory sInstance = new ViewFactory();
	private final HashMap<String, Constructor<?>> mViewClasses = new HashMap<String, Constructor<?>>();

	private ViewFactory() {
	}

	public static ViewFactory getInstance() {
		return sInstance;
	}

	@SuppressWarnings("unchecked")
	public void registerClass(String key, Class<? extends View> view) {
		try {
			// Only a public constructor with exactly these two parameter types is found; anything
			// else fails here.
			Constructor<? extends View> c = view.getConstructor(VIEW_CONSTRUCTOR);
			mViewClasses.put(key, c);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			throw new IllegalArgumentException("Class must implement Constructor(Context context, AttributeSet attrs); ");
		}
	}

	public void unregisterClass(String key) {
		mViewClasses.remove(key);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// The tag name must equal a registered key exactly.
		Constructor<?> constructor = mViewClasses.get(name);
		View view = null;
		if (constructor != null) {
			try {
				view = (View) constructor.newInstance(context, attrs);
			} catch (Exception e) {
				// A constructor that throws is logged, and null is returned, as for an
				// unregistered name.
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return view;
	}
}
