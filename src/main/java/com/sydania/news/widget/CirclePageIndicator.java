package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

import app.resources.ColorIds;
import app.resources.DimenIds;

/**
 * <p>
 * Draws circles (one for each page). The circle of the current page is filled.
 */
public final class CirclePageIndicator extends View {
  private final Paint pagePaint;
  private final Paint strokePaint;
  private final Paint fillPaint;

  // Maximum number of circles drawn at once; Integer.MAX_VALUE means no limit.
  private int maxCircles = Integer.MAX_VALUE;

  private int orientation;

  private PageIndicatorDelegate delegate;

  private int currentPage;
  private float pageOffset;

  private float radius;
  private float drawRadius;

  private int touchSlop;
  private float lastTouchX = -1;
  private int activePointerId = -1;

  private boolean centered;
  private boolean isDragging;

  public CirclePageIndicator(Context context) {
    this(context, null);
  }

  public CirclePageIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // In the layout editor only the paints are created, so radius stays 0 and nothing is drawn.
    if (isInEditMode()) {
      return;
    }

    Resources res = getResources();
    int pageColor = res.getColor(ColorIds.frn_default_circle_page_indicator_page_color);
    int fillColor = res.getColor(ColorIds.frn_default_circle_page_indicator_fill_color);
    int strokeColor = res.getColor(ColorIds.frn_default_circle_page_indicator_stroke_color);
    float strokeWidth = res.getDimension(DimenIds.frn_default_circle_page_indicator_stroke_width);
    float radius = res.getDimension(DimenIds.frn_default_circle_page_indicator_radius);
    centered = false;
    orientation = LinearLayout.HORIZONTAL;

    pagePaint.setStyle(Paint.Style.FILL);
    pagePaint.setColor(pageColor);

    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(strokeColor);
    strokePaint.setStrokeWidth(strokeWidth);

    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(fillColor);

    this.radius = radius;
    drawRadius = radius;

    // The fill circle shrinks by half the stroke width so that it sits inside the outline. With
    // radius 8 and stroke 2, the fill radius is 7 and the stroke covers 7 to 9.
    if (strokePaint.getStrokeWidth() > 0) {
      drawRadius -= (strokePaint.getStrokeWidth() / 2.0f);
    }

    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
  }

  private int measureWidth(int measureSpec) {
    int result;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    // Once a maximum is set, the spec is ignored, even EXACTLY. Example: 5 circles, radius 8, no
    // padding gives 5*16 + 4*8 + 2 = 114. The extra 2 is the 1 px inset that onDraw adds at each
    // end.
    if (maxCircles != Integer.MAX_VALUE && delegate != null) {
      int itemCount = delegate.getCount();
      itemCount = Math.min(itemCount, maxCircles);
      // Each circle takes its diameter, plus one radius of spacing between circles.
      result = (int) (getPaddingLeft() + getPaddingRight() + (itemCount * 2 * radius) + ((itemCount - 1) * radius) + 2);
    } else if (specMode == MeasureSpec.EXACTLY) {
      // We were told how big to be
      result = specSize;
    } else {
      // With no delegate and an UNSPECIFIED spec, the size comes out as the spec's own size, which
      // is usually 0.
      if (delegate == null) {
        result = specSize;
      } else {
        // Calculate the width according the views count
        final int count = delegate.getCount();
        result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + ((count - 1) * radius) + 2);

        // Respect AT_MOST value if that was what is called for by measureSpec
        if (specMode == MeasureSpec.AT_MOST) {
          result = Math.min(result, specSize);
        }
      }
    }
    return result;
  }

  private int measureHeight(int measureSpec) {
    int result;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    if (specMode == MeasureSpec.EXACTLY) {
      // We were told how big to be
      result = specSize;
    } else {
      // Measure the height
      result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 2);
      // Respect AT_MOST value if that was what is called for by measureSpec
      if (specMode == MeasureSpec.AT_MOST) {
        result = Math.min(result, specSize);
      }
    }
    return result;
  }

  /**
   * Called for every scroll callback. requestLayout remeasures against the current count before
   * the redraw.
   */
  private void dispatchScrollPosition(int position, float positionOffset) {
    currentPage = position;
    pageOffset = positionOffset;
    requestLayout();
  }

  private void dispatchScrollState(int state) {
    // Scroll state changes are ignored.
  }

  /**
   * The delegate must not be null. A delegate for the same view is ignored, even if it is of
   * another kind. The old listener is removed before the new one is added, so only one is ever
   * registered.
   */
  private void setDelegate(PageIndicatorDelegate delegate) {
    // Ignore if we've already set this configuration.
    if (this.delegate != null && this.delegate.getView() == delegate.getView()) {
      return;
    }

    if (this.delegate != null) {
      this.delegate.reset();
    }

    this.delegate = delegate;
    delegate.init();
    invalidate();
  }

  /**
   * Retrieve the fill color used to fill the circle of the current page.
   *
   * @return Current page fill color.
   */
  public int getFillColor() {
    return fillPaint.getColor();
  }

  /**
   * Retrieve the current pageview orientation.
   *
   * @return An orientation constant.
   */
  public int getOrientation() {
    return orientation;
  }

  /**
   * Retrieve the fill color used for circles in the pageview but not representing the current
   * segment.
   *
   * @return Color used for non-current page circles.
   */
  public int getPageColor() {
    return pagePaint.getColor();
  }

  public float getRadius() {
    return radius;
  }

  /**
   * Retrieve the stroke color for the circle outlines.
   *
   * @return Circle outline color.
   */
  public int getStrokeColor() {
    return strokePaint.getColor();
  }

  public float getStrokeWidth() {
    return strokePaint.getStrokeWidth();
  }

  /**
   * If true, the circles are centered along the orientation.
   *
   * @return True if indicators should be centered.
   */
  public boolean isCentered() {
    return centered;
  }

  public void notifyDataSetChanged() {
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (delegate == null) {
      return;
    }

    int count = delegate.getCount();
    int itemCount = Math.min(count, maxCircles);
    if (itemCount == 0) {
      return;
    }

    // Handles a current page past the end, for example after the data shrank. The pager is moved
    // back, and the layout request redraws. A count of 0 has already returned, so this never asks
    // for page -1.
    if (currentPage >= count) {
      setCurrentItem(count - 1);
      return;
    }

    int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
    if (orientation == LinearLayout.HORIZONTAL) {
      longSize = getWidth();
      longPaddingBefore = getPaddingLeft();
      longPaddingAfter = getPaddingRight();
      shortPaddingBefore = getPaddingTop();
    } else {
      longSize = getHeight();
      longPaddingBefore = getPaddingTop();
      longPaddingAfter = getPaddingBottom();
      shortPaddingBefore = getPaddingLeft();
    }

    // Each slot is one diameter plus one radius of gap, so at radius 8 the circles are 24 px
    // apart.
    final float itemWidth = radius * 3;
    float shortOffset = shortPaddingBefore + radius + 1;
    float longOffset = longPaddingBefore + radius + 1;
    if (centered) {
      // (display width - start margin - end margin) / 2 - half the total item width
      longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((itemCount * itemWidth) / 2.0f);
    }

    float scrollingOffset;
    // With at most 5 circles and 10 pages, pages 3 to 7 draw a sixth circle and slide the row by
    // pageOffset; pages 8 and 9 do not. Without a limit, this branch is never taken.
    final boolean atEnd = (currentPage >= (count - 2));
    if (!atEnd && (currentPage >= (maxCircles - 2))) {
      // Draw one extra circle and shift the row with the page offset.
      scrollingOffset = pageOffset * itemWidth;
      itemCount++;
    } else {
      scrollingOffset = 0;
    }

    if (orientation == LinearLayout.HORIZONTAL) {
      for (int i = 0; i < itemCount; i++) {
        float dX = longOffset + itemWidth * i;
        float dY = shortOffset;

        // Only paint views if the alpha channel is "on"
        if (pagePaint.getAlpha() > 0) {
          canvas.drawCircle(dX - scrollingOffset, dY, drawRadius, pagePaint);
        }

        // If the stroke size has changed then we must redraw the circle
        if (drawRadius != radius) {
          canvas.drawCircle(dX - scrollingOffset, dY, radius, strokePaint);
        }
      }
    } else {
      for (int i = 0; i < itemCount; i++) {
        float dX = shortOffset;
        float dY = longOffset + itemWidth * i;

        if (pagePaint.getAlpha() > 0) {
          canvas.drawCircle(dX, dY - scrollingOffset, drawRadius, pagePaint);
        }

        if (drawRadius != radius) {
          canvas.drawCircle(dX, dY - scrollingOffset, radius, strokePaint);
        }
      }
    }

    // Draw the filled circle according to the current scroll.
    float offset = 0f;
    // These branches map the page to a circle index in a local; currentPage keeps the page. With
    // 10 pages and 5 circles: page 9 becomes 4, page 8 becomes 3, and page 6 is pinned at 3 while
    // the row scrolls.
    int circle = currentPage;
    if (atEnd && (currentPage >= (maxCircles - 1))) {
      circle = currentPage - (count - maxCircles);
      offset = pageOffset;
    } else if (currentPage >= (maxCircles - 2)) {
      circle = maxCircles - 2;
    } else {
      offset = pageOffset;
    }

    float itemOffset = (circle + offset) * itemWidth;
    float cx = longOffset + itemOffset;

    final float dY = shortOffset;
    final float dX = cx;
    if (orientation == LinearLayout.HORIZONTAL) {
      canvas.drawCircle(dX, dY, radius, fillPaint);
    } else {
      // In vertical mode the long-axis position becomes y.
      canvas.drawCircle(dY, dX, radius, fillPaint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measure the width and height.
    if (orientation == LinearLayout.HORIZONTAL) {
      int width = measureWidth(widthMeasureSpec);
      int height = measureHeight(heightMeasureSpec);
      setMeasuredDimension(width, height);
    } else {
      // In vertical mode the circle row runs along the height, so the row measurement is applied
      // to the height spec.
      int height = measureWidth(heightMeasureSpec);
      int width = measureHeight(widthMeasureSpec);
      setMeasuredDimension(width, height);
    }
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // Only a SavedState from onSaveInstanceState is expected here. Any other Parcelable throws
    // ClassCastException.
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    currentPage = savedState.page;
    requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState savedState = new SavedState(superState);
    savedState.page = currentPage;
    return savedState;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (super.onTouchEvent(ev)) {
      return true;
    }

    if ((delegate == null) || (delegate.getCount() == 0)) {
      return false;
    }

    // The mask strips the pointer index bits, so the POINTER_DOWN and POINTER_UP cases match for
    // every pointer.
    final int action = ev.getAction() & MotionEvent.ACTION_MASK;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        activePointerId = MotionEventCompat.getPointerId(ev, 0);
        lastTouchX = ev.getX();
        break;

      case MotionEvent.ACTION_MOVE:
        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
        final float x = MotionEventCompat.getX(ev, pointerIndex);
        final float deltaX = x - lastTouchX;

        if (!isDragging) {
          if (Math.abs(deltaX) > touchSlop) {
            isDragging = true;
          }
        }

        if (isDragging) {
          lastTouchX = x;
        }
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // A tap without a drag pages by where it lands. At a width of 300, taps left of 100 go
        // back one page and taps right of 200 go forward one. CANCEL consumes the event without
        // moving.
        if (!isDragging) {
          int count = delegate.getCount();
          int width = getWidth();
          final float halfWidth = width / 2f;
          final float eighthWidth = width / 6f;
          final float leftThird = halfWidth - eighthWidth;
          final float rightThird = halfWidth + eighthWidth;
          final float eventX = ev.getX();

          if ((currentPage > 0) && eventX < leftThird) {
            if (action != MotionEvent.ACTION_CANCEL) {
              delegate.setPosition(currentPage - 1);
            }
            return true;
          } else if ((currentPage < (count - 1)) && eventX > rightThird) {
            if (action != MotionEvent.ACTION_CANCEL) {
              delegate.setPosition(currentPage + 1);
            }
            return true;
          }
        }

        isDragging = false;
        activePointerId = -1;
        break;

      case MotionEvent.ACTION_POINTER_DOWN: {
        final int index = MotionEventCompat.getActionIndex(ev);
        final float xD = MotionEventCompat.getX(ev, index);
        lastTouchX = xD;
        activePointerId = MotionEventCompat.getPointerId(ev, index);
        break;
      }

      case MotionEvent.ACTION_POINTER_UP: {
        final int index = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, index);
        if (pointerId == activePointerId) {
          // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
          final int newPointerIndex = (index == 0) ? 1 : 0;
          activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
        lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
        break;
      }
    }
    // Once a delegate with pages exists, every touch event is consumed.
    return true;
  }

  /**
   * If set to true, centers the circles along the orientation.
   * <p/>
   * NOTE: Setting this value will trigger view invalidation!
   *
   * @param centered If true, centers the circles along the orientation.
   */
  public void setCentered(boolean centered) {
    this.centered = centered;
    invalidate();
  }

  /**
   * Requires a delegate; call setViewPager or setRecyclerView first.
   */
  public void setCurrentItem(int item) {
    delegate.setPosition(item);
    currentPage = item;
    requestLayout();
  }

  /**
   * Set the fill color used to fill the circle of the current page.
   *
   * @param fillColor Color to fill the current page circle.
   */
  public void setFillColor(int fillColor) {
    fillPaint.setColor(fillColor);
    invalidate();
  }

  /**
   * Set the maximum number of circles drawn at once.
   *
   * @param maxCircles Maximum number of circles to be drawn at once.
   */
  public void setMaxNumberOfCircles(int maxCircles) {
    // Neither layout nor a redraw is requested here; the new limit applies on the next measure and
    // draw.
    this.maxCircles = maxCircles;
  }

  /**
   * Set the current pageview orientation.
   *
   * @param orientation Either {@link LinearLayout#HORIZONTAL} or {@link LinearLayout#VERTICAL}.
   */
  public void setOrientation(int orientation) {
    switch (orientation) {
      case LinearLayout.HORIZONTAL:
      case LinearLayout.VERTICAL:
        this.orientation = orientation;
        requestLayout();
        break;

      default:
        throw new IllegalArgumentException(
            "Orientation must be either HORIZONTAL or VERTICAL.");
    }
  }

  /**
   * Set the fill color used for circles in the pageview but not representing the current
   * segment.
   *
   * @param pageColor Color used to fill unselected pages.
   */
  public void setPageColor(int pageColor) {
    pagePaint.setColor(pageColor);
    invalidate();
  }

  /**
   * Set the default radius of the circle in the page.
   *
   * @param radius Default radius of the circle.
   */
  public void setRadius(float radius) {
    this.radius = radius;
    drawRadius = radius;

    if (strokePaint.getStrokeWidth() > 0) {
      drawRadius -= (strokePaint.getStrokeWidth() / 2.0F);
    }

    invalidate();
  }

  /**
   * Set the RecyclerView used for page callbacks.
   *
   * @param recyclerView RecyclerView to bind.
   */
  public void setRecyclerView(RecyclerView recyclerView) {
    setDelegate(new RecyclerViewDelegate(recyclerView));
  }

  /**
   * Set the stroke color for the circle outlines.
   *
   * @param strokeColor Color of the circle outlines.
   */
  public void setStrokeColor(int strokeColor) {
    strokePaint.setColor(strokeColor);
    invalidate();
  }

  /**
   * Set the stroke width for the circle outlines.
   *
   * @param strokeWidth Width of outline.
   */
  public void setStrokeWidth(float strokeWidth) {
    strokePaint.setStrokeWidth(strokeWidth);
    drawRadius = radius;
    if (strokePaint.getStrokeWidth() > 0) {
      drawRadius -= (strokePaint.getStrokeWidth() / 2.0F);
    }
    invalidate();
  }

  /**
   * Set the {@link ViewPager} used for page callbacks.
   *
   * @param viewPager {@link ViewPager} to bind.
   */
  public void setViewPager(ViewPager viewPager) {
    setDelegate(new ViewPagerDelegate(viewPager));
  }

  /**
   * Sets the initial item index for the view pager.
   *
   * @see #setViewPager(ViewPager)
   */
  public void setViewPager(ViewPager viewPager, int initialPosition) {
    setViewPager(viewPager);
    // The pager has to be bound before the position is set, because setCurrentItem uses the
    // delegate.
    setCurrentItem(initialPosition);
  }

  private interface PageIndicatorDelegate {
    /**
     * Number of pages.
     */
    int getCount();

    View getView();

    void init();

    void reset();

    void setPosition(int position);
  }

  private class ViewPagerDelegate extends ViewPager.SimpleOnPageChangeListener implements PageIndicatorDelegate {
    private final ViewPager pager;

    private ViewPagerDelegate(ViewPager pager) {
      this.pager = pager;
    }

    @Override
    public int getCount() {
      // The pager needs an adapter before counting, measuring or drawing.
      return pager.getAdapter().getCount();
    }

    @Override
    public View getView() {
      return pager;
    }

    @Override
    public void init() {
      pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      dispatchScrollState(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      dispatchScrollPosition(position, positionOffset);
    }

    @Override
    public void reset() {
      pager.removeOnPageChangeListener(this);
    }

    @Override
    public void setPosition(int position) {
      pager.setCurrentItem(position);
    }
  }

  private class RecyclerViewDelegate extends RecyclerView.OnScrollListener implements PageIndicatorDelegate {
    private final RecyclerView recyclerView;

    private RecyclerViewDelegate(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @Override
    public int getCount() {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      return adapter.getItemCount();
    }

    @Override
    public View getView() {
      return recyclerView;
    }

    @Override
    public void init() {
      recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      dispatchScrollState(newState);
    }

    /**
     * The offset is -0.5 to 0.5, and 0 when the item is centered. Example: center 540, item left
     * 100, width 400 gives 440/400 - 0.5 = 0.6. The ViewPager delegate instead passes 0 to 1.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // Find the item view under the center.
      int centerX = recyclerView.getWidth() / 2;
      int centerY = recyclerView.getHeight() / 2;
      View itemView = recyclerView.findChildViewUnder(centerX, centerY);
      int position = recyclerView.getChildAdapterPosition(itemView);

      if (null != itemView) {
        float centerD = (centerX) - itemView.getLeft();
        float widthD = itemView.getWidth();
        float offset = (centerD / widthD) - 0.5f;
        dispatchScrollPosition(position, offset);
      }
    }

    @Override
    public void reset() {
      recyclerView.removeOnScrollListener(this);
    }

    @Override
    public void setPosition(int position) {
      recyclerView.smoothScrollToPosition(position);
    }
  }

  /**
   * Only the page is persisted. The parcel write order (super state, then page) must match the
   * read order.
   */
  static class SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR =
        new Parcelable.Creator<SavedState>() {
          @Override
          public SavedState createFromParcel(Parcel parcel) {
            return new SavedState(parcel);
          }

          @Override
          public SavedState[] newArray(int size) {
            return new SavedState[size];
          }
        };
    int page;

    public SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      page = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(page);
    }
  }
}
