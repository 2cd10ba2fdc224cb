/*
 * Callback that receives a SubGroupResult once a result is available.
 */
package com.garnebex.djcoretrade.service;

import com.garnebex.djcoretrade.response.SubGroupResult;

public interface ResultCallback
{
    void onResult(SubGroupResult result);
}
