/*
 * Holds fixed constants: a channel number, a device group type, default player levels per device
 * kind, two version strings and three boolean switches, all false.
 */
package middleware.media.pragma;

public class Pragma {
  /**
   * Java inlines these static final values into the classes that read them, so a changed value
   * takes effect there only after those classes are recompiled.
   */
  public static final int The_Channel_Number = 30000;
  public static final int The_Device_Group_Type = 0;
  public static final int Other_Default_Player_Level = 1;
  public static final int Mobile_Default_Player_Level = 1;
  public static final int TV_STB_Default_Player_Level = 9;

  public static final boolean ENABLE_VER_IVMALL4_0 = false;

  public static final boolean ENABLE_VERBOSE = false;

  public static final String The_Player_Version = "2.1.10";
  public static final String The_Player_Use_HLS_Version = "2.0.10";

  public static final boolean HTTP_PLAYER_USE_C_NATIVE = false;
}
