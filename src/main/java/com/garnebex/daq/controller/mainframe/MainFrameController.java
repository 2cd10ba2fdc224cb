package com.garnebex.daq.controller.mainframe;

/**
 * Main-frame controller of this app, created by DJDaqActivity; the main frame, its pages and
 * commands are those of the djcoreapp controller.
 */
public class MainFrameController extends com.garnebex.djcoreapp.controller.mainframe.MainFrameController {
}
