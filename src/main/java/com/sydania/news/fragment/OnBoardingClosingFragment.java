/*
 * Runs the last onboarding step, where the user either sets up closing alerts or skips to a
 * success screen that leads into the app. When the app config enables closings, Get Started opens
 * ClosingSettingActivity and Maybe Later jumps straight to the success state; otherwise the
 * success state is shown at once. onResume also switches to success once the
 * "closing_setting_viewed" preference is true. OrganizationListFragment sets that preference when
 * it loads, so returning from the settings screen lands on success. Done clears the "new_user"
 * flag, records the step as complete, opens the home activity and finishes the host.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.resources.ResString;
import app.resources.ViewIds;
import app.resources.LayoutIds;

import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.widget.CustomTextView;

public final class OnBoardingClosingFragment extends Fragment {
    private LinearLayout buttonsContainer;
    private CustomTextView titleText;
    private CustomTextView descriptionText;
    private CustomTextView doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.frn_fragment_on_boarding_closing, container, false);
        buttonsContainer = (LinearLayout) view.findViewById(ViewIds.frn_layout_buttons_container);
        titleText = (CustomTextView) view.findViewById(ViewIds.frn_text_title);
        descriptionText = (CustomTextView) view.findViewById(ViewIds.frn_text_description);
        doneButton = (CustomTextView) view.findViewById(ViewIds.frn_text_done);
        doneButton.setContentDescription(getString(ResString.frn_done));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPref("new_user", false);
                AnalyticsTracker.instance.trackFtueStepComplete("success", "success");
                openHome(v.getContext());
            }
        });

        // Done stays hidden until showSuccessState reveals it, so the user can leave only from the
        // success state.
        doneButton.setVisibility(View.GONE);

        if (AppConfigManager.getInstance().getAppConfig().ftueClosingEnabled) {
            CustomTextView getStartedButton = (CustomTextView) view.findViewById(ViewIds.frn_text_get_started);
            getStartedButton.setContentDescription(getString(ResString.frn_get_started));
            getStartedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // This fragment is not finished here, so the user comes back to it and
                    // onResume decides whether to show success.
                    Intent intent = ClosingSettingActivity.newInstance(context, true);
                    context.startActivity(intent);
                }
            });

            CustomTextView maybeLaterButton = (CustomTextView) view.findViewById(ViewIds.frn_text_maybe_later);
            maybeLaterButton.setContentDescription(getString(ResString.frn_maybe_later));
            maybeLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefUtils.setPref("new_user", false);
                    AnalyticsTracker.instance.trackFtueStepComplete("closings", "later");
                    showSuccessState();
                }
            });


            AnalyticsTracker.instance.trackScreenViewOnBoardingClosings();
        } else {
            showSuccessState();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The default is false, so a user who never opened the organization list keeps seeing the
        // choice buttons.
        boolean closingSettingViewed = PrefUtils.getPref("closing_setting_viewed", false);
        if (closingSettingViewed) {
            showSuccessState();
        }
    }

    /**
     * This can run several times: from onCreateView, from Maybe Later, and on every resume after
     * the list was viewed. Each run records another success screen view.
     */
    private void showSuccessState() {
        titleText.setText(ResString.frn_success);
        descriptionText.setText(ResString.frn_on_boarding_closing_description_successful);
        buttonsContainer.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        AnalyticsTracker.instance.trackScreenViewOnBoardingSuccess();
    }

    private void openHome(Context context) {
        Intent intent = FranklyNewsActivity.newIntent(context);
        // The home activity is started through the fragment, and then the host is finished so that
        // it is no longer behind the home screen.
        startActivity(intent);

        Activity host = getActivity();
        if (host != null) {
            host.finish();
        }
    }
}
