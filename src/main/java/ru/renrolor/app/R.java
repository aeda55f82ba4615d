package ru.renrolor.app;

public final class R {
  private R() {
  }

  public static final class color {
    public static int ic_launcher_background = 2131099713;

    public static int lr_black = 2131099714;

    public static int lr_orange = 2131099715;

    public static int lr_peach = 2131099716;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 2131230843;

    public static int ic_launcher_monochrome = 2131230844;

    public static int lr_chat_mark = 2131230845;

    public static int preview_circle_icon = 2131230859;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131689500;

    public static int gcm_defaultSenderId = 2131689543;

    public static int google_api_key = 2131689547;

    public static int google_app_id = 2131689548;

    public static int google_crash_reporting_api_key = 2131689549;

    public static int google_storage_bucket = 2131689550;

    public static int project_id = 2131689621;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_RenroLor = 2131755279;

    public static int Theme_RenroLor_IncomingCall = 2131755280;

    private style() {
    }
  }

  public static final class xml {
    public static int file_paths = 2131886080;

    public static int network_security_config = 2131886081;

    private xml() {
    }
  }
}
