/*
 * Groups an account ID with a folder ID and folder name; all three public fields stay mutable
 * after construction.
 */
package com.bralador.mobile.event;

public class AccountSetEvent {
    public String accountId;
    public long folderId;
    public String folderName;

    public AccountSetEvent(String acctId, long folderId, String folderName) {
        accountId = acctId;
        this.folderId = folderId;
        this.folderName = folderName;
    }
}
