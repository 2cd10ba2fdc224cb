/*
 * Builds a "getfile" command request whose param is "file=<name>", for example "file=main.js",
 * with model ID -1.
 */
package com.garnebex.djappbase.service.file.request;

import com.garnebex.djcore.f.d.model.ModelRequest;

public class GetFileRequests {
    public static ModelRequest createGetFile(String file){
        ModelRequest request = new ModelRequest();
        request.cmd = "getfile";
        request.param = String.format("file=%s", file);
        request.modelID = -1;
        return request;
    }
}
