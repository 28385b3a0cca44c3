/*
 * Stand-in for the operators' community server that the game's community client talks to (the
 * real server can't be had). A plain JDK program, not part of the game jar: the build keeps it out
 * of the jar and compiles it with the tests, which start it in-process.
 *
 * Start it (from the project folder; JDK 11 or later):
 *     java stubs/server/community/CommunityServer.java [port]        (port 8765 when none is given)
 * and give the game the JAD attribute  COMMUNITYSERVER: http://localhost:<port>/
 *
 * It keeps, in memory and for each community (the game's OPERATORCOMMUNITY), the players with
 * their handset, name, PIN (the numeric second field of CNG, SPR and NXT), best score and rating.
 * Every request is "GET /<command>?op=<community>&dev=<handset id>&..." and is answered with
 * "key=value" lines, the first one "status=<n>": 0 done, -40 unknown player (handset not
 * signed in), below -40 refused, with a "message" line saying why.
 *   whoami                 the name signed in on this handset
 *   login  name [pin]      registers the name, or signs in with it (the PIN must match)
 *   rate   rating          keeps the player's rating of the game, 1 to 10 (1 to 5 in IPC)
 *   score  score           keeps the player's best score; answers the player's rank
 *   board  [start]         up to 10 entries "entry=<score> <name>" by rank from start, and the
 *                          player's own rank ("rank=0": none)
 *   lobby                  the community's other players, one "player=<name>" line each
 */
package community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityServer {
    /** How many entries one leaderboard answer holds. */
    static final int BOARD_SIZE = 10;

    static class Player {
        String community, name, pin, device;
        int score = -1;
        long scoreTime;
        int scoresSent;
        int rating;
    }

    private final HttpServer http;
    private final List<Player> players = new ArrayList<>();
    private long clock;

    /** Starts serving on the given port (0: any free port). */
    public CommunityServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CommunityServer server = new CommunityServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("community server on http://localhost:" + server.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String command = exchange.getRequestURI().getPath().substring(1);
        String answer;
        synchronized (this) {
            answer = answer(command, q.getOrDefault("op", ""), q.getOrDefault("dev", ""), q);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String command, String community, String device, Map<String, String> q) {
        Player me = null;
        for (Player p : players) {
            if (p.community.equals(community) && device.equals(p.device)) {
                me = p;
            }
        }
        switch (command) {
            case "whoami":
                return me == null ? refuse(-40, "Unknown player.") : "status=0\nname=" + me.name + "\n";
            case "login":
                return login(community, device, q.getOrDefault("name", "").trim(), q.get("pin"));
            case "rate": {
                if (me == null) {
                    return refuse(-40, "Unknown player.");
                }
                int rating = number(q.get("rating"));
                if (rating < 1 || rating > (community.equals("IPC") ? 5 : 10)) {
                    return refuse(-43, "No such rating.");
                }
                me.rating = rating;
                return "status=0\n";
            }
            case "score": {
                if (me == null) {
                    return refuse(-40, "Unknown player.");
                }
                int score = number(q.get("score"));
                if (score < 0) {
                    return refuse(-43, "No such score.");
                }
                me.scoresSent++;
                if (score > me.score) {
                    me.score = score;
                    me.scoreTime = ++clock;
                }
                return "status=0\nrank=" + (ranking(community).indexOf(me) + 1) + "\n";
            }
            case "board": {
                List<Player> ranking = ranking(community);
                int start = Math.max(0, number(q.getOrDefault("start", "0")));
                StringBuilder b = new StringBuilder("status=0\nrank=" + (ranking.indexOf(me) + 1) + "\n");
                for (int i = start; i < ranking.size() && i < start + BOARD_SIZE; i++) {
                    b.append("entry=").append(ranking.get(i).score).append(' ').append(ranking.get(i).name).append('\n');
                }
                return b.toString();
            }
            case "lobby": {
                StringBuilder b = new StringBuilder("status=0\n");
                for (Player p : players) {
                    if (p.community.equals(community) && p != me) {
                        b.append("player=").append(p.name).append('\n');
                    }
                }
                return b.toString();
            }
            default:
                return "";
        }
    }

    /** Registers a new name on this handset, or signs the handset in under a known one. */
    private String login(String community, String device, String name, String pin) {
        if (!name.matches("[\\p{L}\\p{N} ._-]{1,16}")) {
            return refuse(-43, "A name has 1 to 16 letters or digits.");
        }
        if (pin != null && !pin.matches("[0-9]{1,10}")) {
            return refuse(-43, "A PIN has 1 to 10 digits.");
        }
        Player known = null;
        for (Player p : players) {
            if (p.community.equals(community) && p.name.equalsIgnoreCase(name)) {
                known = p;
            }
        }
        String welcome;
        if (known == null) {
            known = new Player();
            known.community = community;
            known.name = name;
            known.pin = pin;
            players.add(known);
            welcome = "Welcome, " + name + "! You are registered.";
        } else if (known.pin != null ? known.pin.equals(pin) : device.equals(known.device)) {
            welcome = "Welcome back, " + known.name + "!";
        } else {
            return known.pin != null ? refuse(-42, "Wrong PIN for " + known.name + ".")
                    : refuse(-41, "The name " + known.name + " is taken.");
        }
        for (Player p : players) {
            if (p.community.equals(community) && device.equals(p.device)) {
                p.device = null;
            }
        }
        known.device = device;
        return "status=0\nname=" + known.name + "\nmessage=" + welcome + "\n";
    }

    /** The community's players with a score, best first; of equal scores the earlier first. */
    private List<Player> ranking(String community) {
        List<Player> ranking = new ArrayList<>();
        for (Player p : players) {
            if (p.community.equals(community) && p.score >= 0) {
                ranking.add(p);
            }
        }
        ranking.sort((a, b) -> a.score != b.score ? b.score - a.score : Long.compare(a.scoreTime, b.scoreTime));
        return ranking;
    }

    private static String refuse(int status, String message) {
        return "status=" + status + "\nmessage=" + message + "\n";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
