package com.miratra.mdm;

public final class R {

    public final static class string {
        // App General
        public static int app_name = 0x7f0b0001;

        // Setup Screen
        public static int setup_title = 0x7f0b00e3;
        public static int setup_description = 0x7f0b00df;
        public static int setup_password_label = 0x7f0b00e2;
        public static int setup_confirm_password_label = 0x7f0b00de;
        public static int setup_button_start = 0x7f0b00dd;
        public static int setup_error_passwords_do_not_match = 0x7f0b00e1;
        public static int setup_error_password_too_short = 0x7f0b00e0;

        // Change Password Screen
        public static int change_password_title = 0x7f0b000f;
        public static int change_password_old_password = 0x7f0b000d;
        public static int change_password_new_password = 0x7f0b000c;
        public static int change_password_confirm_new_password = 0x7f0b000a;
        public static int change_password_button_save = 0x7f0b0009;
        public static int change_password_error_old_password_incorrect = 0x7f0b000b;
        public static int change_password_success = 0x7f0b000e;

        // Provisioning Screen
        public static int provisioning_title = 0x7f0b00ce;
        public static int provisioning_description = 0x7f0b00c8;
        public static int provisioning_option_adb = 0x7f0b00c9;
        public static int provisioning_adb_instructions = 0x7f0b00c3;
        public static int provisioning_adb_command = 0x7f0b00c2;
        public static int provisioning_button_copy = 0x7f0b00c5;
        public static int provisioning_command_copied = 0x7f0b00c7;
        public static int provisioning_button_check_again = 0x7f0b00c4;
        public static int provisioning_option_root = 0x7f0b00ca;
        public static int provisioning_root_instructions = 0x7f0b00cc;
        public static int provisioning_button_try_root = 0x7f0b00c6;
        public static int provisioning_root_success = 0x7f0b00cd;
        public static int provisioning_root_failed = 0x7f0b00cb;

        // Dashboard Screen
        public static int dashboard_title = 0x7f0b0017;
        public static int dashboard_status_protected = 0x7f0b0015;
        public static int dashboard_status_unprotected = 0x7f0b0016;
        public static int dashboard_no_active_protections = 0x7f0b0014;
        public static int dashboard_button_settings = 0x7f0b0012;
        public static int dashboard_button_update_app = 0x7f0b0013;

        // Settings Screen
        public static int settings_title = 0x7f0b00da;
        public static int settings_item_select_apps_to_block = 0x7f0b00d6;
        public static int settings_item_view_blocked_apps = 0x7f0b00d7;
        public static int settings_item_change_password = 0x7f0b00d4;
        public static int settings_item_change_default_dialer = 0x7f0b00d3;
        public static int settings_item_remove_protection = 0x7f0b00d5;
        public static int settings_button_save = 0x7f0b00d2;
        public static int settings_unsupported_device = 0x7f0b00db;
        public static int settings_unsupported_device_details = 0x7f0b00dc;
        public static int settings_remove_protection_dialog_title = 0x7f0b00d9;
        public static int settings_remove_protection_dialog_message = 0x7f0b00d8;

        public static int feature_play_store_description = 0x7f0b0072;
        public static int feature_play_store_title = 0x7f0b0073;

        // Common Dialogs & Buttons
        public static int dialog_button_confirm = 0x7f0b001c;
        public static int dialog_button_cancel = 0x7f0b001b;
        public static int dialog_changes_saved_successfully = 0x7f0b001d;
        public static int dialog_title_enter_password = 0x7f0b0021;
        public static int dialog_description_enter_password = 0x7f0b001e;
        public static int dialog_error_wrong_password = 0x7f0b0020;
        public static int dialog_title_unsupported_feature = 0x7f0b0022;
        public static int dialog_description_unsupported_feature = 0x7f0b001f;

        // Update Service Messages
        public static int update_toast_success = 0x7f0b00f3;
        public static int update_toast_failed = 0x7f0b00f2;
        public static int update_error_no_signature = 0x7f0b00f0;
        public static int update_error_file_read = 0x7f0b00ef;
        public static int update_error_signature_mismatch = 0x7f0b00f1;
        public static int update_error_app_not_installed = 0x7f0b00ee;

        // Manifest / Service description
        public static int device_admin_description = 0x7f0b001a;

        // Feature Strings
        public static int feature_camera_description = 0x7f0b005e;
        public static int feature_camera_title = 0x7f0b005f;
        public static int feature_microphone_description = 0x7f0b006c;
        public static int feature_microphone_title = 0x7f0b006d;
        public static int feature_safe_boot_description = 0x7f0b0074;
        public static int feature_safe_boot_title = 0x7f0b0075;
        public static int feature_sms_disabled_description = 0x7f0b0078;
        public static int feature_sms_disabled_title = 0x7f0b0079;
        public static int feature_vpn_description = 0x7f0b0080;
        public static int feature_vpn_title = 0x7f0b0081;
        public static int feature_install_apps_disabled_description = 0x7f0b0068;
        public static int feature_install_apps_disabled_title = 0x7f0b0069;
        public static int feature_dev_options_description = 0x7f0b0060;
        public static int feature_dev_options_title = 0x7f0b0061;
        public static int feature_wifi_description = 0x7f0b0082;
        public static int feature_wifi_title = 0x7f0b0083;
        public static int feature_location_description = 0x7f0b006a;
        public static int feature_location_title = 0x7f0b006b;
        public static int feature_usb_transfer_description = 0x7f0b007e;
        public static int feature_usb_transfer_title = 0x7f0b007f;
        public static int feature_mobile_data_description = 0x7f0b006e;
        public static int feature_mobile_data_title = 0x7f0b006f;
        public static int feature_bluetooth_description = 0x7f0b005a;
        public static int feature_bluetooth_title = 0x7f0b005d;
        public static int feature_screenshot_description = 0x7f0b0076;
        public static int feature_screenshot_title = 0x7f0b0077;
        public static int feature_unknown_sources_description = 0x7f0b007c;
        public static int feature_unknown_sources_title = 0x7f0b007d;
        public static int feature_factory_reset_description = 0x7f0b0066;
        public static int feature_factory_reset_title = 0x7f0b0067;
        public static int feature_tethering_description = 0x7f0b007a;
        public static int feature_tethering_title = 0x7f0b007b;
        public static int feature_outgoing_calls_description = 0x7f0b0070;
        public static int feature_outgoing_calls_title = 0x7f0b0071;
        public static int feature_disable_keyguard_description = 0x7f0b0062;
        public static int feature_disable_keyguard_title = 0x7f0b0063;
        public static int feature_disable_status_bar_description = 0x7f0b0064;
        public static int feature_disable_status_bar_title = 0x7f0b0065;

        public static int feature_bluetooth_sharing_title = 0x7f0b005c;
        public static int feature_bluetooth_sharing_description = 0x7f0b005b;
        public static int feature_block_mount_physical_media_title = 0x7f0b0041;
        public static int feature_block_mount_physical_media_description = 0x7f0b0040;
        public static int feature_block_remove_user_title = 0x7f0b004f;
        public static int feature_block_remove_user_description = 0x7f0b004e;
        public static int feature_add_user_title = 0x7f0b0025;
        public static int feature_add_user_description = 0x7f0b0024;
        public static int feature_block_remove_managed_profile_title = 0x7f0b004d;
        public static int feature_block_remove_managed_profile_description = 0x7f0b004c;
        public static int feature_block_data_roaming_title = 0x7f0b003b;
        public static int feature_block_data_roaming_description = 0x7f0b003a;
        public static int feature_block_incoming_calls_title = 0x7f0b003d;
        public static int feature_block_incoming_calls_description = 0x7f0b003c;
        public static int feature_block_uninstall_apps_title = 0x7f0b0057;
        public static int feature_block_uninstall_apps_description = 0x7f0b0056;
        public static int feature_block_modify_accounts_title = 0x7f0b003f;
        public static int feature_block_modify_accounts_description = 0x7f0b003e;
        public static int feature_block_config_credentials_title = 0x7f0b0033;
        public static int feature_block_config_credentials_description = 0x7f0b0032;
        public static int feature_block_set_wallpaper_title = 0x7f0b0053;
        public static int feature_block_set_wallpaper_description = 0x7f0b0052;
        public static int feature_block_system_error_dialogs_title = 0x7f0b0055;
        public static int feature_block_system_error_dialogs_description = 0x7f0b0054;
        public static int feature_block_adjust_volume_title = 0x7f0b0027;
        public static int feature_block_adjust_volume_description = 0x7f0b0026;
        public static int feature_block_network_reset_title = 0x7f0b0043;
        public static int feature_block_network_reset_description = 0x7f0b0042;
        public static int feature_block_airplane_mode_title = 0x7f0b0029;
        public static int feature_block_airplane_mode_description = 0x7f0b0028;

        public static int feature_block_ambient_display_description = 0x7f0b002a;
        public static int feature_block_ambient_display_title = 0x7f0b002b;
        public static int feature_block_autofill_description = 0x7f0b002e;
        public static int feature_block_autofill_title = 0x7f0b002f;
        public static int feature_block_content_capture_description = 0x7f0b0038;
        public static int feature_block_content_capture_title = 0x7f0b0039;
        public static int feature_block_outgoing_beam_description = 0x7f0b0044;
        public static int feature_block_outgoing_beam_title = 0x7f0b0045;

        public static int feature_block_config_cell_broadcasts_description = 0x7f0b0030;
        public static int feature_block_config_cell_broadcasts_title = 0x7f0b0031;
        public static int feature_block_config_location_description = 0x7f0b0034;
        public static int feature_block_config_location_title = 0x7f0b0035;
        public static int feature_block_password_change_description = 0x7f0b0046;
        public static int feature_block_password_change_title = 0x7f0b0047;
        public static int feature_block_apps_control_description = 0x7f0b002c;
        public static int feature_block_apps_control_title = 0x7f0b002d;
        public static int feature_block_config_mobile_networks_description = 0x7f0b0036;
        public static int feature_block_config_mobile_networks_title = 0x7f0b0037;
        public static int feature_block_set_user_icon_description = 0x7f0b0050;
        public static int feature_block_set_user_icon_title = 0x7f0b0051;

        public static int feature_block_printing_description = 0x7f0b0048;
        public static int feature_block_printing_title = 0x7f0b0049;
        public static int feature_block_private_dns_description = 0x7f0b004a;
        public static int feature_block_private_dns_title = 0x7f0b004b;

        public static int feature_block_user_switcher_description = 0x7f0b0058;
        public static int feature_block_user_switcher_title = 0x7f0b0059;

        // NoPhone Activation Toasts
        public static int toast_installing_nophone = 0x7f0b00e9;
        public static int toast_restoring_dialer = 0x7f0b00eb;
        public static int toast_hiding_dialer = 0x7f0b00e8;
        public static int toast_nophone_installed = 0x7f0b00ea;

        private string() {
        }
    }

    public final static class style {
        public static int Theme_MiraTra = 0x7f0c0008;

        private style() {
        }
    }

    public final static class xml {
        public static int backup_rules = 0x7f0e0000;
        public static int data_extraction_rules = 0x7f0e0001;
        public static int device_admin = 0x7f0e0002;

        private xml() {
        }
    }

    public final static class color {
        public static int black = 0x7f040002;
        public static int ic_launcher_background = 0x7f040005;
        public static int white = 0x7f04000a;

        private color() {
        }
    }

    public final static class drawable {
        public static int ic_airplane_mode_off = 0x7f060001;
        public static int ic_ambient_display_off = 0x7f060002;
        public static int ic_apk_install = 0x7f060003;
        public static int ic_apps_blocked = 0x7f060004;
        public static int ic_apps_control_off = 0x7f060005;
        public static int ic_autofill_off = 0x7f060006;
        public static int ic_bluetooth_disabled = 0x7f060007;
        public static int ic_bluetooth_sharing_off = 0x7f060008;
        public static int ic_call_end = 0x7f06000f;
        public static int ic_camera_off = 0x7f060010;
        public static int ic_cell_broadcast_off = 0x7f060011;
        public static int ic_cloud_off = 0x7f060012;
        public static int ic_config_mobile_networks_off = 0x7f060013;
        public static int ic_content_capture_off = 0x7f060014;
        public static int ic_credentials_off = 0x7f060015;
        public static int ic_data_roaming_off = 0x7f060016;
        public static int ic_developer_mode = 0x7f060017;
        public static int ic_dialpad = 0x7f060018;
        public static int ic_factory_reset_blocked = 0x7f060019;
        public static int ic_incoming_call_off = 0x7f06001a;
        public static int ic_install_mobile_disabled = 0x7f06001b;
        public static int ic_key = 0x7f06001c;
        public static int ic_launcher_background = 0x7f06001d;
        public static int ic_launcher_foreground = 0x7f06001e;
        public static int ic_location_config_off = 0x7f06001f;
        public static int ic_location_off = 0x7f060020;
        public static int ic_lock_open = 0x7f060021;
        public static int ic_manage_apps = 0x7f060022;
        public static int ic_mic_off = 0x7f060023;
        public static int ic_mobile_data_off = 0x7f060024;
        public static int ic_modify_accounts_off = 0x7f060025;
        public static int ic_network_reset_off = 0x7f060026;
        public static int ic_nfc_off = 0x7f060027;
        public static int ic_password_off = 0x7f060028;
        public static int ic_password_policy = 0x7f060029;
        public static int ic_person_add_disabled = 0x7f06002a;
        public static int ic_play_store_blocked = 0x7f06002b;
        public static int ic_print_off = 0x7f06002c;
        public static int ic_private_dns_off = 0x7f06002d;
        public static int ic_remove_protection = 0x7f06002e;
        public static int ic_remove_user_off = 0x7f06002f;
        public static int ic_remove_work_profile_off = 0x7f060030;
        public static int ic_safe_boot_blocked = 0x7f060031;
        public static int ic_screenshot_disabled = 0x7f060032;
        public static int ic_sd_card_off = 0x7f060033;
        public static int ic_set_user_icon_off = 0x7f060034;
        public static int ic_sms_disabled = 0x7f060035;
        public static int ic_status_bar_off = 0x7f060036;
        public static int ic_system_error_off = 0x7f060037;
        public static int ic_tethering_off = 0x7f060038;
        public static int ic_uninstall_off = 0x7f060039;
        public static int ic_usb_off = 0x7f06003a;
        public static int ic_volume_off = 0x7f06003b;
        public static int ic_wallpaper_off = 0x7f06003c;
        public static int ic_wifi_off = 0x7f06003d;

        private drawable() {
        }
    }

    public final static class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_foreground = 0x7f0a0001;
        public static int ic_launcher_round = 0x7f0a0002;

        private mipmap() {
        }
    }

    private R() {
        // Prevents instantiation
    }
}
