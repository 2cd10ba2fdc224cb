/*
 * Holds a view ID and an optional animation ID for attaching a child view. The same ID is returned
 * by both getViewID2 and getViewKey.
 */
package com.garnebex.djcoreapp.controller.trade.account;

public class AttachViewParam implements ViewParam {
    public String mViewID;
    public Integer mAnimationID;

    public AttachViewParam(String viewID, Integer animationID) {
        mViewID = viewID;
        mAnimationID = animationID;
    }

    @Override
    public String getViewID2() {
        return mViewID;
    }

    @Override
    public Integer getAnimationID() {
        return mAnimationID;
    }

    @Override
    public String getViewKey() {
        return mViewID;
    }
}
