/*
 * Turns single taps on a RecyclerView's rows into calls to an OnPostSelectedListener that is set
 * later. Events are read in onInterceptTouchEvent, where the gesture detector spots a finished
 * tap; the listener's return value decides whether the RecyclerView takes the event away from its
 * children.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalverel.activity.OnPostSelectedListener;

/** Hands a tap on a list's item to the listener, with the item's position in the list's adapter. */
public class ListPostItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    private OnPostSelectedListener listener;

    public ListPostItemTouchListener(Activity activity) {
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent answer true for the up event of
                // a tap.
                return true;
            }
        });
    }

    public void setListener(OnPostSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Touches outside every row, or before a listener is set, are never intercepted.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) for a row being
            // removed; the listener receives it as is.
            return listener.onPostSelected(recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
