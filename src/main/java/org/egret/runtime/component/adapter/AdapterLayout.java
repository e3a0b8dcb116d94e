/*
 * Hosts the game's view tree and fits it around screen cutouts and system bars. The constructor
 * builds a NativeRootLayout holding the GL view, the text-input layout and the FPS panel, and
 * starts the video and input-box helpers. It then runs doAdapter, which is run again after every
 * size change. doAdapter either measures a vendor cutout and pads the content away from it, or,
 * when useCutout is set, opts into drawing under the cutout and reports its size to native code.
 * onResume, onPause and stop forward lifecycle events to the GL view, and stop also tears down the
 * helpers set up in the constructor.
 */
package org.egret.runtime.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.device.BrandInfo;
import org.egret.runtime.component.device.BrandInfo.Brands;
import org.egret.runtime.component.device.DeviceInfo;
import org.egret.runtime.component.device.DeviceInfo.EgretAndroidVersionCodes;
import org.egret.runtime.component.device.NotchTool;
import org.egret.runtime.component.device.ScreenInfo;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.inputBox.WXInputBoxOperation;
import org.egret.runtime.component.video.VideoHelper;
import org.egret.runtime.core.GLView;
import org.egret.runtime.core.JNIShell;
import org.egret.runtime.core.NativeRootLayout;

public class AdapterLayout extends FrameLayout {
    private NativeRootLayout nativeRootLayout;
    private CustomEdittextLayout customEdittextLayout = null;
    private GLView glView;
    private boolean immersiveMode = false;
    private boolean useCutout = false;
    /**
     * Cutout height in pixels, -1 until a vendor check finds one; once positive it is never
     * measured again.
     */
    private int cutoutHeight = -1;
    /**
     * Last size seen by onSizeChanged, 0 until the first layout, which keeps the padding step of
     * doAdapter off during the constructor.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    public AdapterLayout(Context activity, boolean multiSamplingOpen, boolean fpsOpen, String type, boolean immersiveMode, boolean useCutout) {
        super(activity);
        this.immersiveMode = immersiveMode;
        this.useCutout = useCutout;
        // The root layout asks for the system bars to be hidden again through this listener.
        nativeRootLayout = new NativeRootLayout(activity, new NativeRootLayout.OnHideSystemUIListener() {
            @Override
            public void onHide() {
                hideSystemUI(AdapterLayout.this.getContext());
            }
        });
        glView = new GLView(activity, multiSamplingOpen);
        nativeRootLayout.addGLView(glView);
        VideoHelper.init(nativeRootLayout);
        customEdittextLayout = new CustomEdittextLayout(activity);
        nativeRootLayout.addView(customEdittextLayout);
        customEdittextLayout.setFrameLayout(nativeRootLayout);
        nativeRootLayout.setEdittextLayout(customEdittextLayout);
        glView.addTouchEventListener(customEdittextLayout);
        // FPSBoard is initialised after the GL view and input layout are in the root, so its views
        // are added and brought above them.
        FPSBoard.init(fpsOpen, activity, nativeRootLayout, type);

        ScreenInfo.physicalSize(activity);
        
        doAdapter();
        
        nativeRootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(nativeRootLayout);

        WXInputBoxOperation.init(nativeRootLayout);
    }

    public void onResume() {
        hideSystemUI(getContext());
        glView.onResume();
    }

    public void onPause() {
        glView.onPause();
    }

    /**
     * Also clears the static FPSBoard instance, so FPSBoard.update must not be called after this.
     */
    public void stop() {
        glView.stop();
        VideoHelper.destroy();
        nativeRootLayout.removeGLView();
        FPSBoard.cleanup();
        customEdittextLayout.cleanup();
        WXInputBoxOperation.clean();
    }

    private void doAdapter() {
        Context context = getContext();
        hideSystemUI(context);
        // 适配刘海屏
        final int sdkInt = DeviceInfo.getBuildVersion();
        final Brands brand = BrandInfo.getBrand();
        // 根据给定的高度，计算padding偏移量
        if (!useCutout && cutoutHeight < 0) {
            if(sdkInt == EgretAndroidVersionCodes.O || sdkInt == EgretAndroidVersionCodes.O_MR1){
                if(brand == Brands.oppo){
                    if (NotchTool.isCutoutOnOppo(context)) {
                        cutoutHeight = NotchTool.getCutoutHeightOnOppoVivo(context);
                    }
                } else if(brand == Brands.vivo){
                    if (NotchTool.isCutoutOnVivo(context)) {
                        cutoutHeight = NotchTool.getCutoutHeightOnOppoVivo(context);
                    }
                } else if(brand == Brands.smartisan){
                    if (NotchTool.isCutoutOnSmartisan(context)) {
                        cutoutHeight = NotchTool.getCutoutHeightOnSmartisan();
                    }
                }
            } else if(sdkInt >= EgretAndroidVersionCodes.P){
                if(NotchTool.isCutoutOnAndroidP(context)){
                    NotchTool.avoidCutoutOnAndroidP(context);
                }
            }
        }
        // Padding is set only when the view covers the notched edge. In portrait that is when the
        // view height equals the physical height, for example 2280 with a cutout of 80 gives top
        // padding 80. In landscape it is when the width equals the physical height, except on
        // Smartisan. If the view doesn't cover that edge, padding is reset to zero.
        if (cutoutHeight > 0 && viewHeight > 0) {
            int paddingLeft = 0, paddingRight = 0, paddingTop = 0, paddingBottom = 0;
            final ScreenInfo screenInfo = ScreenInfo.physicalSize(context);
            if (ScreenInfo.currentOrientationPortrait(context)) {
                if (viewHeight == screenInfo.physicalHeight) {
                    paddingTop = cutoutHeight;
                }
            } else {
                if (viewWidth == screenInfo.physicalHeight && !BrandInfo.isSmartisan()) {
                    paddingLeft = cutoutHeight;
                }
            }
            this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        // When drawing under the cutout, the vendor or Android P call opts in first, then native
        // code is told whether a notch exists. Smartisan in landscape always reports none;
        // otherwise the first two values from getCutoutSize are passed.
        if (useCutout) {
            if(sdkInt == EgretAndroidVersionCodes.O || sdkInt == EgretAndroidVersionCodes.O_MR1){
                if(brand == Brands.xiaomi){
                    if (NotchTool.isCutoutOnXiaomi() && NotchTool.isCutoutEnabledOnXiaomi(context)) {
                        NotchTool.useCutoutOnXiaomi(context);
                    }
                } else if(brand == Brands.huawei){
                    if (NotchTool.isCutoutOnHuawei(context) && NotchTool.isCutoutEnabledOnHuawei(context)) {
                        NotchTool.useCutoutOnHuawei(context);
                    }
                }
            } else if(sdkInt >= EgretAndroidVersionCodes.P){
                NotchTool.useCutoutOnAndroidP(context);
            }
            if (brand == Brands.smartisan && !ScreenInfo.currentOrientationPortrait(context)) {
                JNIShell.setNotchInfo(false, 0, 0);
            } else if (NotchTool.isCutout(context)) {
                final int[] rect = NotchTool.getCutoutSize(context);
                JNIShell.setNotchInfo(true, rect[0], rect[1]);
            } else {
                JNIShell.setNotchInfo(false, 0, 0);
            }
        }
    }

    private void hideSystemUI(Context context){
        // Acts only with immersive mode on and Android KitKat or later; the context must be an
        // Activity for the cast.
        if (immersiveMode && DeviceInfo.getBuildVersion() >= EgretAndroidVersionCodes.KITKAT) {
            // 下面是隐藏 NavigationBar、全屏化、并且沉浸式，用户可通过从边缘轻扫将它们重新显示
            View decorView = ((Activity) context).getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain so the bars are hidden again when the window regains
        // focus.
        if (hasFocus) {
            hideSystemUI(getContext());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only real size changes rerun doAdapter, and posting it defers any setPadding it makes
        // until after the current layout pass.
        if(w != viewWidth || h != viewHeight){
            viewWidth = w;
            viewHeight = h;
            post(new Runnable() {
                @Override
                public void run() {
                    doAdapter();
                }
            });
        }
    }
}
