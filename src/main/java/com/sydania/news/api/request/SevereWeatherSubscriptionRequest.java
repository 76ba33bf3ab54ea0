package com.sydania.news.api.request;

import java.util.List;

/**
 * Body of a severe weather subscription: the topics to hear about.
 */
public class SevereWeatherSubscriptionRequest {

    private final List<String> topics;

    public SevereWeatherSubscriptionRequest(List<String> topics) {
        this.topics = topics;
    }

}
