package com.sydania.news.api.request;

import java.util.List;

/**
 * The constructor keeps none of the topics.
 */
public class SevereWeatherSubscriptionRequest {

    public SevereWeatherSubscriptionRequest(List<String> topics) {
    }

}
