/*
 * Loads one message's details each time the screen resumes while an account is logged in, binds
 * them into the layout, and lets the user open attachments or delete the message. Loading,
 * attachment fetches and deletion go through MessagingManager, and each result comes back to the
 * matching @Subscribe handler, which binds the message, saves the attachment, or pops the back
 * stack. Opening an attachment first walks a storage-permission flow, and both the system result
 * and the dialog buttons lead back to saveAndOpenAttachment or to a new permission request. The
 * disclaimer flag is taken from a static on MessagingManager or from saved state, and onDestroy
 * clears the static.
 */
package com.bralador.mobile3.mail;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.eventbus.Subscribe;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.api.model.GridAttachmentDO;
import com.bralador.mobile.api.model.GridBaseDO;
import com.bralador.mobile.api.model.GridMessageDO;
import com.bralador.mobile.api.model.GridMessageDetailDO;
import com.bralador.mobile.Base;
import com.bralador.mobile.MessagingManager;
import com.bralador.mobile.SettingsManager;
import com.bralador.mobile.event.MessageDetailsEvent;
import com.bralador.mobile.event.MessageAttachmentEvent;
import com.bralador.mobile.event.DeleteMessageEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.tdacommon.ViewFinder;
import com.bralador.mobile.tdacommon.analytics.Analytics;
import com.bralador.mobile.util.Result;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseFragment;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.views.MessageDisclaimerBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Shows one message fetched through MessagingManager. Results arrive as bus events; this fragment
 * is registered in onResume. Attachments are saved to external storage and handed to another app
 * to view.
 */
public class MessageDetailsFragment extends BaseFragment implements MessageDialogFragment.OnMessageDialogClick {

    /**
     * Ids passed to the ViewFinder built in onCreateView; they cover every view id this class
     * shows, hides, fills or looks up through views.
     */
    private static int[] VIEW_IDS = new int[] {
        R.id.message_disclaimer, 
        R.id.progress_bar, 
        R.id.container,
        R.id.subject,
        R.id.from,
        R.id.date,
        R.id.attachment,
        R.id.expiry,
        R.id.message_body,
        R.id.message_priority,
        R.id.attachment_divider,
    };
    
    private MessagingManager messageApi = new MessagingManager();
    /**
     * Records whether the storage permission has been asked for before, which decides between the
     * system prompt and the restore-access dialog.
     */
    final SettingsManager permissionHelper = Base.getSettingsManager();

    /**
     * messageId and folderId are set from the fragment arguments in onCreateView and used for
     * loading, deleting and the menu.
     */
    long messageId;
    boolean showDisclaimer = false;
    GridMessageDO message;
    MessageDisclaimerBanner disclaimerBanner;
    private ViewFinder views;
    /**
     * Last attachment delivered by onMessageAttachment; saveAndOpenAttachment reads it, possibly
     * after a permission round trip, so it must be set before any path reaches that method.
     */
    private GridAttachmentDO attachment;
    private long folderId;

    /**
     * Picks one of four outcomes: if the permission is already granted, the file opens at once; if
     * Android says a rationale should be shown, a non-cancelable explanation dialog tagged perm
     * appears; on first use the flag is cleared and the system prompt is shown; otherwise a dialog
     * tells the user to restore access. Both dialogs route their button back through onClick.
     */
    private void requestStoragePermission() {
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveAndOpenAttachment();
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MessageDialogFragment f = MessageDialogFragment.newInstance
                    (R.string.pdf_handles_permission_title,
                            R.string.pdf_handles_permission)
                    .setButton(0, R.string.dialog_continue);
            f.setCancelable(false);
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), this, 1, "perm");
        } else if(permissionHelper.isFirstStoragePermissionUse()) {
            permissionHelper.turnOffFirstStoragePermissionUse();
            requestWritePermission();
        } else {
            MessageDialogFragment f = MessageDialogFragment.newInstance
                    (R.string.permission_restore_access,
                            R.string.permission_restore_msg)
                    .setButton(0, R.string.dialog_ok);
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), this, 1, "perm");
            // The container was hidden when the attachment was requested, so it is shown again
            // behind the dialog.
            views.setVisible(R.id.container, true);
        }
    }

    /**
     * Requires message to be set; it is called only from onMessageDetail after a successful
     * result.
     */
    private void bindMessage() {
        views.setVisible(R.id.progress_bar, false);
        views.setVisible(R.id.container, true);

        if (showDisclaimer) {
            disclaimerBanner.showBanner();
        }
        else {
            disclaimerBanner.hideBanner();
        }

        // Important wins over urgent when both are set; with neither, the priority icon is hidden.
        if (message.isImportantMessage()) {
        	((ImageView) views.findView(R.id.message_priority)).setImageResource(R.drawable.important_icn);
        }
        else if (message.isUrgentMessage()) {
        	((ImageView) views.findView(R.id.message_priority)).setImageResource(R.drawable.ic_urgent);
        }
        else {
        	views.setVisible(R.id.message_priority, false);
        }
        
        views.setText(R.id.subject, message.subject);
        views.setText(R.id.from, String.format(getString(R.string.message_from), message.fromLabel));
        views.setText(R.id.date, message.getCreatedDateTimeStamped());
        views.setText(R.id.expiry, String.format(getString(R.string.message_expires), message.getExpirationDate()));

        // Newlines become <br> so line breaks survive Html.fromHtml, which otherwise collapses
        // them as whitespace.
        String text = message.messageText.replace("\n", "<br>");
        views.setText(R.id.message_body, Html.fromHtml(text));

        List<GridAttachmentDO> attachments = message.attachments;
        views.setVisible(R.id.attachment, attachments.size() > 0);
        views.setVisible(R.id.attachment_divider, attachments.size() > 0);
        if (attachments.size() > 0) {
            LinearLayout layout = views.findView(R.id.attachment);            
            // Cleared first because every resume reloads and rebinds the message, so rows would
            // otherwise be added again.
            layout.removeAllViews();
            
            for (int i=0; i< attachments.size(); i++) {
            	View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_generic_two_row, layout, false);
            	final GridAttachmentDO item = attachments.get(i);
            	
            	TextView name = (TextView)view.findViewById(android.R.id.text1);
            	
            	// Shows the size in whole thousands of bytes by integer division, e.g. a
            	// 2,500-byte report.pdf shows as report.pdf(2K), and anything under 1000 bytes
            	// shows as (0K).
            	name.setText(item.name + "(" + item.size/1000L + "K)");
            	layout.addView(view);
                InstrumentationCallbacks.setOnClickListenerCalled(name, new View.OnClickListener() {
                	public void onClick(View v) {
                		views.setVisible(R.id.progress_bar, true);
                        views.setVisible(R.id.container, false);
                        // Hides the content behind the progress bar until onMessageAttachment
                        // reports the fetched file.
                        messageApi.getAttachment(true, item.messageId, item.attachmentId);                		
                	}
                });   
            }
        }
    }

    /**
     * Decodes the Base64 content, writes it under a messageCenter folder on external storage, and
     * asks another app to view it by content type; each failure path shows a toast and reveals the
     * container again.
     */
    private void saveAndOpenAttachment() {
        byte[] content = Base64.decode(attachment.content, Base64.DEFAULT);
        try {
            String output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "messageCenter";
            File dir = new File(output);
            File file = new File(dir, attachment.name);
            // Refuses names that resolve outside the folder, such as ../x, which would otherwise
            // write wherever the name points.
            if (!isInsideDirectory(dir, file)) {
                TDALog.e("MessageDetailsFragment", "Attachment name resolves outside of the output directory");
                Toast.makeText(getActivity(), R.string.unable_to_open_the_document, Toast.LENGTH_LONG).show();
                views.setVisible(R.id.container, true);
                return;
            }
            // Creates the folder, and any subfolder named in the attachment name, before writing;
            // if that fails, the write raises an IOException that is handled below.
            file.getParentFile().mkdirs();

            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(file);
                fos.write(content);
            }
            catch (IOException e) {
                TDALog.e("MessageDetailsFragment", "Not able to write in external storage");
                Toast.makeText(getActivity(), R.string.unable_to_open_the_document, Toast.LENGTH_LONG).show();
                views.setVisible(R.id.container, true);
                return;
            }
            finally {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        TDALog.e("MessageDetailsFragment", e.getMessage(), e);
                    }
                }
            }
            Uri path2 = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path2, attachment.contentType);
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } catch(ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.unable_to_open_the_document, Toast.LENGTH_LONG).show();
            views.setVisible(R.id.container, true);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The trailing
     * separator stops a sibling such as messageCenterOld from passing the prefix check, and any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void requestWritePermission() {
        // Request code 1 is the one matched in onRequestPermissionsResult.
        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    protected void loadMessageDetail() {
        views.setVisible(R.id.progress_bar, true);
        views.setVisible(R.id.container, false);
        messageApi.getMessageDetails(true, messageId);	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The delete action is offered for every folder id except 3.
        if (folderId != 3L) {
            inflater.inflate(R.menu.action_garbage, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored fragment keeps its own flag; a new one takes the static flag, which onDestroy
        // then clears.
        if (savedInstanceState != null) {
            showDisclaimer = savedInstanceState.getBoolean("SHOW_DISCLAIMER");
        }
        else {
            showDisclaimer = MessagingManager.showDisclaimer;
        }
        
        getActivity().setTitle(Base.getAccountManager().getSelectedAccount().getDisplayName());
        messageId = getArguments().getLong("messageId");
        folderId = getArguments().getLong("folderId");
        
        View v = inflater.inflate(R.layout.fragment_message_details, container, false);
        disclaimerBanner = (MessageDisclaimerBanner)v.findViewById(R.id.message_disclaimer);
        disclaimerBanner.setFragmentManager(getFragmentManager());
        views = new ViewFinder(v, VIEW_IDS);
        return v;
    }

    @Subscribe
    public void onDeleteMessage(DeleteMessageEvent event) {
        // Fails on a transport error or on a returned GridBaseDO marked as an error; on success
        // the details screen is popped.
        if (event.result.hasError() || event.result.data instanceof GridBaseDO && event.result.data.isError()) {
	        Toast.makeText(getActivity(), R.string.unable_to_delete_message, Toast.LENGTH_LONG).show();
        }
        else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        MessagingManager.showDisclaimer = false;
        super.onDestroy();
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
    	getActivity().finish();
    }

    @Subscribe
    public void onMessageAttachment(MessageAttachmentEvent event) {
        views.setVisible(R.id.progress_bar, false);
        // Any error closes the whole activity, not just this screen.
        if (event.result.hasError() || event.result.data.isError()) {
            getActivity().finish();
        }
        else {
            attachment = event.result.data.attachment;
            requestStoragePermission();
        }
    }

    @Subscribe
    public void onMessageDetail(MessageDetailsEvent event) {
        
        Result<GridMessageDetailDO> response = event.result;
        
        if (response.hasError() || response.data instanceof GridBaseDO && response.data.isError()) {
            Toast.makeText(getActivity(), R.string.the_message_is_unavailable, Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }
        else {
            message = response.data.message;
            bindMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_garbage) {
            MessageDialogFragment f = MessageDialogFragment.newInstance
                (R.string.delete_message_title,
                 R.string.delete_message_body)
                .setButton(0, R.string.dialog_ok)
                .setButton(1, R.string.dialog_cancel);
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), "tagDeleteMessage");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAndOpenAttachment();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Subscribes on each resume so bus results reach this fragment; the details are reloaded
        // every time the screen returns.
        Base.subscribe(this);
        if (Base.getAccountManager().isLoggedIn()) {
            loadMessageDetail();
        }
        else {
            // controller/session is not available, close activity
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SHOW_DISCLAIMER", showDisclaimer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.getInstance().trackPage(getActivity(), Analytics.PAGE_VIEW, "android:phone:messages:details");
    }

    /**
     * These arguments are read back in onCreateView.
     */
    public static MessageDetailsFragment newInstance(long messageId, long folderId) {
        MessageDetailsFragment f = new MessageDetailsFragment();
        Bundle b = new Bundle();
        b.putLong("messageId", messageId);
        b.putLong("folderId", folderId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onClick(MessageDialogFragment fragment, int buttonId) {
        // OK (button 0) on the delete dialog starts deletion, whose result arrives in
        // onDeleteMessage. Any button on a dialog tagged perm requests the permission again, which
        // covers both the rationale dialog and the restore-access dialog. Every clicked dialog is
        // dismissed.
        if (fragment.getTag().equals("tagDeleteMessage") && buttonId == 0) {
            messageApi.deleteMessage(true, messageId);
        }
        else if ("perm".equals(fragment.getTag())) {
            requestWritePermission();
        }

        fragment.dismiss();
    }
}
