// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// the settings every chart component shares; only the members this app calls. Values are kept, not drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected float mTextSize = 10f;
    protected int mTextColor = 0xFF000000;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
