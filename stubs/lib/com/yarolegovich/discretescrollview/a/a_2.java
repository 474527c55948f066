/*
 * Stand-in for the carousel library's item transformer: called for each item with its position
 * from the centre (0) to a whole item off it (-1 or 1).
 */
package com.yarolegovich.discretescrollview.a;

import android.view.View;

public interface a_2 {
    void a(View view, float position);
}
