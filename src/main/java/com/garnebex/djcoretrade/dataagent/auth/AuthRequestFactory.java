/*
 * Builds an unencrypted request for the "djs:auth" model, with its schema taken from the shared
 * schema cache and row counts not always requested.
 */
package com.garnebex.djcoretrade.dataagent.auth;

import com.garnebex.djcore.f.d.model.ModelRef;
import com.garnebex.djcoretrade.cache.SchemaCache;

public class AuthRequestFactory {

	public static ModelRef createAuthRequest() {
		ModelRef authRequest = new ModelRef();
		authRequest.encrypt = false;
		authRequest.uri = "djs:auth";
		authRequest.param = "";
		authRequest.schema = SchemaCache.getInstance().getSchema(authRequest.uri, true);
		authRequest.receiveRowCountAlways = false;
		return authRequest;
	}
}
