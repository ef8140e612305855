// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): nothing leaves the machine; each
// platform is a local object that authorizes a local account and accepts shares.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the stand-in: hands out one Platform per name.
 */
public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    /**
     * Returns the platform of that name, the same instance on every call.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
