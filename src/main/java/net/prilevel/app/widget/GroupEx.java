/*
 * Extends the ConstraintLayout Group so that the group's alpha and enabled state, not just
 * visibility and elevation, are copied onto the views it references. Each setter here first stores
 * the value on the group itself and then re-runs the layout features pass. That pass reads the
 * group's current visibility, alpha, elevation and enabled flag and writes them to each member
 * view it finds by id in the container.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

public class GroupEx extends androidx.constraintlayout.widget.Group {

    public GroupEx(Context context) {
        super(context);
    }

    public GroupEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyLayoutFeatures(ConstraintLayout container) {
        int visibility = getVisibility();
        float alpha = getAlpha();
        float elevation = 0.0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = getElevation();
        }
        boolean enable = isEnabled();
        // Ids that have no matching view in the container are skipped without error.
        for (int i = 0; i < mCount; i++) {
            View view = container.getViewById(mIds[i]);
            if (view != null) {
                view.setVisibility(visibility);
                view.setAlpha(alpha);
                view.setEnabled(enable);
                // Elevation is added to the view's current translationZ instead of replacing it; a
                // group elevation of 0 or less leaves the member's Z untouched.
                if (elevation > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setTranslationZ(view.getTranslationZ() + elevation);
                }
            }
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        applyLayoutFeatures();
    }

    /**
     * Named setEnable, not setEnabled; it sets the group's own enabled flag and then pushes it to
     * every member.
     */
    public void setEnable(boolean enable){
        super.setEnabled(enable);
        applyLayoutFeatures();
    }

    /**
     * Sets both values before running a single pass, instead of two passes as separate calls
     * would.
     */
    public void setEnableAndAlpha(boolean enable, float alpha){
        super.setEnabled(enable);
        super.setAlpha(alpha);
        applyLayoutFeatures();
    }

}
