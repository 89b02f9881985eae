/*
 * Adds long-press drag reordering to ListView by catching touches in dispatchTouchEvent before the
 * list sees them. A down event records the row under the finger. Moves before the long-press time
 * that leave the slop mark the touch as a scroll. The first move after that time starts the drag,
 * cancels the list's own touch handling and takes a picture of the row. Later moves update the
 * target, dispatchDraw paints the picture, and the up event reports from and to. Check states are
 * kept by list position, so moveItem and removeItem shift them after the adapter changes.
 */
package com.garrebex.ocndenwa.draglist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 行をドラッグして並べ替えられる ListView。
 * <p>
 * A drag starts when a row is held for the long-press time and then moved, and only while a
 * {@link DragListener} is set. The row under the finger is the target; releasing the finger calls
 * {@link DragListener#drop(int, int)} with the adapter positions when they differ. The list does
 * not change its data itself: the listener moves the item in the adapter and then calls
 * {@link #moveItem(int, int)} so that the checked rows follow.
 */
public class DragSortListView extends ListView {

    /** 並べ替えの確定を受け取る。 */
    public interface DragListener {
        /**
         * The row at adapter position {@code from} was dropped on the row at {@code to}; the
         * item is to take position {@code to}. Called only when from != to.
         */
        void drop(int from, int to);
    }

    private DragListener dropListener;
    private final int touchSlop;

    /** The adapter position of the held row, or INVALID_POSITION. */
    private int dragFrom = INVALID_POSITION;
    /** The adapter position under the finger while dragging. */
    private int dragTo;
    private boolean dragging;
    /** The finger left the touch slop before the long-press time: a scroll, not a drag. */
    private boolean moved;
    private float downX;
    private float downY;

    /** A picture of the dragged row, drawn under the finger. */
    private Bitmap dragImage;
    private int dragImageLeft;
    /**
     * The distance from the row's top to the first touch, so the picture keeps the finger at the
     * same spot on the row where it was grabbed.
     */
    private float dragImageOffset;
    private float dragY;
    private final Paint dragPaint = new Paint();

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // An alpha of 160 out of 255 makes the dragged picture partly see-through, so the rows
        // under it stay visible.
        dragPaint.setAlpha(160);
    }

    /** ドロップ時の通知先。null の間は行をドラッグできない。 */
    public void setDropListener(DragListener listener) {
        dropListener = listener;
    }

    /**
     * アダプターの項目を from から to へ動かした後に呼ぶ。チェック状態を項目に合わせる。
     * The drop listener is not called.
     */
    public void moveItem(int from, int to) {
        moveCheckState(from, to);
    }

    /**
     * アダプターから position の項目を削除した後に呼ぶ。チェック状態を項目に合わせる。
     * The drop listener is not called.
     */
    public void removeItem(int position) {
        removeCheckState(position);
    }

    /**
     * The item at adapter position from now stands at to: its check state goes with it and the
     * rows between shift by one. Does nothing without a choice mode.
     */
    public void moveCheckState(int from, int to) {
        remapCheckStates(from, to);
    }

    /**
     * The item at adapter position was removed: its check state goes and the rows after it
     * shift up by one. Does nothing without a choice mode.
     */
    public void removeCheckState(int position) {
        remapCheckStates(position, INVALID_POSITION);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events go through handleDrag first; when it returns false the list gets the event as
        // usual, so taps and scrolls still work while a listener is set.
        if (dropListener != null && handleDrag(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragImage != null) {
            canvas.drawBitmap(dragImage, dragImageLeft, dragY - dragImageOffset, dragPaint);
        }
    }

    /**
     * @return true when the event belongs to a drag and must not reach the list itself
     */
    private boolean handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                moved = false;
                downX = ev.getX();
                downY = ev.getY();
                // Recorded on every down event; a header, a footer or an empty spot gives
                // INVALID_POSITION, which keeps that touch from becoming a drag.
                dragFrom = toItemPosition(pointToPosition((int) downX, (int) downY));
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Uses the event's own timestamps, so a drag can start only on a move that
                    // arrives after the long-press time; a finger held still starts nothing.
                    if (ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                        if (Math.abs(ev.getX() - downX) > touchSlop
                                || Math.abs(ev.getY() - downY) > touchSlop) {
                            moved = true;
                        }
                        return false;
                    }
                    // A touch that already moved too far, or that began off an item, stays with
                    // the list for the rest of the gesture.
                    if (moved || dragFrom == INVALID_POSITION) {
                        return false;
                    }
                    startDrag(ev);
                }
                dragY = ev.getY();
                dragTo = targetPosition(dragY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                int from = dragFrom;
                // The target comes from where the finger is lifted, not from the last move event.
                int to = targetPosition(ev.getY());
                stopDrag();
                if (from != to) {
                    // dropListener is non-null here because dispatchTouchEvent reaches handleDrag
                    // only when a listener is set.
                    dropListener.drop(from, to);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                stopDrag();
                return true;
            default:
                return dragging;
        }
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // Starting the target at the held row means a finger that first lands on a divider reports
        // the row the drag started from.
        dragTo = dragFrom;
        // The list stops its own handling of this touch (press, click, scroll).
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Sent through super, so handleDrag never sees its own cancel event.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        View row = getChildAt(dragFrom + getHeaderViewsCount() - getFirstVisiblePosition());
        // A row that is not laid out, or not among the children, gives no picture; the drag still
        // works, but nothing is drawn under the finger.
        if (row != null && row.getWidth() > 0 && row.getHeight() > 0) {
            dragImage = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(dragImage));
            dragImageLeft = row.getLeft();
            dragImageOffset = downY - row.getTop();
        }
    }

    private void stopDrag() {
        dragging = false;
        dragFrom = INVALID_POSITION;
        dragImage = null;
        invalidate();
    }

    /**
     * The adapter position of the row at height y. Above the first or below the last shown row
     * it is that row; on a divider the target stays as it was.
     */
    private int targetPosition(float y) {
        // Uses the x of the down event, so moving sideways off the rows does not lose the target.
        int position = pointToPosition((int) downX, (int) y);
        if (position == INVALID_POSITION) {
            if (getChildCount() == 0) {
                return dragTo;
            }
            if (y < getChildAt(0).getTop()) {
                position = getFirstVisiblePosition();
            } else if (y >= getChildAt(getChildCount() - 1).getBottom()) {
                position = getLastVisiblePosition();
            } else {
                return dragTo;
            }
        }
        // Clamping turns header and footer rows into the first or last item. For example, with 2
        // headers, 5 items and a footer at list position 7, item 5 becomes 4.
        int item = position - getHeaderViewsCount();
        return Math.max(0, Math.min(item, getItemCount() - 1));
    }

    /** List position to adapter position; INVALID_POSITION for headers, footers and none. */
    private int toItemPosition(int position) {
        int item = position - getHeaderViewsCount();
        return position == INVALID_POSITION || item < 0 || item >= getItemCount()
                ? INVALID_POSITION : item;
    }

    private int getItemCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /**
     * Moves the checked adapter position from to to (to == INVALID_POSITION: removed) and shifts
     * the checked positions between them. Header rows keep their state.
     */
    private void remapCheckStates(int from, int to) {
        SparseBooleanArray states = getCheckedItemPositions();
        if (states == null) {
            return;
        }
        int headers = getHeaderViewsCount();
        ArrayList<Integer> checked = new ArrayList<Integer>();
        for (int i = 0; i < states.size(); i++) {
            if (!states.valueAt(i)) {
                continue;
            }
            // Keys are list positions, so subtracting the headers gives adapter positions. Header
            // keys become negative and pass through unchanged.
            int item = states.keyAt(i) - headers;
            if (item == from) {
                if (to == INVALID_POSITION) {
                    continue;
                }
                item = to;
            } else if (item >= 0) {
                if (to == INVALID_POSITION) {
                    if (item > from) {
                        item--;
                    }
                } else if (from < to && item > from && item <= to) {
                    item--;
                } else if (to < from && item >= to && item < from) {
                    item++;
                }
            }
            checked.add(item);
        }
        // The new positions are collected first and set only after clearChoices, because setting
        // them while reading states would change the array being walked.
        clearChoices();
        for (int item : checked) {
            setItemChecked(item + headers, true);
        }
        // clearChoices alone does not refresh the rows shown.
        requestLayout();
    }
}
