/*
 * Repeats a subset of the drawable identifiers in a separate package. It covers the abc_,
 * notification_ and tooltip_ names but none of the avd_, design_ or navigation_ ones, and each
 * shared name has the same value as in app.ui.res.DrawableIds. Of the 97 fields, 52 have constant
 * initializers and become compile-time constants copied into callers. The other 45 are blank
 * finals assigned in the static block. Those are read from this class at run time, cause it to
 * initialize on first use, and cannot be switch case labels or annotation values.
 */
package app.ui.res.compat;

/**
 * Drawable resource IDs.
 */
public final class CompatDrawableIds {
	/**
	 * Blank final whose value, 2131165190, comes from the static block. It is therefore not a
	 * compile-time constant, and a switch on a drawable id cannot use it as a case label.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha;
	/**
	 * Has a constant initializer, so the compiler copies 2131165191 into every class that reads
	 * it. If this value changes, those classes must be recompiled to see the new number.
	 */
	public static final int abc_action_bar_item_background_material = 2131165191;
	public static final int abc_btn_borderless_material;
	public static final int abc_btn_check_material;
	public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
	public static final int abc_btn_colored_material;
	public static final int abc_btn_default_mtrl_shape;
	public static final int abc_btn_radio_material;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
	public static final int abc_cab_background_internal_bg;
	public static final int abc_cab_background_top_material;
	public static final int abc_cab_background_top_mtrl_alpha;
	public static final int abc_control_background_material = 2131165206;
	public static final int abc_dialog_material_background;
	public static final int abc_edit_text_material;
	public static final int abc_ic_ab_back_material;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
	public static final int abc_ic_clear_material = 2131165211;
	public static final int abc_ic_commit_search_api_mtrl_alpha;
	public static final int abc_ic_go_search_api_material = 2131165213;
	public static final int abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_ic_menu_overflow_material = 2131165216;
	public static final int abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha;
	public static final int abc_ic_search_api_material = 2131165220;
	public static final int abc_ic_star_black_16dp = 2131165221;
	public static final int abc_ic_star_black_36dp = 2131165222;
	public static final int abc_ic_star_black_48dp = 2131165223;
	public static final int abc_ic_star_half_black_16dp = 2131165224;
	public static final int abc_ic_star_half_black_36dp = 2131165225;
	public static final int abc_ic_star_half_black_48dp = 2131165226;
	public static final int abc_ic_voice_search_api_material = 2131165227;
	public static final int abc_item_background_holo_dark = 2131165228;
	public static final int abc_item_background_holo_light = 2131165229;
	/**
	 * Blank final placed between two runs of constant fields. The values still run 2131165229,
	 * 2131165230, 2131165231, so ordering by value holds no matter how each field is initialized.
	 */
	public static final int abc_list_divider_mtrl_alpha;
	public static final int abc_list_focused_holo = 2131165231;
	public static final int abc_list_longpressed_holo = 2131165232;
	public static final int abc_list_pressed_holo_dark = 2131165233;
	public static final int abc_list_pressed_holo_light = 2131165234;
	public static final int abc_list_selector_background_transition_holo_dark = 2131165235;
	public static final int abc_list_selector_background_transition_holo_light = 2131165236;
	public static final int abc_list_selector_disabled_holo_dark = 2131165237;
	public static final int abc_list_selector_disabled_holo_light = 2131165238;
	public static final int abc_list_selector_holo_dark = 2131165239;
	public static final int abc_list_selector_holo_light = 2131165240;
	/**
	 * From here through abc_ratingbar_small_material, five blank finals in a row take 2131165241
	 * through 2131165245 from the static block.
	 */
	public static final int abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_popup_background_mtrl_mult;
	public static final int abc_ratingbar_indicator_material;
	public static final int abc_ratingbar_material;
	public static final int abc_ratingbar_small_material;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131165246;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165247;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165248;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131165249;
	public static final int abc_scrubber_track_mtrl_alpha = 2131165250;
	/**
	 * From here to abc_vector_test, only abc_tab_indicator_mtrl_alpha has an inline value. The
	 * rest are set in the static block, in the same order as they are declared.
	 */
	public static final int abc_seekbar_thumb_material;
	public static final int abc_seekbar_tick_mark_material;
	public static final int abc_seekbar_track_material;
	public static final int abc_spinner_mtrl_am_alpha;
	public static final int abc_spinner_textfield_background_material;
	public static final int abc_switch_thumb_material;
	public static final int abc_switch_track_mtrl_alpha;
	public static final int abc_tab_indicator_material;
	public static final int abc_tab_indicator_mtrl_alpha = 2131165259;
	public static final int abc_text_cursor_material;
	public static final int abc_text_select_handle_left_mtrl_dark;
	public static final int abc_text_select_handle_left_mtrl_light;
	public static final int abc_text_select_handle_middle_mtrl_dark;
	public static final int abc_text_select_handle_middle_mtrl_light;
	public static final int abc_text_select_handle_right_mtrl_dark;
	public static final int abc_text_select_handle_right_mtrl_light;
	public static final int abc_textfield_activated_mtrl_alpha;
	public static final int abc_textfield_default_mtrl_alpha;
	public static final int abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_textfield_search_default_mtrl_alpha;
	public static final int abc_textfield_search_material;
	public static final int abc_vector_test;
	/**
	 * The notification and tooltip fields all have constant initializers, so reads of them are
	 * resolved by the compiler and never trigger initialization of this class.
	 */
	public static final int notification_action_background = 2131165937;
	public static final int notification_bg = 2131165938;
	public static final int notification_bg_low = 2131165939;
	public static final int notification_bg_low_normal = 2131165940;
	public static final int notification_bg_low_pressed = 2131165941;
	public static final int notification_bg_normal = 2131165942;
	public static final int notification_bg_normal_pressed = 2131165943;
	public static final int notification_icon_background = 2131165944;
	public static final int notification_template_icon_bg = 2131165945;
	public static final int notification_template_icon_low_bg = 2131165946;
	public static final int notification_tile_bg = 2131165947;
	public static final int notify_panel_notification_icon_bg = 2131165948;
	public static final int tooltip_frame_dark = 2131166338;
	public static final int tooltip_frame_light = 2131166339;

	static {
		// Each blank final declared above is assigned here exactly once. Dropping or duplicating
		// an assignment is a compile error, because a blank static final must be definitely
		// assigned once before the static initializer completes. These statements run once, on the
		// first read of any of these fields or any other first active use of the class.
		abc_ab_share_pack_mtrl_alpha = 2131165190;
		abc_btn_borderless_material = 2131165192;
		abc_btn_check_material = 2131165193;
		abc_btn_colored_material = 2131165196;
		abc_btn_default_mtrl_shape = 2131165197;
		abc_btn_radio_material = 2131165198;
		abc_cab_background_internal_bg = 2131165203;
		abc_cab_background_top_material = 2131165204;
		abc_cab_background_top_mtrl_alpha = 2131165205;
		abc_dialog_material_background = 2131165207;
		abc_edit_text_material = 2131165208;
		abc_ic_ab_back_material = 2131165209;
		abc_ic_commit_search_api_mtrl_alpha = 2131165212;
		abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
		abc_ic_menu_cut_mtrl_alpha = 2131165215;
		abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
		abc_ic_menu_selectall_mtrl_alpha = 2131165218;
		abc_ic_menu_share_mtrl_alpha = 2131165219;
		abc_list_divider_mtrl_alpha = 2131165230;
		abc_menu_hardkey_panel_mtrl_mult = 2131165241;
		abc_popup_background_mtrl_mult = 2131165242;
		abc_ratingbar_indicator_material = 2131165243;
		abc_ratingbar_material = 2131165244;
		abc_ratingbar_small_material = 2131165245;
		abc_seekbar_thumb_material = 2131165251;
		abc_seekbar_tick_mark_material = 2131165252;
		abc_seekbar_track_material = 2131165253;
		abc_spinner_mtrl_am_alpha = 2131165254;
		abc_spinner_textfield_background_material = 2131165255;
		abc_switch_thumb_material = 2131165256;
		abc_switch_track_mtrl_alpha = 2131165257;
		abc_tab_indicator_material = 2131165258;
		abc_text_cursor_material = 2131165260;
		abc_text_select_handle_left_mtrl_dark = 2131165261;
		abc_text_select_handle_left_mtrl_light = 2131165262;
		abc_text_select_handle_middle_mtrl_dark = 2131165263;
		abc_text_select_handle_middle_mtrl_light = 2131165264;
		abc_text_select_handle_right_mtrl_dark = 2131165265;
		abc_text_select_handle_right_mtrl_light = 2131165266;
		abc_textfield_activated_mtrl_alpha = 2131165267;
		abc_textfield_default_mtrl_alpha = 2131165268;
		abc_textfield_search_activated_mtrl_alpha = 2131165269;
		abc_textfield_search_default_mtrl_alpha = 2131165270;
		abc_textfield_search_material = 2131165271;
		// Last assignment. abc_vector_test gets 2131165272, the end of the contiguous abc_ range
		// that starts at 2131165190 in both classes.
		abc_vector_test = 2131165272;
	}
}
