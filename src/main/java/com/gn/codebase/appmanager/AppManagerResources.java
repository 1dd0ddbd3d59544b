package com.gn.codebase.appmanager;

/**
 * Resource ids under the names the code asks for; each field is the generated R value of the
 * same name.
 */
public final class AppManagerResources {

    public static final class Anim {
        public static final int scale_out = R.anim.scale_out;
        public static final int slide_right_in = R.anim.slide_right_in;
    }

    public static final class Animations {
        public static final int slide_left_in = R.anim.slide_left_in;
        public static final int slide_right_out = R.anim.slide_right_out;
    }

    public static final class Anims {
        public static final int slide_left_out = R.anim.slide_left_out;
        public static final int slide_right_in = R.anim.slide_right_in;
    }

    public static final class Color {
        public static final int card_row_icon_color_apk = R.color.card_row_icon_color_apk;
        public static final int card_row_icon_color_backup = R.color.card_row_icon_color_backup;
        public static final int card_row_icon_color_sd = R.color.card_row_icon_color_sd;
        public static final int card_row_icon_color_uninstall = R.color.card_row_icon_color_uninstall;
        public static final int storage_usaget_colour_app = R.color.storage_usaget_colour_app;
        public static final int storage_usaget_colour_free = R.color.storage_usaget_colour_free;
        public static final int storage_usaget_colour_system = R.color.storage_usaget_colour_system;
    }

    public static final class Drawable2 {
        public static final int ic_backup = R.drawable.ic_backup;
        public static final int ic_install = R.drawable.ic_install;
        public static final int ic_menu_group = R.drawable.ic_menu_group;
        public static final int ic_menu_list = R.drawable.ic_menu_list;
        public static final int ic_sd = R.drawable.ic_sd;
        public static final int ic_uninstall = R.drawable.ic_uninstall;
    }

    public static final class Drawables {
        public static final int ic_app_app_manager = R.drawable.ic_app_app_manager;
        public static final int ic_notification_app_move = R.drawable.ic_notification_app_move;
    }

    public static final class Id {
        public static final int apk_manager = R.id.apk_manager;
        public static final int app_backup = R.id.app_backup;
        public static final int app_uninstall = R.id.app_uninstall;
        public static final int backup_progress = R.id.backup_progress;
        public static final int card_row_icon = R.id.card_row_icon;
        public static final int card_row_icon_bg = R.id.card_row_icon_bg;
        public static final int card_row_primary = R.id.card_row_primary;
        public static final int card_row_secondary = R.id.card_row_secondary;
        public static final int card_row_secondary_app = R.id.card_row_secondary_app;
        public static final int card_row_secondary_free = R.id.card_row_secondary_free;
        public static final int card_row_secondary_system = R.id.card_row_secondary_system;
        public static final int current_backed_up = R.id.current_backed_up;
        public static final int menu_group = R.id.menu_group;
        public static final int move_to_sd = R.id.move_to_sd;
        public static final int progress_wheel = R.id.progress_wheel;
        public static final int sort_by_name = R.id.sort_by_name;
        public static final int sort_by_size = R.id.sort_by_size;
        public static final int storage_usage = R.id.storage_usage;
        public static final int usage_pie_chart = R.id.usage_pie_chart;
    }

    public static final class Ids {
        public static final int app_icon = R.id.app_icon;
        public static final int app_title = R.id.app_title;
        public static final int backup = R.id.backup;
        public static final int backup_list = R.id.backup_list;
        public static final int container = R.id.container;
        public static final int list_header = R.id.list_header;
        public static final int list_item_app_btn = R.id.list_item_app_btn;
        public static final int list_item_icon_app = R.id.list_item_icon_app;
        public static final int list_item_primary_app = R.id.list_item_primary_app;
        public static final int list_item_secondary_app = R.id.list_item_secondary_app;
        public static final int menu_app_settings = R.id.menu_app_settings;
        public static final int menu_launch = R.id.menu_launch;
        public static final int menu_share = R.id.menu_share;
        public static final int menu_store = R.id.menu_store;
        public static final int progress_wheel = R.id.progress_wheel;
        public static final int select_all = R.id.select_all;
        public static final int sort_by_install_time = R.id.sort_by_install_time;
        public static final int sort_by_name = R.id.sort_by_name;
        public static final int sort_by_size = R.id.sort_by_size;
        public static final int sort_by_update_time = R.id.sort_by_update_time;
        public static final int toolbar = R.id.toolbar;
        public static final int uninstall_fab = R.id.uninstall_fab;
    }

    public static final class Layout {
        public static final int fragment_app_move = R.layout.fragment_app_move;
        public static final int fragment_overview = R.layout.fragment_overview;
        public static final int layout_backup = R.layout.layout_backup;
    }

    public static final class Layouts {
        public static final int activity_app_detail = R.layout.activity_app_detail;
        public static final int activity_container_with_static_tb = R.layout.activity_container_with_static_tb;
        public static final int fragment_app_backup = R.layout.fragment_app_backup;
        public static final int fragment_app_move = R.layout.fragment_app_move;
        public static final int layout_list_item_app = R.layout.layout_list_item_app;
        public static final int recycled_view_header = R.layout.recycled_view_header;
    }

    public static final class Menu {
        public static final int menu_install = R.menu.menu_install;
    }

    public static final class Menus {
        public static final int menu_app_detail = R.menu.menu_app_detail;
        public static final int menu_uninstall = R.menu.menu_uninstall;
    }

    public static final class Strings {
        public static final int app_detail_app_activities = R.string.app_detail_app_activities;
        public static final int app_detail_app_features = R.string.app_detail_app_features;
        public static final int app_detail_app_features_no = R.string.app_detail_app_features_no;
        public static final int app_detail_app_features_yes = R.string.app_detail_app_features_yes;
        public static final int app_detail_app_permissions = R.string.app_detail_app_permissions;
        public static final int app_detail_app_providers = R.string.app_detail_app_providers;
        public static final int app_detail_app_services = R.string.app_detail_app_services;
        public static final int app_detail_app_type = R.string.app_detail_app_type;
        public static final int app_detail_autoboot = R.string.app_detail_autoboot;
        public static final int app_detail_header_advance = R.string.app_detail_header_advance;
        public static final int app_detail_header_basic = R.string.app_detail_header_basic;
        public static final int app_detail_install_location = R.string.app_detail_install_location;
        public static final int app_detail_install_path = R.string.app_detail_install_path;
        public static final int app_detail_install_time = R.string.app_detail_install_time;
        public static final int app_detail_package_name = R.string.app_detail_package_name;
        public static final int app_detail_size = R.string.app_detail_size;
        public static final int app_detail_version_code = R.string.app_detail_version_code;
        public static final int app_detail_version_name = R.string.app_detail_version_name;
        public static final int app_is_not_installed = R.string.app_is_not_installed;
        public static final int app_name_app_manager = R.string.app_name_app_manager;
        public static final int app_notification_can_move = R.string.app_notification_can_move;
        public static final int backing_up = R.string.backing_up;
        public static final int backup = R.string.backup;
        public static final int backup_dialog_title = R.string.backup_dialog_title;
        public static final int backup_success = R.string.backup_success;
        public static final int card_row_apk_primary = R.string.card_row_apk_primary;
        public static final int card_row_apk_secondary = R.string.card_row_apk_secondary;
        public static final int card_row_app_backup = R.string.card_row_app_backup;
        public static final int card_row_app_backup_secondary = R.string.card_row_app_backup_secondary;
        public static final int card_row_sd_app = R.string.card_row_sd_app;
        public static final int card_row_sd_apps = R.string.card_row_sd_apps;
        public static final int card_row_sd_no = R.string.card_row_sd_no;
        public static final int card_row_sd_not_mounted = R.string.card_row_sd_not_mounted;
        public static final int card_row_sd_primary = R.string.card_row_sd_primary;
        public static final int card_row_sd_secondary = R.string.card_row_sd_secondary;
        public static final int card_row_storage = R.string.card_row_storage;
        public static final int card_row_uninstall_primary = R.string.card_row_uninstall_primary;
        public static final int card_row_uninstall_secondary = R.string.card_row_uninstall_secondary;
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_delete = R.string.dialog_delete;
        public static final int dialog_install = R.string.dialog_install;
        public static final int dialog_package_name = R.string.dialog_package_name;
        public static final int dialog_package_path = R.string.dialog_package_path;
        public static final int dialog_package_ver = R.string.dialog_package_ver;
        public static final int dialog_uninstall = R.string.dialog_uninstall;
        public static final int grouping_group = R.string.grouping_group;
        public static final int grouping_list = R.string.grouping_list;
        public static final int list_apk_installed = R.string.list_apk_installed;
        public static final int list_apk_no_apk = R.string.list_apk_no_apk;
        public static final int list_apk_no_move = R.string.list_apk_no_move;
        public static final int list_apk_not_installed = R.string.list_apk_not_installed;
        public static final int list_apk_ver = R.string.list_apk_ver;
        public static final int list_calculating_size = R.string.list_calculating_size;
        public static final int list_header_phone_storage = R.string.list_header_phone_storage;
        public static final int list_header_sd_storage = R.string.list_header_sd_storage;
        public static final int list_header_system_apps = R.string.list_header_system_apps;
        public static final int list_header_user_apps = R.string.list_header_user_apps;
        public static final int list_move_to_phone = R.string.list_move_to_phone;
        public static final int list_move_to_sd = R.string.list_move_to_sd;
        public static final int no_app_can_backup = R.string.no_app_can_backup;
        public static final int no_app_selected = R.string.no_app_selected;
        public static final int permission_explanation_external_storage_back_up = R.string.permission_explanation_external_storage_back_up;
        public static final int permission_explanation_external_storage_read_apk = R.string.permission_explanation_external_storage_read_apk;
        public static final int pref_key_backup_show_system_app = R.string.pref_key_backup_show_system_app;
        public static final int pref_key_move_to_sd = R.string.pref_key_move_to_sd;
        public static final int usage_app = R.string.usage_app;
        public static final int usage_description = R.string.usage_description;
        public static final int usage_free = R.string.usage_free;
        public static final int usage_system = R.string.usage_system;
    }

    public static final class Style {
        public static final int AppCompatAppManagerAlertDialogStyle = R.style.AppCompatAppManagerAlertDialogStyle;
    }

    public static final class id {
        public static final int list_header = R.id.list_header;
        public static final int list_header_spec = R.id.list_header_spec;
        public static final int list_item_app_btn = R.id.list_item_app_btn;
        public static final int list_item_archived = R.id.list_item_archived;
        public static final int list_item_check = R.id.list_item_check;
        public static final int list_item_controller = R.id.list_item_controller;
        public static final int list_item_icon_app = R.id.list_item_icon_app;
        public static final int list_item_primary_app = R.id.list_item_primary_app;
        public static final int list_item_primary_spec = R.id.list_item_primary_spec;
        public static final int list_item_secondary_app = R.id.list_item_secondary_app;
        public static final int list_item_secondary_spec = R.id.list_item_secondary_spec;
    }

    public static final class layout {
        public static final int layout_list_item_app = R.layout.layout_list_item_app;
        public static final int layout_list_item_backup = R.layout.layout_list_item_backup;
        public static final int layout_list_item_detail = R.layout.layout_list_item_detail;
        public static final int layout_list_item_detail_header = R.layout.layout_list_item_detail_header;
        public static final int recycled_view_header = R.layout.recycled_view_header;
    }

    public static final class style {
        public static final int AppCompatAppManagerAlertDialogStyle = R.style.AppCompatAppManagerAlertDialogStyle;
    }
}
