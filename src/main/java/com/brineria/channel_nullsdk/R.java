package com.brineria.channel_nullsdk;

public final class R {
  public static final class layout {
    public static final int activity_splash_launcher = 0x7f09001c;
  }
  
  public static final class id {
    public static final int splashView = 0x7f07009c;
  }
  
  public static final class string {
    public static final int app_name = 0x7f0b0027;
    
    public static final int plugin_name = 0x7f0b005e;
    
    public static final int permission_setting = 0x7f0b005a;
    
    public static final int permission_cancel = 0x7f0b004b;
    
    public static final int permission_title_permission_rationale = 0x7f0b005c;
    
    public static final int permission_message_permission_rationale = 0x7f0b004d;
    
    public static final int permission_title_permission_failed = 0x7f0b005b;
    
    public static final int permission_message_permission_failed = 0x7f0b004c;
    
    public static final int permission_resume = 0x7f0b0059;
  }
  
  public static final class style {
    public static final int SplashActivity = 0x7f0c00c1;
    
    public static final int permission_PermissionActivity = 0x7f0c016e;
  }
  
  public static final class xml {
    public static final int gwnetwork_security = 0x7f0e0002;
  }
}
