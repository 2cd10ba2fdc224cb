/*
 * Base for the main pages: it supplies a MainPane for every pane type and turns special argument
 * keys into mode events on each argument update. The list-id change is sent first, then the mode
 * window notification, then any remaining arguments as a ModeFlag event.
 */
package com.garnebex.djcoreapp.controller.main.page.base;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoreapp.controller.main.MainPane;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModePage extends PageBase {
    private static final Logger logger = LoggerFactory.getLogger(ModePage.class);
    private static final String MODE_NOTIFY_TYPE = "ModeNotifyType";
    private static final String LIST_ID = "ListID";
    private static final String ForceChange = "forceChange";

    public ModePage(String pageName) {
        super(pageName);
    }

    @Override
    protected DJPaneBase getCustomizedPane(EPane paneType) {
        return new MainPane(mContext);
    }

    @Override
    protected void onSetArguments() {
        super.onSetArguments();
    }

    @Override
    protected void updateArguments() {
        super.updateArguments();
        // Order matters: the first two steps remove their keys, so sendModeFlag forwards only what
        // is left. For example, {ListID: x, forceChange: y, k: v} sends ChangeListID with [x, y],
        // then ModeFlag with {forceChange: y, k: v}.
        sendListChange();
        notifyModeWindow();
        sendModeFlag();
    }

    private void notifyModeWindow() {
        if (mArguments.containsKey(MODE_NOTIFY_TYPE)) {
            ModeAction modeAction = ModeAction.fromCode(mArguments.get(MODE_NOTIFY_TYPE));
            if (modeAction != null) {
                mIPageHost.onModeWindowNotify(this, modeAction, null, null);
            }
            // The key is removed even when its code maps to no ModeAction, so an unknown code is
            // dropped and not sent again.
            mArguments.remove(MODE_NOTIFY_TYPE);
        }
    }

    private void sendListChange() {
        if (mArguments.containsKey(LIST_ID)) {
            ArrayList<Object> objects = new ArrayList<>();
            objects.add(mArguments.get(LIST_ID));
            if (mArguments.containsKey(ForceChange)) {
                // The force flag, if present, becomes the second list element, after the list id.
                objects.add(mArguments.get(ForceChange));
            }
            action(ModeEvent.ChangeListID, this, objects, null);
            mArguments.remove(LIST_ID);
        }
    }

    private void sendModeFlag() {
        if (!mArguments.isEmpty()) {
            // A clone is sent rather than the live argument map.
            action(ModeEvent.ModeFlag, this, null, mArguments.clone());
        }
    }

}
