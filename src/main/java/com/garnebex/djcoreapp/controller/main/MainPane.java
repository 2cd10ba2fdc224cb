/*
 * Creates modes only through DJPaneBase: onCreateItem returns whatever the base class builds for
 * the mode id, or null when it builds none.
 */
package com.garnebex.djcoreapp.controller.main;

import android.content.Context;

import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.mode.DalnoRoBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainPane extends DJPaneBase {
    private static final Logger logger = LoggerFactory.getLogger(MainPane.class);

    public MainPane(Context context) {
        super(context);
    }

    @Override
    protected DalnoRoBase onCreateItem(String modeId) {
        DalnoRoBase mode;

        mode = super.onCreateItem(modeId);
        if (mode != null) {
            return mode;
        }

        return null;
    }
}
