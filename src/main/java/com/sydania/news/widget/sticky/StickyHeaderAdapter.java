package com.sydania.news.widget.sticky;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.widget.list.NativeAdAdapter;

/** 스티키 헤더를 지원하는 어댑터가 구현해야하는 클래스 */
public abstract class StickyHeaderAdapter extends NativeAdAdapter {

  /**
   * 어댑터 생성자
   */
  public StickyHeaderAdapter(Context context) {
    super(context);
  }

  /**
   * 아이템 위치 상태를 체크한다.
   *
   * @param itemPosition 체크할 아이템 위치
   * @return 아이템이 스티키 헤더가 되어야 하는 경우에 true 반환
   */
  public abstract boolean isSticky(int itemPosition);

  /**
   * 스티키 헤더가된 뷰홀더를 준비할때 호출된다. 이 메서드를 사용하여 데코레이터로 설정된 뷰홀더에 추가 작업을 수행할 수 있다.
   */
  public void onPrepareStickyView(RecyclerView.ViewHolder stickyViewHolder) {
    // Do nothing
  }

  /**
   * Called before the sticky holder is removed from the container and returned to the pool.
   */
  public void onDestroyStickyView(RecyclerView.ViewHolder stickyViewHolder) {
    // Do nothing
  }

  /**
   * 주어진 아이템 위치의 이전 스티키 헤더 위치를 반환한다.
   *
   * @param itemPosition 현재 아이템의 위치
   * @return 주어진 아이템 위치 이전의 스티키 헤더 위치. 아이템 위치 자체가 스티키 포지션인 경우 아이템 위치와 동일하다.<br/> 주어진 위치 이전에 스티키 헤더가 없는 경우 -1.
   */
  public int findCurrentSticky(int itemPosition) {
    // Clamped to the last item, so positions past the end search backward from there; an empty
    // adapter returns -1.
    int checkPosition = Math.min(itemPosition, getItemCount() - 1);
    while (checkPosition >= 0) {
      if (isSticky(checkPosition)) {
        return checkPosition;
      }
      checkPosition--;
    }
    // Checks positions one by one, so the cost grows with the distance to the previous header.
    return -1;
  }

  /** 주어진 아이템 위치의 다음 스티키 헤더의 위치를 반환한다. 없는 경우 Integer.MAX_VALUE. */
  public int findNextSticky(int itemPosition) {
    int checkPosition = itemPosition + 1;
    int maxPosition = getItemCount();
    while (checkPosition < maxPosition) {
      if (isSticky(checkPosition)) {
        return checkPosition;
      }
      checkPosition++;
    }
    // MAX_VALUE rather than -1, so position < stickyEnd holds for every position after the last
    // header.
    return Integer.MAX_VALUE;
  }
}
