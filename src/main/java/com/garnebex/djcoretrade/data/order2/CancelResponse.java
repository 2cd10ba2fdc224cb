/*
 * Adds no fields or methods to OrderResponse, so it carries exactly the inherited data.
 */
package com.garnebex.djcoretrade.data.order2;

public class CancelResponse extends OrderResponse {
}
