/*
 * Draws horizontal divider lines over RecyclerView children whose ViewHolder class exactly equals
 * a given class, inset from the left edge. onDrawOver fills one four-float segment per visible
 * child and draws them all in a single drawLines call, using a stroke paint of the configured
 * width and color.
 */
package ooo.oxo.early.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class InsetDividerDecoration extends RecyclerView.ItemDecoration {

  private final Class dividedClass;

  private final Paint paint;

  private final int inset;

  private final int height;

  public InsetDividerDecoration(Class dividedClass, int height, int inset, int color) {
    this.dividedClass = dividedClass;
    this.inset = inset;
    this.height = height;
    paint = new Paint();
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(height);
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    final int count = parent.getChildCount();
    boolean hasLine = false;
    // With fewer than two visible children nothing is drawn.
    if (count >= 2) {
      final RecyclerView.LayoutManager manager = parent.getLayoutManager();
      // Each child owns four slots, x0, y0, x1, y1; slots of children that do not match stay zero.
      float[] lines = new float[count * 4];
      for (int i = 0; i < count; i++) {
        final View viewCurr = parent.getChildAt(i);
        // The match is exact, so subclasses of dividedClass get no line.
        if (parent.getChildViewHolder(viewCurr).getClass() == dividedClass) {
          lines[i * 4] = manager.getDecoratedLeft(viewCurr) + inset;
          lines[i * 4 + 2] = manager.getDecoratedRight(viewCurr);
          // The line sits height pixels above the decorated bottom and follows the child's
          // translation, e.g. bottom 200, translation 0, height 2 gives y 198.
          lines[i * 4 + 1] = manager.getDecoratedBottom(viewCurr) + ((int) viewCurr.getTranslationY()) - height;
          lines[i * 4 + 3] = lines[i * 4 + 1];
          hasLine = true;
        }
      }
      if (hasLine) {
        c.drawLines(lines, paint);
      }
    }
  }

}
