/*
 * Builds the ModelRef for the "djs:auth" call. The sync flag chooses both the param text and which
 * schema variant SchemaCache returns for that uri.
 */
package com.garnebex.djcoretrade.request.trade;

import com.garnebex.djcore.f.d.model.ModelRef;
import com.garnebex.djcoretrade.cache.SchemaCache;

/**
 * 工廠類別，使用靜態函數生成ModelRef
 */
public class AuthRequestFactory {

    public static ModelRef createAuthRequest(boolean isSyncMode) {
        ModelRef requestModel = new ModelRef();
        requestModel.encrypt = true;
        requestModel.uri = "djs:auth";
        requestModel.param =
                isSyncMode ? "sync=false" :  "";
        // uri must already be set here, because the schema lookup is keyed by requestModel.uri.
        requestModel.schema = SchemaCache.getInstance()
                .getSchema(requestModel.uri, isSyncMode);
        requestModel.receiveRowCountAlways = false;
        return requestModel;
    }
}
