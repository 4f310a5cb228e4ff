package app.alrinor.vpn;

public final class R {
    private R() {}

    public static final class color {
        public static int alrinor_blue = 2131034193;
        public static int alrinor_green = 2131034194;
        public static int alrinor_ink = 2131034195;
        public static int ic_launcher_background = 2131034198;

        private color() {}
    }

    public static final class drawable {
        public static int ic_app_logo = 2131165325;
        public static int ic_notification = 2131165333;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class raw {
        public static int ru_cidrs = 2131623941;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int auth_code_from_email = 2131689501;
        public static int auth_code_sent_to = 2131689502;
        public static int auth_code_we_sent_to = 2131689503;
        public static int auth_confirm_password = 2131689504;
        public static int auth_email = 2131689505;
        public static int auth_err_bad_request = 2131689506;
        public static int auth_err_credentials = 2131689507;
        public static int auth_err_email_taken = 2131689508;
        public static int auth_err_reset_failed = 2131689509;
        public static int auth_err_too_many = 2131689510;
        public static int auth_err_verify_failed = 2131689511;
        public static int auth_forgot = 2131689512;
        public static int auth_login_button = 2131689513;
        public static int auth_login_subtitle = 2131689514;
        public static int auth_login_title = 2131689515;
        public static int auth_new_password = 2131689516;
        public static int auth_no_account = 2131689517;
        public static int auth_password = 2131689518;
        public static int auth_passwords_mismatch = 2131689519;
        public static int auth_register = 2131689520;
        public static int auth_register_subtitle = 2131689521;
        public static int auth_register_title = 2131689522;
        public static int auth_resend_code = 2131689523;
        public static int auth_reset_subtitle = 2131689524;
        public static int auth_reset_title = 2131689525;
        public static int auth_save_password = 2131689526;
        public static int auth_send_code = 2131689527;
        public static int auth_verify_button = 2131689528;
        public static int auth_verify_email_title = 2131689529;
        public static int auth_sign_in_success = 2131689846;
        public static int auth_verify_code_hint = 2131689847;
        public static int cancel = 2131689537;
        public static int delete = 2131689605;
        public static int error_ad_not_completed = 2131689609;
        public static int error_ad_required = 2131689610;
        public static int error_ad_reward_failed = 2131689611;
        public static int error_device_limit = 2131689612;
        public static int error_generic = 2131689613;
        public static int error_maintenance_blocked = 2131689614;
        public static int error_node_unavailable = 2131689615;
        public static int error_protocol_unavailable = 2131689616;
        public static int error_server_locked = 2131689617;
        public static int error_subscription_expired = 2131689618;
        public static int language_en = 2131689631;
        public static int language_ru = 2131689632;
        public static int language_system = 2131689633;
        public static int main_ad_banner_subtitle = 2131689691;
        public static int main_ad_banner_title = 2131689692;
        public static int main_choose_server = 2131689693;
        public static int main_connect = 2131689694;
        public static int main_connecting = 2131689695;
        public static int main_loading_servers = 2131689696;
        public static int main_privacy_protection = 2131689697;
        public static int main_time_left = 2131689698;
        public static int main_watch_ad_connect = 2131689699;
        public static int maintenance_default_message = 2131689700;
        public static int maintenance_eta = 2131689701;
        public static int maintenance_title = 2131689702;
        public static int maintenance_title_blocking = 2131689703;
        public static int notif_connected_xray = 2131689740;
        public static int notif_connecting_xray = 2131689741;
        public static int open_link_failed = 2131689742;
        public static int premium_best = 2131689743;
        public static int premium_cta = 2131689744;
        public static int premium_devices = 2131689745;
        public static int premium_feat_secure_body = 2131689746;
        public static int premium_feat_secure_title = 2131689747;
        public static int premium_feat_speed_body = 2131689748;
        public static int premium_feat_speed_title = 2131689749;
        public static int premium_months = 2131689750;
        public static int premium_payment_note = 2131689751;
        public static int premium_plans_error = 2131689752;
        public static int premium_title = 2131689753;
        public static int routing_global_hint = 2131689756;
        public static int routing_smart_hint = 2131689757;
        public static int settings_check_update = 2131689760;
        public static int settings_checking = 2131689761;
        public static int settings_contact = 2131689762;
        public static int settings_delete_account = 2131689763;
        public static int settings_delete_confirm_text = 2131689764;
        public static int settings_delete_confirm_title = 2131689765;
        public static int settings_email_fallback = 2131689766;
        public static int settings_email_linked = 2131689767;
        public static int settings_faq = 2131689768;
        public static int settings_footer = 2131689769;
        public static int settings_language = 2131689770;
        public static int settings_login_register = 2131689771;
        public static int settings_login_value = 2131689772;
        public static int settings_logout = 2131689773;
        public static int settings_privacy = 2131689774;
        public static int settings_reset_password = 2131689775;
        public static int settings_restore_defaults = 2131689776;
        public static int settings_routing_global = 2131689777;
        public static int settings_routing_mode = 2131689778;
        public static int settings_routing_smart = 2131689779;
        public static int settings_section_account = 2131689780;
        public static int settings_section_app = 2131689781;
        public static int settings_section_network = 2131689782;
        public static int settings_section_security = 2131689783;
        public static int settings_split = 2131689784;
        public static int settings_split_all = 2131689785;
        public static int settings_split_excluded = 2131689786;
        public static int settings_split_included = 2131689787;
        public static int settings_split_off = 2131689788;
        public static int settings_terms = 2131689789;
        public static int settings_title = 2131689790;
        public static int settings_up_to_date = 2131689791;
        public static int settings_update_available = 2131689792;
        public static int settings_version = 2131689793;
        public static int split_apps_empty = 2131689794;
        public static int split_apps_loading = 2131689795;
        public static int split_hint_exclude = 2131689796;
        public static int split_hint_include = 2131689797;
        public static int split_mode_exclude = 2131689798;
        public static int split_mode_include = 2131689799;
        public static int split_mode_off = 2131689800;
        public static int split_search_empty = 2131689801;
        public static int split_search_hint = 2131689802;
        public static int split_section_apps = 2131689803;
        public static int split_section_mode = 2131689804;
        public static int split_title = 2131689805;
        public static int status_ad_confirming = 2131689809;
        public static int status_ad_opening = 2131689810;
        public static int status_connect_failed = 2131689812;
        public static int status_connected = 2131689813;
        public static int status_connecting = 2131689814;
        public static int status_deleting_account = 2131689815;
        public static int status_disconnected = 2131689816;
        public static int status_disconnecting = 2131689817;
        public static int status_loading = 2131689818;
        public static int status_logging_out = 2131689819;
        public static int status_opening_premium = 2131689820;
        public static int status_protocol_fallback = 2131689821;
        public static int status_ready = 2131689822;
        public static int status_refresh_failed = 2131689823;
        public static int status_return_after_payment = 2131689824;
        public static int status_session_active = 2131689825;
        public static int status_session_ended = 2131689826;
        public static int status_starting = 2131689827;
        public static int update_action_install = 2131689833;
        public static int update_action_later = 2131689834;
        public static int update_action_update = 2131689835;
        public static int update_available_title = 2131689836;
        public static int update_error = 2131689837;
        public static int update_forced_title = 2131689838;
        public static int update_install_permission_needed = 2131689839;
        public static int update_installing = 2131689840;
        public static int update_message_forced = 2131689841;
        public static int update_message_migrate = 2131689842;
        public static int update_message_optional = 2131689843;
        public static int update_migrate_title = 2131689844;
        public static int update_version = 2131689845;

        private string() {}
    }

    public static final class style {
        public static int Theme_AlriNorVPN = 2131755313;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {}
    }
}
