/*
 * Chooses one ad network, or one pre-roll video ad, at random in proportion to the adSplit weights
 * in the current app config. Both properties read the config again on every access and share one
 * Random, so consecutive reads can return different entries.
 */
package com.sydania.news.facebook

import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.model.config.Advertising
import java.util.Random

class AdNetworkProvider {

    companion object {

        private val random: Random = Random()

        // Weighted random pick: each network owns a slice of 0..99 as wide as its ad split
        @JvmStatic
        val adNetwork: Advertising.AdNetwork?
            get() {
                val rand = random.nextInt(100)

                var start = 0
                with(AppConfigManager.getInstance().appConfig.advertising.adNetworks) {
                    (0 until size).asSequence()
                            .map { get(it) }
                            .forEach {
                                // With splits 60 and 40, rand 0..59 returns the first entry and
                                // 60..99 returns the second; an entry with a split of 0 has an
                                // empty range and is never chosen.
                                if (rand in start until (start + it.adSplit))
                                    return it
                                start += it.adSplit
                            }
                }
                // Reached when the list is empty, or when the splits sum to less than 100 and rand
                // falls past the last slice.
                return null
            }

        @JvmStatic
        val preRollVideoAdNetwork: Advertising.VideoAd?
            get() {
                // Uses the same slicing as adNetwork, over the video ad list instead.
                val rand = random.nextInt(100);
                var start = 0
                with(AppConfigManager.getInstance().appConfig.advertising.videoAds) {
                    (0 until size).asSequence()
                            .map { get(it) }
                            .forEach {
                                if (rand in start until (start + it.adSplit))
                                    return it
                                start += it.adSplit
                            }
                }
                return null
            }
    }

}
