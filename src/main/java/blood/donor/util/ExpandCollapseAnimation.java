package blood.donor.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from its minimum height to its full height (type 1) or shrinks it back to its
 * minimum height (type 0), so that a collapsed view can still be tapped.
 */
public class ExpandCollapseAnimation extends Animation {
    private final View mAnimatedView;
    private final int mCollapsedHeight;
    private final int mEndHeight;
    private final int mType;

    public ExpandCollapseAnimation(View view, int duration, int type, Context context) {
        setDuration(duration);
        mAnimatedView = view;
        mType = type;
        mCollapsedHeight = view.getMinimumHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mEndHeight = view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            int grown = (int) ((mEndHeight - mCollapsedHeight) * interpolatedTime);
            mAnimatedView.getLayoutParams().height = mType == 1 ? mCollapsedHeight + grown : mEndHeight - grown;
        } else {
            mAnimatedView.getLayoutParams().height = mType == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : mCollapsedHeight;
        }
        mAnimatedView.requestLayout();
    }
}
