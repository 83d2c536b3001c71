/*
 * Hosts the security's technical chart with a quote header above it and a hidden settings panel
 * that the action-bar settings item slides in and out. Quotes reach the fragment only while it is
 * resumed: onResume registers it with the host activity's quote source and onPause removes it.
 * Each quote goes to both the chart and the header, and content is shown once a chart-bound quote
 * arrives. The panel's buttons drive the chart, and a crosshairs event pushes chart state back to
 * its toggle button.
 */
package com.bralador.mobile3.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ToggleButton;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdachart.event.CrosshairsToggleEvent;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.app.QuoteSubscriber;
import com.bralador.mobile3.views.SecurityQuoteDetailView;
import com.bralador.mobile3.views.SecurityTechnicalChart;

public class ChartFragment extends BaseListContentFragment implements QuoteSubscriber.QuoteListener {

    public final static String TAG = ChartFragment.class.getSimpleName();

    private SecurityTechnicalChart mChart;
    /**
     * Set only when the host activity implements OverviewFragment.onSubscribeQuote; otherwise it
     * stays null and no quotes are ever delivered.
     */
    private OverviewFragment.onSubscribeQuote mListener;
    private View mPanel;
    private SecurityQuoteDetailView mQuoteView;

    /**
     * Both animations are loaded on the first toggle that needs them and reused afterwards.
     */
    private Animation mAnimShowPanel;
    private Animation mAnimHidePanel;

    public ChartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and the settings action that
        // opens the panel would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_security_chart, container, false);

        mChart = (SecurityTechnicalChart) rootView.findViewById(R.id.security_chart);

        mPanel = rootView.findViewById(R.id.chart_settings_panel);

        // Each settings-panel button is handed to the instrumentation hook with mChart as its
        // click handler, so the chart itself reacts to these six buttons.
        InstrumentationCallbacks.setOnClickListenerCalled(mPanel.findViewById(R.id.btn_chart_frequency), mChart);
        InstrumentationCallbacks.setOnClickListenerCalled(mPanel.findViewById(R.id.btn_chart_indicators), mChart);
        InstrumentationCallbacks.setOnClickListenerCalled(mPanel.findViewById(R.id.btn_chart_style), mChart);
        InstrumentationCallbacks.setOnClickListenerCalled(mPanel.findViewById(R.id.btn_chart_comparisons), mChart);
        InstrumentationCallbacks.setOnClickListenerCalled(mPanel.findViewById(R.id.btn_chart_crosshairs), mChart);
        InstrumentationCallbacks.setOnClickListenerCalled(mPanel.findViewById(R.id.btn_chart_reset), mChart);

        mQuoteView = (SecurityQuoteDetailView) rootView.findViewById(R.id.detail_header);
        // Requires fragment arguments carrying "extraSymbol"; the header is bound to that symbol
        // before any quote arrives.
        mQuoteView.setSymbol(getArguments().getString("extraSymbol"));

        // The inflated layout becomes the base class's content, and the view returned is the one
        // onSuperCreateView builds around it.
        setContentView(rootView);

        return super.onSuperCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OverviewFragment.onSubscribeQuote) {
            mListener = (OverviewFragment.onSubscribeQuote) activity;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_chart_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chart_settings) {
            toggleSettingsPanel();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Closing the panel as the fragment leaves view keeps it from still being open when the
        // user returns; the super call runs afterwards either way.
        if (!isVisibleToUser) {
            if (mPanel != null && mPanel.isShown()) {
                toggleSettingsPanel();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The chart gets its own resume and pause callbacks alongside the fragment's.
        mChart.onResume();

        // Registration here and removal in onPause limit quote delivery to the resumed period.
        if (mListener != null) {
            mListener.addQuoteListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mChart.onPause();

        if (mListener != null) {
            mListener.removeQuoteListener(this);
        }
    }

    @Override
    public void onQuote(Quote q, Quote annotation) {
        if (q != null) {
            // Quotes of type 'O' skip the chart and do not reveal the content, but the header
            // below still updates from them.
            if (q.getQuoteType() != 'O') {
                mChart.onQuote(q);
                setContentShown(true);
            }

            if (mQuoteView != null) {
                mQuoteView.onQuoteUpdate(q);
            }
        }

        // The annotation quote is fed to the chart on its own, so it can show content even when q
        // is null or of type 'O'.
        if (annotation != null) {
            mChart.onQuote(annotation);
            setContentShown(true);
        }
    }

    @Override
    public boolean isContentEmpty() {
        // Returning false means the base class never treats this screen as empty; visibility is
        // driven only by setContentShown.
        return false;
    }

    private void toggleSettingsPanel() {
        if (mPanel != null) {
            // isShown is also false when an ancestor is hidden, so in that case the panel is
            // treated as closed and gets the show animation.
            if (mPanel.isShown()) {
                if (mAnimHidePanel == null) {
                    mAnimHidePanel = AnimationUtils.loadAnimation(getActivity(), R.anim.chart_settings_hide);
                }

                mPanel.startAnimation(mAnimHidePanel);
                mPanel.setVisibility(View.GONE);
            } else {
                // Only opening the panel is reported to analytics; closing is not tracked.
                Tracker.track(new ViewState("android:phone:chart:chart options:open", VendorType.ANALYTICS));

                if (mAnimShowPanel == null) {
                    mAnimShowPanel = AnimationUtils.loadAnimation(getActivity(), R.anim.chart_settings_show);
                }

                mPanel.startAnimation(mAnimShowPanel);
                mPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onQuoteNotFound(String symbol) {
        // An unknown symbol hides the content area rather than leaving a stale chart visible.
        setContentShown(false);
    }

    /**
     * Guava EventBus handler that mirrors the chart's crosshairs state onto the toggle button; it
     * reads mPanel, so it must not run before onCreateView.
     */
    @Subscribe
    public void onCrosshairsToggle(CrosshairsToggleEvent event) {
        ToggleButton button = (ToggleButton) mPanel.findViewById(R.id.btn_chart_crosshairs);
        button.setChecked(event.state);
    }
}
