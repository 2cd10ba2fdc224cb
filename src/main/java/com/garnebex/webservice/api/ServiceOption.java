/*
 * Supplies service-wide settings: a timeout plus default headers and query parameters.
 */
package com.garnebex.webservice.api;

import java.util.Map;

public interface ServiceOption {

    Integer getTimeout();

    Map<String, String> getDefaultHeaders();

    Map<String, String> getDefaultQueryParams();
}
