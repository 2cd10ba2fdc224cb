/*
 * Builds the file-list grid request through the shared grid factory, using model ID MID_FILELIST,
 * which is 0.
 */
package com.garnebex.djappbase.service.file.request;

import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcoretrade.dataagent.base.GridRequestFactory;

public class FileListRequests {
    public static final int MID_FILELIST    = 0;

    public static ModelConfig createFileList(){
        return GridRequestFactory.createGridRequest(MID_FILELIST);
    }
}
