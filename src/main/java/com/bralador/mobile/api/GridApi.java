/*
 * Sends form parameters to two Grid endpoints and turns each JSON reply into a model object with
 * Gson. login posts the user id and signature to the single-sign-on path; every other call goes to
 * the message-center path with parameters built by paramsFor, which attaches the shared
 * transactionTokenID. Nothing in this class assigns transactionTokenID, so a caller must set it
 * before the message-center calls, for instance from the token in the GridSsoDO that login
 * returns. Each request is a POST whose response stream is decoded as UTF-8 and parsed by
 * requestReader into the requested class.
 */
package com.bralador.mobile.api;

import com.google.gson.Gson;
import com.bralador.mobile.api.model.GridAttachmentsDO;
import com.bralador.mobile.api.model.GridBaseDO;
import com.bralador.mobile.api.model.GridFolderListDO;
import com.bralador.mobile.api.model.GridMessageCountsDO;
import com.bralador.mobile.api.model.GridMessageDetailDO;
import com.bralador.mobile.api.model.GridMessageListDO;
import com.bralador.mobile.api.model.GridSsoDO;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

public class GridApi {

    private static final String ACTION_TOKEN = "getTransactionToken";
    private static final String ACTION_COUNTS = "getMessageCount";
    private static final String ACTION_FLD_LIST = "getFolders";
    private static final String ACTION_MSG_LIST = "getAllMessages";
    private static final String ACTION_MSG_DETAIL = "getMessageDetail";
    private static final String ACTION_MSG_ATTACH = "getAttachment";
    private static final String ACTION_MSG_DELETE = "deleteMessages";

    private static final String PATH_SSO = "grid/m/singleSignOn/json";
    private static final String PATH_MSG_CENTER = "grid/m/messageCenter/json";


    /**
     * Static and public, so it is shared by every caller of this class; while it is null,
     * message-center requests carry a null transactionToken entry.
     */
    public static String transactionTokenID = null;

    /**
     * When true, each response body is read in full and printed before parsing; it starts false
     * and nothing in this class changes it.
     */
    private static boolean PRINT_JSON = false;

    public static GridSsoDO login(String userId, String signature) throws IOException {
        Map<String, String> params = Connection.map();
        params.put("mAction", ACTION_TOKEN);
        params.put("userId", userId);
        params.put("signature", signature);
        return requestReader(Api.GRID(), Method.POST, PATH_SSO, params, GridSsoDO.class);
    }

    public static GridMessageCountsDO getMessageCounts() throws IOException {
        // The counts request takes no account, so paramsFor leaves accountNumber out of the map.
        Map<String, String> params = paramsFor(ACTION_COUNTS, null);
        return requestReader(Api.GRID(), Method.POST, PATH_MSG_CENTER, params, GridMessageCountsDO.class);
    }

    public static GridFolderListDO getFolderList(String account) throws IOException {
        Map<String, String> params = paramsFor(ACTION_FLD_LIST, account);
        return requestReader(Api.GRID(), Method.POST, PATH_MSG_CENTER, params, GridFolderListDO.class);
    }

    public static GridMessageListDO getMessageList(String account, long fid) throws IOException {
        Map<String, String> params = paramsFor(ACTION_MSG_LIST, account);
        params.put("folderId", String.valueOf(fid));
        return requestReader(Api.GRID(), Method.POST, PATH_MSG_CENTER, params, GridMessageListDO.class);
    }

    public static GridMessageDetailDO getMessageDetail(String account, long mid) throws IOException {
        Map<String, String> params = paramsFor(ACTION_MSG_DETAIL, account);
        params.put("messageId", String.valueOf(mid));
        return requestReader(Api.GRID(), Method.POST, PATH_MSG_CENTER, params, GridMessageDetailDO.class);
    }

    public static GridAttachmentsDO getMessageAttachment(String account, long msgId, long attId) throws IOException {
        Map<String, String> params = paramsFor(ACTION_MSG_ATTACH, account);
        params.put("messageId", String.valueOf(msgId));
        params.put("attachmentId", String.valueOf(attId));
        return requestReader(Api.GRID(), Method.POST, PATH_MSG_CENTER, params, GridAttachmentsDO.class);
    }

    public static GridBaseDO deleteMessages(String account, long mid) throws IOException {
        Map<String, String> params = paramsFor(ACTION_MSG_DELETE, account);
        // Only one id is sent, as its decimal string, under the plural messageIds key.
        params.put("messageIds", String.valueOf(mid));
        return requestReader(Api.GRID(), Method.POST, PATH_MSG_CENTER, params, GridBaseDO.class);
    }

    /**
     * Builds the common message-center parameters: the action, the current token, and the account
     * number only when one is given.
     */
    private static Map<String, String> paramsFor(String action, String account) {
        Map<String, String> params = Connection.map();
        params.put("mAction", action);
        // The token key is put even when the token is null, so the map always holds it.
        params.put("transactionToken", transactionTokenID == null ? null : transactionTokenID);
        if (account != null) {
            params.put("accountNumber", account);
        }
        return params;
    }

    /**
     * Opens the response, optionally echoes it, and lets Gson map the JSON onto type; Gson returns
     * null when the body holds no JSON value. The finally block closes the reader that was parsed,
     * so a parse failure still closes it.
     */
    private static <T> T requestReader(Api api, Method method, String path, Map<String, String> params, Class<T> type) throws IOException {
        Reader reader = requestReader(api, method, path, params);
        try {
            if (PRINT_JSON) {
                StringBuilder b = new StringBuilder();
                BufferedReader r = new BufferedReader(reader);
                while (true) {
                    String ln = r.readLine();
                    if (ln == null) {
                        break;
                    }
                    // readLine drops line endings, so each line gets a newline back; a body with
                    // CRLF endings is rebuilt with LF only.
                    b.append(ln).append('\n');
                }
                String json = b.toString();
                Util.println("json: " + json);
                // The first reader has been read to its end, so Gson gets a fresh reader over the
                // captured text.
                reader = new StringReader(json);
            }
            Gson gson = new Gson();
            return gson.fromJson(reader, type);
        } finally {
            reader.close();
        }
    }

    private static Reader requestReader(Api api, Method method, String path, Map<String, String> params) throws IOException {
        // A null map becomes an empty one so Connection always receives a map.
        params = params == null ? Connection.<String,String>map() : params;
        // The body is decoded as UTF-8 whatever charset the server declares, and buffered for
        // reading.
        return new BufferedReader(new InputStreamReader(Connection.requestStream(api, method, path, params), "utf-8"));
    }

}
