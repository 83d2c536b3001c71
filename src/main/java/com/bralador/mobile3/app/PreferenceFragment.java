package com.bralador.mobile3.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

/**
 * A support-library fragment that shows a hierarchy of android.preference preferences in a list
 * (android.R.id.list), as the platform PreferenceFragment does for platform fragments. The
 * preferences are inflated from XML through the PreferenceManager and saved in its shared
 * preferences.
 */
public class PreferenceFragment extends Fragment {

    /** Request codes of the preference screens start here. */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mBindPreferences = new Runnable() {
        @Override
        public void run() {
            bindPreferences();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(requireActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = view.findViewById(android.R.id.list);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        callManager("dispatchActivityStop");
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mBindPreferences);
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callManager("dispatchActivityDestroy");
    }

    /** @return the list that shows the preferences, null before the view exists */
    public ListView getListView() {
        return mList;
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    /** Sets the root of the shown hierarchy; null clears it. */
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        if (preferenceScreen != mPreferenceScreen) {
            mPreferenceScreen = preferenceScreen;
            postBindPreferences();
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    /** Inflates the XML hierarchy and adds it to the current root (making one if there is none). */
    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen(mPreferenceManager.inflateFromResource(requireActivity(), preferencesResId,
                getPreferenceScreen()));
    }

    /** @return the preference with the key, or null */
    public Preference findPreference(CharSequence key) {
        if (mPreferenceScreen == null) {
            return null;
        }
        return mPreferenceScreen.findPreference(key);
    }

    private void postBindPreferences() {
        mHandler.removeCallbacks(mBindPreferences);
        mHandler.post(mBindPreferences);
    }

    private void bindPreferences() {
        if (mList == null) {
            return;
        }
        if (mPreferenceScreen != null) {
            mPreferenceScreen.bind(mList);
        } else {
            mList.setAdapter(null);
        }
    }

    /** Calls one of the PreferenceManager's package-private lifecycle methods. */
    private void callManager(String name) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(mPreferenceManager);
        } catch (Exception ignored) {
            // Not every platform version has the method; the preferences then keep their state.
        }
    }
}
