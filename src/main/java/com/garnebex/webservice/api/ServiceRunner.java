/*
 * Single entry point that runs a request, given an extra reference object.
 */
package com.garnebex.webservice.api;

public interface ServiceRunner {

    void execute(Object class_reference, WebServiceRequest webServiceRequest);
}
