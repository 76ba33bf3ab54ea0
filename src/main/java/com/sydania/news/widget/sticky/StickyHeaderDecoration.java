package com.sydania.news.widget.sticky;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView.Adapter의 특정 아이템을 스티키헤더로 고정 레이아웃에 붙이는 클래스 */
public class StickyHeaderDecoration extends RecyclerView.OnScrollListener {

  // Sticky header adapter가 연결된 리사이클러뷰
  private RecyclerView recyclerView = null;

  // Sticky header와 관련된 필드들
  private int firstVisiblePosition = -1;
  /**
   * -1 together with firstVisiblePosition -1 means no position has been seen yet.
   */
  private long firstVisibleItemId = (long) -1;
  private int stickyStart = -1;
  private int stickyEnd = -1;
  private RecyclerView.ViewHolder stickyView = null;

  // 스티키 헤더 뷰를 붙이는 상위 컨테이너
  private final ViewGroup container;

  /**
   * StickyHeaderDecoration의 기본 생성자
   */
  public StickyHeaderDecoration(ViewGroup container) {
    this.container = container;
    reset();
  }

  /**
   * 어댑터 데이터 변경을 감지하기 위한 데이터 옵저버를 반환한다.
   *
   * @return 어댑터 데이터 변경을 감지하기 위한 데이터 옵저버
   */
  public RecyclerView.AdapterDataObserver getDataObserver() {
    // Must be registered on the adapter so that a full data change resets the sticky state.
    return dataObserver;
  }

  // 어댑터 데이터 변경을 감지하기 위한 데이터 옵저버
  private RecyclerView.AdapterDataObserver dataObserver =
      new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
          reset();
        }
      };

  /**
   * 리사이클러뷰가 스크롤될 때 데코레이터 레이아웃을 업데이트 하기 위한 리스너 메서드
   */
  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    this.recyclerView = recyclerView;

    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    StickyHeaderAdapter adapter = (StickyHeaderAdapter) recyclerView.getAdapter();

    // 화면상의 첫번째 아이템 획득
    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
    // A stale first position, for example after items were removed, is ignored until the next
    // scroll.
    if (firstVisiblePosition >= adapter.getItemCount()) {
      // 어댑터 데이터와 맞지 않는 위치이므로 건너뜀
      return;
    }
    long firstVisibleItemId = adapter.getItemId(firstVisiblePosition);

    int stickyStart, stickyEnd;
    // && binds tighter than ||: the range is kept if the first item is unchanged (same position
    // and id), or if it still lies within [stickyStart, stickyEnd).
    if (this.firstVisiblePosition == firstVisiblePosition
        && this.firstVisibleItemId == firstVisibleItemId
        || this.stickyStart <= firstVisiblePosition
        && firstVisiblePosition < this.stickyEnd) {
      // 같은 아이템이거나 고정된 항목의 범위내에 있으므로 기존의 스티키 범위를 유지
      stickyStart = this.stickyStart;
      stickyEnd = this.stickyEnd;
    } else {
      // 첫번째 보여지는 아이템이 스티키 범위를 벗어났기 때문에 업데이트 필요
      stickyStart = adapter.findCurrentSticky(firstVisiblePosition);
      stickyEnd = adapter.findNextSticky(firstVisiblePosition);
    }
    this.firstVisiblePosition = firstVisiblePosition;
    this.firstVisibleItemId = firstVisibleItemId;

    // 스티키 헤더 위치가 바뀐 경우 새로운 스티키 헤더를 보이도록 해야함
    if (this.stickyStart != stickyStart) {
      RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();

      if (this.stickyView != null) {
        // 사용중인 뷰홀더 해제
        container.removeView(stickyView.itemView);
        adapter.onDestroyStickyView(stickyView);

        // 뷰홀더 풀에 돌려줌
        recycledViewPool.putRecycledView(stickyView);
        stickyView = null;
      }

      if (stickyStart >= 0) {
        // 새로운 뷰홀더 획득
        RecyclerView.ViewHolder stickyViewHolder =
            recycledViewPool.getRecycledView(adapter.getItemViewType(stickyStart));
        if (stickyViewHolder == null) {
          // 리사이클러뷰가 가용한 뷰홀더가 없다면 어댑터에 생성을 요청
          stickyViewHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(stickyStart));
        }

        // 뷰홀더 바인딩
        adapter.bindViewHolder(stickyViewHolder, stickyStart);
        adapter.onPrepareStickyView(stickyViewHolder);

        container.addView(stickyViewHolder.itemView);

        // 새로운 스티키 헤더 뷰홀더를 보관
        stickyView = stickyViewHolder;
      }
    }

    View nextStickyView = layoutManager.findViewByPosition(stickyEnd);
    if (nextStickyView == null || stickyView == null) {
      // 다음 스티키 뷰가 화면에 없음
      container.setScrollY(0);
    } else {
      // Pushes the pinned header up by its overlap with the next header, e.g. bottom 120 and next
      // top 90 scroll it by 30px.
      int pixelsScroll = stickyView.itemView.getBottom() - nextStickyView.getTop();
      if (pixelsScroll > 0) {
        // 다음 뷰가 첫번째 뷰 위로 올라와야 함
        container.setScrollY(pixelsScroll);
      } else {
        // 다음 뷰가 첫번째 뷰의 하단에 도달하지 못함
        container.setScrollY(0);
      }
    }

    this.stickyStart = stickyStart;
    this.stickyEnd = stickyEnd;
  }

  /** 데코레이션 레이아웃의 상태를 초기화 하며 레이아웃을 초기화 한다. */
  public void reset() {
    // Only the view is removed; the holder is not returned to the pool or passed to
    // onDestroyStickyView.
    if (stickyView != null) {
      container.removeView(stickyView.itemView);
    }
    firstVisiblePosition = -1;
    firstVisibleItemId = -1;
    stickyStart = -1;
    stickyEnd = -1;
    stickyView = null;

    // Re-runs layout only after onScrolled has recorded a RecyclerView at least once.
    if (recyclerView != null) {
      // 스크롤 처리를 다시 실행하여 레이아웃을 갱신한다
      onScrolled(recyclerView, recyclerView.getScrollX(), recyclerView.getScrollY());
    }
  }
}
