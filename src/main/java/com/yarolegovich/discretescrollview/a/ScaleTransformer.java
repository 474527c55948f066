package com.yarolegovich.discretescrollview.a;

import android.view.View;

/**
 * A pager transformer that shrinks items that are off the center of the screen.
 */
public class ScaleTransformer implements a_2 {

    private b_2 pivotX;
    private b_2 pivotY;
    private float minScale;
    private float maxScale;
    private float scaleDiff;

    public ScaleTransformer() {
        pivotX = b_2.a_2.CENTER.a();
        pivotY = b_2.b_3.CENTER.a();
        minScale = 0.8f;
        maxScale = 1f;
        scaleDiff = maxScale - minScale;
    }

    @Override
    public void a(View view, float position) {
        pivotX.a(view);
        pivotY.a(view);
        // Interpolates between maxScale and minScale by distance from center. With the defaults,
        // position 0 gives 1.0, ±0.5 gives 0.9 and ±1 gives 0.8.
        float scale = minScale + (1 - Math.abs(position)) * scaleDiff;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static class Builder {

        private ScaleTransformer transformer;

        public Builder() {
            transformer = new ScaleTransformer();
        }

        public Builder minScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            // Recomputed here because minScale(...) changes only minScale. Without this, the
            // constructor's difference of 0.2 would stay in use.
            transformer.scaleDiff = transformer.maxScale - transformer.minScale;
            return transformer;
        }
    }
}
