package com.sydania.news.api.request;

import java.util.List;

/**
 * The constructor keeps none of the organization ids.
 */
public final class ClosingSubscriptionRequest {

    public ClosingSubscriptionRequest(List<String> organizationIds) {
    }

}
