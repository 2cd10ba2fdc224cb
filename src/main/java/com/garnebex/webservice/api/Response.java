/*
 * Exposes one response as raw text, parsed ResponseClass data, headers and an input stream.
 */
package com.garnebex.webservice.api;

import java.io.InputStream;
import java.util.Map;

public interface Response < ResponseClass > {

    String getText();

    ResponseClass getData();

    Map<String, String> getHeaders();

    InputStream getStream();
}
