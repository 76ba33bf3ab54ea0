package com.sydania.news.push;

/**
 * Callback through which a push provider's inbox, registered via addInboxListener, reports its
 * unread message count.
 */
public interface UnreadCountListener {
    void onUpdateUnreadCount(int count);
}
