/*
 * Builds active-refresh grid model requests for a given model id, optionally limited to a start
 * and end position.
 */
package com.garnebex.djcoretrade.dataagent.base;

import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.schema.ModelType;

public class GridRequestFactory {

    public static ModelConfig createGridRequest(int rid, int start, int end) {
        ModelConfig gridRequest = new ModelConfig();
        gridRequest.mid = rid;
        gridRequest.modelType = ModelType.GRID;
        gridRequest.start = start;
        gridRequest.end = end;
        gridRequest.refMode = ModelConfig.RefMode.ACTIVE;
        return gridRequest;
    }

    public static ModelConfig createGridRequest(int rid) {
        // Shorthand that passes start 0 and end -1 unchanged to the full form.
        return createGridRequest(rid, 0, -1);
    }
}
