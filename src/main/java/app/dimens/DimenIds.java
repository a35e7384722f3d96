/*
 * Holds a fixed table of named int ids, one public static final field per dimension name, with no
 * methods, no mutable state and no order of calls; all the content is in the values themselves.
 * Each field is initialised from an int literal, so Java treats it as a constant variable: other
 * classes that read it get the number built into their own compiled code, and any field can serve
 * as a switch case label. The values rise by one down each run of fields and jump forward at eight
 * places, forming nine runs that add up to 257 fields.
 */
package app.dimens;

/**
 * Dimension resource ids.
 */
public final class DimenIds {

  /**
   * The lowest id in the class, 2131165185, opens the first run. Because the field is a
   * compile-time constant, changing this literal reaches a class that reads it only when that
   * class is compiled again; until then, that class keeps the old number.
   */
  public static final int abc_action_bar_content_inset_material = 2131165185;

  /**
   * Worked check of the step: 2131165185 above plus one gives 2131165186 here. The same plus-one
   * holds for each neighbouring pair inside a run, so a skipped or repeated value can be spotted
   * by reading down the column.
   */
  public static final int abc_action_bar_content_inset_with_nav = 2131165186;

  public static final int abc_action_bar_default_height_material = 2131165187;

  public static final int abc_action_bar_default_padding_end_material = 2131165188;

  public static final int abc_action_bar_default_padding_start_material = 2131165189;

  public static final int abc_action_bar_elevation_material = 2131165190;

  public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;

  public static final int abc_action_bar_overflow_padding_end_material = 2131165192;

  public static final int abc_action_bar_overflow_padding_start_material = 2131165193;

  public static final int abc_action_bar_stacked_max_height = 2131165194;

  public static final int abc_action_bar_stacked_tab_max_width = 2131165195;

  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;

  public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;

  public static final int abc_action_button_min_height_material = 2131165198;

  public static final int abc_action_button_min_width_material = 2131165199;

  public static final int abc_action_button_min_width_overflow_material = 2131165200;

  public static final int abc_alert_dialog_button_bar_height = 2131165201;

  public static final int abc_alert_dialog_button_dimen = 2131165202;

  public static final int abc_button_inset_horizontal_material = 2131165203;

  public static final int abc_button_inset_vertical_material = 2131165204;

  public static final int abc_button_padding_horizontal_material = 2131165205;

  public static final int abc_button_padding_vertical_material = 2131165206;

  public static final int abc_cascading_menus_min_smallest_width = 2131165207;

  public static final int abc_config_prefDialogWidth = 2131165208;

  public static final int abc_control_corner_material = 2131165209;

  public static final int abc_control_inset_material = 2131165210;

  public static final int abc_control_padding_material = 2131165211;

  public static final int abc_dialog_corner_radius_material = 2131165212;

  public static final int abc_dialog_fixed_height_major = 2131165213;

  public static final int abc_dialog_fixed_height_minor = 2131165214;

  public static final int abc_dialog_fixed_width_major = 2131165215;

  public static final int abc_dialog_fixed_width_minor = 2131165216;

  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;

  public static final int abc_dialog_list_padding_top_no_title = 2131165218;

  public static final int abc_dialog_min_width_major = 2131165219;

  public static final int abc_dialog_min_width_minor = 2131165220;

  public static final int abc_dialog_padding_material = 2131165221;

  public static final int abc_dialog_padding_top_material = 2131165222;

  public static final int abc_dialog_title_divider_material = 2131165223;

  /**
   * Names ending in alpha, like this one or the spacing and size names nearby, still hold only an
   * int id of the same type as every other field. Nothing in this class stores the alpha, size or
   * spacing behind an id, and since all fields are plain ints, the compiler cannot tell one id
   * from another or from any other int.
   */
  public static final int abc_disabled_alpha_material_dark = 2131165224;

  public static final int abc_disabled_alpha_material_light = 2131165225;

  public static final int abc_dropdownitem_icon_width = 2131165226;

  public static final int abc_dropdownitem_text_padding_left = 2131165227;

  public static final int abc_dropdownitem_text_padding_right = 2131165228;

  public static final int abc_edit_text_inset_bottom_material = 2131165229;

  public static final int abc_edit_text_inset_horizontal_material = 2131165230;

  public static final int abc_edit_text_inset_top_material = 2131165231;

  public static final int abc_floating_window_z = 2131165232;

  public static final int abc_list_item_padding_horizontal_material = 2131165233;

  public static final int abc_panel_menu_list_width = 2131165234;

  public static final int abc_progress_bar_height_material = 2131165235;

  public static final int abc_search_view_preferred_height = 2131165236;

  public static final int abc_search_view_preferred_width = 2131165237;

  public static final int abc_seekbar_track_background_height_material = 2131165238;

  public static final int abc_seekbar_track_progress_height_material = 2131165239;

  public static final int abc_select_dialog_padding_start_material = 2131165240;

  public static final int abc_switch_padding = 2131165241;

  /**
   * The abc_text_size fields from here through abc_text_size_title_material_toolbar are 18
   * consecutive ids, 2131165242 through 2131165259, and they close the first run.
   */
  public static final int abc_text_size_body_1_material = 2131165242;

  public static final int abc_text_size_body_2_material = 2131165243;

  public static final int abc_text_size_button_material = 2131165244;

  public static final int abc_text_size_caption_material = 2131165245;

  public static final int abc_text_size_display_1_material = 2131165246;

  public static final int abc_text_size_display_2_material = 2131165247;

  public static final int abc_text_size_display_3_material = 2131165248;

  public static final int abc_text_size_display_4_material = 2131165249;

  public static final int abc_text_size_headline_material = 2131165250;

  public static final int abc_text_size_large_material = 2131165251;

  public static final int abc_text_size_medium_material = 2131165252;

  public static final int abc_text_size_menu_header_material = 2131165253;

  public static final int abc_text_size_menu_material = 2131165254;

  public static final int abc_text_size_small_material = 2131165255;

  public static final int abc_text_size_subhead_material = 2131165256;

  public static final int abc_text_size_subtitle_material_toolbar = 2131165257;

  public static final int abc_text_size_title_material = 2131165258;

  /**
   * This is the last value of the first run, which has 75 fields from 2131165185 to 2131165259.
   * The next field jumps to 2131165270, a step of 11, so no field in this class carries any of the
   * ten values 2131165260 through 2131165269.
   */
  public static final int abc_text_size_title_material_toolbar = 2131165259;

  /**
   * The second run holds only three cardview fields, 2131165270 to 2131165272. After it the values
   * skip 2131165273 to 2131165276 and resume at 2131165277.
   */
  public static final int cardview_compat_inset_shadow = 2131165270;

  public static final int cardview_default_elevation = 2131165271;

  public static final int cardview_default_radius = 2131165272;

  /**
   * The third run has seven compat fields, 2131165277 to 2131165283. The single value 2131165284
   * is skipped before design_appbar_elevation.
   */
  public static final int compat_button_inset_horizontal_material = 2131165277;

  public static final int compat_button_inset_vertical_material = 2131165278;

  public static final int compat_button_padding_horizontal_material = 2131165279;

  public static final int compat_button_padding_vertical_material = 2131165280;

  public static final int compat_control_corner_material = 2131165281;

  public static final int compat_notification_large_icon_max_height = 2131165282;

  public static final int compat_notification_large_icon_max_width = 2131165283;

  /**
   * The fourth run has 50 fields, from design_appbar_elevation down to fastscroll_minimum_range,
   * covering 2131165285 through 2131165334. Each design_ group follows the previous one with no
   * value left out.
   */
  public static final int design_appbar_elevation = 2131165285;

  public static final int design_bottom_navigation_active_item_max_width = 2131165286;

  public static final int design_bottom_navigation_active_item_min_width = 2131165287;

  public static final int design_bottom_navigation_active_text_size = 2131165288;

  public static final int design_bottom_navigation_elevation = 2131165289;

  public static final int design_bottom_navigation_height = 2131165290;

  public static final int design_bottom_navigation_icon_size = 2131165291;

  public static final int design_bottom_navigation_item_max_width = 2131165292;

  public static final int design_bottom_navigation_item_min_width = 2131165293;

  public static final int design_bottom_navigation_margin = 2131165294;

  public static final int design_bottom_navigation_shadow_height = 2131165295;

  public static final int design_bottom_navigation_text_size = 2131165296;

  public static final int design_bottom_sheet_modal_elevation = 2131165297;

  public static final int design_bottom_sheet_peek_height_min = 2131165298;

  public static final int design_fab_border_width = 2131165299;

  public static final int design_fab_elevation = 2131165300;

  public static final int design_fab_image_size = 2131165301;

  public static final int design_fab_size_mini = 2131165302;

  public static final int design_fab_size_normal = 2131165303;

  public static final int design_fab_translation_z_hovered_focused = 2131165304;

  public static final int design_fab_translation_z_pressed = 2131165305;

  public static final int design_navigation_elevation = 2131165306;

  public static final int design_navigation_icon_padding = 2131165307;

  public static final int design_navigation_icon_size = 2131165308;

  public static final int design_navigation_item_horizontal_padding = 2131165309;

  public static final int design_navigation_item_icon_padding = 2131165310;

  public static final int design_navigation_max_width = 2131165311;

  public static final int design_navigation_padding_bottom = 2131165312;

  public static final int design_navigation_separator_vertical_padding = 2131165313;

  public static final int design_snackbar_action_inline_max_width = 2131165314;

  public static final int design_snackbar_action_text_color_alpha = 2131165315;

  public static final int design_snackbar_background_corner_radius = 2131165316;

  public static final int design_snackbar_elevation = 2131165317;

  public static final int design_snackbar_extra_spacing_horizontal = 2131165318;

  public static final int design_snackbar_max_width = 2131165319;

  public static final int design_snackbar_min_width = 2131165320;

  public static final int design_snackbar_padding_horizontal = 2131165321;

  public static final int design_snackbar_padding_vertical = 2131165322;

  /**
   * design_snackbar_padding_vertical_2lines is 2131165323, one above
   * design_snackbar_padding_vertical at 2131165322. The two are separate ids despite the shared
   * prefix, and swapping them in a caller changes which entry that caller names.
   */
  public static final int design_snackbar_padding_vertical_2lines = 2131165323;

  public static final int design_snackbar_text_size = 2131165324;

  public static final int design_tab_max_width = 2131165325;

  public static final int design_tab_scrollable_min_width = 2131165326;

  public static final int design_tab_text_size = 2131165327;

  public static final int design_tab_text_size_2line = 2131165328;

  public static final int design_textinput_caption_translate_y = 2131165329;

  /**
   * These two disabled_alpha fields share their suffixes with abc_disabled_alpha_material_dark and
   * _light higher up, but they hold different ids: 2131165330 and 2131165331 here, against
   * 2131165224 and 2131165225 there. A prefixed name and an unprefixed name therefore never stand
   * for the same id.
   */
  public static final int disabled_alpha_material_dark = 2131165330;

  public static final int disabled_alpha_material_light = 2131165331;

  public static final int fastscroll_default_thickness = 2131165332;

  public static final int fastscroll_margin = 2131165333;

  public static final int fastscroll_minimum_range = 2131165334;

  /**
   * The fifth run has seven fields, 2131165353 to 2131165359, covering the highlight_ and hint_
   * names. It follows a jump of 19 from 2131165334, which leaves 18 values with no field.
   */
  public static final int highlight_alpha_material_colored = 2131165353;

  public static final int highlight_alpha_material_dark = 2131165354;

  public static final int highlight_alpha_material_light = 2131165355;

  public static final int hint_alpha_material_dark = 2131165356;

  public static final int hint_alpha_material_light = 2131165357;

  public static final int hint_pressed_alpha_material_dark = 2131165358;

  public static final int hint_pressed_alpha_material_light = 2131165359;

  /**
   * The sixth run has three item_touch_helper fields at 2131165368 to 2131165370, reached by a
   * jump of 9 from 2131165359 that leaves eight values unused.
   */
  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165368;

  public static final int item_touch_helper_swipe_escape_max_velocity = 2131165369;

  public static final int item_touch_helper_swipe_escape_velocity = 2131165370;

  /**
   * The seventh run is the largest, with 89 mtrl_ fields from 2131165397 to 2131165485. It comes
   * after a jump of 27 from 2131165370, which leaves 26 values with no field.
   */
  public static final int mtrl_alert_dialog_background_inset_bottom = 2131165397;

  public static final int mtrl_alert_dialog_background_inset_end = 2131165398;

  public static final int mtrl_alert_dialog_background_inset_start = 2131165399;

  public static final int mtrl_alert_dialog_background_inset_top = 2131165400;

  public static final int mtrl_alert_dialog_picker_background_inset = 2131165401;

  /**
   * mtrl_bottomappbar_fabOffsetEndMode mixes camel case into an otherwise underscore-separated
   * name. Java names are case-sensitive, so every reference must use this exact spelling, just as
   * with abc_config_prefDialogWidth.
   */
  public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165402;

  public static final int mtrl_bottomappbar_fab_bottom_margin = 2131165403;

  public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165404;

  public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165405;

  public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165406;

  public static final int mtrl_bottomappbar_height = 2131165407;

  public static final int mtrl_btn_corner_radius = 2131165408;

  public static final int mtrl_btn_dialog_btn_min_width = 2131165409;

  public static final int mtrl_btn_disabled_elevation = 2131165410;

  public static final int mtrl_btn_disabled_z = 2131165411;

  public static final int mtrl_btn_elevation = 2131165412;

  public static final int mtrl_btn_focused_z = 2131165413;

  public static final int mtrl_btn_hovered_z = 2131165414;

  public static final int mtrl_btn_icon_btn_padding_left = 2131165415;

  public static final int mtrl_btn_icon_padding = 2131165416;

  public static final int mtrl_btn_inset = 2131165417;

  public static final int mtrl_btn_letter_spacing = 2131165418;

  public static final int mtrl_btn_padding_bottom = 2131165419;

  public static final int mtrl_btn_padding_left = 2131165420;

  public static final int mtrl_btn_padding_right = 2131165421;

  public static final int mtrl_btn_padding_top = 2131165422;

  public static final int mtrl_btn_pressed_z = 2131165423;

  public static final int mtrl_btn_stroke_size = 2131165424;

  public static final int mtrl_btn_text_btn_icon_padding = 2131165425;

  public static final int mtrl_btn_text_btn_padding_left = 2131165426;

  public static final int mtrl_btn_text_btn_padding_right = 2131165427;

  public static final int mtrl_btn_text_size = 2131165428;

  public static final int mtrl_btn_z = 2131165429;

  public static final int mtrl_card_checked_icon_margin = 2131165430;

  public static final int mtrl_card_checked_icon_size = 2131165431;

  public static final int mtrl_card_corner_radius = 2131165432;

  public static final int mtrl_card_dragged_z = 2131165433;

  public static final int mtrl_card_elevation = 2131165434;

  public static final int mtrl_card_spacing = 2131165435;

  public static final int mtrl_chip_pressed_translation_z = 2131165436;

  public static final int mtrl_chip_text_size = 2131165437;

  public static final int mtrl_emphasis_disabled = 2131165438;

  public static final int mtrl_emphasis_high_type = 2131165439;

  public static final int mtrl_emphasis_medium = 2131165440;

  public static final int mtrl_extended_fab_bottom_padding = 2131165441;

  public static final int mtrl_extended_fab_corner_radius = 2131165442;

  public static final int mtrl_extended_fab_disabled_elevation = 2131165443;

  public static final int mtrl_extended_fab_disabled_translation_z = 2131165444;

  public static final int mtrl_extended_fab_elevation = 2131165445;

  public static final int mtrl_extended_fab_end_padding = 2131165446;

  public static final int mtrl_extended_fab_end_padding_icon = 2131165447;

  public static final int mtrl_extended_fab_icon_size = 2131165448;

  public static final int mtrl_extended_fab_icon_text_spacing = 2131165449;

  public static final int mtrl_extended_fab_min_height = 2131165450;

  public static final int mtrl_extended_fab_min_width = 2131165451;

  public static final int mtrl_extended_fab_start_padding = 2131165452;

  public static final int mtrl_extended_fab_start_padding_icon = 2131165453;

  public static final int mtrl_extended_fab_top_padding = 2131165454;

  public static final int mtrl_extended_fab_translation_z_base = 2131165455;

  public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131165456;

  public static final int mtrl_extended_fab_translation_z_pressed = 2131165457;

  public static final int mtrl_fab_elevation = 2131165458;

  /**
   * mtrl_fab_min_touch_target at 2131165459 and mtrl_min_touch_target_size at 2131165462 have
   * similar names but are distinct ids three apart. Code that uses one of them does not pick up
   * the other.
   */
  public static final int mtrl_fab_min_touch_target = 2131165459;

  public static final int mtrl_fab_translation_z_hovered_focused = 2131165460;

  public static final int mtrl_fab_translation_z_pressed = 2131165461;

  public static final int mtrl_min_touch_target_size = 2131165462;

  public static final int mtrl_navigation_elevation = 2131165463;

  public static final int mtrl_navigation_item_horizontal_padding = 2131165464;

  public static final int mtrl_navigation_item_icon_padding = 2131165465;

  public static final int mtrl_shape_corner_size_large_component = 2131165466;

  public static final int mtrl_shape_corner_size_medium_component = 2131165467;

  public static final int mtrl_shape_corner_size_small_component = 2131165468;

  public static final int mtrl_snackbar_action_text_color_alpha = 2131165469;

  public static final int mtrl_snackbar_background_corner_radius = 2131165470;

  public static final int mtrl_snackbar_background_overlay_color_alpha = 2131165471;

  public static final int mtrl_snackbar_margin = 2131165472;

  public static final int mtrl_switch_thumb_elevation = 2131165473;

  public static final int mtrl_textinput_box_corner_radius_medium = 2131165474;

  public static final int mtrl_textinput_box_corner_radius_small = 2131165475;

  public static final int mtrl_textinput_box_label_cutout_padding = 2131165476;

  public static final int mtrl_textinput_box_padding_end = 2131165477;

  public static final int mtrl_textinput_box_stroke_width_default = 2131165478;

  public static final int mtrl_textinput_box_stroke_width_focused = 2131165479;

  public static final int mtrl_textinput_end_icon_padding_end = 2131165480;

  public static final int mtrl_textinput_end_icon_padding_start = 2131165481;

  public static final int mtrl_textinput_outline_box_expanded_padding = 2131165482;

  public static final int mtrl_textinput_start_icon_padding_end = 2131165483;

  public static final int mtrl_textinput_start_icon_padding_start = 2131165484;

  /**
   * This field closes the seventh run at 2131165485. The next run starts at 2131165489, skipping
   * the three values 2131165486 to 2131165488.
   */
  public static final int mtrl_toolbar_default_height = 2131165485;

  /**
   * The eighth run has 15 notification_ fields, 2131165489 through 2131165503, each one above the
   * field before it.
   */
  public static final int notification_action_icon_size = 2131165489;

  public static final int notification_action_text_size = 2131165490;

  public static final int notification_big_circle_margin = 2131165491;

  public static final int notification_content_margin_start = 2131165492;

  public static final int notification_large_icon_height = 2131165493;

  public static final int notification_large_icon_width = 2131165494;

  public static final int notification_main_column_padding_top = 2131165495;

  public static final int notification_media_narrow_margin = 2131165496;

  public static final int notification_right_icon_size = 2131165497;

  public static final int notification_right_side_padding_top = 2131165498;

  public static final int notification_small_icon_background_padding = 2131165499;

  public static final int notification_small_icon_size_as_large = 2131165500;

  public static final int notification_subtext_size = 2131165501;

  public static final int notification_top_pad = 2131165502;

  /**
   * This is the last notification id, 2131165503. The tooltip fields begin 26 higher at
   * 2131165529, so no field here carries the 25 values between them.
   */
  public static final int notification_top_pad_large_text = 2131165503;

  /**
   * The ninth and final run has eight tooltip fields, 2131165529 to 2131165536.
   */
  public static final int tooltip_corner_radius = 2131165529;

  public static final int tooltip_horizontal_padding = 2131165530;

  public static final int tooltip_margin = 2131165531;

  public static final int tooltip_precise_anchor_extra_offset = 2131165532;

  public static final int tooltip_precise_anchor_threshold = 2131165533;

  public static final int tooltip_vertical_padding = 2131165534;

  public static final int tooltip_y_offset_non_touch = 2131165535;

  /**
   * This is the highest id in the class, 2131165536. The span from 2131165185 to here is 352
   * values wide, but fields use only 257 of them. The other 95 lie in the eight gaps: 10, 4, 1,
   * 18, 8, 26, 3 and 25 values, in that order down the class.
   */
  public static final int tooltip_y_offset_touch = 2131165536;
}
