/*
 * Defines a fixed table of six blocking categories, each pairing a string id with label and
 * description resources and a source: a remote list file, a built-in domain set, or the ad-tracker
 * source. Remote URLs are built once, when the object initialises, by appending a file name to one
 * shared prefix. The table never changes afterwards; address() rewrites a remote URL only when it
 * is about to be downloaded, by swapping that prefix for the stored base setting. knownIds and
 * byId are the lookups callers use to go from a stored id back to its category.
 */
package com.miratra.mdm.dns

import com.miratra.mdm.R
import com.miratra.mdm.data.local.PreferencesManager

/**
 * The website-blocking categories and where each one's domain list comes from.
 *
 * The remote lists are files of hagezi/dns-blocklists, from its wildcard family.
 */
object WebsiteBlocklistCatalog {

    /**
     * The prefix that address() searches for and replaces; every remote URL in categories starts
     * with it, so one setting moves all of them together. For example, with the setting S, the
     * adult list resolves to S followed by nsfw-onlydomains.txt, while built-in and ad-tracker
     * sources have no URL and are unaffected.
     */
    private const val BASE_URL =
        "https://api.github.com/repos/hagezi/dns-blocklists/contents/wildcard/"

    /** The setting that moves the lists' host, e.g. to a server on this machine. */
    const val KEY_BASE_URL = "blocklist_base_url"

    /** Where [url], one of the lists', is downloaded from: under [KEY_BASE_URL] when it is set. */
    fun address(url: String, preferences: PreferencesManager): String =
        preferences.loadString(KEY_BASE_URL, null)?.let { url.replace(BASE_URL, it) } ?: url

    /**
     * Category ids as string constants, so callers can name a category without holding the list;
     * knownIds and byId match these exact strings, case-sensitively.
     */
    const val ADULT = "adult"
    const val GAMBLING = "gambling"
    const val SOCIAL_AND_VIDEO = "social_and_video"
    const val FILTER_BYPASS = "filter_bypass"
    const val DECEPTIVE = "deceptive"
    const val ADS_AND_TRACKERS = "ads_and_trackers"

    /** Built-in domains of the social and video category; declared before [categories], which uses it. */
    private val socialAndVideoDomains = setOf(
        "youtube.com", "", "", "googlevideo.com", "",
        "facebook.com", "", "",
        "messenger.com",
        "instagram.com", "cdninstagram.com",
        "tiktok.com", "",
        "musical.ly",
        "snapchat.com", "", "",
        "twitter.com", "twimg.com",
        "reddit.com", "redd.it", "redditmedia.com",
        "pinterest.com", "pinimg.com",
        "tumblr.com",
        "twitch.tv", "", "",
        "vimeo.com",
        "dailymotion.com",
        "rumble.com",
        "netflix.com", "",
        "discord.com", "discordapp.com",
        "telegram.org",
        "",
    )

    /**
     * byId scans this list in this order; approximateEntryCount is a fixed figure written here for
     * each remote list, not a count taken from the download.
     */
    val categories: List<BlocklistCategory> = listOf(
        BlocklistCategory(
            id = ADULT,
            labelRes = R.string.site_block_category_adult,
            descriptionRes = R.string.site_block_category_adult_description,
            source = BlocklistSource.Remote(
                url = BASE_URL + "nsfw-onlydomains.txt",
                approximateEntryCount = 20_000,
            ),
        ),
        BlocklistCategory(
            id = GAMBLING,
            labelRes = R.string.site_block_category_gambling,
            descriptionRes = R.string.site_block_category_gambling_description,
            source = BlocklistSource.Remote(
                url = BASE_URL + "gambling.medium-onlydomains.txt",
                approximateEntryCount = 10_000,
            ),
        ),
        BlocklistCategory(
            id = SOCIAL_AND_VIDEO,
            labelRes = R.string.site_block_category_social,
            descriptionRes = R.string.site_block_category_social_description,
            source = BlocklistSource.BuiltIn(socialAndVideoDomains),
        ),
        BlocklistCategory(
            id = FILTER_BYPASS,
            labelRes = R.string.site_block_category_bypass,
            descriptionRes = R.string.site_block_category_bypass_description,
            source = BlocklistSource.Remote(
                url = BASE_URL + "doh-vpn-proxy-bypass-onlydomains.txt",
                approximateEntryCount = 1_000,
            ),
        ),
        BlocklistCategory(
            id = DECEPTIVE,
            labelRes = R.string.site_block_category_deceptive,
            descriptionRes = R.string.site_block_category_deceptive_description,
            source = BlocklistSource.Remote(
                url = BASE_URL + "fake-onlydomains.txt",
                approximateEntryCount = 1_000,
            ),
        ),
        BlocklistCategory(
            id = ADS_AND_TRACKERS,
            labelRes = R.string.site_block_category_ads,
            descriptionRes = R.string.site_block_category_ads_description,
            source = BlocklistSource.AdTrackers,
        ),
    )

    /** Ids of all categories above. */
    val knownIds: Set<String> = categories.map { it.id }.toSet()

    /**
     * Linear scan over the six entries; returns null for any id absent from knownIds, such as a
     * stored id that no longer exists.
     */
    fun byId(id: String): BlocklistCategory? = categories.firstOrNull { it.id == id }
}
