/*
 * Applies per-frame updates from a ValueAnimator to one of two kinds of target, chosen by action.
 * Action 0 forwards each tick to a ViewPropertyAnimatorUpdateListener. Any other value pushes the
 * animator's current float into the given MaterialShapeDrawable and, when the app bar's own
 * drawable is also a MaterialShapeDrawable, into that one too. The fields are set once and cast
 * per action, so callers must pair action with matching object types.
 */
package app.compat;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;

import app.util.MiscUtils;

import java.util.Iterator;

public final class AppBarAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final Object target;
    public final Object shapeDrawable;
    public AppBarAnimatorUpdateListener(int action, Object target, Object shapeDrawable) { this.action = action; this.target = target; this.shapeDrawable = shapeDrawable; }
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (action) {
            case 0:
                ((ViewPropertyAnimatorUpdateListener) target).a();
                break;
            default:
                AppBarLayout appBarLayout = (AppBarLayout) target;
                MaterialShapeDrawable materialShapeDrawable = (MaterialShapeDrawable) shapeDrawable;
                // The animator must produce Float values, and the same value goes to both
                // drawables so they stay in step.
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                materialShapeDrawable.j(floatValue);
                Drawable drawable = appBarLayout.x;
                if (drawable instanceof MaterialShapeDrawable) {
                    ((MaterialShapeDrawable) drawable).j(floatValue);
                }
                Iterator iterator = appBarLayout.t.iterator();
                if (!iterator.hasNext()) {
                    break;
                }
                throw MiscUtils.newClassCastException(iterator);
        }
    }
}
