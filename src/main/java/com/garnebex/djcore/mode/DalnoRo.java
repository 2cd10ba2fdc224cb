package com.garnebex.djcore.mode;

import java.util.List;

/**
 * Lifecycle contract for a mode: init, start and stop, pause and resume, then destroy.
 */
public interface DalnoRo {

    public void init(ModeHost host);

    public void destroy();

    public void start();

    public void stop();

    public void resume();

    public void pause();

    public String getModeID();

    public String getModeName();

    public void setModeViewVisible(boolean visible);

    /**
     * Delivers an event with optional params and user object; the result depends on the event.
     */
    public Object action(ModeEvent actID, Object sender, List<?> params, Object userObj);

    /**
     * <p/>
     * this method will be call when "back" key is pressed.
     * if this method return true ,mean this mode already process the key.
     *
     * @return if return true, mean this mode already process the key.
     */
    public boolean onBackPressed();

}
