// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView (no renderer here): it sets no renderer and draws
// nothing, so it keeps its render mode itself: continuous when made and resumed, WHEN_DIRTY when paused.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    /**
     * super is not called, so no GL thread is touched; GLSurfaceView's own onResume, onPause and
     * getRenderMode need a renderer set and would fail without one.
     */
    @Override
    public void onResume() {
        mRenderMode = RENDERMODE_CONTINUOUSLY;
    }

    @Override
    public void onPause() {
        mRenderMode = RENDERMODE_WHEN_DIRTY;
    }
}
