/*
 * Scales each item by its distance from the center, taking the view's pivot from two Pivot
 * objects. The default is 1.0 at position 0 and falling linearly to minScale at position ±1. The
 * Builder edits a fresh instance's fields, and build() must run last so that scaleDiff matches the
 * chosen minScale.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * A pager transformer that shrinks items that are off the center of the screen.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private Pivot pivotX;
    private Pivot pivotY;
    private float minScale;
    private float maxScale;
    /**
     * Cached maxScale - minScale, read on every transformItem call.
     */
    private float scaleDiff;

    public ScaleTransformer() {
        pivotX = Pivot.X.CENTER.create();
        pivotY = Pivot.Y.CENTER.create();
        minScale = 0.8f;
        maxScale = 1f;
        scaleDiff = maxScale - minScale;
    }

    @Override
    public void transformItem(View view, float position) {
        pivotX.setOn(view);
        pivotY.setOn(view);
        // With the defaults, position 0 gives 1.0 and position 0.5 gives 0.8 + 0.5 * 0.2 = 0.9.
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
            // The constructor computed scaleDiff from 0.8, so without this recompute
            // minScale(0.9f) would give 0.9 + 0.2 = 1.1 at the center.
            transformer.scaleDiff = transformer.maxScale - transformer.minScale;
            return transformer;
        }
    }
}
