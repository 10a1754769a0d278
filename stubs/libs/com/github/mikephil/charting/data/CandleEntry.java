// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// one candle: shadow high and low, open and close; y is the middle of the shadow.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float mShadowHigh;
    private final float mShadowLow;
    private final float mOpen;
    private final float mClose;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close, Object data) {
        super(x, (shadowH + shadowL) / 2f, data);
        this.mShadowHigh = shadowH;
        this.mShadowLow = shadowL;
        this.mOpen = open;
        this.mClose = close;
    }

    public float getHigh() {
        return mShadowHigh;
    }

    public float getLow() {
        return mShadowLow;
    }

    public float getOpen() {
        return mOpen;
    }

    public float getClose() {
        return mClose;
    }
}
