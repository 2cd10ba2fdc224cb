package com.garnebex.djcore.base;

/**
 * Subclasses put their work in start(); the base class holds no state.
 */
public abstract class BasePresenter{

    public abstract void start();

    /**
     * A view whose data work can be paused, picked up again and ended.
     */
    public interface View {
        void dispose();
        void suspend();
        void resume();
    }

    /**
     * The lifecycle contract a presenter's view implements; getState reports where its data
     * request stands.
     */
    public interface View2 {
        //lifetime
        void onStart();
        ViewState getState();
        void onPause();
        void onDestroy();
        public enum  ViewState {
            Requesting,
            DataReady,
            Error,
            Dispose
        }
    }

}
