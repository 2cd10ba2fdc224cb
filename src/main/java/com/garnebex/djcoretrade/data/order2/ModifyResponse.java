/*
 * Same shape as OrderResponse with nothing added, giving these replies a type of their own.
 */
package com.garnebex.djcoretrade.data.order2;

public class ModifyResponse extends OrderResponse {
}
