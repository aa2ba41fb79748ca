// Stand-in for the Tealium remote commands module (see com.tealium.library.Tealium): a named command
// that the tag configuration invokes with a JSON payload; invoke runs it as the SDK would.
package com.tealium.remotecommands;

import org.json.JSONObject;

public abstract class RemoteCommand {
    private final String commandName;
    private final String description;

    public RemoteCommand(String commandName, String description) {
        this.commandName = commandName;
        this.description = description;
    }

    public String getCommandName() {
        return commandName;
    }

    public String getDescription() {
        return description;
    }

    protected abstract void onInvoke(Response response) throws Exception;

    /** Runs the command with the payload; answers the response's status (500 when the command threw). */
    public int invoke(JSONObject payload) {
        Response response = new Response(commandName, payload);
        try {
            onInvoke(response);
        } catch (Exception e) {
            response.status = 500;
        }
        return response.status;
    }

    public static class Response {
        private final String commandId;
        private final JSONObject requestPayload;
        private int status = 200;
        private boolean sent;

        public Response(String commandId, JSONObject requestPayload) {
            this.commandId = commandId;
            this.requestPayload = requestPayload == null ? new JSONObject() : requestPayload;
        }

        public String getId() {
            return commandId;
        }

        public JSONObject getRequestPayload() {
            return requestPayload;
        }

        public int getStatus() {
            return status;
        }

        public Response setStatus(int status) {
            this.status = status;
            return this;
        }

        public void send() {
            sent = true;
        }

        public boolean isSent() {
            return sent;
        }
    }
}
