package com.gn.codebase;

/**
 * Resource ids under the names the code asks for; each field is the generated R value of the
 * same name.
 */
public final class CodebaseResources {

    public static final class Attrs {
        public static final int actionBarSize = R.attr.actionBarSize;
        public static final int colorPrimary = R.attr.colorPrimary;
        public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
    }

    public static final class Dimens {
        public static final int abc_button_inset_horizontal_material = R.dimen.abc_button_inset_horizontal_material;
        public static final int abc_control_corner_material = R.dimen.abc_control_corner_material;
    }

    public static final class Drawable {
        public static final int ic_app_about_my_droid = R.drawable.ic_app_about_my_droid;
        public static final int ic_app_app_manager = R.drawable.ic_app_app_manager;
        public static final int ic_app_barcode_master = R.drawable.ic_app_barcode_master;
        public static final int ic_app_cleaner_master = R.drawable.ic_app_cleaner_master;
        public static final int ic_app_data_monitor = R.drawable.ic_app_data_monitor;
        public static final int ic_app_droid_cleaner = R.drawable.ic_app_droid_cleaner;
        public static final int ic_app_droid_files = R.drawable.ic_app_droid_files;
        public static final int ic_app_droid_news = R.drawable.ic_app_droid_news;
        public static final int ic_app_find_fast_food = R.drawable.ic_app_find_fast_food;
        public static final int ic_app_memory_booster = R.drawable.ic_app_memory_booster;
        public static final int ic_app_play = R.drawable.ic_app_play;
        public static final int ic_app_trash_cleaner = R.drawable.ic_app_trash_cleaner;
    }

    public static final class Drawables {
        public static final int button_ripple_bg = R.drawable.button_ripple_bg;
    }

    public static final class ID {
        public static final int list_item_download = R.id.list_item_download;
        public static final int list_item_icon_promotion = R.id.list_item_icon_promotion;
        public static final int list_item_primary_promotion = R.id.list_item_primary_promotion;
        public static final int list_item_secondary_promotion = R.id.list_item_secondary_promotion;
    }

    public static final class Layout {
        public static final int layout_list_item_promotion = R.layout.layout_list_item_promotion;
    }

    public static final class Strings {
        public static final int app_description_about_my_droid = R.string.app_description_about_my_droid;
        public static final int app_description_app_manager = R.string.app_description_app_manager;
        public static final int app_description_barcode_master = R.string.app_description_barcode_master;
        public static final int app_description_cleaner_master = R.string.app_description_cleaner_master;
        public static final int app_description_data_monitor = R.string.app_description_data_monitor;
        public static final int app_description_droid_cleaner = R.string.app_description_droid_cleaner;
        public static final int app_description_droid_files = R.string.app_description_droid_files;
        public static final int app_description_droid_news = R.string.app_description_droid_news;
        public static final int app_description_find_fast_food = R.string.app_description_find_fast_food;
        public static final int app_description_memory_booster = R.string.app_description_memory_booster;
        public static final int app_description_play = R.string.app_description_play;
        public static final int app_description_trash_cleaner = R.string.app_description_trash_cleaner;
        public static final int app_download_button = R.string.app_download_button;
        public static final int app_name_about_my_droid = R.string.app_name_about_my_droid;
        public static final int app_name_app_manager = R.string.app_name_app_manager;
        public static final int app_name_barcode_master = R.string.app_name_barcode_master;
        public static final int app_name_data_monitor = R.string.app_name_data_monitor;
        public static final int app_name_droid_cleaner = R.string.app_name_droid_cleaner;
        public static final int app_name_droid_files = R.string.app_name_droid_files;
        public static final int app_name_droid_news = R.string.app_name_droid_news;
        public static final int app_name_find_fast_food = R.string.app_name_find_fast_food;
        public static final int app_name_memory_booster = R.string.app_name_memory_booster;
        public static final int app_name_play = R.string.app_name_play;
        public static final int app_name_promo_cleaner_master = R.string.app_name_promo_cleaner_master;
        public static final int app_name_trash_cleaner = R.string.app_name_trash_cleaner;
        public static final int app_pkg_about_my_droid = R.string.app_pkg_about_my_droid;
        public static final int app_pkg_app_manager = R.string.app_pkg_app_manager;
        public static final int app_pkg_barcode_master = R.string.app_pkg_barcode_master;
        public static final int app_pkg_cleaner_master = R.string.app_pkg_cleaner_master;
        public static final int app_pkg_data_monitor = R.string.app_pkg_data_monitor;
        public static final int app_pkg_droid_cleaner = R.string.app_pkg_droid_cleaner;
        public static final int app_pkg_droid_files = R.string.app_pkg_droid_files;
        public static final int app_pkg_droid_news = R.string.app_pkg_droid_news;
        public static final int app_pkg_find_fast_food = R.string.app_pkg_find_fast_food;
        public static final int app_pkg_memory_booster = R.string.app_pkg_memory_booster;
        public static final int app_pkg_play = R.string.app_pkg_play;
        public static final int app_pkg_trash_cleaner = R.string.app_pkg_trash_cleaner;
        public static final int permission_deny = R.string.permission_deny;
        public static final int permission_explanation_message = R.string.permission_explanation_message;
        public static final int permission_explanation_title = R.string.permission_explanation_title;
        public static final int permission_sd_card_message = R.string.permission_sd_card_message;
        public static final int permission_understand = R.string.permission_understand;
        public static final int time_format_install_time = R.string.time_format_install_time;
    }

    public static final class Styles {
        public static final int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
    }

    public static final class anim {
        public static final int pull_down_out = R.anim.pull_down_out;
        public static final int scale_in = R.anim.scale_in;
    }

    public static final class id {
        public static final int container = R.id.container;
        public static final int splash_bg = R.id.splash_bg;
        public static final int splash_logo = R.id.splash_logo;
        public static final int toolbar = R.id.toolbar;
    }

    public static final class integer {
        public static final int text_update_duration = R.integer.text_update_duration;
    }

    public static final class layout {
        public static final int activity_container_with_static_tb = R.layout.activity_container_with_static_tb;
        public static final int activity_spash = R.layout.activity_spash;
    }

    public static final class styleable {
        public static final int[] DrawShadowFrameLayout = R.styleable.DrawShadowFrameLayout;
        public static final int DrawShadowFrameLayout_shadowDrawable = R.styleable.DrawShadowFrameLayout_shadowDrawable;
        public static final int DrawShadowFrameLayout_shadowVisible = R.styleable.DrawShadowFrameLayout_shadowVisible;
    }
}
