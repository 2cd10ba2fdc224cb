/*
 * A plain Gson data holder for four integer chart count settings; any key missing from the JSON
 * leaves its field at zero.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.Since;

public class ChartShowCountSetting {

    @SuppressWarnings("unused") @Since(1.0) public int DEFAULT_COUNT;
    @SuppressWarnings("unused") @Since(1.0) public int MIN_COUNT;
    @SuppressWarnings("unused") @Since(1.0) public int MAX_COUNT;
    @SuppressWarnings("unused") @Since(1.0) public int DEFAULT_REQUEST_PAGE;
}
