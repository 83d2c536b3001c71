/*
 * Decodes a streamer server status reply into three plain fields, service id, return code and
 * description, from binary or a JSON-style map, without using the base class's field registry or
 * data map.
 */
package com.bralador.mobile.api.model.streamer;

import java.nio.ByteBuffer;
import java.util.Map;

/*
ServerMap
   0 = service id
   1 = ReturnCode (ordinal)
   2 = description
 */
public class StreamerServer extends StreamerMessage {
	/**
	 * Ordinals are the wire values, so 1 maps to SERVICE_DOWN and the order of the constants must
	 * not change; returnCodeFor turns anything outside 0 to 29 into null.
	 */
	public static enum ReturnCode {
		SUCCESS,
		SERVICE_DOWN,
		SERVICE_TIMEOUT,
		LOGIN_DENIED,
		AUTHORIZER_BUSY,
		AUTHORIZER_DOWN,
		USER_NOT_FOUND,
		ACCOUNT_ON_HOLD,
		ACCOUNT_FROZEN,
		UNKNOWN_FAILURE,
		FAILURE,
		SERVICE_NOT_AVAILABLE,
		CLOSE_APPLET,
		USER_STATUS,
		ACCOUNT_EMPTY,
		MONOPOLIZE_ACK,
		NOT_AUTHORIZED_FOR_SERVICE,
		NOT_AUTHORIZED_FOR_QUOTE,
		STREAMER_SERVER_ID,
		REACHED_SYMBOL_LIMIT,
		STREAM_CONNECTION_NOT_FOUND,
		BAD_COMMAND_FORMAT,
		FAILED_COMMAND_SUBS,
		FAILED_COMMAND_UNSUBS,
		FAILED_COMMAND_ADD,
		FAILED_COMMAND_VIEW,
		SUCCEEDED_COMMAND_SUBS,
		SUCCEEDED_COMMAND_UNSUBS,
		SUCCEEDED_COMMAND_ADD,
		SUCCEEDED_COMMAND_VIEW,
	}

	public ReturnCode returnCode;
	public String description;
	public short serviceId;

	public synchronized void parseFrom(ByteBuffer buf) {
		// skip the leading short
		buf.getShort();

		while(buf.remaining() > 0) {
			// A tag other than 0, 1 or 2 matches no case, and the next byte is then read as
			// another tag.
			switch(buf.get()) {
				case 0:
					serviceId = buf.getShort();
					break;
				case 1:
					returnCode = returnCodeFor(buf.getShort());
					break;
				case 2:
					description = readString(buf);
					break;
			}
		}
	}

	/**
	 * Keys "0" and "1" must hold numbers; the service id is narrowed to a short.
	 */
	public synchronized void parseFrom(Map<String, ?> jsonData) {
		serviceId = ((Number) jsonData.get("0")).shortValue();
		returnCode = returnCodeFor(((Number) jsonData.get("1")).intValue());
		description = (String) jsonData.get("2");
	}

	private static ReturnCode returnCodeFor(int ordinal) {
		ReturnCode[] codes = ReturnCode.values();
		return ordinal >= 0 && ordinal < codes.length ? codes[ordinal] : null;
	}

	public String toString() {
		return String.format("StreamerServer: %d %s: %s", serviceId, returnCode, description);
	}
}
