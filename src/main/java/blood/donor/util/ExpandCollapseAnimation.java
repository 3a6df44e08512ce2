package blood.donor.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its full height (type 1) or shrinks it away (type 0).
 */
public class ExpandCollapseAnimation extends Animation {
    private final View mAnimatedView;
    private final int mEndHeight;
    private final int mType;

    public ExpandCollapseAnimation(View view, int duration, int type, Context context) {
        setDuration(duration);
        mAnimatedView = view;
        mType = type;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mEndHeight = view.getMeasuredHeight();
        if (mType == 1) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            int grown = (int) (mEndHeight * interpolatedTime);
            mAnimatedView.getLayoutParams().height = mType == 1 ? grown : mEndHeight - grown;
        } else {
            mAnimatedView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mType == 0) {
                mAnimatedView.setVisibility(View.GONE);
            }
        }
        mAnimatedView.requestLayout();
    }
}
