/*
 * Holds string resource ids as int constants, letting code name a string by field. Most fields
 * carry their value in the declaration, while seven blank finals receive theirs in the static
 * initialiser. The two kinds differ in how uses are compiled: constant fields are copied into
 * calling code, while blank finals are read from this class at run time.
 */
package com.elsaria;

/** Automatically generated class containing various resource IDs. */
public final class StringResources {
  /**
   * Each constant-initialised field is a compile-time constant. Callers embed the number, so a
   * changed value does not reach them until they are rebuilt.
   */
  public static final int abc_action_bar_home_description = 2131820576;
  public static final int abc_action_bar_up_description = 2131820577;
  public static final int abc_action_menu_overflow_description = 2131820578;
  public static final int abc_action_mode_done = 2131820579;
  public static final int abc_activity_chooser_view_see_all = 2131820580;
  public static final int abc_activitychooserview_choose_application = 2131820581;
  public static final int abc_capital_off = 2131820582;
  public static final int abc_capital_on = 2131820583;
  public static final int abc_menu_alt_shortcut_label = 2131820584;
  public static final int abc_menu_ctrl_shortcut_label = 2131820585;
  public static final int abc_menu_delete_shortcut_label = 2131820586;
  public static final int abc_menu_enter_shortcut_label = 2131820587;
  public static final int abc_menu_function_shortcut_label = 2131820588;
  public static final int abc_menu_meta_shortcut_label = 2131820589;
  public static final int abc_menu_shift_shortcut_label = 2131820590;
  public static final int abc_menu_space_shortcut_label = 2131820591;
  public static final int abc_menu_sym_shortcut_label = 2131820592;
  public static final int abc_prepend_shortcut_label = 2131820593;
  public static final int abc_search_hint = 2131820594;
  public static final int abc_searchview_description_clear = 2131820595;
  public static final int abc_searchview_description_query = 2131820596;
  public static final int abc_searchview_description_search = 2131820597;
  public static final int abc_searchview_description_submit = 2131820598;
  public static final int abc_searchview_description_voice = 2131820599;
  public static final int abc_shareactionprovider_share_with = 2131820600;
  public static final int abc_shareactionprovider_share_with_application = 2131820601;
  public static final int abc_toolbar_collapse_description = 2131820602;
  public static final int aiddescription = 2131820604;
  public static final int alert_description = 2131820605;
  /**
   * From here to auth_notification_title the fields have no initialiser. They are assigned in the
   * static block below, are not constant expressions, and are read from this class whenever used.
   */
  public static final int app_name;
  public static final int auth_msg;
  public static final int auth_notification_content;
  public static final int auth_notification_title;
  /**
   * This field is back to the constant-initialised form, inlined into callers.
   */
  public static final int button_description = 2131820614;
  public static final int catalyst_change_bundle_location = 2131820615;
  public static final int catalyst_copy_button = 2131820616;
  public static final int catalyst_debug = 2131820617;
  public static final int catalyst_debug_chrome = 2131820618;
  public static final int catalyst_debug_chrome_stop = 2131820619;
  public static final int catalyst_debug_connecting = 2131820620;
  public static final int catalyst_debug_error = 2131820621;
  public static final int catalyst_debug_nuclide = 2131820622;
  public static final int catalyst_debug_nuclide_error = 2131820623;
  public static final int catalyst_debug_stop = 2131820624;
  public static final int catalyst_dismiss_button = 2131820625;
  public static final int catalyst_heap_capture = 2131820626;
  public static final int catalyst_hot_reloading = 2131820627;
  public static final int catalyst_hot_reloading_auto_disable = 2131820628;
  public static final int catalyst_hot_reloading_auto_enable = 2131820629;
  public static final int catalyst_hot_reloading_stop = 2131820630;
  public static final int catalyst_inspector = 2131820631;
  public static final int catalyst_loading_from_url = 2131820632;
  public static final int catalyst_perf_monitor = 2131820633;
  public static final int catalyst_perf_monitor_stop = 2131820634;
  public static final int catalyst_reload = 2131820635;
  public static final int catalyst_reload_button = 2131820636;
  public static final int catalyst_reload_error = 2131820637;
  public static final int catalyst_report_button = 2131820638;
  public static final int catalyst_sample_profiler_disable = 2131820639;
  public static final int catalyst_sample_profiler_enable = 2131820640;
  public static final int catalyst_settings = 2131820641;
  public static final int catalyst_settings_title = 2131820642;
  public static final int com_crashlytics_android_build_id = 2131820648;
  public static final int combobox_description = 2131820649;
  public static final int common_google_play_services_enable_button = 2131820650;
  public static final int common_google_play_services_enable_text = 2131820651;
  public static final int common_google_play_services_enable_title = 2131820652;
  public static final int common_google_play_services_install_button = 2131820653;
  public static final int common_google_play_services_install_text = 2131820654;
  public static final int common_google_play_services_install_title = 2131820655;
  public static final int common_google_play_services_notification_channel_name = 2131820656;
  public static final int common_google_play_services_notification_ticker = 2131820657;
  public static final int common_google_play_services_unknown_issue = 2131820658;
  public static final int common_google_play_services_unsupported_text = 2131820659;
  public static final int common_google_play_services_update_button = 2131820660;
  public static final int common_google_play_services_update_text = 2131820661;
  public static final int common_google_play_services_update_title = 2131820662;
  public static final int common_google_play_services_updating_text = 2131820663;
  public static final int common_google_play_services_wear_update_text = 2131820664;
  public static final int common_open_on_phone = 2131820665;
  public static final int common_signin_button_text = 2131820666;
  public static final int common_signin_button_text_long = 2131820667;
  public static final int cosma_internal_shared_pref = 2131820671;
  /**
   * Another blank final, assigned in the static block, so uses of it are not inlined and cannot
   * appear as switch case labels.
   */
  public static final int enter_credentials;
  public static final int fcm_fallback_notification_channel_label = 2131820720;
  public static final int header_description = 2131820736;
  public static final int image_description = 2131820739;
  public static final int imagebutton_description = 2131820740;
  public static final int joda_time_android_date_time = 2131820741;
  public static final int joda_time_android_preposition_for_date = 2131820742;
  public static final int joda_time_android_preposition_for_time = 2131820743;
  public static final int joda_time_android_relative_time = 2131820744;
  public static final int link_description = 2131820746;
  public static final int menu_description = 2131820747;
  public static final int menubar_description = 2131820748;
  public static final int menuitem_description = 2131820749;
  public static final int progressbar_description = 2131820794;
  public static final int radiogroup_description = 2131820796;
  public static final int rn_tab_description = 2131820797;
  public static final int scrollbar_description = 2131820798;
  public static final int search_description = 2131820799;
  public static final int search_menu_title = 2131820800;
  public static final int servicedesc = 2131820801;
  public static final int spinbutton_description = 2131820803;
  /**
   * This field and the next are blank finals assigned in the static block.
   */
  public static final int start_advertising_notification_text;
  public static final int start_advertising_notification_title;
  public static final int state_busy_description = 2131820806;
  public static final int state_collapsed_description = 2131820807;
  public static final int state_expanded_description = 2131820808;
  public static final int state_mixed_description = 2131820809;
  public static final int state_off_description = 2131820810;
  public static final int state_on_description = 2131820811;
  public static final int status_bar_notification_info_overflow = 2131820812;
  public static final int summary_description = 2131820814;
  public static final int tablist_description = 2131820815;
  public static final int timer_description = 2131820816;
  public static final int timer_value_pref_key = 2131820817;
  public static final int toolbar_description = 2131820818;

  static {
    // Each blank final above must be assigned here exactly once. A missing or repeated assignment
    // is a compile error, and the values become visible when the class is initialised on first
    // use.
    app_name = 2131820607;
    auth_msg = 2131820609;
    auth_notification_content = 2131820610;
    auth_notification_title = 2131820611;
    enter_credentials = 2131820674;
    start_advertising_notification_text = 2131820804;
    start_advertising_notification_title = 2131820805;
  }
}
