package com.sydania.news.api.request;

import java.util.List;

/**
 * Body of a closings subscription: the ids of the organizations to hear about.
 */
public final class ClosingSubscriptionRequest {

    private final List<String> organizationIds;

    public ClosingSubscriptionRequest(List<String> organizationIds) {
        this.organizationIds = organizationIds;
    }

}
