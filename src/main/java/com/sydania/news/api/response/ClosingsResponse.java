/*
 * Gson model of a closings reply: a list of entries, each pairing an organization of the same type
 * as the organizations reply with its status and comments.
 */
package com.sydania.news.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClosingsResponse {

    @SerializedName("closings")
    public List<Closing> closings;

    public static class Closing {
        @SerializedName("comments")
        public String comments;
        @SerializedName("status")
        public String status;
        @SerializedName("organization")
        public OrganizationsResponse.Organization organization;
    }
}
