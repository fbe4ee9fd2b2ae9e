/*
 * A FrameLayout whose children can be cut off from touches: while touchStatus is true it
 * intercepts every event, so touches stop reaching the children and go to this layout's own
 * onTouchEvent.
 */
package com.alrorel.englishdeep.utility;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptTouchEventFrameLayout extends FrameLayout {

    private boolean touchStatus;

    public InterceptTouchEventFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTouchStatus() {
        return touchStatus;
    }

    public void setTouchStatus(boolean touchStatus) {
        this.touchStatus = touchStatus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // With the flag false, the default FrameLayout interception still applies.
        return super.onInterceptTouchEvent(event) || touchStatus;
    }
}
