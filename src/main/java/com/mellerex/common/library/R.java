package com.mellerex.common.library;

public final class R {
  public static final class attr {
    public static final int animate = 0x7f04002a;
    public static final int borderWidth = 0x7f040041;
    public static final int border_color = 0x7f040042;
    public static final int border_width = 0x7f040043;
    public static final int offBorderColor = 0x7f0400e5;
    public static final int offColor = 0x7f0400e6;
    public static final int onColor = 0x7f0400e7;
    public static final int spotColor = 0x7f04011c;
  }
  public static final class color {
    public static final int colorPrimary = 0x7f060035;
    public static final int font_normal = 0x7f060061;
    public static final int possible_result_points = 0x7f06008c;
    public static final int result_view = 0x7f060098;
    public static final int viewfinder_mask = 0x7f0600ae;
  }
  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f07004b;
    public static final int activity_vertical_margin = 0x7f07004c;
    public static final int dimen_large = 0x7f07007f;
    public static final int dimen_normal = 0x7f070082;
    public static final int dimen_small = 0x7f070083;
    public static final int font_size_large = 0x7f07008a;
    public static final int font_size_normal = 0x7f07008c;
    public static final int font_size_small = 0x7f07008d;
    public static final int font_size_sp12 = 0x7f07008e;
    public static final int font_size_sp15 = 0x7f07008f;
    public static final int font_size_sp18 = 0x7f070090;
    public static final int font_size_sp22 = 0x7f070091;
  }
  public static final class id {
    public static final int ab__id_adapter_item_type_render = 0x7f090007;
    public static final int auto_focus = 0x7f090034;
    public static final int decode = 0x7f09017d;
    public static final int decode_failed = 0x7f09017e;
    public static final int decode_succeeded = 0x7f09017f;
    public static final int encode_failed = 0x7f090199;
    public static final int encode_succeeded = 0x7f09019a;
    public static final int launch_product_query = 0x7f0902aa;
    public static final int preview_view = 0x7f090408;
    public static final int quit = 0x7f090414;
    public static final int restart_preview = 0x7f09044c;
    public static final int return_scan_result = 0x7f09044d;
    public static final int search_book_contents_failed = 0x7f0904a1;
    public static final int search_book_contents_succeeded = 0x7f0904a2;
    public static final int toolbar = 0x7f090510;
    public static final int tv_top_title = 0x7f090686;
    public static final int viewfinder_view = 0x7f0906d2;
  }
  public static final class layout {
    public static final int layout_title = 0x7f0b00a4;
    public static final int scan_capture = 0x7f0b0151;
  }
  public static final class mipmap {
    public static final int btn_back = 0x7f0d0000;
    public static final int qrcode_scan_line = 0x7f0d0001;
  }
  public static final class raw {
    public static final int beep = 0x7f0e0001;
    public static final int realm_properties = 0x7f0e0002;
  }
  public static final class string {
    public static final int action_ok = 0x7f0f001d;
    public static final int action_register = 0x7f0f001e;
    public static final int action_save = 0x7f0f001f;
    public static final int action_sign_in = 0x7f0f0020;
    public static final int action_submit = 0x7f0f0021;
    public static final int app_name = 0x7f0f0022;
    public static final int btn_add = 0x7f0f0026;
    public static final int btn_cancel = 0x7f0f0027;
    public static final int btn_quit = 0x7f0f0028;
    public static final int btn_save = 0x7f0f0029;
    public static final int btn_skip = 0x7f0f002a;
    public static final int drawer_advice = 0x7f0f0034;
    public static final int drawer_help = 0x7f0f0035;
    public static final int drawer_map = 0x7f0f0036;
    public static final int drawer_message = 0x7f0f0037;
    public static final int drawer_repair = 0x7f0f0038;
    public static final int drawer_setting = 0x7f0f0039;
    public static final int error_field_required = 0x7f0f003a;
    public static final int error_incorrect_password = 0x7f0f003b;
    public static final int error_invalid_email = 0x7f0f003c;
    public static final int error_invalid_password = 0x7f0f003d;
    public static final int prompt_area = 0x7f0f0083;
    public static final int prompt_area_detail = 0x7f0f0084;
    public static final int prompt_auth_code = 0x7f0f0085;
    public static final int prompt_email = 0x7f0f0086;
    public static final int prompt_get_auth_code = 0x7f0f0087;
    public static final int prompt_password = 0x7f0f0088;
    public static final int prompt_password_confirm = 0x7f0f0089;
    public static final int prompt_username = 0x7f0f008a;
    public static final int tip_personal_setting = 0x7f0f0098;
    public static final int tip_popup_window1 = 0x7f0f0099;
    public static final int tip_popup_window2 = 0x7f0f009a;
  }
  public static final class style {
    public static final int Dialog = 0x7f1000ac;
    public static final int MyDialog = 0x7f1000b1;
    public static final int common_loading_dialog = 0x7f100191;
  }
  public static final class styleable {
    public static final int[] CircleImageView = {
      0x7f040042, 0x7f040043
    };
    public static final int CircleImageView_border_color = 0;
    public static final int CircleImageView_border_width = 1;
    public static final int[] ToggleButton = {
      0x7f04002a, 0x7f040041, 0x7f0400e5, 0x7f0400e6, 0x7f0400e7, 0x7f04011c
    };
    public static final int ToggleButton_animate = 0;
    public static final int ToggleButton_borderWidth = 1;
    public static final int ToggleButton_offBorderColor = 2;
    public static final int ToggleButton_offColor = 3;
    public static final int ToggleButton_onColor = 4;
    public static final int ToggleButton_spotColor = 5;
  }
}
