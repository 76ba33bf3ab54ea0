package com.sydania.news.user;

/**
 * Holds the user id that the push helpers send with their subscription requests; the id can be
 * changed after construction.
 */
public class User {
    private String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
