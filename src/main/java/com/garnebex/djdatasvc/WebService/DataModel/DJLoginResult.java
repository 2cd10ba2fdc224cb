/*
 * Empty base type, extended by DJLoginResultMSvc, for login results.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

public class DJLoginResult {
}
