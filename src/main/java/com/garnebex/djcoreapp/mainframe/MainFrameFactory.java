/*
 * Gives the host activity its main-frame controller. The base class calls the factory method
 * below, and each call builds a new MainFrameController.
 */
package com.garnebex.djcoreapp.mainframe;

import com.garnebex.djappbase.activity.HostActivity;
import com.garnebex.djappbase.controller.mainframe.MainFrameControllerBase;
import com.garnebex.djcoreapp.controller.mainframe.MainFrameController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主框架入口
 */
public class MainFrameFactory extends HostActivity {

    private static final Logger logger = LoggerFactory.getLogger(MainFrameFactory.class);

    @Override
    protected MainFrameControllerBase createMainFrameController() {
        // Nothing is cached here, so repeated calls each produce a separate controller.
        return new MainFrameController();
    }
}
