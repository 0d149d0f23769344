package com.miratra.mdm.data.preset

import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.features.registry.FeatureRegistry

/**
 * What a preset is and is not allowed to carry as a plain preference.
 *
 * Keys in the lists below, feature ids and keys with a device prefix are refused; every other
 * non-blank key is portable.
 */
object PresetPreferenceScope {

    /** Key names that must never enter a preset. */
    private val SECRET_KEYS = setOf(
        "password_hash",
        "kiosk_code_hash",
        "donation_unlock_pending_request",
        "donation_unlock_pending_at",
    )

    /** Values that describe this device and must not travel between devices. */
    private val DEVICE_KEYS = setOf(
        // Setup state.
        "is_setup_complete", "has_seen_welcome",
        "kiosk_only_mode", "last_seen_release_notes_version", "acknowledged_terms_version",
        "terms_notice_suppressed",
        "pending_route_id", "pending_route_mode",
        // Support prompt and issue reports.
        "support_prompt_next_at",
        "support_prompt_stopped", "report_last_issue_number", "report_last_issue_sent_at",
        "distribution_reported_version_code",
        "log_last_process_exit_seen_ms", "process_unrestarted_kill_at_ms",
        // Snapshots and ledgers describing this device's apps.
        "original_dialer_package", "kiosk_blocked_launcher_pkg", "chosen_home_launcher_pkg",
        "dont_show_home_choice_again",
        "known_packages_snapshot", "known_packages_build", "play_store_ui_blocked",
        "play_store_block_via_hide",
        "app_suspension_ledger",
        "kiosk_assistant_suspended",
        "app_schedule_active_packages",
        "blocked_webview_provider_packages",
        "mini_store_highest_catalog_revision", "mini_store_pending_update_offers",
        "whatsapp_screen_block_unrecognized",
        "whatsapp_screen_block_unrecognized_version",
        "whatsapp_screen_block_missed_sessions",
        "whatsapp_screen_block_guard_suspended",
        "preferred_home_target",
        "preferred_absorb_all_views",
        "preferred_block_video_views",
        "kiosk_guard_allowed_exit_until",
        "kiosk_guard_apps_opened_boot",
        "kiosk_guard_pass_kind",
        "kiosk_guard_pass_until",
        "kiosk_guard_armed",
        "kiosk_net_filter_enabled",
        "kiosk_net_open_until",
        "kiosk_net_extra_domains",
        "firewall_capture_package",
        "firewall_capture_started_at",
        "temp_uninstall_restriction_window_open",
        "vpn_config_restriction_lifted_for_consent",
        "network_guard_owners",
        "network_guard_owner",
        "network_guard_tunnel_mode",
        "network_guard_lockdown_applied",
        "network_guard_lockdown_routed",
        "dns_blocklist_etag",
        "dns_blocklist_sha256",
        "dns_blocklist_last_success_millis",
        "website_block_last_refresh_millis",
        "website_block_sources_seeded",
        "block_add_user_default_on_v1",
        "install_protect_netguard",
        "force_netguard_vpn",
        "netguard_removal_migration_v1",
        "block_config_mobile_networks",
        "mobile_network_toggle_merge_v1",
    )

    /**
     * Keys that start with one of these prefixes are refused whatever their suffix follows, since
     * an exact set lookup could not match them.
     */
    private val DEVICE_KEY_PREFIXES = listOf(
        "website_blocklist_etag_",
    )

    /**
     * The locks: every lock exemption's preference key, plus the permanent settings lock.
     */
    private val LOCK_KEYS: Set<String> =
        LockExemption.entries.mapTo(mutableSetOf()) { it.preferenceKey } +
            "settings_locked_permanently"

    /** Keys owned by other managers. */
    private val OWNED_KEYS = setOf(
        "blocked_app_packages", "suspended_app_packages", "custom_frp_ids", "kiosk_mode_enabled",
        "active_embedded_route_id", "embedded_route_blocked_snapshot", "embedded_route_added",
        "network_only_route_id",
        "route_site_selected_packages", "route_site_firewall_enabled", "route_network_only",
    )

    /** Feature ids, from the registry; these keys are refused as well. */
    private val featureIds: Set<String> by lazy { FeatureRegistry.allFeatures.mapTo(mutableSetOf()) { it.id } }

    /**
     * Whether [key] is a preference a preset may carry: any non-blank key that none of the
     * refused lists, feature ids or device prefixes matches.
     */
    fun isPortable(key: String): Boolean {
        // isBlank also refuses the empty string and whitespace-only keys.
        if (key.isBlank()) return false
        // Every check only returns false, so their order never changes the result; the cheap set
        // lookups simply run before the prefix scan.
        if (key in SECRET_KEYS) return false
        // This set is derived from LockExemption, so a newly added exemption is refused here
        // without editing this file.
        if (key in LOCK_KEYS) return false
        if (key in DEVICE_KEYS) return false
        if (key in OWNED_KEYS) return false
        // The first call builds this set from FeatureRegistry once; later calls reuse it.
        if (key in featureIds) return false
        if (DEVICE_KEY_PREFIXES.any { key.startsWith(it) }) return false
        // Portability is the default, so a new key that describes this device, holds a secret or
        // is owned by another manager travels in presets until it is added to one of the lists
        // above.
        return true
    }

}
