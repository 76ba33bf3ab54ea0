/*
 * Keeps one process-wide session whose User id persists in preferences under user_id: the first
 * run generates a random UUID and saves it, and later runs load the stored id.
 */
package com.sydania.news.session;

import com.sydania.news.ui.PrefUtils;
import com.sydania.news.user.User;

import java.io.IOException;
import java.util.UUID;

public class UserSession {
    private static UserSession instance;

    private User user;

    private UserSession() {
        user = createUser();
    }

    private String generateUserId() {
        return UUID.randomUUID().toString();
    }

    private void saveUserId(String userId) {
        PrefUtils.setPref("user_id", userId);
    }

    private String loadUserId() {
        return PrefUtils.exists("user_id")
                ? PrefUtils.getPref("user_id", null)
                : generateUserId();
    }

    private User createUser() {
        String userId = loadUserId();
        // Saves on every creation, so a freshly generated id is stored before the User is built; a
        // loaded id is rewritten unchanged.
        saveUserId(userId);

        return new User(userId);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }

        return instance;
    }

    public synchronized User getUser() throws IOException {
        if (user == null) {
            user = createUser();
        }

        return user;
    }
}
