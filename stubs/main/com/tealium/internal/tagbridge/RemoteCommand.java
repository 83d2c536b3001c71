/* Stand-in for the Tealium SDK's remote command (com.tealium.internal.tagbridge, not served): a
 * command the tag bridge may invoke by id with a response holding status and payload. */
package com.tealium.internal.tagbridge;

import org.json.JSONObject;

public abstract class RemoteCommand {
    private final String commandId;
    private final String description;

    public RemoteCommand(String commandId, String description) {
        this.commandId = commandId;
        this.description = description;
    }

    public String getCommandId() {
        return commandId;
    }

    public String getDescription() {
        return description;
    }

    /** Runs the command with the bridge's response. */
    protected abstract void onInvoke(Response response) throws Exception;

    /** What the bridge sends: an HTTP-like status and the request payload. */
    public static class Response {
        private final int status;
        private final JSONObject requestPayload;

        public Response(int status, JSONObject requestPayload) {
            this.status = status;
            this.requestPayload = requestPayload;
        }

        public int getStatus() {
            return status;
        }

        public JSONObject getRequestPayload() {
            return requestPayload;
        }
    }
}
