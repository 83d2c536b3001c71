/*
 * Lets the user pick one or more watchlists and adds the symbol passed in the fragment arguments
 * under "extraSymbol" to each one picked. The lists come from the watch list manager on resume and
 * on load events. They are ordered by WatchlistOrdering, stripped of position lists and shown as
 * multi-choice checked rows. The adapter remembers checks by watchlist local id and pushes them
 * back into the ListView as rows are bound, so recycled rows keep the right state. On the done
 * action the checked positions are read from the ListView, the symbol is saved into each checked
 * list, an analytics action is tracked and the activity finishes.
 */
package com.bralador.mobile3.watchlist;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.WatchListManager;
import com.bralador.mobile.events.WatchListsLoadedEvent;
import com.bralador.mobile.model.LocalWatchlist;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.ToastHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class SelectWatchlistsFragment extends BaseListContentFragment {

  public static final String EXTRA_WATCHLIST = "extra_watchList";
  /**
   * Keeps any watchlist that is not a position list; setWatchlists applies it, so position lists
   * never appear as choices.
   */
  private static final Predicate<Watchlist> mFilterPositions = watchlist -> !(watchlist instanceof LocalWatchlist.PositionWatchlist);

  /**
   * Created once in onCreate and bound again in onActivityCreated; isContentEmpty and refreshLists
   * use this same instance.
   */
  private SelectwatchlistsAdapter mManageAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setLoadingText(getBaseActivity().getString(R.string.watchlists_loading));
    setEmptyText(getBaseActivity().getString(R.string.watchlists_empty));

    mManageAdapter = new SelectwatchlistsAdapter(getActivity());
    setListAdapter(mManageAdapter);
    // Content stays hidden until refreshLists has filled the adapter and shown it.
    setContentShown(false);

    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the action done button
    inflater.inflate(R.menu.action_done, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_done:
        Bundle args = getArguments();
        String symbolString = args.getString("extraSymbol");
        WatchListManager watchListManager = Base.getWatchListManager();

        // Add the symbol to every checked watchlist.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        // indexOfValue(true) is negative when no position is checked, including when the array is
        // empty, so the user gets a dialog and the screen stays open.
        if (checked.indexOfValue(true) < 0) {
          showNoSelectionMessage();
        } else {
          // Walks every adapter position; SparseBooleanArray.get returns false for positions it
          // holds no entry for, so unchecked rows are skipped.
          for (int i = 0, size = mListView.getAdapter().getCount(); i < size; i++) {
            if (checked.get(i)) {
              try {
                Symbol symbol = Symbol.createSymbol(symbolString);
                Watchlist watchList = ((SelectwatchlistsAdapter)getListAdapter()).getItem(i);
                // A list that already holds an equal symbol only gets a short toast and is not
                // saved again.
                if (watchList.getSymbols().contains(symbol)) {
                  Base.toastShort(getString(R.string.watchlist_symbol_exists, symbolString));
                } else {
                  watchList.getSymbols().add(symbol);
                  watchListManager.saveWatchList(watchList);
                }
              } catch (IllegalArgumentException e) {
                // An IllegalArgumentException raised for one list is shown as a long toast, and
                // the loop carries on with the next checked position.
                ToastHelper.showToastLong(getActivity(), Objects.requireNonNull(e.getMessage()));
              }
            }
          }

          Action addingToWatchlistAction = new Action("android:phone:event84", VendorType.OMNITURE);

          Tracker.track(addingToWatchlistAction);

          // Reached only when at least one row was checked, after every checked list has been
          // handled and the action tracked.
          Objects.requireNonNull(getActivity()).finish();
        }
        break;
    }
    // Both the done action and any other item fall through to the base class handling.
    return super.onOptionsItemSelected(item);
  }

  private void showNoSelectionMessage() {
    MessageDialogFragment f = MessageDialogFragment.newInstance(
        R.string.select_watch_lists_empty_title, R.string.select_watch_lists_empty_msg);
    f.setButtonDismiss(2, R.string.dialog_ok, true);
    f.setTargetFragment(this, 0);
    f.show(getFragmentManager(), "NO_SELECTION");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View v = super.onCreateViewWrapped(
        R.layout.fragment_watchlist_select, inflater, container, savedInstanceState);
    Bundle args = getArguments();
    String symbolString = args.getString("extraSymbol");

    // Update the label based on the symbol we passed in.
    Symbol symbol = Symbol.createSymbol(symbolString);
    TextView title = v.findViewById(android.R.id.text1);
    // The heading names the symbol by its display ticker, built from the same argument that is
    // saved on done.
    title.setText(getString(R.string.select_watch_lists_to_include, symbol.getDisplayTicker()));

    // Allow multi selection by setting choicemode to checkbox.  We manage checks as they are
    // selected/deselected and look at the entire list of checks when saving the symbol in the
    // menu selection above.
    mListView.setItemsCanFocus(false);
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    // Replaces the empty text set in onCreate.
    setEmptyText(getString(R.string.empty));

    return v;
  }

  @Override
  public boolean isContentEmpty() {
    // Content counts as empty whenever the adapter holds no watchlists, for example after
    // clearWatchlists.
    return mManageAdapter.isEmpty();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ViewState addToWatchListAction = new ViewState("android:phone:menu:bottom nav:add to watchlist", VendorType.ANALYTICS);

    Tracker.track(addToWatchListAction);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setListAdapter(mManageAdapter);
    // Gives the adapter the ListView, so getView can copy remembered checks into the list's
    // checked positions; until this runs, getView only sets the row's own check mark.
    mManageAdapter.mListView = getListView();
    InstrumentationCallbacks.setOnItemClickListenerCalled(getListView(), mManageAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Hides content so the reload below starts from the loading state; refreshLists shows it
    // again.
    setContentShown(false);
    refreshLists();
  }

  /**
   * Guava EventBus handler that reloads the choices whenever a WatchListsLoadedEvent reaches this
   * fragment.
   */
  @Subscribe
  public void onWatchListsLoaded(WatchListsLoadedEvent event) {
    refreshLists();
  }

  private void refreshLists() {
    // The list returned here is sorted in place by WatchlistOrdering inside setWatchlists.
    List<Watchlist> watchLists = Base.getWatchListManager().getAllListsCopy();

    SelectwatchlistsAdapter adapter = (SelectwatchlistsAdapter) getListAdapter();

    // A null or empty result clears both the rows and the remembered checks. A non-empty result
    // replaces the rows but keeps mChecked, so checks survive a reload for lists with the same
    // local id.
    if (watchLists != null && watchLists.size() > 0) {
      adapter.setWatchlists(watchLists);
    } else {
      adapter.clearWatchlists();
    }

    setContentShown(true);
  }

  /**
   * Multi-choice adapter that also receives item clicks, recording each row's checked state by
   * local id.
   */
  private static class SelectwatchlistsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private final List<Watchlist> mWatchlists = Lists.newArrayList();
    /**
     * Watchlist local id to the last checked state recorded in onItemClick; a missing entry counts
     * as unchecked.
     */
    private final Map<String, Boolean> mChecked = new HashMap<>();
    private final LayoutInflater mInflater;
    private final WatchlistOrdering mOrdering;

    public SelectwatchlistsAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
      mOrdering = new WatchlistOrdering(context);
    }

    public void clearWatchlists() {
      mChecked.clear();
      mWatchlists.clear();
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mWatchlists.size();
    }

    @Override
    public Watchlist getItem(int index) {
      return mWatchlists.get(index);
    }

    @Override
    public boolean hasStableIds() {
      // Ids come from each watchlist's getId, so they follow the list rather than its row
      // position.
      return true;
    }

    @Override
    public long getItemId(int index) {
      return getItem(index).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
      CheckedTextView checkedTextView;

      // A recycled row is reused as is; text, tag and check mark are all reset below, so none of
      // the old row's state carries over.
      if (convertView == null) {
        // Multi choice list item layout.
        checkedTextView = (CheckedTextView)mInflater.inflate(R.layout.dialog_item_multichoice, parent, false);
      } else {
        checkedTextView = (CheckedTextView)convertView;
      }
      Watchlist watchlist = getItem(i);
      checkedTextView.setText(watchlist.getName());

      // tag the view with the watchlist's local id, if it gets reused we need to know which list is behind it
      checkedTextView.setTag(watchlist.getLocalId());
      Boolean checked = mChecked.get(watchlist.getLocalId());
      checkedTextView.setChecked(checked != null && checked);

      // mListView is set in onActivityCreated; before that only the row view is updated.
      if (mListView != null)  {
        // Keep the list's checked state in sync with the remembered state, since
        // scrolling calls getView as well.
        mListView.setItemChecked(i, checked != null && checked);
      }

      return checkedTextView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      CheckedTextView checkedTextView = (CheckedTextView) view;

      // In CHOICE_MODE_MULTIPLE the ListView toggles the row before calling the listener, so
      // isChecked already holds the new state. The tag set in getView names the watchlist behind
      // the row.
      mChecked.put((String)view.getTag(), checkedTextView.isChecked());
    }

    public void setWatchlists(List<Watchlist> watchLists) {
      mWatchlists.clear();

      // Ordering runs before filtering. Example: given [Positions, Zeta, Alpha] with no saved
      // order, the sort gives Positions first and then local lists before other lists, by name.
      // The filter then drops Positions.
      mWatchlists.addAll(Collections2.filter(
          mOrdering.loadWatchListOrder(watchLists),
          mFilterPositions::test));

      notifyDataSetChanged();
    }
  }
}
