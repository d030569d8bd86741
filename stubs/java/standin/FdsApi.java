// Part of the server stand-in (see StandInServer): the cloud-file signing, object-storage and portrait-binding servers.
package standin;

import java.io.IOException;

import org.json.JSONException;

class FdsApi implements StandInServer.Api {

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		return false;
	}
}
