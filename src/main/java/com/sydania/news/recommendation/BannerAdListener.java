/*
 * A callback that receives the URL of a recommendation the user clicked.
 */
package com.sydania.news.recommendation;

public interface BannerAdListener
{
    public void onRecommendationClicked(String recommendationUrl);

}
