/*
 * Shows a full-screen image slideshow from parcelable items in the launch intent, opening at a
 * given page and returning the current page index on finish. A tap toggles the counter and exit
 * button. Page changes update the counter, show the controls again and send next or back analytics
 * chosen by slideshow type and direction. An empty or missing item list closes the screen at once.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.SlideshowView.Item;
import com.sydania.news.widget.ZoomImageView;

import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public final class ImageSlideShowActivity extends BaseActivity {
	private int slideshowType;
	private int currentPage;
	private ImageButton exitButton;
	private CustomTextView counterText;
	private SlideshowView slideshowView;
	private String slideshowId;
	private String slideshowTitle;

	/**
	 * Takes a 1-based position; for example, page index 2 of 5 items displays 3 and 5 through the
	 * counter format string.
	 */
	private void updateCounter(int position, int totalSize) {
		counterText.setText(getString(ResString.frn_counter, position, totalSize));
	}

	public static Intent newIntent(Context context, String slideshowTitle, String sectionTitle,
								   List<Item> items, int initPage, int slideshowType, String slideshowId,
								   String affiliateNumber) {
		// Items are copied into an ArrayList because the extra needs one; the keys must match
		// those read in onCreate.
		return new Intent(context, ImageSlideShowActivity.class)
				.putParcelableArrayListExtra("items", new ArrayList<>(items))
				.putExtra("section_title", sectionTitle)
				.putExtra("slideshow_title", slideshowTitle)
				.putExtra("init_page", initPage)
				.putExtra("slideshow_type", slideshowType)
				.putExtra("slideshow_id", slideshowId)
				.putExtra("affiliate_number", affiliateNumber);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// Reports the zero-based page currently shown by the pager.
		data.putExtra("current_page_index", slideshowView.getViewPager().getCurrentItem());
		setResult(RESULT_OK, data);

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.frn_activity_image_slide_show);

		exitButton = findViewById(ViewIds.frn_button_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		slideshowView = findViewById(ViewIds.frn_view_image_slide_show);
		slideshowView.setOnTextVisibilityListener(new ZoomImageView.OnTextVisibilityListener() {
			@Override
			public void onTapped() {
				toggleControls();
			}

			@Override
			public void onDoubleTapped() {
				if (counterText.getVisibility() == View.VISIBLE) {
					toggleControls();
				}
			}

			private void toggleControls() {
				if (counterText.getVisibility() == View.VISIBLE) {
					counterText.setVisibility(View.GONE);
					exitButton.setVisibility(View.GONE);
				} else {
					counterText.setVisibility(View.VISIBLE);
					exitButton.setVisibility(View.VISIBLE);
				}
			}
		});
		Intent intent = getIntent();
		List<Item> items = intent.getParcelableArrayListExtra("items");
		// A missing or empty list finishes the screen at once and skips all setup below, including
		// the counter lookup.
		if (items == null || items.size() <= 0) {
			finish();
		} else {
			slideshowView.setItems(items, true, true);

			slideshowTitle = intent.getStringExtra("slideshow_title");
			String sectionTitle = intent.getStringExtra("section_title");
			int initPage = intent.getIntExtra("init_page", 0);
			ViewPager viewPager = slideshowView.getViewPager();
			if (initPage > 0) {
				viewPager.setCurrentItem(initPage);
			}
			// currentPage starts at the initial page, so the first swipe is compared with where
			// the user began; for example, starting at 2 and selecting 3 counts as next.
			currentPage = initPage;
			slideshowType = intent.getIntExtra("slideshow_type", 0);
			slideshowId = intent.getStringExtra("slideshow_id");
			String affiliateNumber = intent.getStringExtra("affiliate_number");
			final AnalyticsTracker tracker = AnalyticsTracker.instance;
			final int itemCount = items.size();
			// Types 0, 1 and 2 map to feed, hero and widget open events; any other type sends no
			// open event, and a null id is reported as "0".
			switch (slideshowType) {
				case 0:
					tracker.trackSlideshowOpen(slideshowTitle, sectionTitle,
							slideshowId != null ? slideshowId : "0", affiliateNumber);
					break;
				case 1:
					tracker.trackHeroSlideshowTap(slideshowTitle, sectionTitle,
							slideshowId != null ? slideshowId : "0", affiliateNumber);
					break;
				case 2:
					tracker.trackWidgetSlideshowTap(slideshowTitle, sectionTitle,
							slideshowId != null ? slideshowId : "0", affiliateNumber);
					break;
			}

			counterText = findViewById(ViewIds.frn_text_counter);
			// initPage + 1 turns the zero-based start page into the 1-based counter value.
			updateCounter(initPage + 1, itemCount);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					updateCounter(position + 1, itemCount);
					// Direction is measured from the previously selected page, so a jump of
					// several pages counts as one next or back event, and reselecting the same
					// page sends none.
					if (position > currentPage) {
						switch (slideshowType) {
							case 0:
								tracker.trackFullScreenFeedSlideshowNext();
								break;
							case 1:
								tracker.trackFullScreenHeroSlideshowNext();
								break;
							case 2:
								tracker.trackFullScreenWidgetSlideshowNext();
								break;
						}
					} else if (position < currentPage) {
						switch (slideshowType) {
							case 0:
								tracker.trackFullScreenFeedSlideshowBack();
								break;
							case 1:
								tracker.trackFullScreenHeroSlideshowBack();
								break;
							case 2:
								tracker.trackFullScreenWidgetSlideshowBack();
						}
					}

					// Any page change brings back controls hidden by a tap.
					counterText.setVisibility(View.VISIBLE);
					exitButton.setVisibility(View.VISIBLE);
					currentPage = position;
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Uses slideshowId and slideshowTitle read in onCreate; if onCreate finished early they
		// are still null, and the id is sent as "0".
		AnalyticsTracker.instance.trackScreenViewSlideshow(slideshowId != null ? slideshowId : "0", slideshowTitle);
	}
}
