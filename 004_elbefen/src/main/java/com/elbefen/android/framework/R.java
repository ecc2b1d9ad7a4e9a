package com.elbefen.android.framework;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static int DEFAULT_USE_DISTRIBUTION_SDK=0x7f080000;
    }
    public static final class color {
        public static int dark_gray=0x7f090000;
        public static int lighter_gray=0x7f090001;
        public static int background_color=0x7f090002;
        public static int neurocore_gray=0x7f090003;
    }
    public static final class drawable {
        public static int ic_action_settings=0x7f020000;
        public static int ic_media_play=0x7f020002;
        public static int ic_media_pause=0x7f020001;
        public static int ic_menu_add=0x7f020003;
        public static int ic_menu_stop=0x7f020004;
    }
    public static final class string {
        public static int about_build_type=0x7f060013;
        public static int about_build_release=0x7f060014;
        public static int about_build_debug=0x7f060015;
        public static int about_build_version_string=0x7f060016;
        public static int about_build_use_distribution_sdk=0x7f060017;
        public static int about_build_distribution_app_id=0x7f060018;
        public static int about_version_string_not_found=0x7f060019;
        public static int APP_PREF_USE_DISTRIBUTION_SDK=0x7f06001a;
        public static int APP_PREF_DISTRIBUTION_SDK_APP_KEY_ID=0x7f06001b;
        public static int DEFAULT_DISTRIBUTION_SDK_APP_KEY_ID=0x7f06001c;
        public static int current_application_key_id_0=0x7f06001d;
        public static int current_application_key_id_1=0x7f06001e;
        public static int APP_PREF_UPLOAD_SESSIONS=0x7f060021;
        public static int APP_PREF_VIEW_UPLOAD_SESSIONS_SETTING=0x7f060022;
        public static int requiring_application_restart=0x7f060020;
        public static int title_requesting_application_restart=0x7f06001f;
        public static int APP_PREF_CONNECTION_STRING = 0x7f060023;
        public static int APP_PREF_SELECTED_DEVICE = 0x7f060024;
        public static int attention = 0x7f060025;
        public static int bt_device_connected = 0x7f060026;
        public static int bt_device_disconnected = 0x7f060027;
        public static int bt_could_not_connect_device = 0x7f060028;
        public static int bt_error_connection_lost = 0x7f060029;
        public static int bt_timed_out_waiting_for_device_info = 0x7f06002a;
        public static int error_graphbview_media_not_mounted = 0x7f06002b;
        public static int error_graphbview_media_not_writable = 0x7f06002c;
        public static int error_graphbview_no_data_folder = 0x7f06002d;
        public static int error_bluetooth_not_available = 0x7f06002e;
        public static int error_no_paired_device_found = 0x7f06002f;
        public static int error_session_baseline_reset_from_motion_detect_event = 0x7f060030;
        public static int error_session_baseline_reset_from_electrode_disconnect = 0x7f060031;
        public static int ack_msg_bluetooth_remain_disabled = 0x7f060032;
        public static int msg_session_file_create_success=0x7f060033;
        public static int msg_session_file_create_failure=0x7f060034;
        public static int msg_session_file_close_success=0x7f060035;
        public static int msg_session_file_close_failure=0x7f060036;
        public static int msg_session_file_io_failure=0x7f060037;
        public static int msg_session_file_io_failure_session_close_success=0x7f060038;
        public static int msg_session_file_io_failure_session_close_failure=0x7f060039;
        public static int msg_ask_ok_to_proceed=0x7f06003a;
        public static int msg_more_than_one_paired_device_ask_user_to_choose=0x7f06003b;
        public static int msg_no_paired_device_found=0x7f06003c;
        public static int msg_back_back_to_exit_application=0x7f06003d;
        public static int graphview_menu_start_session=0x7f06003e;
        public static int recorded_session_list_dialog_title=0x7f06003f;
        public static int recorded_session_list_dialog_message_no_recorded_file=0x7f060040;
        public static int recorded_session_list_dialog_button_open=0x7f060041;
        public static int recorded_session_list_dialog_button_cancel=0x7f060042;
        public static int framework_main_menu_item_title_about=0x7f060043;
        public static int framework_main_menu_item_title_new=0x7f060044;
        public static int framework_main_menu_item_title_pause=0x7f060045;
        public static int framework_main_menu_item_title_play=0x7f060046;
        public static int framework_main_menu_item_title_stop=0x7f060047;
        public static int framework_main_menu_item_title_open_recorded_session=0x7f060048;
        public static int framework_main_menu_item_title_settings=0x7f060049;
        public static int framework_main_menu_item_title_T1=0x7f06004a;
        public static int framework_main_menu_item_title_T2=0x7f06004b;
        public static int framework_main_menu_item_title_T3=0x7f06004c;
        public static int app_name=0x7f060000;
        public static int communicationVar_ACTION_VIEW_UPLOAD_SESSIONS_SETTINGS=0x7f060001;
        public static int communicationVar_GET_SESSION=0x7f060002;
        public static int communicationVar_GET_SESSION_RESPONSE=0x7f060003;
        public static int communicationVar_GET_SESSION_LIST=0x7f060004;
        public static int communicationVar_GET_SESSION_LIST_RESPONSE=0x7f060005;
        public static int sound_is_muted = 0x7f060010;
        public static int status_waiting_initial_synchronization=0x7f06000c;
        public static int status_disconnecting=0x7f06000b;
        public static int status_connecting_to=0x7f06000a;
        public static int dialog_title_please_wait=0x7f060009;
        public static int dialog_answer_yes=0x7f060007;
        public static int dialog_answer_no=0x7f060008;
        public static int cie_name=0x7f060006;
        public static int current_temperature_unit_celsius = 0x7f06000d;
        public static int current_temperature_unit_fahrenheit = 0x7f06000e;
        public static int app_sound = 0x7f06000f;
        public static int use_volume_buttons_to_change_volume = 0x7f060011;
        public static int fileprovider_authority = 0x7f060012;
    }
    public static final class raw {
        public static int session_configurations=0x7f050000;
    }
    public static final class id {
        public static int textBuildType=0x7f0c0000;
        public static int linearLayout1=0x7f0c0005;
        public static int textBuildVersion=0x7f0c0001;
        public static int textUseDistributionSDK=0x7f0c0002;
        public static int textDistributionSDKappId=0x7f0c0003;
        public static int rl=0x7f0c0004;
        public static int textView1=0x7f0c0006;
        public static int framework_main_menu_start_stop=0x7f0c0007;
        public static int framework_main_menu_pause_data=0x7f0c0008;
        public static int framework_main_menu_test1=0x7f0c0009;
        public static int framework_main_menu_test2=0x7f0c000a;
        public static int framework_main_menu_test3=0x7f0c000b;
        public static int framework_main_menu_settings=0x7f0c000c;
        public static int framework_main_menu_item_about=0x7f0c000d;
    }
    public static final class array {
        public static int temperature_unit_list_array=0x7f070000;
        public static int temperature_unit_list_values=0x7f070001;
        public static int device_list_array=0x7f070002;
        public static int device_list_array_values=0x7f070003;
        public static int distribution_sdk_app_id_list_array=0x7f070004;
        public static int distribution_sdk_app_id_list_array_list_values=0x7f070005;
    }
    public static final class layout {
        public static int about=0x7f030000;
        public static int main_view=0x7f030001;
    }
    public static final class menu {
        public static int framework_main_menu=0x7f0b0000;
    }
    public static final class xml {
        public static int app_preferences=0x7f040000;
        public static int filespath = 0x7f040001;
    }
    public static final class style {
        public static int appTheme=0x7f0a0000;
        public static int appActionBar=0x7f0a0001;
        public static int appFullscreenTheme=0x7f0a0002;
        public static int appTitleText=0x7f0a0003;
    }
}
