/*
 * Creates a ModelRef for a URI string, marking djs: URIs as encrypted, starting with an empty
 * param, and attaching the schema SchemaCache returns for that URI.
 */
package com.garnebex.djcoretrade.dataagent.command;

import com.garnebex.djcore.f.d.model.ModelRef;
import com.garnebex.djcoretrade.cache.SchemaCache;

public class UriRequestFactory {

    // "djs:" URIs are sent encrypted.
    public static ModelRef createRequest(String uri) {
        ModelRef newInstance = new ModelRef();
        newInstance.encrypt = uri.startsWith("djs:");
        newInstance.uri = uri;
        newInstance.param = "";
        newInstance.schema = SchemaCache.getInstance().getSchema(newInstance.uri, true);
        newInstance.receiveRowCountAlways = false;
        return newInstance;
    }
}
