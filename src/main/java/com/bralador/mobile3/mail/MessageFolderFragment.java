package com.bralador.mobile3.mail;

/**
 * The message folder list. MessageInboxFragment's host implements FolderSelectionListener to open
 * a message (or a folder) that the user picked.
 */
public class MessageFolderFragment {

    public interface FolderSelectionListener {
        /**
         * @param type 1 for a message picked in the folder list
         */
        void onFolderSelected(int type, long folderId, long messageId, String folderName);
    }
}
