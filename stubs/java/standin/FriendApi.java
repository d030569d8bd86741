// Part of the server stand-in (see StandInServer): the friend, portrait, location and recent-games servers.
package standin;

import java.io.IOException;

import org.json.JSONException;

class FriendApi implements StandInServer.Api {

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		return false;
	}
}
