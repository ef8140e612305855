/*
 * Stand-in for the app's API server (http://api.example/console/app/*.jhtml): the state in memory
 * and the work of every endpoint. Seeded from <dataDir>/seed.json; every answer is computed from
 * the state and the request.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Users, follows, contents (likes, unlikes, collects, play and share counts), comments with replies,
 * devices, verification codes, uploaded avatars and reports. Times are "yyyy-MM-dd HH:mm:ss"
 * strings and are compared as strings; lists page 10 rows at a time by such a cursor.
 */
public class Store {

    static final int PAGE = 10;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;

    static class User {
        String userid, nickName, sex, img, phoneNumber, city, qq, weixin;
        boolean guest;
    }

    static class Content {
        String contentId, contentType, title, funnyText, url, img, playTime, authorId, ptime;
        int width, height, playCnt, transmitCnt;
        List<String> tags, greats, unlikes, collects;
    }

    static class Comment {
        /** pcid is "" for a comment on the content, else the cid of the comment it replies to. */
        String cid, contentId, pcid, userid, comment, commentTime;
        List<String> greats;
    }

    static class Follow {
        String userid, attentionId, time;
    }

    static class Seed {
        int adFrequency;
        List<User> users;
        List<Follow> follows;
        List<Content> contents;
        List<Comment> comments;
    }

    static class Code {
        String code, imei, userid;
        long issued;
    }

    private final File mediaDir;
    private final int adFrequency;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Follow> follows = new ArrayList<>();
    private final Map<String, Content> contents = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    /** Device id -> its guest account (activateApp), and -> the account last logged in on it. */
    private final Map<String, String> guestOfDevice = new HashMap<>();
    private final Map<String, String> userOfDevice = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String[]> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int nextCommentId = 5001;
    private int uploadSeq = 1;
    private String lastTime = "";
    /** "http://<Host header>" of the request being answered; media and share urls start with it. */
    private String base = "";

    private Store(File dataDir, Seed seed) {
        this.mediaDir = new File(dataDir, "media");
        this.adFrequency = seed.adFrequency > 0 ? seed.adFrequency : 10;
        for (User u : list(seed.users)) {
            u.nickName = str(u.nickName);
            u.sex = str(u.sex);
            u.img = str(u.img);
            u.phoneNumber = str(u.phoneNumber);
            u.city = str(u.city);
            u.qq = str(u.qq);
            u.weixin = str(u.weixin);
            users.put(u.userid, u);
            nextUserId = Math.max(nextUserId, number(u.userid) + 1);
        }
        for (Follow f : list(seed.follows)) {
            follows.add(f);
            lastTime = max(lastTime, f.time);
        }
        for (Content c : list(seed.contents)) {
            c.title = str(c.title);
            c.funnyText = str(c.funnyText);
            c.url = str(c.url);
            c.img = str(c.img);
            c.playTime = str(c.playTime);
            c.tags = list(c.tags);
            c.greats = list(c.greats);
            c.unlikes = list(c.unlikes);
            c.collects = list(c.collects);
            contents.put(c.contentId, c);
            lastTime = max(lastTime, c.ptime);
        }
        for (Comment c : list(seed.comments)) {
            c.pcid = str(c.pcid);
            c.greats = list(c.greats);
            comments.put(c.cid, c);
            nextCommentId = Math.max(nextCommentId, number(c.cid) + 1);
            lastTime = max(lastTime, c.commentTime);
        }
    }

    /** Reads dataDir/seed.json. */
    public static Store load(File dataDir) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "seed.json")), ApiServer.UTF_8)) {
            return new Store(dataDir, new Gson().fromJson(reader, Seed.class));
        }
    }

    /** Answers one endpoint (the name before ".jhtml") for the decoded request. */
    public synchronized Map<String, Object> call(String endpoint, JsonObject q, String base) {
        this.base = base;
        switch (endpoint) {
            case "activateApp": return activateApp(q);
            case "ADFreq": return ok("", "data", map("frequency", adFrequency));
            case "contentList": return contentList(q);
            case "content": return content(q);
            case "greatList": return greatList(q);
            case "commentList": return commentList(q);
            case "getCode": return getCode(q);
            case "youleLogin": return login(q);
            case "youleBind": return bind(q);
            case "youleUnBind": return unbind(q);
            case "personalInfo": return personalInfo(q);
            case "headImg": return headImg(q);
            case "savePersonalInfo": return savePersonalInfo(q);
            case "personalBehaviour": return personalBehaviour(q);
            case "commentCommit": return commentCommit(q);
            case "reportInfo": return reportInfo(q);
            case "personalCount": return personalCount(q);
            case "error":
                System.out.println("[app error] " + q);
                return ok("已记录");
            default: return fail("未知接口: " + endpoint);
        }
    }

    /** The last code issued to a phone number and not used yet, or null (what the console shows). */
    public synchronized String issuedCode(String phoneNumber) {
        Code code = codes.get(phoneNumber);
        return code == null ? null : code.code;
    }

    // ---- start ----

    private Map<String, Object> activateApp(JsonObject q) {
        String imei = s(q, "imei");
        if (imei.isEmpty()) {
            return fail("缺少设备号");
        }
        String guestId = guestOfDevice.get(imei);
        if (guestId == null) {
            User guest = newUser("游客" + nextUserId);
            guest.guest = true;
            guestId = guest.userid;
            guestOfDevice.put(imei, guestId);
            System.out.println("[device] " + imei + " -> guest " + guestId);
        }
        return ok("", "data", map("userid", guestId));
    }

    // ---- contents ----

    private Map<String, Object> contentList(JsonObject q) {
        String menu = s(q, "menu");
        String label = s(q, "label");
        String freshType = s(q, "freshType");
        String cursor = s(q, "dataTime");
        User viewer = deviceUser(s(q, "uuid"));
        if (!"up".equals(freshType) && !"down".equals(freshType)) {
            return fail("freshType 只能是 up 或 down", "data", new ArrayList<>());
        }
        if ("attention".equals(label) && viewer == null) {
            return fail("请先登录", "data", new ArrayList<>());
        }
        List<Content> pool = new ArrayList<>();
        for (Content c : contents.values()) {
            if (inMenu(c, menu) && inLabel(c, label, viewer)) {
                pool.add(c);
            }
        }
        sortContents(pool);
        List<Content> page = "down".equals(freshType) && !cursor.isEmpty()
                ? newerPage(pool, c -> c.ptime, cursor) : olderPage(pool, c -> c.ptime, cursor);
        return ok("", "data", contentRows(page, viewer == null ? "" : viewer.userid));
    }

    private static boolean inMenu(Content c, String menu) {
        if ("vedio".equals(menu)) {
            return "vedio".equals(c.contentType);
        }
        if ("prettyGirl".equals(menu)) {
            return c.tags.contains("prettyGirl");
        }
        return true;
    }

    private boolean inLabel(Content c, String label, User viewer) {
        if (label.isEmpty() || "recommend".equals(label)) {
            return true;
        }
        if ("attention".equals(label)) {
            return following(viewer.userid, c.authorId);
        }
        if ("prettyGirl".equals(label)) {
            return c.tags.contains("prettyGirl");
        }
        return label.equals(c.contentType);
    }

    private Map<String, Object> content(JsonObject q) {
        Content c = contents.get(s(q, "contentId"));
        if (c == null) {
            return fail("内容不存在");
        }
        User viewer = deviceUser(s(q, "uuid"));
        return ok("", "data", contentRow(c, viewer == null ? "" : viewer.userid));
    }

    private Map<String, Object> greatList(JsonObject q) {
        String id = s(q, "contentId");
        String type = s(q, "type");
        List<String> likers;
        if ("comment".equals(s(q, "contentType"))) {
            Comment cm = comments.get(id);
            likers = cm == null ? null : cm.greats;
        } else {
            Content c = contents.get(id);
            likers = c == null ? null : c.greats;
        }
        if (likers == null) {
            return fail("内容不存在", "data", new ArrayList<>());
        }
        if (!"top5".equals(type) && !"onLine".equals(type)) {
            return fail("type 只能是 top5 或 onLine", "data", new ArrayList<>());
        }
        String viewer = s(q, "userid");
        List<Object> rows = new ArrayList<>();
        for (int i = likers.size() - 1; i >= 0 && !("top5".equals(type) && rows.size() == 5); i--) {
            User u = users.get(likers.get(i));
            if (u != null) {
                rows.add(map("userid", u.userid, "nickName", u.nickName, "img", media(u.img),
                        "attention", flag(following(viewer, u.userid))));
            }
        }
        return ok("", "data", rows);
    }

    // ---- comments ----

    private Map<String, Object> commentList(JsonObject q) {
        String commentId = s(q, "commentId");
        String contentId = s(q, "contentId");
        String queryUserId = s(q, "queryUserId");
        String viewer = s(q, "userid");
        String cursor = s(q, "dataTime");
        if (!commentId.isEmpty()) {
            Comment parent = comments.get(commentId);
            if (parent == null) {
                return fail("评论不存在", "data", new ArrayList<>());
            }
            return ok("", "data", commentRows(olderPage(thread(parent.contentId, parent.cid), cm -> cm.commentTime, cursor), viewer));
        }
        if (!contentId.isEmpty()) {
            if (!contents.containsKey(contentId)) {
                return fail("内容不存在", "data", new ArrayList<>());
            }
            return ok("", "data", commentRows(olderPage(thread(contentId, ""), cm -> cm.commentTime, cursor), viewer));
        }
        if (queryUserId.isEmpty() || !users.containsKey(queryUserId)) {
            return fail("用户不存在", "data", new ArrayList<>());
        }
        List<Comment> own = new ArrayList<>();
        for (Comment cm : comments.values()) {
            if (cm.userid.equals(queryUserId)) {
                own.add(cm);
            }
        }
        sortComments(own);
        List<Object> rows = new ArrayList<>();
        for (Comment cm : olderPage(own, cm -> cm.commentTime, cursor)) {
            User u = users.get(cm.userid);
            Content c = contents.get(cm.contentId);
            rows.add(map("userid", cm.userid, "nickName", u.nickName, "imgUrl", media(u.img), "comment", cm.comment,
                    "commentTime", cm.commentTime, "title", c == null ? "" : displayTitle(c), "contentId", cm.contentId));
        }
        return ok("", "data", rows);
    }

    private Map<String, Object> commentCommit(JsonObject q) {
        String contentId = s(q, "contentId");
        String pcid = s(q, "pcid");
        String userid = s(q, "userid");
        String text = s(q, "comment").trim();
        Content c = contents.get(contentId);
        if (c == null) {
            return fail("内容不存在", "data", new ArrayList<>());
        }
        Comment parent = pcid.isEmpty() ? null : comments.get(pcid);
        if (parent != null && !parent.pcid.isEmpty()) {
            // a reply to a reply joins the thread of the comment it belongs to
            parent = comments.get(parent.pcid);
        }
        if (!pcid.isEmpty() && (parent == null || !parent.contentId.equals(contentId))) {
            return fail("评论不存在", "data", commentRows(firstPage(contentId, ""), userid));
        }
        String thread = parent == null ? "" : parent.cid;
        if (!users.containsKey(userid)) {
            return fail("用户不存在", "data", commentRows(firstPage(contentId, thread), userid));
        }
        if (text.isEmpty()) {
            return fail("评论内容不能为空", "data", commentRows(firstPage(contentId, thread), userid));
        }
        if (text.length() > 500) {
            return fail("评论不能超过500字", "data", commentRows(firstPage(contentId, thread), userid));
        }
        Comment cm = new Comment();
        cm.cid = String.valueOf(nextCommentId++);
        cm.contentId = contentId;
        cm.pcid = thread;
        cm.userid = userid;
        cm.comment = text;
        cm.commentTime = nextTime();
        cm.greats = new ArrayList<>();
        comments.put(cm.cid, cm);
        return ok("评论成功", "data", commentRows(firstPage(contentId, thread), userid));
    }

    /** The comments on a content (pcid "") or the replies to one comment, newest first. */
    private List<Comment> thread(String contentId, String pcid) {
        List<Comment> list = new ArrayList<>();
        for (Comment cm : comments.values()) {
            if (cm.contentId.equals(contentId) && cm.pcid.equals(pcid)) {
                list.add(cm);
            }
        }
        sortComments(list);
        return list;
    }

    private List<Comment> firstPage(String contentId, String pcid) {
        return olderPage(thread(contentId, pcid), cm -> cm.commentTime, "");
    }

    // ---- login and accounts ----

    private Map<String, Object> getCode(JsonObject q) {
        String phone = s(q, "phoneNumber");
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        Code code = new Code();
        code.code = String.format("%04d", random.nextInt(10000));
        code.imei = s(q, "imie");
        code.userid = s(q, "userid");
        code.issued = System.currentTimeMillis();
        codes.put(phone, code);
        System.out.println("[sms] verification code for " + phone + ": " + code.code);
        return ok("验证码已发送");
    }

    /** null when the code is the one issued to phone and still valid, else the reason. */
    private String codeError(String phone, String typed) {
        Code code = codes.get(phone);
        if (code == null) {
            return "请先获取验证码";
        }
        if (System.currentTimeMillis() - code.issued > CODE_TTL_MS) {
            codes.remove(phone);
            return "验证码已过期，请重新获取";
        }
        return code.code.equals(typed) ? null : "验证码错误";
    }

    private Map<String, Object> login(JsonObject q) {
        String phone = s(q, "phoneNumber");
        String loginType = s(q, "loginType");
        if (!loginType.isEmpty() && !"phone".equals(loginType)) {
            return fail("不支持的登录方式");
        }
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        String error = codeError(phone, s(q, "code"));
        if (error != null) {
            return fail(error);
        }
        Code code = codes.remove(phone);
        User u = userByPhone(phone);
        User guest = users.get(code.userid);
        if (u == null && guest != null && guest.guest) {
            // A new phone takes over the device's guest account (getCode sent its userid).
            u = guest;
            u.guest = false;
            u.nickName = "有乐用户" + phone.substring(7);
            u.phoneNumber = phone;
            guestOfDevice.values().remove(u.userid);
            System.out.println("[account] guest " + u.userid + " now has " + phone);
        } else if (u == null) {
            u = newUser("有乐用户" + phone.substring(7));
            u.phoneNumber = phone;
            System.out.println("[account] new user " + u.userid + " for " + phone);
        }
        if (!code.imei.isEmpty()) {
            userOfDevice.put(code.imei, u.userid);
        }
        return ok("登录成功", "user", map("userid", u.userid, "bindQQ", flag(!u.qq.isEmpty()),
                "bindWeixin", flag(!u.weixin.isEmpty())));
    }

    /** The app user a bind request is about: uuid.userid when it is one, else the owner of uuid.phoneNumber. */
    private User accountOf(JsonObject q) {
        JsonObject uuid = q.has("uuid") && q.get("uuid").isJsonObject() ? q.getAsJsonObject("uuid") : new JsonObject();
        User u = users.get(s(uuid, "userid"));
        return u != null ? u : userByPhone(s(uuid, "phoneNumber"));
    }

    private Map<String, Object> bind(JsonObject q) {
        String type = s(q, "type");
        User u = accountOf(q);
        if (u == null) {
            return fail("用户不存在");
        }
        if ("phone".equals(type)) {
            JsonObject uuid = q.has("uuid") && q.get("uuid").isJsonObject() ? q.getAsJsonObject("uuid") : new JsonObject();
            String phone = s(uuid, "phoneNumber");
            if (!phone.matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            String error = codeError(phone, s(q, "code"));
            if (error != null) {
                return fail(error);
            }
            User owner = userByPhone(phone);
            if (owner != null && owner != u) {
                return fail("该手机号已绑定其他账号");
            }
            codes.remove(phone);
            u.phoneNumber = phone;
            u.guest = false;
            return ok("绑定成功");
        }
        if (!"QQ".equals(type) && !"Weixin".equals(type)) {
            return fail("不支持的绑定类型");
        }
        String account = s(q, "loginId").isEmpty() ? s(q, "userid") : s(q, "loginId");
        if (account.isEmpty()) {
            return fail("缺少第三方账号");
        }
        for (User other : users.values()) {
            if (other != u && account.equals("QQ".equals(type) ? other.qq : other.weixin)) {
                return fail("QQ".equals(type) ? "该QQ已绑定其他账号" : "该微信已绑定其他账号");
            }
        }
        if ("QQ".equals(type)) {
            u.qq = account;
        } else {
            u.weixin = account;
        }
        return ok("绑定成功");
    }

    private Map<String, Object> unbind(JsonObject q) {
        String type = s(q, "type");
        User u = accountOf(q);
        if (u == null) {
            return fail("用户不存在");
        }
        if ("QQ".equals(type)) {
            if (u.qq.isEmpty()) {
                return fail("未绑定QQ");
            }
            u.qq = "";
        } else if ("Weixin".equals(type)) {
            if (u.weixin.isEmpty()) {
                return fail("未绑定微信");
            }
            u.weixin = "";
        } else if ("phone".equals(type)) {
            if (u.phoneNumber.isEmpty()) {
                return fail("未绑定手机号");
            }
            if (u.qq.isEmpty() && u.weixin.isEmpty()) {
                return fail("解绑后将无法登录，请先绑定QQ或微信");
            }
            u.phoneNumber = "";
        } else {
            return fail("不支持的解绑类型");
        }
        return ok("解绑成功");
    }

    // ---- personal pages ----

    private Map<String, Object> personalInfo(JsonObject q) {
        String type = s(q, "type");
        String viewer = s(q, "userid");
        if ("userInfo".equals(type)) {
            User u = users.get(viewer);
            return u == null ? fail("用户不存在") : ok("", "user", userInfo(u));
        }
        String cursor = s(q, "dataTime");
        if ("attention".equals(type) || "fans".equals(type)) {
            String owner = s(q, "queryUserId").isEmpty() ? viewer : s(q, "queryUserId");
            if (!users.containsKey(owner)) {
                return fail("用户不存在", "data", new ArrayList<>());
            }
            boolean fans = "fans".equals(type);
            List<Follow> list = new ArrayList<>();
            for (Follow f : follows) {
                if (owner.equals(fans ? f.attentionId : f.userid)) {
                    list.add(f);
                }
            }
            Collections.sort(list, (a, b) -> b.time.compareTo(a.time));
            List<Object> rows = new ArrayList<>();
            for (Follow f : olderPage(list, f -> f.time, cursor)) {
                User u = users.get(fans ? f.userid : f.attentionId);
                if (u != null) {
                    rows.add(map("userid", u.userid, "nickName", u.nickName, "img", media(u.img),
                            "attention", flag(following(viewer, u.userid)), "dataTime", f.time));
                }
            }
            return ok("", "data", rows);
        }
        if ("contentList".equals(type) || "collectList".equals(type)) {
            String owner = s(q, "authorId").isEmpty() ? viewer : s(q, "authorId");
            if (!users.containsKey(owner)) {
                return fail("用户不存在", "data", new ArrayList<>());
            }
            List<Content> list = new ArrayList<>();
            for (Content c : contents.values()) {
                if ("contentList".equals(type) ? owner.equals(c.authorId) : c.collects.contains(owner)) {
                    list.add(c);
                }
            }
            sortContents(list);
            return ok("", "data", contentRows(olderPage(list, c -> c.ptime, cursor), viewer));
        }
        return fail("不支持的类型: " + type, "data", new ArrayList<>());
    }

    private Map<String, Object> userInfo(User u) {
        int fans = 0;
        int attention = 0;
        for (Follow f : follows) {
            fans += f.attentionId.equals(u.userid) ? 1 : 0;
            attention += f.userid.equals(u.userid) ? 1 : 0;
        }
        int greats = 0;
        for (Content c : contents.values()) {
            greats += u.userid.equals(c.authorId) ? c.greats.size() : 0;
        }
        for (Comment cm : comments.values()) {
            greats += u.userid.equals(cm.userid) ? cm.greats.size() : 0;
        }
        return map("userid", u.userid, "nickName", u.nickName, "sex", u.sex, "img", media(u.img),
                "phoneNumber", u.phoneNumber, "city", u.city, "bindQQ", flag(!u.qq.isEmpty()),
                "bindWeixin", flag(!u.weixin.isEmpty()), "fansCnt", String.valueOf(fans),
                "attentionCnt", String.valueOf(attention), "greatCnt", String.valueOf(greats),
                "collectCnt", String.valueOf(collectCount(u.userid)), "contentCnt", String.valueOf(contentCount(u.userid)),
                "commnetCont", String.valueOf(commentCount(u.userid)));
    }

    private Map<String, Object> headImg(JsonObject q) {
        User u = users.get(s(q, "userid"));
        if (u == null) {
            return fail("用户不存在");
        }
        String type = s(q, "type").toLowerCase();
        if (!type.matches("jpg|jpeg|png|gif|webp|bmp")) {
            return fail("只支持图片文件");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(s(q, "headImg"));
        } catch (IllegalArgumentException e) {
            return fail("图片数据无法解析");
        }
        if (bytes.length == 0) {
            return fail("图片为空");
        }
        if (bytes.length > 5 * 1024 * 1024) {
            return fail("图片不能超过5MB");
        }
        String name = "head_" + u.userid + "_" + (uploadSeq++) + "." + type;
        uploads.put(name, bytes);
        u.img = name;
        System.out.println("[upload] " + name + " (" + bytes.length + " bytes)");
        return ok("上传成功");
    }

    private Map<String, Object> savePersonalInfo(JsonObject q) {
        User u = users.get(s(q, "userid"));
        if (u == null) {
            return fail("用户不存在");
        }
        String nickName = s(q, "nickName").trim();
        String sex = s(q, "sex");
        if (nickName.length() > 20) {
            return fail("昵称不能超过20个字");
        }
        if (!sex.isEmpty() && !"男".equals(sex) && !"女".equals(sex)) {
            return fail("性别只能是男或女");
        }
        if (!nickName.isEmpty()) {
            u.nickName = nickName;
        }
        if (!sex.isEmpty()) {
            u.sex = sex;
        }
        return ok("保存成功");
    }

    private Map<String, Object> personalCount(JsonObject q) {
        String type = s(q, "type");
        String userid = s(q, "userid");
        boolean known = users.containsKey(userid);
        Map<String, Object> data;
        if ("fansAndContent".equals(type)) {
            int fans = 0;
            for (Follow f : follows) {
                fans += f.attentionId.equals(userid) ? 1 : 0;
            }
            data = map("contentCnt", String.valueOf(contentCount(userid)), "fansCnt", String.valueOf(fans));
        } else if ("contentCount".equals(type)) {
            data = map("count", String.valueOf(contentCount(userid)));
        } else if ("collectCount".equals(type)) {
            data = map("count", String.valueOf(collectCount(userid)));
        } else if ("commentCount".equals(type)) {
            data = map("count", String.valueOf(commentCount(userid)));
        } else {
            return fail("不支持的类型: " + type, "data", map("count", "0"));
        }
        return known ? ok("", "data", data) : fail("用户不存在", "data", data);
    }

    // ---- behaviour ----

    private Map<String, Object> personalBehaviour(JsonObject q) {
        String action = s(q, "action");
        switch (action) {
            case "attention":
            case "cancelAttention":
            case "queryAttention":
                return attention(q, action);
            case "great":
            case "unlike":
            case "play":
            case "transmit":
            case "collect":
                return behaviour(q, action);
            default:
                return fail("不支持的操作: " + action);
        }
    }

    private Map<String, Object> attention(JsonObject q, String action) {
        String userid = s(q, "userid");
        String target = s(q, "attentionId");
        boolean followed = following(userid, target);
        if ("queryAttention".equals(action)) {
            return ok("", "data", map("attention", flag(followed)));
        }
        if (!users.containsKey(userid)) {
            return fail("用户不存在");
        }
        if (!users.containsKey(target)) {
            return fail("关注的用户不存在");
        }
        if (userid.equals(target)) {
            return fail("不能关注自己");
        }
        if ("attention".equals(action)) {
            if (!followed) {
                Follow f = new Follow();
                f.userid = userid;
                f.attentionId = target;
                f.time = nextTime();
                follows.add(f);
            }
            return ok("关注成功", "data", map("attention", "1"));
        }
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i).userid.equals(userid) && follows.get(i).attentionId.equals(target)) {
                follows.remove(i);
            }
        }
        return ok("已取消关注", "data", map("attention", "0"));
    }

    private Map<String, Object> behaviour(JsonObject q, String action) {
        String userid = s(q, "userid");
        String id = s(q, "contentId");
        boolean knownUser = users.containsKey(userid);
        if ("comment".equals(s(q, "contentType"))) {
            Comment cm = comments.get(id);
            if (cm == null) {
                return fail("评论不存在");
            }
            if (!"great".equals(action)) {
                return fail("评论不支持该操作");
            }
            if (!knownUser) {
                return fail("用户不存在");
            }
            if (cm.greats.contains(userid)) {
                return fail("您已经赞过了");
            }
            cm.greats.add(userid);
            return ok("点赞成功");
        }
        Content c = contents.get(id);
        if (c == null) {
            return fail("内容不存在");
        }
        switch (action) {
            case "play":
                c.playCnt++;
                return ok("");
            case "transmit":
                c.transmitCnt++;
                return ok("", "data", map("transmitUrl", base + "/share/" + c.contentId));
            default:
                break;
        }
        if (!knownUser) {
            return fail("用户不存在");
        }
        if ("collect".equals(action)) {
            if (c.collects.contains(userid)) {
                return fail("您已经收藏过了");
            }
            c.collects.add(userid);
            return ok("收藏成功");
        }
        if (c.greats.contains(userid)) {
            return fail("您已经赞过了");
        }
        if (c.unlikes.contains(userid)) {
            return fail("您已经踩过了");
        }
        if ("great".equals(action)) {
            c.greats.add(userid);
            return ok("点赞成功");
        }
        c.unlikes.add(userid);
        return ok("已踩");
    }

    private Map<String, Object> reportInfo(JsonObject q) {
        String contentId = s(q, "contentID").isEmpty() ? s(q, "contentId") : s(q, "contentID");
        String userid = s(q, "userid");
        String type = s(q, "type");
        if (!contents.containsKey(contentId)) {
            return fail("举报的内容不存在");
        }
        if (!users.containsKey(userid)) {
            return fail("用户不存在");
        }
        if (type.isEmpty()) {
            return fail("请选择举报原因");
        }
        for (String[] r : reports) {
            if (r[0].equals(contentId) && r[1].equals(userid)) {
                return fail("您已经举报过该内容");
            }
        }
        reports.add(new String[]{contentId, userid, type, s(q, "description"), nextTime()});
        System.out.println("[report] content " + contentId + " by " + userid + " reason " + type + ": " + s(q, "description"));
        return ok("举报成功");
    }

    // ---- share page and media ----

    /** A small HTML page for a shared content, or null. */
    public synchronized String sharePage(String contentId, String base) {
        this.base = base;
        Content c = contents.get(contentId);
        if (c == null) {
            return null;
        }
        User a = users.get(c.authorId);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(displayTitle(c))).append(" - 有乐</title></head><body><h3>").append(esc(displayTitle(c)))
                .append("</h3><p>").append(esc(a == null ? "" : a.nickName)).append(" · ").append(esc(c.ptime)).append("</p>");
        if ("vedio".equals(c.contentType)) {
            html.append("<video src=\"").append(media(c.url)).append("\" poster=\"").append(media(c.img)).append("\" controls></video>");
        } else if ("image".equals(c.contentType)) {
            html.append("<img src=\"").append(media(c.url)).append("\" alt=\"\">");
        } else {
            html.append("<p>").append(esc(c.funnyText)).append("</p>");
        }
        return html.append("<p>赞 ").append(c.greats.size()).append(" · 评论 ").append(commentsOn(c.contentId))
                .append(" · 转发 ").append(c.transmitCnt).append("</p></body></html>").toString();
    }

    /** An uploaded avatar or a file of dataDir/media, or null. */
    public synchronized byte[] mediaFile(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_][A-Za-z0-9._-]*")) {
            return null;
        }
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        File file = new File(mediaDir, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---- rows ----

    private List<Object> contentRows(List<Content> list, String viewer) {
        List<Object> rows = new ArrayList<>();
        for (Content c : list) {
            rows.add(contentRow(c, viewer));
        }
        return rows;
    }

    /**
     * One DataListEntity. greatCnt and unlikeCnt leave out the viewer's own mark: the app adds one
     * when it shows a row whose isGreat (or unlike) is "1".
     */
    private Map<String, Object> contentRow(Content c, String viewer) {
        User a = users.get(c.authorId);
        boolean great = c.greats.contains(viewer);
        boolean unlike = c.unlikes.contains(viewer);
        return map("contenId", c.contentId, "contentType", c.contentType, "title", c.title, "funnyText", c.funnyText,
                "url", media(c.url), "img", media(c.img), "width", c.width, "height", c.height,
                "playCnt", String.valueOf(c.playCnt), "playTime", c.playTime, "authorId", c.authorId,
                "authorIcon", a == null ? "" : media(a.img), "nickName", a == null ? "" : a.nickName, "ptime", c.ptime,
                "isAttention", flag(following(viewer, c.authorId)), "isGreat", flag(great),
                "greatCnt", String.valueOf(c.greats.size() - (great ? 1 : 0)), "unlike", flag(unlike),
                "unlikeCnt", String.valueOf(c.unlikes.size() - (unlike ? 1 : 0)),
                "transmitCnt", String.valueOf(c.transmitCnt), "commentCnt", String.valueOf(commentsOn(c.contentId)));
    }

    /**
     * CommentsEntity rows. cnt is the number of replies; hot is "1" for a comment that has replies
     * (the app shows "查看N条回复" on those); greatCnt leaves out the viewer's own like, as above.
     */
    private List<Object> commentRows(List<Comment> list, String viewer) {
        List<Object> rows = new ArrayList<>();
        for (Comment cm : list) {
            User u = users.get(cm.userid);
            int replies = cm.pcid.isEmpty() ? thread(cm.contentId, cm.cid).size() : 0;
            boolean great = cm.greats.contains(viewer);
            rows.add(map("cid", cm.cid, "userid", cm.userid, "nickName", u == null ? "" : u.nickName,
                    "imgUrl", u == null ? "" : media(u.img), "comment", cm.comment, "commentTime", cm.commentTime,
                    "cnt", String.valueOf(replies), "greatCnt", String.valueOf(cm.greats.size() - (great ? 1 : 0)),
                    "isGreat", flag(great), "hot", flag(replies > 0)));
        }
        return rows;
    }

    // ---- helpers ----

    private User newUser(String nickName) {
        User u = new User();
        u.userid = String.valueOf(nextUserId++);
        u.nickName = nickName;
        u.sex = "";
        u.img = "";
        u.phoneNumber = "";
        u.city = "";
        u.qq = "";
        u.weixin = "";
        users.put(u.userid, u);
        return u;
    }

    /** The account in use on a device: the one last logged in there, else its guest; a user id is taken as is. */
    private User deviceUser(String uuid) {
        String id = userOfDevice.get(uuid);
        if (id == null) {
            id = guestOfDevice.get(uuid);
        }
        return users.get(id == null ? uuid : id);
    }

    private User userByPhone(String phone) {
        if (phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phoneNumber)) {
                return u;
            }
        }
        return null;
    }

    private boolean following(String userid, String target) {
        for (Follow f : follows) {
            if (f.userid.equals(userid) && f.attentionId.equals(target)) {
                return true;
            }
        }
        return false;
    }

    private int contentCount(String userid) {
        return count(contents.values(), c -> userid.equals(c.authorId));
    }

    private int collectCount(String userid) {
        return count(contents.values(), c -> c.collects.contains(userid));
    }

    private int commentCount(String userid) {
        return count(comments.values(), cm -> userid.equals(cm.userid));
    }

    private int commentsOn(String contentId) {
        return count(comments.values(), cm -> contentId.equals(cm.contentId));
    }

    private static <T> int count(Collection<T> items, Predicate<T> test) {
        int n = 0;
        for (T item : items) {
            n += test.test(item) ? 1 : 0;
        }
        return n;
    }

    /** The title, or for a text piece its first 20 characters. */
    private static String displayTitle(Content c) {
        if (!c.title.isEmpty()) {
            return c.title;
        }
        return c.funnyText.length() <= 20 ? c.funnyText : c.funnyText.substring(0, 20) + "…";
    }

    /** A media url for this request's host; names of files are served under /media/, full urls stay. */
    private String media(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.startsWith("http://") || name.startsWith("https://") ? name : base + "/media/" + name;
    }

    private static void sortContents(List<Content> list) {
        Collections.sort(list, Comparator.comparing((Content c) -> c.ptime).thenComparing(c -> c.contentId).reversed());
    }

    private static void sortComments(List<Comment> list) {
        Collections.sort(list, Comparator.comparing((Comment c) -> c.commentTime).thenComparing(c -> number(c.cid)).reversed());
    }

    /** Up to 10 rows of a newest-first list older than cursor ("" = from the newest). */
    private static <T> List<T> olderPage(List<T> newestFirst, Function<T, String> time, String cursor) {
        List<T> page = new ArrayList<>();
        for (T t : newestFirst) {
            if (page.size() == PAGE) {
                break;
            }
            if (cursor.isEmpty() || time.apply(t).compareTo(cursor) < 0) {
                page.add(t);
            }
        }
        return page;
    }

    /** Up to 10 rows of a newest-first list newer than cursor, newest first. */
    private static <T> List<T> newerPage(List<T> newestFirst, Function<T, String> time, String cursor) {
        List<T> page = new ArrayList<>();
        for (T t : newestFirst) {
            if (page.size() == PAGE || time.apply(t).compareTo(cursor) <= 0) {
                break;
            }
            page.add(t);
        }
        return page;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", made later than every time in the store so cursors never tie. */
    private String nextTime() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        String now = format.format(new Date());
        if (now.compareTo(lastTime) <= 0) {
            try {
                now = format.format(new Date(format.parse(lastTime).getTime() + 1000));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        lastTime = now;
        return now;
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> ok(String msg, String key, Object payload) {
        Map<String, Object> m = ok(msg);
        m.put(key, payload);
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("msg", msg);
        return m;
    }

    /** A refusal that still carries an (empty or unchanged) payload for callers that read it regardless. */
    private static Map<String, Object> fail(String msg, String key, Object payload) {
        Map<String, Object> m = fail(msg);
        m.put(key, payload);
        return m;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    /** A string field of the request ("" when absent or null). */
    private static String s(JsonObject q, String key) {
        JsonElement e = q.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static <T> List<T> list(List<T> l) {
        return l == null ? new ArrayList<T>() : new ArrayList<>(l);
    }

    private static String max(String a, String b) {
        return b != null && b.compareTo(a) > 0 ? b : a;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
