// Stand-in for ShareSDK's Platform: nothing leaves the machine. showUser authorizes a local account
// for the platform and share keeps the params; both report onComplete on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One share/login platform (QQ, Wechat ...), known by its name.
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;
    private ShareParams lastShare;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * true: no client-app (SSO) login. Kept only; the local account needs no client.
     */
    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public boolean isAuthValid() {
        return db.userId != null;
    }

    /**
     * Forgets the local account.
     */
    public void removeAccount(boolean removeCookie) {
        db.userId = null;
        db.userName = null;
        db.userIcon = null;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Authorizes the local account of this platform and reports its user info (ACTION_USER_INFOR).
     */
    public void showUser(String account) {
        db.userId = name + "_local_user";
        db.userName = name + "用户";
        db.userIcon = "";
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        report(ACTION_USER_INFOR, res);
    }

    /**
     * Keeps the params and reports the share as done (ACTION_SHARE).
     */
    public void share(ShareParams params) {
        lastShare = params;
        report(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void report(final int action, final HashMap<String, Object> res) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l != null) {
                    l.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    /**
     * What to share.
     */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private String titleUrl;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
