/*
 * Deprecated list item that shows a broker logo for a TSID and group ID, with the group name added
 * in one layout. Based on the group ID and the bundle's contents, setupViews picks the broker
 * banner, a group-specific banner, or the broker icon with the group name. Each chosen logo's
 * BitmapSource is stored in a static map keyed by its file path. dispatchDraw then measures the
 * drawn logo: a no-group item writes static margin offsets, and icon items use whatever offsets
 * were written last (0 until a no-group item has drawn) to scale and shift their icon.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.field.ColorTextField;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.imageview.source.BitmapSource;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class TradeSubgroupSecurityView extends RelativeLayout {
    private static final Logger logger = LoggerFactory.getLogger(TradeSubgroupSecurityView.class);
    private BitmapFitImageView mSecurityLogo;
    private FieldTextView mSecurityName;
    private String mTSID;
    private String mGroupID;
    private String mGroupName;
    /**
     * Static, so the offsets written by any no-group item are shared with every instance,
     * including icon items drawn afterwards.
     */
    private static int mLeftMarginOffset;
    private static int mTopMarginOffset;
    /**
     * True only in the icon-plus-name layout, the only layout dispatchDraw rescales.
     */
    private boolean mIsFilePathEmpty = false;
    /**
     * Static cache from logo file path to its BitmapSource, shared by all instances. dispatchDraw
     * looks up this item's path to get the source's original size, and nothing in this class
     * removes entries.
     */
    private static HashMap<String, BitmapSource> mLogoBackgroundMap = new HashMap<>();
    /**
     * Always SimID, because nothing in this class assigns it.
     */
    private LoginType mUILoginType = LoginType.SimID;
    private String mLogoFilePath;

    public TradeSubgroupSecurityView(Context context, String TSID, String groupID, String groupName) {
        super(context, null);
        mTSID = TSID;
        mGroupID = groupID;
        mGroupName = groupName;
        setupViews();
    }

    public String getTSID() {
        return mTSID;
    }

    public LoginType getUILoginType() {
        return mUILoginType;
    }

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against this view without attaching lets the root's layout params come from
        // this RelativeLayout before addView adds it.
        View rootView = inflater.inflate(AppResources.LayoutRes.layout_trade_subgroup_security_list_item, this, false);
        addView((ViewGroup) rootView);

        mSecurityLogo = (BitmapFitImageView) this.findViewById(AppResources.IdRes.simulated_security_logo);
        mSecurityName = (FieldTextView) this.findViewById(AppResources.IdRes.simulated_security_name);

        // Without a broker for the TSID, a built-in drawable is shown and the path is set to
        // empty.
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(mTSID);

        if (broker != null) {
            // The group-specific path is looked up under the banner name plus "_" plus the group
            // ID; for example, banner B and group 7 give B_7. The no-group branch overwrites this
            // result.
            mLogoFilePath = BaseApp.getInstance().getBundleManager().readText(broker.resource.banner + "_" + mGroupID);

            // No group: the plain broker banner is shown centred and the name is hidden.
            if (DjHelper.isNullOrEmpty(mGroupID)) {
                mSecurityName.setVisibility(GONE);
                mLogoFilePath = BaseApp.getInstance().getBundleManager().readText(broker.resource.banner);
                mSecurityLogo.setBitmap(mLogoFilePath);
                mLogoBackgroundMap.put(mLogoFilePath, mSecurityLogo.getBitmapSource());
                mSecurityLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if (mLogoFilePath.isEmpty()) {
                mIsFilePathEmpty = true;
                mLogoFilePath = BaseApp.getInstance().getBundleManager().readText(broker.resource.icon + "_NONE");
                mSecurityLogo.setBitmap(mLogoFilePath);
                mLogoBackgroundMap.put(mLogoFilePath, mSecurityLogo.getBitmapSource());
                mSecurityLogo.setScaleType(ImageView.ScaleType.FIT_START);

                LayoutParams params = (LayoutParams) mSecurityLogo.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(AppResources.DimenRes.security_logo_height);
                mSecurityLogo.setLayoutParams(params);

                ColorTextField colorText = new ColorTextField(mGroupName,0);
                colorText.setOptionalColor(AppResources.ColorRes.color_AccMgr_SubGroup_Name);
                mSecurityName.setField(colorText);
            } else {
                // A group with its own banner shows only that banner, centred.
                mIsFilePathEmpty = false;
                mSecurityName.setVisibility(GONE);
                mSecurityLogo.setBitmap(mLogoFilePath);
                mLogoBackgroundMap.put(mLogoFilePath, mSecurityLogo.getBitmapSource());
                mSecurityLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } else {
            mSecurityLogo.setBitmap(AppResources.DrawableRes.sysjust_bank_logo);
            mLogoFilePath = "";
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs on every draw after the children are drawn. It reads the logo's current scale from
        // its image matrix and the drawable's intrinsic size.
        float[] mMatrixValues = new float[9];
        mSecurityLogo.getImageMatrix().getValues(mMatrixValues);
        float scaleX = mMatrixValues[Matrix.MSCALE_X];
        float scaleY = mMatrixValues[Matrix.MSCALE_Y];
        Drawable d = mSecurityLogo.getDrawable();
        int origW = d.getIntrinsicWidth();
        int origH = d.getIntrinsicHeight();

        BitmapSource mBitmapSource = mLogoBackgroundMap.get(mLogoFilePath);
        if (mBitmapSource == null) return;
        // ratio compares the source bitmap's original width with the drawable's intrinsic width;
        // for example, a 900 px source in a 300 px drawable gives 3. The offsets below are divided
        // by it, and a non-positive ratio returns before any division.
        float ratio = mBitmapSource.getOriginalSize().x / origW;
        if (ratio <= 0.0f) return;

        // The smaller of the two axis scales gives the drawn size actW by actH.
        float scale = (scaleX > scaleY) ? scaleY : scaleX;
        int actW = Math.round(origW * scale);
        int actH = Math.round(origH * scale);

        if (DjHelper.isNullOrEmpty(mGroupID)) {
            // The no-group offsets are the fixed 225 and 20 scaled by the drawn scale, plus the
            // centring gap, divided by ratio. For example, scale 0.5, width 400, actW 300 and
            // ratio 2 give (112.5 + 50) / 2, which truncates to 81.
            mLeftMarginOffset = (int) (((225F * scale) + (mSecurityLogo.getWidth() - actW) / 2.0) / ratio);
            mTopMarginOffset = (int) (((20F * scale) + (float) (mSecurityLogo.getHeight() - actH) / 2.0) / ratio);
        } else if (mIsFilePathEmpty) {
            // The gap above the icon is computed with integer division before it is widened to
            // float.
            float mTopOffset = (mSecurityLogo.getHeight() - actH) / 2;
            int leftMargin = (int) (mLeftMarginOffset - (10F * scale) / ratio);
            // The icon is scaled so that its height fits between the shared top offsets. For
            // example, height 100, a shared offset of 15, a gap of 20, scale 1 and ratio 3 give 70
            // / (100 - 2 × 10) = 0.875.
            float logoScale = (float) (mSecurityLogo.getHeight() - (2 * mTopMarginOffset)) / (mSecurityLogo.getHeight() - (int) ((mTopOffset + (10F * scale)) / ratio) * 2);
            mSecurityLogo.setScaleX(logoScale);
            mSecurityLogo.setScaleY(logoScale);

            LayoutParams params = (LayoutParams) mSecurityLogo.getLayoutParams();
            // The left margin is the shared left offset minus 10 times the scale divided by ratio;
            // the top, right and bottom margins are zero.
            params.setMargins(leftMargin, 0, 0, 0);
            mSecurityLogo.setLayoutParams(params);
        }
    }
}
