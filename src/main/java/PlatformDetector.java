/**
 * Reads the device platform string once and tests it by substring, setting soft-key codes from a
 * per-platform table and checking for an optional file-connection class by loading it.
 */
public final class PlatformDetector
{
    private static final String[] platformNames = {"SIE", "SonyEricsson", "Nokia", "Motorola"};
    /**
     * Each row holds the left, right, back and clear codes for the name at the same index in
     * platformNames.
     */
    private static final int[][] platformKeys   = {
        {-1, -4, -65535, -12},
        {-6, -7, -11, -8},
        {-6, -7, -65535, -8},
        {-21, -22, -65535, 65535},
    };

    public static int softKeyLeft  = -1;
    public static int softKeyRight = -4;
    public static int softKeyBack  = -65535;
    public static int softKeyClear = -8;

    private static String platform = System.getProperty("microedition.platform");

    /**
     * Every matching name is applied in turn, so when several match the last row wins; with no
     * match the defaults stay.
     */
    public static final void applyPlatformKeys() {
        for (int i = 0; i < platformNames.length; ++i) {
          if (isPlatform(platformNames[i])) {
              softKeyLeft  = platformKeys[i][0];
              softKeyRight = platformKeys[i][1];
              softKeyBack  = platformKeys[i][2];
              softKeyClear = platformKeys[i][3];
          }
        }
    }

	public static final boolean isPlatform(String typeStr) {
		// platform is null when the property is absent, and then nothing matches.
		return platform != null && platform.indexOf(typeStr) != -1;
	}

    public static final boolean hasFileConnection() {
        return classExists("com.siemens.mp.io.file.FileConnection");
    }

    /**
     * A ClassNotFoundException yields false.
     */
    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
