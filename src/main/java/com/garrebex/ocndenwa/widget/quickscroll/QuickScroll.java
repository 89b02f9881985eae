/*
 * Draws a fast-scroll strip over a ListView and turns touches on the strip into list jumps. setup
 * must be called before anything else: it builds the child views (an optional track, an optional
 * handle and the indicator) and installs a scroll listener on the list. onTouchEvent maps the
 * finger's height to a row through FastScrollSections and shows that row's text in the indicator.
 * The dragging flag decides whether the handle follows the finger or the list's scroll position.
 * progress holds the handle's place, so a new layout can put the handle back at the same spot.
 */
package com.garrebex.ocndenwa.widget.quickscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.fastscroll.FastScrollSections;

/**
 * リストの右端に置く高速スクロールバー。バーをなぞるとその高さに当たる位置までリストを送り、
 * 見出し文字（インジケーター）を表示する。
 * <p>
 * Placed over the ListView with the same bounds (or as a strip at its right edge): only touches
 * on the right-hand strip are taken, all others go on to the list below. The handle follows the
 * list's scrolling; the indicator shows only while the finger is on the bar.
 */
public class QuickScroll extends FrameLayout {

    /** type bit: the indicator follows the finger beside the bar (else it is centred). */
    private static final int TYPE_INDICATOR = 1;
    /** type bit: a handle shows the scroll position on the bar. */
    private static final int TYPE_WITH_HANDLE = 2;
    /** style: holo colours and a visible track. */
    private static final int STYLE_HOLO = 1;

    /**
     * The holo colour is used for the handle and, at alpha 0xCC, for the indicator background.
     */
    private static final int COLOR_HOLO = 0xFF33B5E5;
    private static final int COLOR_PLAIN = 0xFF888888;

    private ListView list;
    private FastScrollSections sections;
    /**
     * A bit set made of TYPE_INDICATOR and TYPE_WITH_HANDLE, as passed to setup.
     */
    private int type;
    private View handle;
    private TextView indicator;
    private boolean dragging;
    /**
     * The touch width on the right edge in px; it is 24 dp, set in setup, and 0 before setup is
     * called.
     */
    private int stripWidth;
    /** Handle position, 0 (top) to 1 (bottom). */
    private float progress;

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * バーをリストにつなぐ。
     *
     * @param type    1: indicator beside the finger, 2: with handle, 3: both, 0: neither
     * @param list    the list to scroll
     * @param adapter gives the scroll position and the indicator text of a list position
     * @param style   1: holo colours with a track, 0: plain
     */
    public void setup(int type, ListView list, FastScrollSections adapter, int style) {
        this.type = type;
        this.list = list;
        this.sections = adapter;
        // Clearing the children first lets setup be called again without adding a second track,
        // handle or indicator.
        removeAllViews();
        float dp = getResources().getDisplayMetrics().density;
        stripWidth = (int) (24 * dp);
        int color = style == STYLE_HOLO ? COLOR_HOLO : COLOR_PLAIN;

        if (style == STYLE_HOLO) {
            View track = new View(getContext());
            track.setBackgroundColor(0x33000000);
            LayoutParams trackParams = new LayoutParams((int) (4 * dp), LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT);
            // This centres the 4 dp track in the 24 dp strip: (24 − 4) / 2 = 10 dp from the right
            // edge.
            trackParams.rightMargin = (stripWidth - trackParams.width) / 2;
            addView(track, trackParams);
        }
        if ((type & TYPE_WITH_HANDLE) != 0) {
            handle = new View(getContext());
            handle.setBackgroundColor(color);
            LayoutParams handleParams = new LayoutParams((int) (6 * dp), (int) (40 * dp),
                    Gravity.RIGHT | Gravity.TOP);
            handleParams.rightMargin = (stripWidth - handleParams.width) / 2;
            addView(handle, handleParams);
        } else {
            handle = null;
        }

        indicator = new TextView(getContext());
        indicator.setTextColor(Color.WHITE);
        indicator.setGravity(Gravity.CENTER);
        // Keeps the RGB of the chosen colour and replaces its alpha with 0xCC; for example,
        // 0xFF33B5E5 becomes 0xCC33B5E5.
        indicator.setBackgroundColor((color & 0x00FFFFFF) | 0xCC000000);
        int padding = (int) (8 * dp);
        indicator.setPadding(padding, padding, padding, padding);
        indicator.setVisibility(View.GONE);
        LayoutParams indicatorParams;
        if ((type & TYPE_INDICATOR) != 0) {
            indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP);
            // Places the indicator to the left of the strip with a gap of one padding, so it does
            // not sit under the finger.
            indicatorParams.rightMargin = stripWidth + padding;
        } else {
            indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
        }
        addView(indicator, indicatorParams);

        // setOnScrollListener keeps a single listener, so any scroll listener set on the list
        // before this is replaced.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // While the finger is on the bar the handle follows the finger instead.
                if (!dragging) {
                    // Example: 100 items with 10 visible and the first visible at 45 gives 45 / 90
                    // = 0.5, the middle of the bar. A list that fits on one screen gives range 0
                    // and keeps the handle at the top.
                    int range = totalItemCount - visibleItemCount;
                    moveHandle(range > 0 ? (float) firstVisibleItem / range : 0f);
                }
            }
        });
    }

    /** インジケーターの幅を文字数で固定する。 */
    public void setFixedSize(int chars) {
        indicator.setEms(chars);
    }

    /** インジケーターの文字サイズ（TextView.setTextSize と同じ単位指定）。 */
    public void setTextSize(int unit, float size) {
        indicator.setTextSize(unit, size);
    }

    /** ハンドルをリストの位置 position に合わせる（0 で先頭）。 */
    public void setProgress(int position) {
        int count = list == null ? 0 : list.getCount();
        // Example: 11 rows with position 5 gives 5 / 10 = 0.5. With 0 or 1 rows, or before setup,
        // the handle goes to the top.
        moveHandle(count > 1 ? (float) position / (count - 1) : 0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Left of the strip the touch belongs to the list below.
                if (event.getX() < getWidth() - stripWidth) {
                    return false;
                }
                dragging = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the finger moves
                    // along the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollToHeight(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollToHeight(event.getY());
                }
                // Returning dragging keeps the gesture only when it began on the strip.
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Only the indicator is hidden. The handle stays where the finger left it until
                // the list scrolls again.
                indicator.setVisibility(View.GONE);
                return true;
            default:
                return dragging;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The handle's offset is computed from this view's height, so it is set again from
        // progress after each layout.
        moveHandle(progress);
    }

    /**
     * Scrolls the list to the position for the height y and shows its section text. Nothing
     * happens while the list has no rows of its own (the adapters read their rows for the text).
     */
    private void scrollToHeight(float y) {
        // The row count includes header and footer views, and the section is computed from that
        // total.
        int count = list.getCount();
        if (count - list.getHeaderViewsCount() - list.getFooterViewsCount() <= 0) {
            return;
        }
        // The finger's height is clamped to 0–1 of the view height; for example, y = 250 in a 500
        // px view gives 0.5.
        float fraction = getHeight() > 0 ? Math.max(0f, Math.min(1f, y / getHeight())) : 0f;
        // Example: 50 rows with fraction 1.0 gives 50, which is clamped to the last index, 49.
        int section = Math.min((int) (fraction * count), count - 1);
        list.setSelection(sections.getPositionForSection(section, count));
        indicator.setText(sections.getSectionText(section, count));
        indicator.setVisibility(View.VISIBLE);
        if ((type & TYPE_INDICATOR) != 0) {
            // Centres the indicator on the finger, then keeps it inside the view. On the first
            // show, its height may still be 0 until it has been laid out.
            float top = y - indicator.getHeight() / 2f;
            indicator.setTranslationY(
                    Math.max(0f, Math.min(top, getHeight() - indicator.getHeight())));
        }
        moveHandle(fraction);
    }

    private void moveHandle(float fraction) {
        progress = Math.max(0f, Math.min(1f, fraction));
        if (handle != null) {
            // Example: a 500 px view, an 80 px handle and progress 0.5 give 0.5 × 420 = 210 px
            // from the top. The max with 0 keeps the offset at 0 when the view is shorter than the
            // handle.
            handle.setTranslationY(progress * Math.max(0, getHeight() - handle.getHeight()));
        }
    }
}
