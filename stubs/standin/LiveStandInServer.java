/*
 * Stand-in for the live classroom servers the library talks to: its HTTPS web API (room entry,
 * documents, homework, cloud files, quiz bank, red packets, ...) and its master, room and chat
 * WebSocket servers. Those servers are not part of this project; this small server runs on
 * 127.0.0.1 so that the library can be run and tested against something real. It answers from
 * what clients sent and from the state it keeps; see SignalRoom and WebApi.
 */
package standin;

import com.baijiayun.livecore.HttpRequestClient;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The stand-in server. {@link #start()} opens two ports on 127.0.0.1: the web API over HTTPS
 * ({@link #getPort()}) and the master, room and chat WebSockets over ws:// ({@link #getSocketPort()};
 * master at "/", room at "/room", chat at "/chat"). {@link #pointSdkHere()} makes the run trust the
 * server's certificate and points the library's existing settings at it.
 */
public class LiveStandInServer {

    public static final String HOST = "127.0.0.1";

    private static HeldCertificate rootCertificate;
    private static HeldCertificate serverCertificate;
    private static File trustStoreFile;
    /**
     * The web port of the last server in this JVM. The library builds some hosts once per process
     * (HttpRequestClient's video-info and heartbeat URLs), so later servers take the same port
     * when it is free.
     */
    private static int lastWebPort;

    /** Userinfo put before the server's address in the domain suffix (see {@link #pointSdkHere()}). */
    static final String DOMAIN_USER = "standin";

    private final MockWebServer web = new MockWebServer();
    private final MockWebServer sockets = new MockWebServer();
    private final WebApi webApi = new WebApi(this);
    private final Map<Long, SignalRoom> rooms = new ConcurrentHashMap<>();
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final Map<String, Long> userIds = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(10001);
    private final AtomicLong nextId = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();

    private String partnerId = "10001";
    private String partnerKey;

    /** One user's entry through the web API; its token is what later calls present. */
    public static class Entry {
        public final String token;
        public final long roomId;
        public final String userNumber;
        public final String userName;
        public final int userRole;

        Entry(String token, long roomId, String userNumber, String userName, int userRole) {
            this.token = token;
            this.roomId = roomId;
            this.userNumber = userNumber;
            this.userName = userName;
            this.userRole = userRole;
        }
    }

    public LiveStandInServer() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        partnerKey = hex(key);
    }

    /** Starts a new server on free ports of 127.0.0.1. */
    public static LiveStandInServer startNew() throws IOException {
        LiveStandInServer server = new LiveStandInServer();
        server.start();
        return server;
    }

    public synchronized void start() throws IOException {
        makeCertificates();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(serverCertificate, rootCertificate.certificate())
                .build();
        web.useHttps(serverCertificates.sslSocketFactory(), false);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return webApi.handle(request);
            }
        });
        sockets.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return upgrade(request);
            }
        });
        InetAddress address = InetAddress.getByName(HOST);
        web.start(address, reusablePort(address, lastWebPort));
        lastWebPort = web.getPort();
        sockets.start(address, 0);
    }

    public synchronized void stop() throws IOException {
        for (SignalRoom room : rooms.values()) {
            room.closeAll();
        }
        // give the close handshakes a moment before the ports go away
        long deadline = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < deadline && openConnections() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        sockets.shutdown();
        web.shutdown();
    }

    private int openConnections() {
        int count = 0;
        for (SignalRoom room : rooms.values()) {
            count += room.connectionCount();
        }
        return count;
    }

    /** Port of the HTTPS web API. */
    public int getPort() {
        return web.getPort();
    }

    /** Port of the ws:// master, room and chat sockets. */
    public int getSocketPort() {
        return sockets.getPort();
    }

    /** "https://127.0.0.1:PORT/", the base of the URLs this server hands out. */
    public String getWebUrl() {
        return "https://" + HOST + ":" + getPort() + "/";
    }

    /** "ws://127.0.0.1:PORT" with no path, as the master address must be. */
    public String getMasterUrl() {
        return "ws://" + HOST + ":" + getSocketPort();
    }

    public String getRoomServerUrl() {
        return getMasterUrl() + "/room";
    }

    public String getChatServerUrl() {
        return getMasterUrl() + "/chat";
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Setup for a run: the JVM trusts this server's certificate, the library's host settings give
     * this server (see {@link #domainSuffix()}), and the public statics that name other hosts point here.
     * Call before the library's first request.
     */
    public void pointSdkHere() {
        trustCertificate();
        LiveSDK.customEnvironmentPrefix = null;
        LiveSDK.customAPIPrefix = API_PREFIX;
        LiveSDK.customEnvironmentSuffix = domainSuffix();
        String base = "https://" + HOST + ":" + getPort();
        HttpRequestClient.qsUrls = new String[]{base, base, base};
        LPConstants.BASE_ANIM_PPT_URL = getWebUrl() + WebApi.WEBVIEW_PATH;
    }

    /** The api_domain_prefix of a run: web hosts are "https://" + prefix + "." + suffix + "/". */
    static final String API_PREFIX = "api";

    /**
     * The private domain suffix of a run, "standin@127.0.0.1:PORT". The library puts a name and a
     * dot before the suffix for each host: "api." for the web API and "click." for the video-info
     * reports (HttpRequestClient), so the part before '@' becomes URL userinfo and every such host
     * is this server: https://api.standin@127.0.0.1:PORT/ and https://click.standin@127.0.0.1:PORT/.
     */
    public String domainSuffix() {
        return DOMAIN_USER + "@" + HOST + ":" + getPort();
    }

    /**
     * port when it can be bound on address now, else a free port. The port is always given to the
     * web server as a number, so that it binds with SO_REUSEADDR (MockWebServer sets it only for a
     * given port) and a later server can take the same port while old connections wait out TIME_WAIT.
     */
    private static int reusablePort(InetAddress address, int port) throws IOException {
        if (port > 0) {
            try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new java.net.InetSocketAddress(address, port));
                return port;
            } catch (IOException e) {
                // taken: any free port
            }
        }
        try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
            probe.setReuseAddress(true);
            probe.bind(new java.net.InetSocketAddress(address, 0));
            return probe.getLocalPort();
        }
    }

    /**
     * Writes a PKCS12 trust store holding this server's root certificate and names it in the
     * javax.net.ssl.trustStore* properties, which the default TLS setup reads on first use.
     */
    public static synchronized void trustCertificate() {
        makeCertificates();
        if (trustStoreFile != null) {
            return;
        }
        try {
            char[] password = "standin".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, password);
            store.setCertificateEntry("standin-root", rootCertificate.certificate());
            File file = File.createTempFile("standin-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, password);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            trustStoreFile = file;
        } catch (Exception e) {
            throw new IllegalStateException("cannot write the trust store", e);
        }
    }

    /** The root certificate the server's certificate is signed by (for clients that trust it directly). */
    public static synchronized HeldCertificate getRootCertificate() {
        makeCertificates();
        return rootCertificate;
    }

    private static synchronized void makeCertificates() {
        if (rootCertificate != null) {
            return;
        }
        rootCertificate = new HeldCertificate.Builder()
                .certificateAuthority(0)
                .commonName("stand-in root")
                .build();
        serverCertificate = new HeldCertificate.Builder()
                .signedBy(rootCertificate)
                .commonName(HOST)
                .addSubjectAlternativeName(HOST)
                .addSubjectAlternativeName("localhost")
                .build();
    }

    /**
     * The sign the web API expects for an entry: MD5 over the sorted fields room_id, user_name,
     * user_number and user_role, followed by this server's partner key.
     */
    public String sign(long roomId, String userNumber, String userName, int userRole) {
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("room_id", String.valueOf(roomId));
        fields.put("user_number", userNumber == null ? "" : userNumber);
        fields.put("user_name", userName == null ? "" : userName);
        fields.put("user_role", String.valueOf(userRole));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("partner_key=").append(partnerKey);
        return md5(text.toString());
    }

    /**
     * A launch URL for LiveSDK.enterRoom(Context, String, LPLaunchListener): the user's fields,
     * their sign, and the domain settings (api_domain_prefix, private_domain_suffix) that point the
     * library here.
     */
    public String launchUrl(long roomId, String userNumber, String userName, int userRole) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("room_id", String.valueOf(roomId));
        query.put("user_number", userNumber);
        query.put("user_name", userName);
        query.put("user_role", String.valueOf(userRole));
        query.put("sign", sign(roomId, userNumber, userName, userRole));
        query.put("api_domain_prefix", API_PREFIX);
        query.put("private_domain_suffix", domainSuffix());
        StringBuilder url = new StringBuilder(getWebUrl()).append("web/room/enter?");
        boolean first = true;
        for (Map.Entry<String, String> field : query.entrySet()) {
            if (!first) url.append('&');
            first = false;
            url.append(field.getKey()).append('=').append(encode(field.getValue()));
        }
        return url.toString();
    }

    /**
     * Query fields of each report GET the library sent, oldest first: "video/info" (hubble events),
     * "heart" (hubble heartbeats) or "report/sdkreport" (the SDK report).
     */
    public List<Map<String, String>> reports(String path) {
        return webApi.reports(path);
    }

    /** The log batches uploaded to the room's log store, oldest first. */
    public List<com.google.gson.JsonObject> logBatches() {
        return webApi.logBatches();
    }

    /** The room with this id, made on first use. */
    public SignalRoom room(long roomId) {
        return rooms.computeIfAbsent(roomId, id -> new SignalRoom(this, id));
    }

    /** Rooms made so far. */
    public List<SignalRoom> rooms() {
        return new ArrayList<>(rooms.values());
    }

    /** The room a join code of any role belongs to, or null. */
    public SignalRoom roomOfCode(String code) {
        for (SignalRoom room : rooms.values()) {
            if (room.roleOfCode(code) >= 0) {
                return room;
            }
        }
        return null;
    }

    public Entry entryOfToken(String token) {
        return token == null ? null : entries.get(token);
    }

    Entry newEntry(long roomId, String userNumber, String userName, int userRole) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        Entry entry = new Entry(hex(bytes), roomId, userNumber, userName, userRole);
        entries.put(entry.token, entry);
        return entry;
    }

    /**
     * A user id that stays the same for one user number in one room. It ends in "0": the media ids
     * of a user's other streams replace that last digit (see LPMediaIdUtils).
     */
    long userIdOf(String roomId, String userNumber) {
        return userIds.computeIfAbsent(roomId + "/" + userNumber, key -> nextUserId.getAndIncrement() * 10);
    }

    /** Ids for files, documents, messages and everything else the server numbers. */
    long nextId() {
        return nextId.getAndIncrement();
    }

    WebApi webApi() {
        return webApi;
    }

    private MockResponse upgrade(RecordedRequest request) {
        String path = request.getRequestUrl() == null ? "/" : request.getRequestUrl().encodedPath();
        if (request.getHeader("Upgrade") == null) {
            return new MockResponse().setResponseCode(404);
        }
        Peer.Kind kind;
        if (path.startsWith("/room")) {
            kind = Peer.Kind.ROOM;
        } else if (path.startsWith("/chat")) {
            kind = Peer.Kind.CHAT;
        } else {
            kind = Peer.Kind.MASTER;
        }
        return new MockResponse().withWebSocketUpgrade(new Peer(this, kind));
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
