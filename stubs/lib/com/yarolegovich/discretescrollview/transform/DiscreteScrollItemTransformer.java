/*
 * Stand-in for the carousel library's item transformer: called for each item with its position
 * from the centre (0) to a whole item off it (-1 or 1).
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View view, float position);
}
