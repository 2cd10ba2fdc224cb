/*
 * Builds the unencrypted model reference for "dj:app.V1" with param "appid=<id>", for example
 * "appid=42", and with its schema taken from the schema cache.
 */
package com.garnebex.djappbase.service.file.request;

import com.garnebex.djcore.f.d.model.ModelRef;
import com.garnebex.djcoretrade.cache.SchemaCache;

public class AppInfoRequests {
    public static ModelRef createAppInfo(String appID){
        ModelRef head = new ModelRef();
        head.encrypt = false;
        head.uri = "dj:app.V1";
        head.param = String.format("appid=%s", appID);
        head.schema = SchemaCache.getInstance().getSchema(head.uri, true);
        head.receiveRowCountAlways = false;
        return head;
    }
}
