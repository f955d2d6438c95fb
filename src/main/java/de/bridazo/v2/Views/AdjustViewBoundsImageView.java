/*
 * An ImageView that always measures itself 50dp tall, with its width following the drawable's
 * aspect ratio and ignoring the parent's limits. Without a drawable it passes the incoming measure
 * specs on.
 */
package de.bridazo.v2.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AdjustViewBoundsImageView extends ImageView {

    public AdjustViewBoundsImageView(Context context) {
        super(context);
    }

    public AdjustViewBoundsImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public AdjustViewBoundsImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Drawable drawable = getDrawable();

        if (drawable != null) {
            // Fixed height of 50dp, width follows the drawable's aspect ratio
            double origW = drawable.getIntrinsicWidth();
            double origH = drawable.getIntrinsicHeight();

            float density = getResources().getDisplayMetrics().density;

            // Drawables with no intrinsic size report -1 for both sides, which gives a ratio of 1.
            double ratio = origW / origH;

            // For example, a 200×100 drawable at density 2 gives ratio 2, a height of 100 px and a
            // width of 200 px, truncated to int below.
            double reqW = 50.0F * density * ratio;
            double reqH = 50.0F * density;

            int width = MeasureSpec.makeMeasureSpec((int)reqW, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec((int)reqH, MeasureSpec.EXACTLY);

            setMeasuredDimension(width, height);
        } else{
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
