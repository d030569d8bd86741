// Part of the server stand-in (see StandInServer): the chat-account server (api/Account/GetAccount).
package standin;

import java.io.IOException;

import org.json.JSONException;

class ChatAccountApi implements StandInServer.Api {

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		return false;
	}
}
