/*
 * Walks a first-run user through one full-screen fragment at a time, each step replacing the last
 * in the window's content view. The fragments report back through the two listener callbacks. Each
 * callback passes the class of the step just finished to showStepAfter, which picks the next step
 * from that class and the config's prompt flags.
 */
package com.sydania.news.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.OnBoardingClosingFragment;
import com.sydania.news.fragment.PushTagsFragment;
import com.sydania.news.fragment.RegionsFragment;
import com.sydania.news.model.config.Region;

import java.util.List;

/**
 * The first run: the prompts the config asks for, one screen each, in order: the region (when the
 * app has regions), the push tags, then closings, whose last screen opens home and marks the
 * onboarding done.
 */
public final class OnBoardingActivity extends AppCompatActivity
        implements RegionsFragment.OnStartReadingListener, PushTagsFragment.OnPushTagsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the step on screen, so the first step is
        // only chosen on a fresh start.
        if (savedInstanceState == null) {
            showStepAfter(null);
        }
    }

    @Override
    public void onStartReadingClicked() {
        AppConfigManager.getInstance().makeSelectedRegionDefault();
        showStepAfter(RegionsFragment.class);
    }

    @Override
    public void onPushTagsSelected(boolean saved) {
        showStepAfter(PushTagsFragment.class);
    }

    private void showStepAfter(Class<? extends Fragment> done) {
        AppConfigManager manager = AppConfigManager.getInstance();
        List<Region> regions = manager.getRegions();
        Fragment step;
        // Example: with both prompts on and two regions, null gives the regions step,
        // RegionsFragment.class gives push tags, and PushTagsFragment.class gives the closing;
        // with the push prompt off, the regions step leads straight to the closing.
        if (done == null && manager.getRegionalizationPrompt().isRegionalizationPrompt()
                && regions != null && !regions.isEmpty()) {
            step = new RegionsFragment();
        } else if (done != PushTagsFragment.class && manager.getPushNotificationPrompt().isPushNotificationPrompt()) {
            step = new PushTagsFragment();
        } else {
            step = new OnBoardingClosingFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, step).commit();
    }
}
