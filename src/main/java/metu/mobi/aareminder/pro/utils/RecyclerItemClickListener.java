/*
 * Turns taps and long presses on RecyclerView rows into click and long-click callbacks that carry
 * the touched child view and its adapter position. The RecyclerView passes each touch to
 * onInterceptTouchEvent, which feeds it to a GestureDetector. A finished single tap fires
 * onItemClick, and a long press is reported from inside the detector callback. Interception is
 * always declined, so scrolling and child views still receive every touch.
 */
package metu.mobi.aareminder.pro.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
  private final OnItemClickListener mListener;

  private final GestureDetector mGestureDetector;

  public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
  }

  public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
    mListener = listener;
    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public void onLongPress(MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null) {
          mListener.onItemLongClick(childView, recyclerView.getChildPosition(childView));
        }
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        // Returning true here makes mGestureDetector.onTouchEvent report a completed tap back to
        // onInterceptTouchEvent.
        return true;
      }
    });
  }

  @Override
  public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    View childView = view.findChildViewUnder(e.getX(), e.getY());
    // The detector is fed only when a row lies under the touch and a listener exists, because the
    // checks short-circuit before it.
    if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
      mListener.onItemClick(childView, view.getChildPosition(childView));
    }
    return false;
  }

  @Override
  public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean b) {

  }
}
