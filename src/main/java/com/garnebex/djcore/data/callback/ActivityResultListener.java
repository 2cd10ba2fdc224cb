/*
 * Callback contract that receives a request code, a result code and the returned Intent.
 */
package com.garnebex.djcore.data.callback;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int u32RequestCode, int u32ResultCode, Intent intent);
}
