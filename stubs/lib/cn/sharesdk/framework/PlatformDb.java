// Stand-in for ShareSDK's PlatformDb: the local account of one platform, held in memory only.
package cn.sharesdk.framework;

/**
 * Account of a platform; all null until showUser authorizes it.
 */
public class PlatformDb {

    String userId;
    String userName;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
