package com.sydania.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list with an index strip along its right edge: the adapter, a {@link SectionIndexProvider},
 * maps each index letter to the position of its first row; {@link FastScrollItemDecoration}
 * draws the letters, and touching one scrolls that row to the top.
 */
public class FastScrollRecyclerView extends RecyclerView {

    /**
     * Gives the index letters, in their order, each with the position of its first row.
     */
    public interface SectionIndexProvider {
        /**
         * The strip shows the letters in the map's key iteration order.
         */
        HashMap<String, Integer> getMapIndex();
    }

    private static final int INDEX_WIDTH_DP = 24;

    private boolean indexTouched;

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static float indexWidth(Context context) {
        // Converts 24dp to pixels, e.g. 72px at density 3.
        return INDEX_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    private static List<String> sections(RecyclerView view) {
        if (view.getAdapter() instanceof SectionIndexProvider) {
            HashMap<String, Integer> mapIndex = ((SectionIndexProvider) view.getAdapter()).getMapIndex();
            if (mapIndex != null) {
                return new ArrayList<>(mapIndex.keySet());
            }
        }
        // An adapter without an index gives no letters, which turns the strip off for both drawing
        // and touch.
        return new ArrayList<>();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The decision is made once per gesture, on the down event. Only a down within the
            // strip's width from the right edge, with letters to show, claims the gesture.
            indexTouched = !sections(this).isEmpty() && event.getX() >= getWidth() - indexWidth(getContext());
        }
        // Once this is true, the down and every later event of the gesture go to onTouchEvent
        // instead of the rows.
        return indexTouched || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onInterceptTouchEvent has seen the down event and told whether it hit the index
        if (!indexTouched) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Dragging along the strip keeps jumping to the letter under the finger.
            scrollToSection(event.getY());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            indexTouched = false;
        }
        return true;
    }

    /**
     * The letters share the height evenly; the one under y has its first row scrolled to the top.
     */
    private void scrollToSection(float y) {
        List<String> sections = sections(this);
        int count = sections.size();
        // For example, 26 letters over a 1300px list: y = 650 gives 650 * 26 / 1300 = 13, the 14th
        // letter. The max avoids dividing by 0 before layout.
        int section = (int) (y * count / Math.max(getHeight(), 1));
        // Clamped, since a drag can run past the top or bottom of the view.
        section = Math.max(0, Math.min(section, count - 1));
        Integer position = ((SectionIndexProvider) getAdapter()).getMapIndex().get(sections.get(section));
        if (position == null) {
            return;
        }
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    /**
     * Draws the index letters over the list's right edge, one evenly spaced row each.
     */
    public static class FastScrollItemDecoration extends ItemDecoration {
        private final Paint stripPaint = new Paint();
        private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float indexWidth;

        public FastScrollItemDecoration(Context context) {
            indexWidth = indexWidth(context);
            stripPaint.setColor(Color.argb(0x22, 0, 0, 0));
            letterPaint.setColor(Color.DKGRAY);
            letterPaint.setTextAlign(Paint.Align.CENTER);
            // Letters are sized to half the strip's width.
            letterPaint.setTextSize(indexWidth / 2);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, State state) {
            List<String> sections = sections(parent);
            if (sections.isEmpty()) {
                return;
            }
            float left = parent.getWidth() - indexWidth;
            canvas.drawRect(left, 0, parent.getWidth(), parent.getHeight(), stripPaint);
            float rowHeight = (float) parent.getHeight() / sections.size();
            for (int i = 0; i < sections.size(); i++) {
                // The baseline sits half the text size below the row's middle. With 50px rows and
                // 36px text, row 0 gives (50 + 36) / 2 = 43.
                float baseline = rowHeight * i + (rowHeight + letterPaint.getTextSize()) / 2;
                canvas.drawText(sections.get(i), left + indexWidth / 2, baseline, letterPaint);
            }
        }
    }
}
