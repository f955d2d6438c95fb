/*
 * expand and collapse set the final state at once. The animated variants drive the layout height
 * through a ValueAnimator and then call those same methods, so both paths end in the same state.
 * Expanding ends on WRAP_CONTENT, which lets the panel still resize after the animation.
 */
package de.bridazo.v2.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows and hides collapsible panels, at once or with a short height animation.
 */
public class ViewAnimationUtils {

    private static final long DURATION = 250;

    public static void expand(View v) {
        // WRAP_CONTENT replaces the fixed pixel height that an animation leaves behind.
        v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setVisibility(View.VISIBLE);
        v.requestLayout();
    }

    public static void collapse(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Grows the panel from 0 to its full height, measured at its parent's width.
     */
    public static void expandAnimation(View v) {
        View parent = (View) v.getParent();
        // Without a laid-out parent the width is unconstrained, so the measured height may differ
        // from the height the panel finally takes.
        int widthSpec = parent != null && parent.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.UNSPECIFIED;
        v.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
        animateHeight(v, 0, v.getMeasuredHeight(), true);
    }

    public static void collapseAnimation(View v) {
        animateHeight(v, v.getHeight(), 0, false);
    }

    private static void animateHeight(final View v, int from, int to, final boolean expand) {
        // The start height is set before the view becomes VISIBLE, so an expand from 0 shows no
        // frame at full size.
        v.getLayoutParams().height = from;
        v.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated height in pixels and requests a new layout.
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        // The end state is the same as without animation.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (expand)
                    expand(v);
                else
                    collapse(v);
            }
        });
        animator.start();
    }
}
