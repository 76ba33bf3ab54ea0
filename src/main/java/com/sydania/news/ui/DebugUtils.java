/*
 * Builds debug menu items and settings preferences that open dialogs showing the affiliate ID, the
 * user ID or the push registration ID, or that crash the app on purpose. Each factory only
 * attaches a click listener that calls one of the private dialog helpers, so the menu and settings
 * paths share the same dialogs. The user ID is fetched off the main thread by UserIdTask, which
 * shows a progress dialog first and then replaces it with the result or the error. isDebuggable
 * lets callers check the debuggable flag before adding these entries.
 */
package com.sydania.news.ui;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import app.resources.ResString;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.PushServiceProvider;
import com.sydania.news.session.UserSession;

import java.io.IOException;

///////////////////////////
// Common debug utilities.

public class DebugUtils {
    /**
     * The added item is returned so the caller can adjust it further; the listener returns true to
     * mark the click as handled.
     */
    public static MenuItem addMenuItemForCheckAffiliateId(final Context context, Menu menu) {
        MenuItem item = menu.add(ResString.debug_affiliate_id);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showAffiliateIdDialog(context);
                return true;
            }
        });
        return item;
    }

    public static MenuItem addMenuItemForCheckUserId(final Context context, Menu menu) {
        MenuItem item = menu.add(ResString.debug_user_id);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showUserIdDialog(context);
                return true;
            }
        });
        return item;
    }

    public static MenuItem addMenuItemForManualCrash(final Context context, Menu menu) {
        MenuItem item = menu.add(ResString.debug_crash);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showManualCrashDialog(context);
                return true;
            }
        });
        return item;
    }

    /**
     * The preference factories mirror the menu items for settings screens; the listener keeps the
     * context and later builds the dialog with it, so it must be able to host an AlertDialog.
     */
    public static Preference createPreferenceForCheckAffiliateId(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(ResString.debug_affiliate_id);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAffiliateIdDialog(context);
                return true;
            }
        });
        return preference;
    }

    public static Preference createPreferenceForCheckPushRegistrationId(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(ResString.debug_push_channel_id);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPushRegistrationIdDialog(context);
                return true;
            }
        });
        return preference;
    }

    public static Preference createPreferenceForCheckUserId(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(ResString.debug_user_id);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showUserIdDialog(context);
                return true;
            }
        });
        return preference;
    }

    public static Preference createPreferenceForManualCrash(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(ResString.debug_crash);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showManualCrashDialog(context);
                return true;
            }
        });
        return preference;
    }

    private static void showAffiliateIdDialog(Context context) {
        // String.valueOf turns a missing ID into the text "null" instead of failing when the
        // dialog message is set.
        String affiliateId = AppConfigManager.getInstance().getAppConfig().customer.getAffiliateId();
        new AlertDialog.Builder(context)
                .setTitle(ResString.affiliate_id)
                .setMessage(String.valueOf(affiliateId))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void showManualCrashDialog(final Context context) {
        final EditText editText = new EditText(context);
        editText.setHint(ResString.crash_message);

        // Throwing inside the click callback propagates out of the main-thread dialog handler, so
        // the app crashes with the typed text as the exception message; Cancel only dismisses the
        // dialog.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    throw new RuntimeException(editText.getText().toString());
                }
            }
        };

        new AlertDialog.Builder(context)
                .setTitle(ResString.manual_crash)
                .setView(editText)
                .setCancelable(true)
                .setPositiveButton(ResString.crash, clickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void showPushRegistrationIdDialog(final Context context) {
        PushServiceProvider provider = PushManager.getInstance(context).getDefaultProvider();
        // A missing default provider is treated like an empty ID, which selects the failure title
        // below with an empty message.
        String pushRegistrationId = provider != null ? provider.getPushRegistrationId() : "";
        String title;
        String message;

        if (TextUtils.isEmpty(pushRegistrationId)) {
            title = context.getString(ResString.failed_retrieving_push_channel_id);
            message = "";
        } else {
            title = context.getString(ResString.retrieved_push_channel_id);
            message = pushRegistrationId;
        }

        // The anonymous listener can only capture effectively final locals, and message is
        // assigned in two branches, so a final copy is taken.
        final String copyText = message;

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copy is offered even on failure, in which case an empty string goes on
                        // the clipboard; the clip label and the toast reuse the same resource
                        // string.
                        ClipboardManager clipboardManager
                                = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(
                                context.getResources().getString(ResString.copied_text),
                                copyText);
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(context, ResString.copied_text, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void showUserIdDialog(Context context) {
        // AsyncTask.execute must be called on the main thread, and a new task is created per click
        // because an AsyncTask instance can run only once.
        new UserIdTask(context).execute();
    }

    /**
     * The bitwise AND isolates the debuggable bit among the other application flags; any nonzero
     * result means it is set.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Fetches the user ID in the background and reports it in a dialog; the context is kept for
     * the task's lifetime to show both the progress and the result dialogs.
     */
    private static class UserIdTask extends AsyncTask<Void, Void, String> {
        private final String TAG = UserIdTask.class.getSimpleName();
        private final Context context;
        private ProgressDialog progressDialog;
        /**
         * Written only in doInBackground and read in onPostExecute; AsyncTask orders these calls,
         * so the value is visible when the result is shown.
         */
        private Exception exception = null;

        public UserIdTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            UserSession userSession = UserSession.getInstance();
            try {
                // getUser may do network or disk I/O, which is why it runs in doInBackground; an
                // I/O failure returns null, the same signal as a user whose ID is null.
                return userSession.getUser().getId();
            } catch (IOException ioe) {
                Log.d(TAG, "Failed to get user", ioe);
                exception = ioe;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String userId) {
            super.onPostExecute(userId);
            // progressDialog is already assigned here because onPreExecute runs on the main thread
            // before the background work and this callback.
            progressDialog.dismiss();
            String title;
            String message;
            if (userId == null) {
                title = context.getString(ResString.failed_retrieving_user_id);
                // Shows the exception's string form, or "null" when the ID itself was null and no
                // exception was caught.
                message = String.valueOf(exception);
            } else {
                title = context.getString(ResString.retrieved_user_id);
                message = userId;
            }
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the background work starts, with no title and the
            // retrieved-user-ID string as its message.
            progressDialog = ProgressDialog.show(
                    context,
                    null,
                    context.getString(ResString.retrieved_user_id));
        }
    }
}
