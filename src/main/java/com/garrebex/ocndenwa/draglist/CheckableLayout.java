/*
 * Forwards the Checkable calls of a RelativeLayout to its first child, so checking this layout
 * checks that child.
 */
package com.garrebex.ocndenwa.draglist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableLayout extends RelativeLayout implements Checkable {

    private Checkable checkable;

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checkable.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must implement Checkable, or this cast throws. Until inflation finishes
        // the field is null, so the three methods above would fail.
        checkable = (Checkable) getChildAt(0);
    }

    @Override
    public void setChecked(boolean checked) {
        checkable.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkable.toggle();
    }
}
