/*
 * Plays one video full screen from data in the launch intent and returns the playback position
 * when it finishes. The player is released on every pause and initialized again on every resume.
 * On each resume, ad suppression is decided from the seen-ad flag, the video type and the section.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.FranklyVideoView.VideoWrapper;

import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;

import org.apache.commons.lang3.StringUtils;

public final class FranklyVideoActivity extends AppCompatActivity {
	private Section section;
	private VideoWrapper videoWrapper;
	private String videoScreenContext;
	private String adTarget;
	private boolean seenAd;
	private FranklyVideoView videoView;

	/**
	 * Keys written here are read back in onCreate; section and ad target may be null, but the
	 * video must be present because onResume and onStart dereference it.
	 */
	public static Intent newIntent(Context context, VideoWrapper video, Section section, String videoScreenContext,
								   String adTarget, boolean seenAd) {
		return new Intent(context, FranklyVideoActivity.class).putExtra("arg_video_data", video)
				.putExtra("arg_section", section).putExtra("arg_video_screen_context", videoScreenContext)
				.putExtra("arg_ad_target", adTarget).putExtra("arg_seen_ad", seenAd);
	}

	/**
	 * Puts the player timestamp in the result before finishing, for both the exit button and any
	 * other finish; videoView must already be set.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("arg_stop_position", videoView.getTimestamp());
		setResult(RESULT_OK, data);

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.frn_activity_video);
		final Bundle extras = getIntent().getExtras();
		videoWrapper = extras.getParcelable("arg_video_data");
		section = extras.getParcelable("arg_section");
		videoScreenContext = extras.getString("arg_video_screen_context");
		adTarget = extras.getString("arg_ad_target");
		seenAd = extras.getBoolean("arg_seen_ad");
		videoView = findViewById(ViewIds.frn_video_view);

		final ImageButton exitButton = findViewById(ViewIds.frn_exit_button);
		exitButton.setContentDescription(getString(ResString.frn_close_player));
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ads start suppressed and can be enabled only if no ad was seen yet. For video type 0
		// with a section, the section's showAds decides. For other types, a section whose
		// layoutType is not "videoBlock" allows ads. Without a section they stay suppressed.
		boolean adsSuppressed = true;
		if (!seenAd) {
			boolean defaultVideoType = videoWrapper.getVideoType() == 0;
			if (section != null && defaultVideoType) {
				adsSuppressed = !section.showAds();
			} else if (section != null && !StringUtils.equals(section.layoutType, "videoBlock")) {
				adsSuppressed = false;
			}
		}

		videoView.initialize(videoWrapper, section, 1, true, false, adsSuppressed,
				videoScreenContext, adTarget);
		videoView.disableFullscreenButton();
		videoView.setStartPlayByTap();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The tracked title prefers the video title, then a non-empty section title, then
		// "unknown".
		String articleText = videoWrapper.getTitle() != null ? videoWrapper.getTitle()
				: section != null && !TextUtils.isEmpty(section.title) ? section.title : "unknown";
		AnalyticsTracker.instance.trackScreenViewVideo(String.valueOf(videoWrapper.getId()), articleText);
	}
}
