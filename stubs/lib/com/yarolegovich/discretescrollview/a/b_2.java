/*
 * Stand-in for the carousel library's pivot: a point on one axis of a view (here its centre) that
 * a transformer scales about.
 */
package com.yarolegovich.discretescrollview.a;

import android.view.View;

public class b_2 {

    private final boolean xAxis;

    private b_2(boolean xAxis) {
        this.xAxis = xAxis;
    }

    public void a(View view) {
        if (xAxis) {
            view.setPivotX(view.getWidth() * 0.5f);
        } else {
            view.setPivotY(view.getHeight() * 0.5f);
        }
    }

    public enum a_2 {
        CENTER;

        public b_2 a() {
            return new b_2(true);
        }
    }

    public enum b_3 {
        CENTER;

        public b_2 a() {
            return new b_2(false);
        }
    }
}
