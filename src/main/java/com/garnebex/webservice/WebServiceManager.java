/*
 * Keeps one process-wide ServiceRunner, a ServiceClient built from the given options. init must
 * run before execute, which otherwise finds a null runner, and calling init again replaces the
 * runner.
 */
package com.garnebex.webservice;

import com.garnebex.net.retrofit.ServiceClient;
import com.garnebex.webservice.api.ServiceOption;
import com.garnebex.webservice.api.ServiceRunner;
import com.garnebex.webservice.api.WebServiceRequest;

public class WebServiceManager {

    private static ServiceRunner mWebServiceRunner;

    public static void init (ServiceOption serviceOption) {

        mWebServiceRunner = new ServiceClient(serviceOption);
    }

    public static void execute(Object class_reference, WebServiceRequest webServiceRequest) {

        mWebServiceRunner.execute(class_reference, webServiceRequest);
    }
}
