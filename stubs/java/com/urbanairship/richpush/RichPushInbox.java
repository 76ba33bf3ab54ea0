/*
 * Stand-in for the Urban Airship SDK's RichPushInbox (no Urban Airship artifact is served here): the
 * messages delivered by rich pushes, their read state and unread count, and listeners told of each
 * change.
 */
package com.urbanairship.richpush;

import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RichPushInbox {

    public interface Listener {
        void onInboxUpdated();
    }

    private final Map<String, RichPushMessage> messages = new LinkedHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Keeps the message a push announces, by its rich push id, sent when the push transport says
     * it was (google.sent_time) or else now; a push without an id adds nothing.
     */
    public void deliver(PushMessage push) {
        String id = push.getRichPushMessageId();
        if (id == null || id.isEmpty()) {
            return;
        }
        synchronized (messages) {
            messages.put(id, new RichPushMessage(id, push.getAlert(),
                    push.getPushBundle().getLong("google.sent_time", System.currentTimeMillis()), push.getPushBundle()));
        }
        notifyListeners();
    }

    public List<RichPushMessage> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages.values());
        }
    }

    public RichPushMessage getMessage(String messageId) {
        synchronized (messages) {
            return messages.get(messageId);
        }
    }

    public int getUnreadCount() {
        int count = 0;
        synchronized (messages) {
            for (RichPushMessage message : messages.values()) {
                if (!message.read) {
                    count++;
                }
            }
        }
        return count;
    }

    public void markMessagesRead(Set<String> messageIds) {
        boolean changed = false;
        synchronized (messages) {
            for (String id : messageIds) {
                RichPushMessage message = messages.get(id);
                if (message != null && !message.read) {
                    message.read = true;
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyListeners();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onInboxUpdated();
        }
    }
}
