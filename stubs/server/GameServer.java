// Stand-in for the game server and the asset/content hosts (not the real service). It serves
// the paths the app calls, on 127.0.0.1, and is reached as an HTTP proxy: start() sets
// http.proxyHost/http.proxyPort so OkHttp and HttpURLConnection send every http:// request here
// whatever the host name. Players, saved words and tokens live in memory only. Words come from
// words.tsv next to this file; pictures are small solid-colour PNGs made in code.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {

    /** A player, found by email; ids are given in order from 1. */
    public static final class Player {
        public final String id, email;
        public String name = "";
        /** The word objects last sent for each word id, as sent (keys wordId, isGuessed, ...). */
        public final Map<Integer, Map<String, Object>> words = new LinkedHashMap<>();
        /** Word sets already handed to this player. */
        public final Set<Integer> sets = new TreeSet<>();
        /** The whole userWords object of the last save (levelId, tcoins, ...). */
        public Map<String, Object> lastSave;

        Player(String id, String email) { this.id = id; this.email = email; }
    }

    public final int port;
    /** Each request as path plus "?query" when there is one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<Player> players = new ArrayList<>();
    /** Registration token by userid. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** Rows of words.tsv: WordID, WORD, Sentence_For_Hint, WordPoolId, Set. */
    public final List<String[]> words = new ArrayList<>();

    private final HttpServer http;
    private final String oldHost = System.getProperty("http.proxyHost"), oldPort = System.getProperty("http.proxyPort");

    public static GameServer start() throws IOException { return new GameServer(); }

    private GameServer() throws IOException {
        InputStream in = GameServer.class.getResourceAsStream("words.tsv");
        String tsv = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                : Files.readString(new File(System.getProperty("gameserver.words", "stubs/server/words.tsv")).toPath());
        for (String line : tsv.split("\r?\n"))
            if (!line.isBlank() && !line.startsWith("#")) words.add(line.split("\t"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            try { handle(x); } catch (Exception e) { e.printStackTrace(); send(x, 500, "text/plain", String.valueOf(e).getBytes()); }
        });
        http.start();
        port = http.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Stops the server and puts back the proxy properties found at start. */
    public void stop() {
        http.stop(0);
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    private static void restore(String k, String v) {
        if (v == null) System.clearProperty(k); else System.setProperty(k, v);
    }

    public static void main(String[] args) throws Exception {
        GameServer s = start();
        System.out.println("GameServer on 127.0.0.1:" + s.port + " (use it as HTTP proxy; Ctrl-C stops)");
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        URI u = x.getRequestURI();
        String path = u.getPath(), q = u.getRawQuery();
        requests.add(path + (q == null ? "" : "?" + q));
        Map<String, List<String>> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        params(p, new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        params(p, q);
        switch (path) {
            case "/account/NativeExternalLogin": json(x, login(p)); return;
            case "/game/saveuserwords": json(x, save(p)); return;
            case "/game/getuserwords": {
                Player pl = find(get(p, "mailid"));
                json(x, ok(pl == null ? "" : userData(pl)));
                return;
            }
            case "/game/getgamewords": json(x, ok(nextSet(player(get(p, "mailid"))))); return;
            case "/game/getgamewordsnewset": json(x, newSet(p)); return;
            case "/game/saveregistrationtoken": {
                String t = get(p, "registrationToken");
                if (t.isEmpty()) { json(x, "{\"success\":0,\"message\":\"registrationToken missing\"}"); return; }
                tokens.put(get(p, "userid"), t);
                json(x, ok(null));
                return;
            }
            case "/content/gamewords/1450xywtnza.zip": zip(x, words, ""); return;
            case "/content/images/WordsImages.zip": zip(x, words, "WordsImages/"); return;
        }
        if (path.matches("/assets/\\d+\\.zip")) {
            String[] w = word(Integer.parseInt(path.substring(8, path.length() - 4)));
            if (w != null) { zip(x, Collections.singletonList(w), ""); return; }
        }
        send(x, 404, "text/plain", ("Not found: " + path).getBytes());
    }

    // ---- answers

    private String login(Map<String, List<String>> p) {
        String email = get(p, "Email");
        if (email.isEmpty()) return "{\"success\":0,\"message\":\"Email missing\"}";
        Player pl = player(email);
        String name = (get(p, "FirstName") + " " + get(p, "LastName")).trim();
        if (!name.isEmpty()) pl.name = name;
        return "{\"success\":1,\"message\":\"Success\",\"userDetails\":{\"user_id\":" + q(pl.id)
                + ",\"user_name\":" + q(pl.name) + "}}";
    }

    @SuppressWarnings("unchecked")
    private String save(Map<String, List<String>> p) {
        String email = get(p, "mailid");
        if (email.isEmpty()) return "{\"success\":0,\"message\":\"mailid missing\"}";
        Map<String, Object> all;
        try {
            all = (Map<String, Object>) java.util.Objects.requireNonNull(new J(get(p, "userWords")).v(), "null");
        } catch (RuntimeException e) {
            return "{\"success\":0,\"message\":" + q("Invalid userWords: " + e) + "}";
        }
        Player pl = player(email);
        Object list = all.get("UserWords");
        if (list instanceof List)
            for (Object o : (List<Object>) list)
                if (o instanceof Map) pl.words.put(num(((Map<String, Object>) o).get("wordId")), (Map<String, Object>) o);
        pl.lastSave = all;
        return ok(null);
    }

    /** UserWords as kept; TCoins = 1 per guessed word (the app gives 1 coin per solved word);
     * Del = ids of finished words (guessed, or 3 or more attempts), which the app removes. */
    private String userData(Player pl) {
        StringBuilder b = new StringBuilder("{\"UserWords\":["), del = new StringBuilder();
        int coins = 0;
        for (Map.Entry<Integer, Map<String, Object>> e : pl.words.entrySet()) {
            Map<String, Object> m = e.getValue();
            String[] w = word(e.getKey());
            boolean guessed = truth(m.get("isGuessed"));
            int attempts = num(m.get("numOfAttempts"));
            String sentence = str(m.get("sentence"));
            if (guessed) coins++;
            if (guessed || attempts >= 3) del.append(del.length() > 0 ? "," : "").append(e.getKey());
            if (b.charAt(b.length() - 1) != '[') b.append(',');
            b.append("{\"WordId\":").append(e.getKey())
                    .append(",\"Word\":").append(q(w == null ? "" : w[1]))
                    .append(",\"Sentence\":").append(q(!sentence.isEmpty() || w == null ? sentence : w[2]))
                    .append(",\"PoolId\":").append(q(w == null ? "" : w[3]))
                    .append(",\"NumOfAttempts\":").append(attempts)
                    .append(",\"LastAttemptDate\":").append(q("/Date(" + millis(str(m.get("lastAttemptDate"))) + ")/"))
                    .append(",\"IsGuessed\":").append(guessed)
                    .append(",\"SolvedIn\":").append(num(m.get("solvedIn")))
                    .append(",\"TotKeyStrokes\":").append(num(m.get("totKeyStrokes"))).append('}');
        }
        return b.append("],\"TCoins\":").append(coins).append(",\"Del\":[").append(del).append("]}").toString();
    }

    /** ?mailId=..&set=1&set=2 gives the named sets; ?userid=.. gives the next set not yet given. */
    private String newSet(Map<String, List<String>> p) {
        List<String> named = p.get("set");
        if (named == null) {
            Player pl = null;
            for (Player o : players) if (o.id.equals(get(p, "userid"))) pl = o;
            return pl == null ? "{\"success\":0,\"message\":\"Unknown userid\",\"data\":\"\"}" : ok(nextSet(pl));
        }
        Player pl = player(get(p, "mailId"));
        Set<Integer> sets = new TreeSet<>();
        for (String s : named) try { sets.add(Integer.parseInt(s.trim())); } catch (NumberFormatException e) { }
        pl.sets.addAll(sets);
        return ok(wordList(sets));
    }

    private String nextSet(Player pl) {
        for (String[] w : words) {
            int set = Integer.parseInt(w[4].trim());
            if (!pl.sets.contains(set)) {
                pl.sets.add(set);
                return wordList(Set.of(set));
            }
        }
        return "";
    }

    private String wordList(Set<Integer> sets) {
        StringBuilder b = new StringBuilder();
        for (String[] w : words)
            if (sets.contains(Integer.parseInt(w[4].trim())))
                b.append(b.length() > 0 ? "," : "").append("{\"WordId\":").append(w[0]).append(",\"Word\":").append(q(w[1]))
                        .append(",\"Sentence\":").append(q(w[2])).append(",\"PoolId\":").append(q(w[3]))
                        .append(",\"Go\":").append(q(go(Integer.parseInt(w[0]), w[1]))).append('}');
        return b.length() == 0 ? "" : "[" + b + "]";
    }

    /** 14 letter tiles (two rows of 7): the word's letters plus random fill, shuffled by word id. */
    static String go(int id, String word) {
        List<Character> l = new ArrayList<>();
        for (char c : word.toUpperCase().toCharArray()) l.add(c);
        Random r = new Random(id);
        while (l.size() < 14) l.add((char) ('A' + r.nextInt(26)));
        Collections.shuffle(l, r);
        StringBuilder b = new StringBuilder();
        for (char c : l) b.append(c);
        return b.toString();
    }

    /** {"success":1,"message":"Success"} plus "data" as a JSON string when data is not null. */
    private static String ok(String data) {
        return "{\"success\":1,\"message\":\"Success\"" + (data == null ? "" : ",\"data\":" + q(data)) + "}";
    }

    // ---- zips of pictures: {Word}1.jpg .. {Word}4.jpg, Word as StringUtils.uppercaseFirstLetterOfSentence(word.toLowerCase())

    private static final int[] COLOURS = {0xE53935, 0x43A047, 0x1E88E5, 0xFDD835};

    private void zip(HttpExchange x, List<String[]> list, String folder) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            if (!folder.isEmpty()) z.putNextEntry(new ZipEntry(folder));
            for (String[] w : list) {
                String name = w[1].substring(0, 1).toUpperCase() + w[1].substring(1).toLowerCase();
                for (int k = 1; k <= 4; k++) {
                    z.putNextEntry(new ZipEntry(folder + name + k + ".jpg"));
                    z.write(png(COLOURS[k - 1]));
                }
            }
        }
        send(x, 200, "application/zip", b.toByteArray());
    }

    /** An 8x8 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int n = 8, row = 1 + 3 * n;
        byte[] raw = new byte[n * row];
        for (int i = 0; i < n * n; i++) {
            int o = i / n * row + 1 + 3 * (i % n);
            raw[o] = (byte) (rgb >> 16); raw[o + 1] = (byte) (rgb >> 8); raw[o + 2] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
        b.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(b, "IHDR", new byte[]{0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 2, 0, 0, 0});
        chunk(b, "IDAT", z.toByteArray());
        chunk(b, "IEND", new byte[0]);
        return b.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream b, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(data);
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) c.getValue());
    }

    // ---- helpers

    private Player find(String email) {
        for (Player pl : players) if (pl.email.equalsIgnoreCase(email)) return pl;
        return null;
    }

    private Player player(String email) {
        Player pl = find(email);
        if (pl == null) players.add(pl = new Player(String.valueOf(players.size() + 1), email));
        return pl;
    }

    private String[] word(int id) {
        for (String[] w : words) if (Integer.parseInt(w[0].trim()) == id) return w;
        return null;
    }

    /** Form bodies and query strings both decode '+' as space and %XX escapes. */
    private static void params(Map<String, List<String>> p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            p.computeIfAbsent(k, z -> new ArrayList<>()).add(v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String get(Map<String, List<String>> p, String k) {
        List<String> l = p.get(k);
        return l == null ? "" : l.get(0).trim();
    }

    /** "yyyy-MM-dd HH:mm:ss" (the app's date form) or milliseconds; anything else is now. */
    private static long millis(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            try { return Long.parseLong(s.replace("/Date(", "").replace(")/", "")); }
            catch (NumberFormatException f) { return System.currentTimeMillis(); }
        }
    }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try { return (int) Double.parseDouble(str(o)); } catch (NumberFormatException e) { return 0; }
    }

    /** true, "true", or a non-zero number (the app sends a boolean or 0/1). */
    private static boolean truth(Object o) {
        return Boolean.TRUE.equals(o) || "true".equalsIgnoreCase(str(o)) || num(o) != 0;
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static void json(HttpExchange x, String body) throws IOException {
        send(x, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers Double. */
    private static final class J {
        final String s;
        int i;

        J(String s) { this.s = s; }

        char c() {
            while (i < s.length() && s.charAt(i) <= ' ') i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        void eat(char e) {
            if (c() != e) throw new IllegalArgumentException("expected " + e + " at " + i);
            i++;
        }

        Object v() {
            char c = c();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (c() != '}') do { String k = (String) v(); eat(':'); m.put(k, v()); } while (c() == ',' && i++ >= 0);
                eat('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (c() != ']') do l.add(v()); while (c() == ',' && i++ >= 0);
                eat(']');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; ) {
                    char d = s.charAt(i++);
                    if (d == '\\') {
                        d = s.charAt(i++);
                        if (d == 'u') { d = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                        else d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int st = i;
            while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(st, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            return Double.valueOf(t);
        }
    }
}
