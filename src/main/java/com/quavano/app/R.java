package com.quavano.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int appColor = 2131099679;

    public static int colorAccent = 2131099725;

    public static int primary_color = 2131100397;

    public static int primary_dark = 2131100398;

    public static int statusBarColor = 2131100430;

    public static int white = 2131100450;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_ic_app_launcher = 2131230819;

    public static int assets_splash = 2131230820;

    public static int ic_notification = 2131230952;

    public static int rn_edit_text_material = 2131231008;

    public static int splash = 2131231011;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131361838;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen = 2131492956;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    public static int notification = 2131558402;
  }

  public static final class string {
    private string() {}

    public static int appId = 2131755037;

    public static int appName = 2131755038;

    public static int app_name = 2131755039;

    public static int asset_statements = 2131755041;

    public static int buildToolsVersion = 2131755047;

    public static int compileSdkVersion = 2131755164;

    public static int deeplinking_host = 2131755167;

    public static int deeplinking_scheme = 2131755168;

    public static int default_notification_channel_id = 2131755169;

    public static int default_web_client_id = 2131755170;

    public static int facebook_app_id = 2131755176;

    public static int facebook_client_token = 2131755177;

    public static int gcm_defaultSenderId = 2131755182;

    public static int google_api_key = 2131755184;

    public static int google_app_id = 2131755185;

    public static int google_crash_reporting_api_key = 2131755186;

    public static int google_storage_bucket = 2131755187;

    public static int kotlinVersion = 2131755199;

    public static int minSdkVersion = 2131755251;

    public static int ndkVersion = 2131755288;

    public static int notificationChannel = 2131755291;

    public static int phonepe_marchant_id = 2131755307;

    public static int phonepe_production = 2131755308;

    public static int primaryColor = 2131755309;

    public static int project_id = 2131755312;

    public static int sdk_dir = 2131755319;

    public static int targetSdkVersion = 2131755336;

    public static int versionCode = 2131755339;

    public static int versionName = 2131755340;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131820554;
  }
}
