/*
 * Stand-in for the radio server, which can't be had. It listens on 127.0.0.1, serves every client
 * in its own thread, keeps users, channels, memberships, nicknames, images, avatars and block
 * records in memory, answers the commands the client sends and relays what one client does in a
 * channel (talk, voice, chat, images) to the others in it; chat itself is not kept. Avatars and images are also served over HTTP on loopback, since
 * the client downloads them by URL. README lists its commands and replies.
 *
 * java -Djava.library.path=target/native -cp target/classes server.RadioServer [port] [flags]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

public class RadioServer {

    static final Object lock = new Object();

    // settings (flags)
    static int port = 7777;
    static int httpPort = -1;
    static int minVersion = 1;
    static String alert = "";
    // --fatal: S_FATAL [text, delaySeconds] after every sign-in; the client has to close
    static String fatal = "";
    static int fatalDelay = 0;
    static final Set<String> refusedIds = new HashSet<>();
    static final Set<String> resetIds = new HashSet<>();
    static final Set<String> adminIds = new HashSet<>();

    // state, guarded by lock
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<Integer, Channel> channels = new LinkedHashMap<>();
    static final List<Session> sessions = new ArrayList<>();
    static final Map<Integer, byte[]> images = new HashMap<>();
    static final Map<Integer, byte[]> defaultAvatars = new HashMap<>();
    static int nextUserId = 1001;
    static int nextChannelId = 1;
    static int nextImageId = 1;
    static final Random random = new Random();

    static final String IN = "BLOCK_IN_CHANNEL", MIC = "BLOCK_MIC_IN_CHANNEL", BL = "BLOCK_BL_IN_CHANNEL";
    /** Block duration codes the client's block log knows, in seconds; -1 is for all time. */
    static final Map<String, Integer> DURATIONS = new LinkedHashMap<>();

    static {
        String[] codes = {"10SEC", "15SEC", "30SEC", "1MIN", "3MIN", "5MIN", "10MIN", "15MIN", "20MIN",
                "30MIN", "60MIN", "5HOUR", "1DAY", "3DAY", "5DAY", "10DAY", "20DAY", "30DAY"};
        int[] secs = {10, 15, 30, 60, 180, 300, 600, 900, 1200, 1800, 3600, 18000, 86400, 259200,
                432000, 864000, 1728000, 2592000};
        for (int i = 0; i < codes.length; i++) DURATIONS.put(codes[i], secs[i]);
        DURATIONS.put("ALLTIME", -1);
    }

    static class User {
        int id;
        String googleId = "", email = "", displayName = "", nick = "", token = "";
        long blockTimeStamp;
        boolean admin;
        int lastChannelId;
        final Set<Integer> channels = new LinkedHashSet<>();
    }

    static class Channel {
        int id, ownerId, speakerId, lastSpeakerId;
        String name = "", password = "", info = "";
        boolean geo;
        final Map<Integer, Long> moderators = new LinkedHashMap<>();
        final Map<String, Block> blocks = new LinkedHashMap<>();
        final List<String[]> log = new ArrayList<>();
        final Set<Integer> reportedBy = new LinkedHashSet<>();
    }

    static class Block {
        int userId, moderatorId;
        String type;
        long until;
    }

    public static void main(String[] args) throws IOException {
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (option.equals("--min-version")) minVersion = Integer.parseInt(args[++i]);
            else if (option.equals("--refuse-google-id")) refusedIds.add(args[++i]);
            else if (option.equals("--reset-google-id")) resetIds.add(args[++i]);
            else if (option.equals("--admin-google-id")) adminIds.add(args[++i]);
            else if (option.equals("--alert")) alert = args[++i];
            else if (option.equals("--fatal")) fatal = args[++i];
            else if (option.equals("--fatal-delay")) fatalDelay = Integer.parseInt(args[++i]);
            else if (option.equals("--http-port")) httpPort = Integer.parseInt(args[++i]);
            else port = Integer.parseInt(option);
        }
        if (httpPort < 0) httpPort = port + 1;
        System.setProperty("java.awt.headless", "true");
        seed();
        if (httpPort > 0) startHttp();
        Thread expiry = new Thread(RadioServer::expiryLoop, "block-expiry");
        expiry.setDaemon(true);
        expiry.start();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // Going down, the server ends each connection cleanly, so the clients see its end.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            synchronized (lock) {
                for (Session s : sessions) {
                    try {
                        s.socket.shutdownOutput();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        }));
        log("RadioServer listening on 127.0.0.1:" + port + (httpPort > 0 ? " (http " + httpPort + ")" : "")
                + ", min version " + minVersion);
        while (true) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            Session s = new Session(socket);
            synchronized (lock) {
                sessions.add(s);
            }
            Thread t = new Thread(s, "client-" + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** A seed owner (admin) with three public channels and one locked with password 1234. */
    static void seed() {
        User owner = new User();
        owner.id = 1000;
        owner.googleId = "seed-owner";
        owner.nick = "Radio";
        owner.token = "seedtoken";
        owner.blockTimeStamp = 1;
        owner.admin = true;
        users.put(owner.id, owner);
        newChannel(owner, "Public 1", "", "Open talk for everyone", true);
        newChannel(owner, "Public 2", "", "", false);
        newChannel(owner, "Public 3", "", "Music and news", false);
        newChannel(owner, "Locked", "1234", "Password 1234", false);
    }

    static Channel newChannel(User owner, String name, String password, String info, boolean geo) {
        Channel c = new Channel();
        c.id = nextChannelId++;
        c.ownerId = owner.id;
        c.name = name;
        c.password = password;
        c.info = info;
        c.geo = geo;
        channels.put(c.id, c);
        owner.channels.add(c.id);
        return c;
    }

    static void log(String line) {
        System.out.println("[server] " + line);
        System.out.flush();
    }

    static void drop(Session s) {
        synchronized (lock) {
            if (!sessions.remove(s)) return;
            leavePresence(s);
            log("closed " + s.who());
        }
    }

    // ---- command dispatch ----

    static void handle(Session s, Session.Packet p) {
        synchronized (lock) {
            String cmd = p.name;
            List<String> args = p.args;
            if (!cmd.equals("ECHO") && !cmd.equals("S_VOICE"))
                log("<- " + s.who() + " " + cmd + " " + args + (p.data == null ? "" : " +" + p.data.length + " bytes"));
            try {
                switch (cmd) {
                    case "ECHO": echo(s, args); return;
                    case "S_LOGIN_GOOGLE": loginGoogle(s, args); return;
                    case "S_LOGIN_INFO": loginInfo(s, args); return;
                }
                User u = s.user;
                if (u == null) {
                    s.send("S_ERROR", items(cmd, "not signed in"), null);
                    return;
                }
                switch (cmd) {
                    case "LOAD_LIST_CHANNELS": listChannels(s); break;
                    case "S_SET_NICK_NAME_2": setNick(s, arg(args, 0)); break;
                    case "S_ADD_CHANNEL": addChannel(s, num(args, 0), arg(args, 5)); break; // the password form adds the password last
                    case "S_DELETE_CHANNEL": deleteChannel(s, num(args, 0)); break;
                    case "S_LEAVE_CHANNEL": leaveChannel(s, num(args, 0), "S_LEAVE_CHANNEL_OK"); break;
                    case "S_OFF_CHANNEL": leaveChannel(s, num(args, 0), "S_OFF_CHANNEL_OK"); break;
                    case "S_OPEN_CHANNEL": openChannel(s, num(args, 0)); break;
                    case "S_CLOSE_CHANNEL": leavePresence(s); break;
                    // the user menu's own forms: userId, channelId, targetId, authToken, deviceId
                    case "S_ADD_MODERATOR": setModerator(s, chan(s, num(args, 1)), num(args, 2), true); break;
                    case "S_BLACK_LIST": blackList(s, chan(s, num(args, 1)), num(args, 2)); break;
                    case "S_SPEAK_START": speakStart(s, chan(s, num(args, 1)), true); break;
                    case "S_SPEAK_STOP": speakStop(chan(s, num(args, 1)), u.id); break;
                    case "S_VOICE": voice(s, chan(s, num(args, 1)), p.data); break;
                    case "S_SEND_MSG": chat(s, chan(s, num(args, 1)), "S_MSG", arg(args, 2)); break;
                    case "S_M_SEND_MSG": chat(s, chan(s, num(args, 1)), "S_M_MSG", arg(args, 2)); break;
                    case "S_DOWNLOAD_IMG": image(s, "S_IMG", args, p.data); break;
                    case "S_M_DOWNLOAD_IMG": image(s, "S_M_IMG", args, p.data); break;
                    case "GET_AVATAR_FROM_USER": s.send("S_AVATAR", items(num(args, 3), avatarUrl(num(args, 3))), null); break;
                    case "S_BLOCK_5": block(s, chan(s, num(args, 1)), num(args, 2), IN, "5MIN"); break;
                    case "S_BLOCK_5_2": blockSpeaker(s, chan(s, num(args, 1))); break;
                    case "S_BLOCK_USER": block(s, chan(s, num(args, 1)), num(args, 2), arg(args, 3), arg(args, 4)); break;
                    case "S_LOAD_BLOCK_LOG": blockLog(s, num(args, 1)); break;
                    case "S_REPORT_CHANNEL": report(s, chan(s, num(args, 1))); break;
                    default: s.send("S_ERROR", items(cmd, "unknown command"), null);
                }
            } catch (RuntimeException e) {
                log("error in " + cmd + ": " + e);
                s.send("S_ERROR", items(cmd, String.valueOf(e.getMessage())), null);
            }
        }
    }

    static String arg(List<String> args, int i) {
        return i < args.size() && args.get(i) != null ? args.get(i) : "";
    }

    static int num(List<String> args, int i) {
        return toInt(arg(args, i));
    }

    static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long lnum(List<String> args, int i) {
        try {
            return Long.parseLong(arg(args, i).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<String> items(Object... values) {
        List<String> out = new ArrayList<>();
        for (Object v : values) out.add(String.valueOf(v));
        return out;
    }

    static String joinFields(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (Object f : fields) sb.append(sb.length() == 0 ? "" : "||").append(f);
        return sb.toString();
    }

    static int flag(boolean v) {
        return v ? 1 : 0;
    }

    /** The channel a command names, or the one the client has open when it names 0. */
    static Channel chan(Session s, int id) {
        Channel c = channels.get(id != 0 ? id : s.channelId);
        if (c == null) throw new IllegalArgumentException("no such channel " + id);
        return c;
    }

    // ---- sign-in ----

    static boolean refused(Session s, String googleId, int versionCode) {
        if (versionCode < minVersion) {
            s.send("S_VERSION_OLD", items(minVersion, versionCode), null);
            return true;
        }
        if (refusedIds.contains(googleId) || googleId.trim().isEmpty()) {
            s.send("S_AUTH_ERROR", items(googleId, "account refused"), null);
            return true;
        }
        if (resetIds.contains(googleId)) {
            s.send("S_RESET", items("reset by server"), null);
            return true;
        }
        return false;
    }

    static User byGoogleId(String googleId) {
        for (User u : users.values()) if (u.googleId.equals(googleId)) return u;
        return null;
    }

    static User newUser(String googleId, long stamp) {
        User u = new User();
        u.id = nextUserId++;
        u.googleId = googleId;
        u.blockTimeStamp = stamp != 0 ? stamp : System.currentTimeMillis() / 1000;
        users.put(u.id, u);
        return u;
    }

    /** cmd_2: googleId, blockTimeStamp, certSha1, versionCode, hidden ("3"/"0"), deviceId. */
    static void loginGoogle(Session s, List<String> args) {
        String googleId = arg(args, 0);
        if (refused(s, googleId, num(args, 3))) return;
        User u = byGoogleId(googleId);
        if (u == null) {
            // The server forgets everything on restart, so a stored login is taken as it is.
            u = newUser(googleId, lnum(args, 1));
        } else if (u.blockTimeStamp != lnum(args, 1)) {
            s.send("S_RESET", items("stale login"), null);
            return;
        }
        signIn(s, u, arg(args, 4).equals("3"), arg(args, 5));
    }

    /** After a Google sign-in: googleId, email, displayName, certSha1, versionCode, hidden ("3"/"0"), deviceId, as MainActivity.sendLoginInfo sends them. */
    static void loginInfo(Session s, List<String> args) {
        String googleId = arg(args, 0);
        if (refused(s, googleId, num(args, 4))) return;
        User u = byGoogleId(googleId);
        if (u == null) u = newUser(googleId, 0);
        u.email = arg(args, 1);
        u.displayName = arg(args, 2);
        signIn(s, u, arg(args, 5).equals("3"), arg(args, 6));
    }

    static void signIn(Session s, User u, boolean hidden, String deviceId) {
        // One connection per account: an older one gets S_RESET and is closed.
        for (Session other : new ArrayList<>(sessions)) {
            if (other != s && other.user == u) {
                other.send("S_RESET", items("signed in elsewhere"), null);
                leavePresence(other);
                other.user = null;
                other.closeAfterSend();
            }
        }
        if (s.user != null && s.user != u) leavePresence(s);
        s.user = u;
        s.hidden = hidden;
        s.deviceId = deviceId;
        u.admin = u.admin || adminIds.contains(u.googleId);
        u.token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        s.send("S_LOGIN_OK", items(u.id, u.token, u.nick, u.googleId, u.blockTimeStamp,
                u.admin ? 2 : 0, flag(u.admin), u.lastChannelId), null);
        myChannels(u);
        if (!alert.isEmpty()) s.send("S_SERVER_ALERT", items(alert), null);
        if (!fatal.isEmpty()) s.send("S_FATAL", items(fatal, fatalDelay), null);
    }

    // ---- ping and presence ----

    /** ECHO: 0, 0, audio channel index, channel id, volume, icon state, user id. */
    static void echo(Session s, List<String> args) {
        s.audioIndex = num(args, 2);
        s.volume = num(args, 4);
        s.iconState = num(args, 5);
        int want = num(args, 3);
        if (s.user != null && want != s.channelId) {
            Channel c = channels.get(want);
            if (want == 0) leavePresence(s);
            else if (c != null && block(c, s.user.id, IN) == null && block(c, s.user.id, BL) == null) enter(s, c);
        }
        Channel c = channels.get(s.channelId);
        s.send("ECHO", items(s.channelId, c == null ? 0 : listeners(c.id).size(), c == null ? 0 : c.speakerId,
                System.currentTimeMillis()), null);
        if (c != null) s.send("S_USERS", users(c, s), null);
    }

    static List<Session> listeners(int channelId) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions) if (s.user != null && s.channelId == channelId && channelId != 0) out.add(s);
        return out;
    }

    static List<Session> online(int userId) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions) if (s.user != null && s.user.id == userId) out.add(s);
        return out;
    }

    static void enter(Session s, Channel c) {
        if (s.channelId == c.id) return;
        leavePresence(s);
        s.channelId = c.id;
        s.user.lastChannelId = c.id;
        broadcastUsers(c);
    }

    static void leavePresence(Session s) {
        Channel c = channels.get(s.channelId);
        s.channelId = 0;
        if (c == null || s.user == null) return;
        if (c.speakerId == s.user.id) speakStop(c, s.user.id);
        broadcastUsers(c);
    }

    static void broadcastUsers(Channel c) {
        for (Session o : listeners(c.id)) o.send("S_USERS", users(c, o), null);
    }

    static int role(Channel c, User u) {
        return c.ownerId == u.id ? 2 : c.moderators.containsKey(u.id) ? 1 : 0;
    }

    static boolean canModerate(Channel c, User u) {
        return u.admin || role(c, u) >= 1;
    }

    /**
     * S_USERS for one viewer: channel id, then per user in the channel
     * "userId||nick||role||canModerate||canManageBlackList||volume||iconState||micBlocked||blackListed".
     */
    static List<String> users(Channel c, Session viewer) {
        List<String> out = items(c.id);
        Set<Integer> seen = new HashSet<>();
        for (Session o : listeners(c.id)) {
            User t = o.user;
            if (!seen.add(t.id) || (o.hidden && o.user != viewer.user)) continue;
            User v = viewer.user;
            boolean mod = t != v && canModerate(c, v) && (v.admin || role(c, t) < role(c, v));
            boolean bl = t != v && (v.admin || c.ownerId == v.id) && c.ownerId != t.id;
            out.add(joinFields(t.id, t.nick, role(c, t), flag(mod), flag(bl), o.volume, o.iconState,
                    flag(block(c, t.id, MIC) != null), flag(block(c, t.id, BL) != null)));
        }
        return out;
    }

    // ---- channels ----

    /** "id||ownerId||name||locked||listeners||geo[||info]", the form ChannelListBuilder splits. */
    static void listChannels(Session s) {
        List<String> out = new ArrayList<>();
        for (Channel c : channels.values()) {
            String e = joinFields(c.id, c.ownerId, c.name, flag(!c.password.isEmpty()), listeners(c.id).size(), flag(c.geo));
            out.add(c.info.trim().isEmpty() ? e : joinFields(e, c.info));
        }
        s.send("S_LIST_CHANNELS", out, null);
    }

    /** The user's own channel list, "id||name||ownerId||locked||role||listeners||geo", to every connection of the user. */
    static void myChannels(User u) {
        List<String> out = new ArrayList<>();
        for (Iterator<Integer> it = u.channels.iterator(); it.hasNext(); ) {
            Channel c = channels.get(it.next());
            if (c == null) {
                it.remove();
                continue;
            }
            out.add(joinFields(c.id, c.name, c.ownerId, flag(!c.password.isEmpty()), role(c, u), listeners(c.id).size(), flag(c.geo)));
        }
        for (Session s : online(u.id)) s.send("S_MY_CHANNELS", out, null);
    }

    static void setNick(Session s, String nick) {
        nick = nick.trim();
        if (nick.length() < 2) {
            s.send("S_SET_NICK_NAME_ERROR", items(2), null);
            return;
        }
        for (User o : users.values()) {
            if (o != s.user && o.nick.equalsIgnoreCase(nick)) {
                s.send("S_SET_NICK_NAME_ERROR", items(1), null);
                return;
            }
        }
        s.user.nick = nick;
        s.send("S_SET_NICK_NAME_OK", items(nick), null);
        Channel c = channels.get(s.channelId);
        if (c != null) broadcastUsers(c);
    }

    static void addChannel(Session s, int id, String password) {
        Channel c = channels.get(id);
        User u = s.user;
        int code = 0;
        if (c == null) code = 1;
        else if (block(c, u.id, BL) != null) code = 3;
        else if (!c.password.isEmpty() && c.ownerId != u.id && !u.channels.contains(id)
                && !c.password.equals(password)) code = 2;
        if (code != 0) {
            s.send("S_ADD_CHANNEL_ERROR", items(id, code), null);
            return;
        }
        u.channels.add(id);
        s.send("S_ADD_CHANNEL_OK", items(c.id, c.name), null);
        myChannels(u);
    }

    static void deleteChannel(Session s, int id) {
        Channel c = channels.get(id);
        if (c == null || (c.ownerId != s.user.id && !s.user.admin)) {
            s.send("S_DELETE_CHANNEL_ERROR", items(id), null);
            return;
        }
        channels.remove(id);
        for (Session o : listeners(id)) {
            o.channelId = 0;
            if (o != s) o.send("S_CHANNEL_DELETED", items(id), null);
        }
        s.send("S_DELETE_CHANNEL_OK", items(id), null);
        for (User u : users.values()) if (u.channels.contains(id)) myChannels(u);
    }

    static void leaveChannel(Session s, int id, String reply) {
        if (s.channelId == id) leavePresence(s);
        s.user.channels.remove(id);
        Channel c = channels.get(id);
        if (c != null) c.moderators.remove(s.user.id);
        s.send(reply, items(id), null);
        myChannels(s.user);
    }

    static void openChannel(Session s, int id) {
        Channel c = channels.get(id);
        User u = s.user;
        if (c == null) {
            s.send("S_OPEN_CHANNEL_ERROR", items(id, 1), null);
            return;
        }
        Block blk = block(c, u.id, IN);
        if (blk == null) blk = block(c, u.id, BL);
        if (blk != null) {
            s.send("S_OPEN_CHANNEL_BLOCKED", items(id, secondsLeft(blk), nick(blk.moderatorId), blk.type), null);
            return;
        }
        if (!c.password.isEmpty() && c.ownerId != u.id && !u.channels.contains(id) && !u.admin) {
            s.send("S_OPEN_CHANNEL_ERROR", items(id, 2), null);
            return;
        }
        Block mic = block(c, u.id, MIC);
        s.send("S_OPEN_CHANNEL_OK", items(c.id, c.name, c.ownerId, role(c, u), c.speakerId, nick(c.speakerId),
                mic == null ? 0 : secondsLeft(mic)), null);
        if (s.channelId == id) s.send("S_USERS", users(c, s), null);
        enter(s, c);
        s.send("S_MODERATORS", moderators(c), null);
    }

    static String nick(int userId) {
        User u = users.get(userId);
        return u == null ? "" : u.nick;
    }

    /** Channel id, then "userId||nick||role||sinceMillis||online" for the owner and each moderator. */
    static List<String> moderators(Channel c) {
        List<String> out = items(c.id);
        out.add(joinFields(c.ownerId, nick(c.ownerId), 2, 0, flag(!online(c.ownerId).isEmpty())));
        for (Map.Entry<Integer, Long> e : c.moderators.entrySet())
            out.add(joinFields(e.getKey(), nick(e.getKey()), 1, e.getValue(), flag(!online(e.getKey()).isEmpty())));
        return out;
    }

    static void setModerator(Session s, Channel c, int targetId, boolean on) {
        if ((c.ownerId != s.user.id && !s.user.admin) || !users.containsKey(targetId) || targetId == c.ownerId) {
            s.send("S_ERROR", items("S_ADD_MODERATOR", "not allowed"), null);
            return;
        }
        if (on) c.moderators.putIfAbsent(targetId, System.currentTimeMillis());
        else c.moderators.remove(targetId);
        for (Session o : listeners(c.id)) o.send("S_MODERATORS", moderators(c), null);
        if (!listeners(c.id).contains(s)) s.send("S_MODERATORS", moderators(c), null);
        broadcastUsers(c);
    }

    // ---- speaker and voice ----

    static boolean speakStart(Session s, Channel c, boolean answer) {
        User u = s.user;
        if (s.channelId != c.id) {
            if (block(c, u.id, IN) != null || block(c, u.id, BL) != null) return false;
            enter(s, c);
        }
        Block mic = block(c, u.id, MIC);
        if (mic != null) {
            if (answer) s.send("S_SPEAK_MUTED", items(c.id, secondsLeft(mic), nick(mic.moderatorId)), null);
            return false;
        }
        if (c.speakerId != 0 && c.speakerId != u.id) {
            boolean present = false;
            for (Session o : listeners(c.id)) present |= o.user.id == c.speakerId;
            if (present) {
                if (answer) s.send("S_SPEAK_BUSY", items(c.id, c.speakerId, nick(c.speakerId)), null);
                return false;
            }
        }
        c.speakerId = u.id;
        c.lastSpeakerId = u.id;
        if (answer) s.send("S_SPEAK_OK", items(c.id), null);
        for (Session o : listeners(c.id)) if (o != s) o.send("S_SPEAK_START", items(c.id, u.id, u.nick), null);
        return true;
    }

    static void speakStop(Channel c, int userId) {
        if (c.speakerId != userId) return;
        c.speakerId = 0;
        for (Session o : listeners(c.id)) if (o.user.id != userId) o.send("S_SPEAK_STOP", items(c.id, userId), null);
    }

    static void voice(Session s, Channel c, byte[] frame) {
        if (frame == null) return;
        if (c.speakerId != s.user.id && (c.speakerId != 0 || !speakStart(s, c, false))) return;
        for (Session o : listeners(c.id)) if (o != s) o.send("S_VOICE", items(c.id, s.user.id), frame);
    }

    // ---- chat, images, avatars ----

    static void chat(Session s, Channel c, String name, String text) {
        long now = System.currentTimeMillis();
        List<String> it = items(c.id, s.user.id, s.user.nick, text, now);
        for (Session o : listeners(c.id)) if (o != s) o.send(name, it, null);
    }

    /**
     * width, height, chatId, imageUrl, authToken, certSha1, userId; with the image bytes as payload
     * it is an upload, relayed; without them a download of imageUrl, whose kept bytes go back to
     * the asker only, under the command's name (channelId, url, chatId).
     */
    static void image(Session s, String name, List<String> args, byte[] data) {
        Channel c = chan(s, 0);
        String url = arg(args, 3);
        if (data == null) {
            byte[] kept = url.startsWith("http://127.0.0.1:" + httpPort + "/img/") ? images.get(toInt(url.substring(url.lastIndexOf('/') + 1))) : null;
            s.send(name.equals("S_IMG") ? "S_DOWNLOAD_IMG" : "S_M_DOWNLOAD_IMG", items(c.id, url, arg(args, 2)), kept);
            return;
        }
        int id = nextImageId++;
        images.put(id, data);
        url = "http://127.0.0.1:" + httpPort + "/img/" + id;
        List<String> it = items(c.id, s.user.id, s.user.nick, num(args, 0), num(args, 1), url, arg(args, 2));
        s.send(name + "_OK", items(c.id, url), null);
        for (Session o : listeners(c.id)) if (o != s) o.send(name, it, data);
    }

    static String avatarUrl(int userId) {
        return "http://127.0.0.1:" + httpPort + "/avatar/" + userId;
    }

    // ---- blocks ----

    static Block block(Channel c, int userId, String type) {
        Block blk = c.blocks.get(userId + ":" + type);
        return blk != null && blk.until > System.currentTimeMillis() ? blk : null;
    }

    static int secondsLeft(Block blk) {
        if (blk.until == Long.MAX_VALUE) return -1;
        return (int) Math.max(1, (blk.until - System.currentTimeMillis() + 999) / 1000);
    }

    static String blockReply(String type) {
        return type.equals(MIC) ? "S_BLOCK_MIC" : type.equals(BL) ? "S_BLOCK_BL" : "S_BLOCK_IN_CHANNEL";
    }

    /** S_BLOCK_5_2: blocks the channel's current speaker, or its last one, for 5 minutes. */
    static void blockSpeaker(Session s, Channel c) {
        block(s, c, c.speakerId != 0 ? c.speakerId : c.lastSpeakerId, IN, "5MIN");
    }

    static void block(Session s, Channel c, int targetId, String type, String code) {
        User mod = s.user;
        User t = users.get(targetId);
        type = type.trim().toUpperCase();
        code = code.trim().toUpperCase();
        int error = 0;
        if (!type.equals(IN) && !type.equals(MIC) && !type.equals(BL)
                || !code.equals("RESET") && !DURATIONS.containsKey(code)) error = 4;
        else if (!canModerate(c, mod) || (type.equals(BL) && c.ownerId != mod.id && !mod.admin)) error = 1;
        else if (t == null || t == mod) error = 2;
        else if (!mod.admin && role(c, t) >= role(c, mod)) error = 3;
        if (error != 0) {
            s.send("S_BLOCK_ERROR", items(c.id, targetId, error), null);
            return;
        }
        String key = t.id + ":" + type;
        int seconds = 0;
        if (code.equals("RESET")) {
            c.blocks.remove(key);
        } else {
            Block blk = new Block();
            blk.userId = t.id;
            blk.moderatorId = mod.id;
            blk.type = type;
            seconds = DURATIONS.get(code);
            blk.until = seconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L;
            c.blocks.put(key, blk);
        }
        // channel, moderator, type:code, unix seconds, blocked user; the target's id is kept last
        c.log.add(new String[]{c.name, mod.nick, type + ":" + code,
                String.valueOf(System.currentTimeMillis() / 1000), t.nick, String.valueOf(t.id)});
        for (Session o : online(t.id)) {
            o.send(blockReply(type), items(c.id, seconds, mod.nick), null);
            if (seconds != 0 && !type.equals(MIC) && o.channelId == c.id) leavePresence(o);
        }
        if (seconds != 0 && type.equals(MIC)) speakStop(c, t.id);
        if (seconds != 0 && type.equals(BL) && t.channels.remove(c.id)) myChannels(t);
        s.send("S_BLOCK_OK", items(c.id, t.id, type, code), null);
        broadcastUsers(c);
    }

    /** S_BLACK_LIST toggles: a black-listed user is let back, any other black-listed for all time. */
    static void blackList(Session s, Channel c, int targetId) {
        block(s, c, targetId, BL, block(c, targetId, BL) != null ? "RESET" : "ALLTIME");
    }

    /**
     * "My blocks": with channel 0 the blocks the user received in every channel; with a channel id
     * that channel's whole log for its moderators, else the user's own entries there.
     */
    static void blockLog(Session s, int channelId) {
        List<String[]> rows = new ArrayList<>();
        String me = String.valueOf(s.user.id);
        for (Channel c : channels.values()) {
            if (channelId != 0 && c.id != channelId) continue;
            boolean all = channelId != 0 && canModerate(c, s.user);
            for (String[] r : c.log) if (all || r[5].equals(me)) rows.add(r);
        }
        rows.sort((x, y) -> Long.compare(Long.parseLong(x[3]), Long.parseLong(y[3])));
        List<String> out = new ArrayList<>();
        for (String[] r : rows) out.add(String.join("||", Arrays.copyOf(r, 5)));
        s.send("S_BLOCK_LOG", out, null);
    }

    /** cmd_10: userId, channelId, certSha1, authToken, deviceId; one report per user and channel is kept. */
    static void report(Session s, Channel c) {
        c.reportedBy.add(s.user.id);
    }

    /** Every second: a timed block that ran out is dropped and its user told (seconds 0). */
    static void expiryLoop() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (lock) {
                long now = System.currentTimeMillis();
                for (Channel c : channels.values()) {
                    for (Iterator<Block> it = c.blocks.values().iterator(); it.hasNext(); ) {
                        Block blk = it.next();
                        if (blk.until > now) continue;
                        it.remove();
                        for (Session o : online(blk.userId)) o.send(blockReply(blk.type), items(c.id, 0, ""), null);
                        broadcastUsers(c);
                    }
                }
            }
        }
    }

    // ---- HTTP: /avatar/<userId> and /img/<id> ----

    static void startHttp() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
        http.createContext("/", RadioServer::serveHttp);
        http.start();
    }

    static void serveHttp(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        byte[] body = null;
        synchronized (lock) {
            int id = parts.length == 3 ? toInt(parts[2]) : 0;
            if (parts.length == 3 && parts[1].equals("img")) body = images.get(id);
            if (parts.length == 3 && parts[1].equals("avatar") && users.containsKey(id)) {
                body = defaultAvatars.computeIfAbsent(id, RadioServer::defaultAvatar);
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain 64x64 PNG in a colour of the user's id. */
    static byte[] defaultAvatar(int userId) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((userId * 0.173f) % 1f, 0.6f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(20, 10, 24, 24);
        g.fillOval(10, 38, 44, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
