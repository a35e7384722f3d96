/*
 * Groups static final int constants named after sign-in button images in dark, light and disabled
 * styles, with focused, normal and background variants, plus two more entries. Because each is a
 * compile-time constant, classes that use them copy the value in at build time. A changed value
 * reaches those classes only when they are compiled again.
 */
package app.signin.resources;

/**
 * The class has only constants, so nothing in it needs an instance.
 */
public final class SignInButtonIds {
  /**
   * From here to the text_light_normal_background constant, each value is one more than the one
   * before.
   */
  public final static int common_full_open_on_phone = 0x7f0800df;

  public final static int common_google_signin_btn_icon_dark = 0x7f0800e0;

  public final static int common_google_signin_btn_icon_dark_focused = 0x7f0800e1;

  public final static int common_google_signin_btn_icon_dark_normal = 0x7f0800e2;

  public final static int common_google_signin_btn_icon_dark_normal_background = 0x7f0800e3;

  public final static int common_google_signin_btn_icon_disabled = 0x7f0800e4;

  public final static int common_google_signin_btn_icon_light = 0x7f0800e5;

  public final static int common_google_signin_btn_icon_light_focused = 0x7f0800e6;

  public final static int common_google_signin_btn_icon_light_normal = 0x7f0800e7;

  public final static int common_google_signin_btn_icon_light_normal_background = 0x7f0800e8;

  public final static int common_google_signin_btn_text_dark = 0x7f0800e9;

  public final static int common_google_signin_btn_text_dark_focused = 0x7f0800ea;

  public final static int common_google_signin_btn_text_dark_normal = 0x7f0800eb;

  public final static int common_google_signin_btn_text_dark_normal_background = 0x7f0800ec;

  public final static int common_google_signin_btn_text_disabled = 0x7f0800ed;

  public final static int common_google_signin_btn_text_light = 0x7f0800ee;

  public final static int common_google_signin_btn_text_light_focused = 0x7f0800ef;

  public final static int common_google_signin_btn_text_light_normal = 0x7f0800f0;

  public final static int common_google_signin_btn_text_light_normal_background = 0x7f0800f1;

  /**
   * These two values stand apart from the run above but do not repeat any value in this class.
   */
  public final static int googleg_disabled_color_18 = 0x7f080102;

  public final static int googleg_standard_color_18 = 0x7f080103;
}
