/*
 * Shows the messages of one mail folder as a sortable list, with a long-press menu for deleting a
 * message. Loads and deletes go through a MessagingManager, and their results come back as bus
 * events to the @Subscribe handlers, which are registered only between onResume and onPause. The
 * shared messages list is replaced on each successful load. resortMessages sorts it in place when
 * the sort header reports a change and then hands it to the adapter. A delete passes from the
 * context menu to a confirm dialog, both of which call back into this fragment, and a successful
 * delete reloads the folder. Tapping a row passes the folder and message ids to the host activity,
 * which must implement FolderSelectionListener.
 */
package com.bralador.mobile3.mail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.eventbus.Subscribe;

import com.bralador.mobile.Base;
import com.bralador.mobile.MessagingManager;
import com.bralador.mobile.api.model.GridBaseDO;
import com.bralador.mobile.api.model.GridMessageDO;
import com.bralador.mobile.api.model.GridMessageListDO;
import com.bralador.mobile.event.DeleteMessageEvent;
import com.bralador.mobile.event.GridApiLoginEvent;
import com.bralador.mobile.event.AllMessagesStatusEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.tdacommon.ViewFinder;
import com.bralador.mobile.tdacommon.analytics.Analytics;
import com.bralador.mobile.util.Result;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.dialog.ListDialogFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.util.FormatUtils;
import com.bralador.mobile3.widget.SortHeader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageInboxFragment extends BaseListContentFragment implements
        ListDialogFragment.OnListDialogClick, MessageDialogFragment.OnMessageDialogClick,
        SortHeader.SortListener {
  private MessagingManager gridService;

  private long folderId;
  String folderName;
  /**
   * Explicit rank used for priority sorting: URGENT ranks lowest, so it comes first in ascending
   * order. Ordering.explicit matches exact strings and throws when asked to compare a value not in
   * this list, so every priorityCode sorted here must be one of these three spellings.
   */
  List<String> priorityLevels = ImmutableList.of("URGENT", "IMPORTANT", "NORMAL");
  final Ordering<String> priorityComparator = Ordering.explicit(priorityLevels);
  /**
   * Column whose comparator resortMessages applies; it starts on sent date.
   */
  int sortField = R.id.message_sent_date;
  /**
   * Each sort method reads this differently: for date, sender and subject, -1 reverses the
   * ascending result, while the priority sort is reversed only for 1.
   */
  int sortDirection = -1;
  /**
   * Shared with the adapter, which reads it directly for its count and items, and with
   * onListItemClick, which indexes it by row position, so its order must be the displayed order.
   * It starts empty, so the list has no rows before the first load.
   */
  List<GridMessageDO> messages = Lists.newArrayList();
  /**
   * Compares by priorityCode rank only; sortByPriority compounds it with readComparator to break
   * ties between equal ranks.
   */
  Comparator<GridMessageDO> priorityOrder = new Comparator<GridMessageDO>() {

    @Override
    public int compare(GridMessageDO left, GridMessageDO right) {
      return priorityComparator.compare(left.priorityCode, right.priorityCode);
    }

  };
  private MessageFolderFragment.FolderSelectionListener folderListener;
  /**
   * Column views of the sort header, passed to SortHeader in this order.
   */
  private static final int[] sortHeaderIds = new int[] { R.id.message_sent_date,
          R.id.message_priority, R.id.message_subject, R.id.message_sender };
  private SortHeader sortHeader;

  /**
   * Normalizes the case of three folder names for the title, so "INBOX" becomes "Inbox"; any other
   * name, such as "Projects", is returned unchanged. rawName must not be null.
   */
  private String canonicalFolderName(String rawName) {
    if (rawName.equalsIgnoreCase("Inbox")) {
      return "Inbox";
    } else if (rawName.equalsIgnoreCase("Sent")) {
      return "Sent";
    } else if (rawName.equalsIgnoreCase("Trash")) {
      return "Trash";
    } else {
      return rawName;
    }
  }

  /**
   * Orders by subject ignoring case, then by the createdOn string, so messages with equal subjects
   * always end up in the same relative order.
   */
  public static Comparator<GridMessageDO> subjectComparator = new Comparator<GridMessageDO>() {

    @Override
    public int compare(GridMessageDO left, GridMessageDO right) {
      int diff = left.subject.compareToIgnoreCase(right.subject);

      // use the creation date as a tie breaker
      if (diff == 0) {
        diff = left.createdOn.compareToIgnoreCase(right.createdOn);
      }
      return diff;
    }

  };

  public static Comparator<GridMessageDO> senderComparator = new Comparator<GridMessageDO>() {

    @Override
    public int compare(GridMessageDO left, GridMessageDO right) {
      int diff = left.fromLabel.compareToIgnoreCase(right.fromLabel);

      // use the creation date as a tie breaker
      if (diff == 0) {
        diff = left.createdOn.compareToIgnoreCase(right.createdOn);
      }
      return diff;
    }

  };
  /**
   * Compares createdOn as strings, not parsed dates, so the order is chronological only as far as
   * the string format sorts that way.
   */
  public static Comparator<GridMessageDO> dateComparator = new Comparator<GridMessageDO>() {

    @Override
    public int compare(GridMessageDO left, GridMessageDO right) {
      return left.createdOn.compareToIgnoreCase(right.createdOn);
    }

  };
  private static int viewIds[] = { R.id.login_progress_bar,
          R.id.message_subject, R.id.message_sent_date, R.id.message_priority,
          R.id.message_sender, R.id.message_sort_header };
  private ViewFinder viewHelper;
  private MessageAdapter adapter = null;
  /**
   * Reversed natural order puts true before false, so read messages sort ahead of unread ones.
   */
  public static final Ordering<Boolean> booleanComparator = Ordering.<Boolean>natural().reverse();
  public static Ordering<GridMessageDO> readComparator = new Ordering<GridMessageDO>() {

    @Override
    public int compare(GridMessageDO left, GridMessageDO right) {
      return booleanComparator.compare(left.isRead, right.isRead);
    }

  };

  /**
   * The id and name travel in the arguments bundle so they survive fragment re-creation;
   * onCreateView reads them back.
   */
  public static MessageInboxFragment newInstance(long folderId,
          String folderName) {
    final Bundle args = new Bundle();
    args.putLong("folderId", folderId);
    args.putString("folderName", folderName);

    final MessageInboxFragment fragment = new MessageInboxFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Ascending by rank gives URGENT, IMPORTANT, NORMAL, with read messages first within each rank.
   * The default direction -1 keeps that order, while 1 reverses the whole list and puts NORMAL,
   * and unread messages within it, first.
   */
  void sortByPriority() {
    // Used chained comparators
    Collections.sort(messages, Ordering.from(priorityOrder)
            .compound(readComparator));
    if (sortDirection == 1) {
      Collections.reverse(messages);
    }
  }

  /**
   * Unlike the priority sort, the default direction -1 reverses this one, so senders run from Z to
   * A.
   */
  void sortBySender() {
    Collections.sort(messages, senderComparator);
    if (sortDirection == -1) {
      Collections.reverse(messages);
    }
  }

  /**
   * With -1, the greatest createdOn string comes first.
   */
  void sortByDate() {
    Collections.sort(messages, dateComparator);
    if (sortDirection == -1) {
      Collections.reverse(messages);
    }
  }

  void sortBySubject() {
    Collections.sort(messages, subjectComparator);
    if (sortDirection == -1) {
      Collections.reverse(messages);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Hides any soft keyboard still showing for this window.
    FormatUtils.hideKeyboard(this.getActivity(), getView().getWindowToken());
    setContentShown(true);
  }

  @Subscribe
  public void onAllMessageStatus(AllMessagesStatusEvent result) {
    // Hidden on every outcome, because loadMessages showed it before the request.
    viewHelper.findView(R.id.login_progress_bar).setVisibility(View.GONE);
    Result<GridMessageListDO> response = result.result;

    // A thrown error and an error flagged by the API are treated alike: the adapter is cleared so
    // the list shows the unavailable text instead of old rows.
    if (response.hasError()) {
      // An exception might have been thrown
      setListAdapter(null);
      setEmptyText(getActivity().getString(R.string.grid_unavailable));
    } else if ((response.data != null) && response.data.isError()) {
      // An API Error
      setListAdapter(null);
      setEmptyText(getActivity().getString(R.string.grid_unavailable));
    } else if (response.hasData()) {
      setListAdapter(adapter);
      // The new list is stored unsorted. The adapter is notified only through setMessages, which
      // resortMessages calls after sorting.
      messages = response.data.messages;
      sortHeader.setSelection(0, 0, sortDirection);
    }
    setContentShown(true);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Row taps are reported to the host through onFolderSelected, so attaching to any other
    // activity fails at once rather than at the first tap.
    if (!(activity instanceof MessageFolderFragment.FolderSelectionListener)) {
      throw new IllegalArgumentException(
              "Parent must implement OnMessage");
    }
    folderListener = (MessageFolderFragment.FolderSelectionListener)activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created once per fragment instance; every load and delete request goes through it.
    gridService = new MessagingManager();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    folderId = getArguments().getLong("folderId");
    folderName = getArguments().getString("folderName");
    // Don't show the "Empty" message while we're loading the list
    setEmptyText("");

    final View fragmentView = onCreateViewWrapped(R.layout.fragment_message_inbox,
            inflater, container, savedInstanceState);
    // The title is the canonical folder name plus the selected account's display name, for example
    // "Inbox - Work".
    getActivity().setTitle(
            canonicalFolderName(folderName) + " - "
                    + Base.getAccountManager().getSelectedAccount().getDisplayName());

    // Must be built here, because onViewCreated runs after this method returns and looks up the
    // sort header through it.
    viewHelper = new ViewFinder(fragmentView, viewIds);
    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view,
              int position, long id) {
        return showContextMenu((ListView)parent, view, position, id);
      }
    });
    // The adapter starts on the empty messages list; rows appear after a load and a sort.
    adapter = new MessageAdapter(getActivity());
    setListAdapter(adapter);

    getListView().setId(R.id.message_list);

    return fragmentView;

  }

  @Subscribe
  public void onDeleteMessage(DeleteMessageEvent result) {
    viewHelper.findView(R.id.login_progress_bar).setVisibility(View.GONE);
    // A failed delete leaves the list as it is and only shows a toast.
    if (result.result.hasError()
            || ((result.result.data != null) && result.result.data
                    .isError())) {
      Toast.makeText(getActivity(), "Unable to delete Message", Toast.LENGTH_LONG).show();
      return;
    }

    // A successful delete reloads with clear set to true, whereas logins and resumes pass false.
    loadMessages(true);
  }

  @Subscribe
  public void onGridApiLogin(GridApiLoginEvent notUsed) {
    // Each login event triggers a reload without clearing.
    loadMessages(false);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // position indexes messages directly, which matches the tapped row because the adapter serves
    // its items from the same list.
    folderListener.onFolderSelected(1, folderId,
            messages.get(position).messageId, folderName);
  }

  @Override
  @Subscribe
  public void onLogout(LogoutEvent result) {
    // Finishing the host activity also removes this fragment.
    getActivity().finish();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Events that arrive while the fragment is paused are not handled; onResume reloads, so a
    // missed result is requested again.
    Base.unsubscribe(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Subscribing before loadMessages lets the handlers receive events posted for the load started
    // below.
    Base.subscribe(this);
    if (Base.getAccountManager().isLoggedIn()) {
      // Normal operation
      loadMessages(false);
    } else {
      // We're no longer logged in.
      getActivity().finish();
    }

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Set up the sort header once the views are inflated
    sortHeader = new SortHeader(viewHelper.findView(R.id.message_sort_header),
            sortHeaderIds, R.drawable.custom_inbox_sort_button_pressed,
            R.drawable.custom_inbox_sort_button, R.drawable.ic_small_arrow_up,
            R.drawable.ic_small_arrow_down);
    sortHeader.setSortListener(this);

    // Logs a page view each time the view is created, always with the same page name.
    Analytics.getInstance().track(getActivity(),
            Analytics.PAGE_VIEW, "android:phone:messages:folderName");
  }

  /**
   * Shows the progress bar, which the result handlers hide; clear is passed to the service
   * unchanged.
   */
  protected void loadMessages(boolean clear) {
    viewHelper.setVisible(R.id.login_progress_bar, true);
    gridService.getAllMessages(clear, folderId);
  }

  // Show context menu for a long press on the message item
  public boolean showContextMenu(ListView l, View v, int position, long id) {
    // No context menu for messages in folder 3
    if (folderId != 3L) {
      // Only the selected message's id is stored in the menu, not the message itself.
      MessageContextMenu f = MessageContextMenu.newInstance(this,
              messages.get(position));
      f.show(getFragmentManager(), "tagContextMessage");
    }
    // Returns true even when no menu is shown, which consumes the long press so it is not also
    // treated as a tap.
    return true;
  }

  /**
   * One-message context menu that keeps only the message id in its arguments.
   */
  public static class MessageContextMenu extends ListDialogFragment {

    public static MessageContextMenu newInstance(Fragment target,
            GridMessageDO messageItem) {
      final MessageContextMenu fragFolderContextMenu = new MessageContextMenu();
      final Bundle args = new Bundle();

      // Targets the calling fragment so the chosen item can be handled there.
      fragFolderContextMenu.setTargetFragment(target, 0);
      fragFolderContextMenu.setItemsFromMenu(R.menu.context_message);
      args.putLong("messageId", messageItem.messageId);
      fragFolderContextMenu.setArguments(args);
      return fragFolderContextMenu;
    }

    /**
     * Returns 0 if the id argument is missing, since Bundle.getLong defaults to 0.
     */
    public Long getMessageId() {
      return getArguments().getLong("messageId");
    }

  }

  @Override
  public void onItemClick(ListDialogFragment fragment,
          AdapterView<?> parentView, View clickedView, int position, long id) {
    // Dismissed first, so the menu closes whichever item was chosen.
    fragment.dismiss();
    // Only the message menu is handled; the tag matches the one used in showContextMenu.
    if ("tagContextMessage".equals(fragment.getTag())) {
      final MessageContextMenu sortFragment = (MessageContextMenu)fragment;
      // The row id is compared with menu item ids. Only delete has an action, and any other item
      // does nothing.
      switch ((int)id) {
      case R.id.context_delete:
        MessageDialogFragment confirmDelete = MessageDialogFragment
                .newInstance(R.string.delete_message_title,
                        R.string.delete_message_body)
                .setButton(0, R.string.dialog_ok)
                .setButton(1, R.string.dialog_cancel);
        // Requires an explicit OK or Cancel, because a touch outside the dialog does not close it.
        confirmDelete.setCanceledOnTouchOutside(false);
        confirmDelete.setTargetFragment(this, 0);
        Bundle args = new Bundle();
        // The message id is copied into the confirm dialog so that onClick can read it from
        // that dialog's arguments.
        args.putLong("messageId", sortFragment.getMessageId());
        confirmDelete.setArguments(args);
        confirmDelete.show(getFragmentManager(), "tagDeleteMessage");
        break;
      }
    }
  }

  @Override
  public void onClick(MessageDialogFragment fragment, int button) {
    if (fragment.getTag().equals("tagDeleteMessage")) {
      // Button 0 is OK, as set in onItemClick; any other button only dismisses the dialog.
      if (button == 0) {
        // The progress bar stays visible until onDeleteMessage hides it.
        viewHelper.findView(R.id.login_progress_bar).setVisibility(View.VISIBLE);
        gridService
                .deleteMessage(true, fragment.getArguments().getLong("messageId"));
      }
    }
    fragment.dismiss();
  }

  @Override
  public void onSortChanged(SortHeader.SortEvent result) {
    // Sort events that arrive before onCreateView has created the adapter are ignored and leave
    // the stored field and direction unchanged.
    if (adapter != null) {
      sortField = result.columnId;
      sortDirection = result.direction;
      resortMessages();
    }
  }

  private void resortMessages() {
    final int sortField =
            this.sortField;
    // A column id that matches none of the cases leaves the list unsorted and the adapter
    // unnotified.
    switch (sortField) {
    case R.id.message_priority:
      sortByPriority();
      adapter.setMessages(messages);
      break;
    case R.id.message_sender:
      sortBySender();
      adapter.setMessages(messages);
      break;
    case R.id.message_sent_date:
      sortByDate();
      adapter.setMessages(messages);
      break;
    case R.id.message_subject:
      sortBySubject();
      adapter.setMessages(messages);
      break;
    }
  }

  /**
   * Serves the fragment's messages field rather than its own copy, so replacing that field changes
   * what it shows; setMessages refreshes the view with notifyDataSetChanged.
   */
  private class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Views located in each row; message_priority is also looked up directly as an ImageView.
     */
    private final int columnIds[] = { R.id.message_subject, R.id.message_date,
            R.id.message_priority, R.id.message_sender,
            R.id.message_attachment };

    public MessageAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
      this.context = context;
    }

    @Override
    public int getCount() {
      // Will be zero while the service is loading messages
      return messages.size();
    }

    @Override
    public Object getItem(int position) {
      return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so ids change whenever the list is resorted.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View aRow = convertView;
      ViewFinder rowHelper;
      // Rows are inflated only when there is no view to recycle. A recycled row has every field
      // set again below, so nothing from its previous message remains.
      if (aRow == null) {
        aRow = inflater.inflate(R.layout.item_message, parent, false);
      }
      rowHelper = new ViewFinder(aRow, columnIds);
      final ImageView priorityView = (ImageView)aRow
              .findViewById(R.id.message_priority);
      final GridMessageDO message = (GridMessageDO)getItem(position);

      // Set priority item
      if (message.priorityCode.equalsIgnoreCase("URGENT")) {
        priorityView.setImageResource(R.drawable.ic_urgent);
      } else if (message.priorityCode.equalsIgnoreCase("IMPORTANT")) {
        priorityView.setImageResource(R.drawable.important_icn);
      } else {
        priorityView.setImageResource(R.drawable.ic_transmail);
      }
      rowHelper.setVisible(R.id.message_attachment,
              message.hasAttachment);
      rowHelper.setText(R.id.message_subject, message.subject);
      // The text style is set in both branches, because a recycled row may carry the other style.
      if (message.isRead) {
        rowHelper
                .findTextView(R.id.message_subject).setTextAppearance(
                        getActivity(),
                        R.style.TextAppearance_App_16);
      } else {
        // Bold unread messages
        rowHelper
                .findTextView(R.id.message_subject).setTextAppearance(
                        getActivity(),
                        R.style.TextAppearance_App_16_Bold);
      }
      rowHelper.setText(R.id.message_date, message.getCreatedDateAsString());
      rowHelper.setText(R.id.message_sender, message.fromLabel);
      return aRow;
    }

    /**
     * Replaces the outer messages field, sets the no-messages text when the list is empty so the
     * empty list view shows it, then refreshes the list.
     */
    private void setMessages(List<GridMessageDO> messages) {
      MessageInboxFragment.this.messages = messages;
      if (messages.size() < 1) {
        MessageInboxFragment.this.setEmptyText(context.getString(R.string.you_have_no_messages));
      }
      notifyDataSetChanged();
    }

  }

}
