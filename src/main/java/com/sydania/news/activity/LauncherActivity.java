package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sydania.news.App;
import com.sydania.news.R;

/**
 * The app's entry: from the launcher, a shortcut or an opened push notification. It opens the home
 * screen, handing on what the push carries (push_intent, push_type, navigation_route, url,
 * story_url, category and the push provider's own extras) for the home screen to route.
 */
public class LauncherActivity extends AppCompatActivity {

    private static final String HOME_ACTIVITY = "com.sydania.news.activity.FranklyNewsActivity";

    /**
     * For a push that names a story by its story_url extra, added by the caller; the push type
     * makes the home screen read that extra.
     *
     * @param launchSource where the launch comes from (3 for a push); not read past here
     */
    public static Intent newIntent(Context context, boolean pushIntent, int launchSource) {
        return newIntent(context, pushIntent, launchSource, "push_type_rich", null, null);
    }

    /**
     * @param pushType push_type_regular for a push that names a route, push_type_rich otherwise
     * @param routePath the route the home screen navigates to, such as /story/ID
     * @param url the link handed to the route
     */
    public static Intent newIntent(Context context, boolean pushIntent, int launchSource,
                                   String pushType, String routePath, String url) {
        return new Intent(context, LauncherActivity.class)
                .putExtra("push_intent", pushIntent)
                .putExtra("push_type", pushType)
                .putExtra("navigation_route", routePath)
                .putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_launcher);
        openHome();
    }

    private void openHome() {
        Intent launch = getIntent();
        // Home is named by its class name, so the launcher and the push receivers that start it
        // stay apart from the home screen's own code; like FranklyNewsActivity.newIntent, an open
        // home screen is brought forward and gets the push as a new intent.
        Intent home = new Intent().setClassName(this, HOME_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (launch.getExtras() != null) {
            home.putExtras(launch.getExtras());
        }
        // an App Link opens its story through the home screen too
        home.setAction(launch.getAction());
        home.setData(launch.getData());

        App.setExist(true);
        startActivity(home);
        finish();
    }
}
