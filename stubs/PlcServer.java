// Stand-in for the network server and the PLC behind it, used for trying and testing the program.
// It is not part of the program and is not shipped with it. Plain Java 17, no dependencies.
//
// Start (from the project folder):
//   java stubs/PlcServer.java <port> <fileFolder> [usersFile]
// e.g. java stubs/PlcServer.java 9080 /tmp/plcfiles
// It listens on 127.0.0.1:<port> only. usersFile defaults to stubs/users.txt (format described there).
// Optional settings, given as -D options before the file name:
//   -Dplc.ids=01,02           node IDs (hex) of the simulated PLCs; default 01
//   -Dplc.transferPassword=x  transfer password checked by $v (up to 6 characters); default none
//   -Dplc.devicePassword=x    device password (PWER/PW); default off
//   -Dplc.revision=nn         firmware revision answered to VM (2 digits); default 50
//   -Dplc.log=false           do not print each request and reply
//
// One port serves three things, told apart by the first request line:
//   GET /TLcomm            persistent line protocol: logon, then one request line and one reply line
//   POST /Httpcomm         HTTP tunnelling: logon (session + token), then one POST per exchange
//   POST /PC6FileServer    file service (LS, LD, SV, MD, DL) on <fileFolder>, UTF-16 bodies
// PLC requests are framed "@" + node (2 hex) + body + XOR checksum (2 hex) + "*"; several requests
// may be joined by form feeds, and the replies are joined the same way. Each PLC is a state holder
// (bits, timers, counters, variables, DM, clock, EEPROM, program image, run state); nothing of the
// ladder program is executed.

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class PlcServer {
    static Path root;
    static Path usersFile;
    static final Map<Integer, Plc> plcs = new TreeMap<>();
    static final Map<String, Session> httpSessions = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static final boolean log = !"false".equals(System.getProperty("plc.log"));
    static final String devicePassword = System.getProperty("plc.devicePassword");
    // The line protocol and /Httpcomm use the client's platform charset, which is this host's when
    // both run on one machine.
    static final Charset lineCharset = Charset.defaultCharset();

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java [-Dplc.ids=01,02] stubs/PlcServer.java <port> <fileFolder> [usersFile]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        root = Paths.get(args[1]).toAbsolutePath().normalize();
        if (!Files.isDirectory(root)) {
            System.err.println("file folder does not exist: " + root);
            System.exit(2);
        }
        usersFile = Paths.get(args.length > 2 ? args[2] : "stubs/users.txt");
        if (!Files.isReadable(usersFile)) {
            System.err.println("users file not readable: " + usersFile.toAbsolutePath());
            System.exit(2);
        }
        for (String id : System.getProperty("plc.ids", "01").split(",")) {
            int n = Integer.parseInt(id.trim(), 16) & 0xFF;
            plcs.put(n, new Plc(n, System.getProperty("plc.transferPassword", "")));
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("PLC server stand-in on 127.0.0.1:" + server.getLocalPort() + ", files in " + root
                + ", users from " + usersFile + ", PLC ids " + hexIds());
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> handle(s), "conn " + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    static String hexIds() {
        StringBuilder b = new StringBuilder();
        for (int id : plcs.keySet()) b.append(b.length() == 0 ? "" : ",").append(hex2(id));
        return b.toString();
    }

    static void log(String s) {
        if (log) System.out.println(s);
    }

    // ------------------------------------------------------------------ users

    record User(String name, int level) {}

    /** Looks the name up in the users file and compares the encoded password as a plain string. */
    static User authenticate(String name, String encoded) {
        if (name == null || encoded == null) return null;
        try {
            for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                int p1 = line.indexOf('|'), p2 = line.indexOf('|', p1 + 1);
                if (p1 < 0 || p2 < 0) continue;
                if (line.substring(0, p1).trim().equals(name) && line.substring(p2 + 1).equals(encoded)) {
                    return new User(name, Integer.parseInt(line.substring(p1 + 1, p2).trim()));
                }
            }
        } catch (IOException | NumberFormatException e) {
            System.err.println("users file: " + e);
        }
        return null;
    }

    /** One logged-on client: a socket connection or an HTTP session. */
    static final class Session {
        final User user;
        final String token;
        boolean unlocked;           // device password given

        Session(User user, String token) {
            this.user = user;
            this.token = token;
        }
    }

    // ------------------------------------------------------------------ connections

    static void handle(Socket s) {
        try (s) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String first = readLine(in, StandardCharsets.ISO_8859_1);
            if (first == null) return;
            String[] req = first.split(" ");
            if (req.length >= 2 && req[0].equals("GET") && req[1].equals("/TLcomm")) {
                lineMode(s, in, out);
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String h;
            while ((h = readLine(in, StandardCharsets.ISO_8859_1)) != null && !h.isEmpty()) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            byte[] body = readBody(in, headers);
            String path = req.length >= 2 ? req[1].split("\\?")[0] : "";
            if (req[0].equals("POST") && path.equals("/Httpcomm")) {
                String reply = httpComm(new String(body, lineCharset));
                httpReply(out, "200 OK", "text/plain", (reply + "\r\n").getBytes(lineCharset));
            } else if (req[0].equals("POST") && path.equals("/PC6FileServer")) {
                String reply = fileServer(new String(body, StandardCharsets.UTF_16));
                httpReply(out, "200 OK", "text/plain; charset=UTF-16", reply.getBytes(StandardCharsets.UTF_16));
            } else {
                log("HTTP " + first + " -> 404");
                httpReply(out, "404 Not Found", "text/plain", "Not found\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
        } catch (IOException e) {
            log("connection: " + e);
        }
    }

    static void httpReply(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + "\r\nServer: PLC server stand-in\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
    }

    /** Reads one line ending in LF (a CR before it is dropped); null at end of stream. */
    static String readLine(InputStream in, Charset cs) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        byte[] x = b.toByteArray();
        int n = x.length;
        if (n > 0 && x[n - 1] == '\r') n--;
        return new String(x, 0, n, cs);
    }

    static List<String> lines(String text) {
        List<String> list = new ArrayList<>(Arrays.asList(text.split("\n", -1)));
        for (int i = 0; i < list.size(); i++) {
            String l = list.get(i);
            if (l.endsWith("\r")) list.set(i, l.substring(0, l.length() - 1));
        }
        if (!list.isEmpty() && list.get(list.size() - 1).isEmpty()) list.remove(list.size() - 1);
        return list;
    }

    /** GET /TLcomm: header lines up to an empty line, user, encoded password; then line exchanges. */
    static void lineMode(Socket s, InputStream in, OutputStream out) throws IOException {
        String l;
        int n = 0;
        while ((l = readLine(in, lineCharset)) != null && !l.isEmpty() && ++n < 50) { }
        String user = readLine(in, lineCharset);
        String password = readLine(in, lineCharset);
        if (password == null) return;
        User u = authenticate(user, password);
        StringBuilder reply = new StringBuilder("HTTP/1.0 200 OK\r\nServer: PLC server stand-in\r\n\r\n");
        reply.append(u == null ? "ER Login failed" : "OK " + u.level()).append("\r\n");
        out.write(reply.toString().getBytes(lineCharset));
        out.flush();
        log("socket logon " + user + " -> " + (u == null ? "refused" : "level " + u.level()));
        if (u == null) return;
        s.setSoTimeout(0);
        Session session = new Session(u, "");
        while ((l = readLine(in, lineCharset)) != null) {
            if (l.equals("Quit")) {
                log("socket " + user + " Quit");
                return;
            }
            if (l.isEmpty()) continue;
            String r = exchange(session, l);
            out.write((r + "\r\n").getBytes(lineCharset));
            out.flush();
        }
    }

    /** POST /Httpcomm: a logon (user, password) or an exchange ("#" session, token, request). */
    static String httpComm(String body) {
        List<String> l = lines(body);
        if (!l.isEmpty() && l.get(0).startsWith("#")) {
            Session session = httpSessions.get(l.get(0).substring(1));
            if (session == null || l.size() < 3 || !session.token.equals(l.get(1))) {
                log("http exchange with unknown session or token");
                return "ER Not logged on";
            }
            if (l.get(2).equals("Quit")) {
                httpSessions.remove(l.get(0).substring(1));
                return "";
            }
            return exchange(session, l.get(2));
        }
        User u = l.size() >= 2 ? authenticate(l.get(0), l.get(1)) : null;
        log("http logon " + (l.isEmpty() ? "" : l.get(0)) + " -> " + (u == null ? "refused" : "level " + u.level()));
        if (u == null) return "ER Login failed";
        String id = randomHex(16), token = randomHex(16);
        httpSessions.put(id, new Session(u, token));
        return "OK " + u.level() + "\r\n" + id + "\r\n" + token;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(hex2(x));
        return s.toString();
    }

    // ------------------------------------------------------------------ framing

    /** One request line: a single request or several joined by form feeds. */
    static String exchange(Session session, String line) {
        List<String> parts = new ArrayList<>(Arrays.asList(line.split("\f", -1)));
        if (parts.size() > 1 && parts.get(parts.size() - 1).isEmpty()) parts.remove(parts.size() - 1);
        // A locked device answers PWER to the first request of the line and does nothing else.
        String first = parts.get(0);
        if (devicePassword != null && !session.unlocked && first.startsWith("@") && first.length() >= 6
                && !first.startsWith("PW", 3)) {
            String r = frame((int) hexValue(first.substring(1, 3)), "PWER");
            log("> " + line + "\n< " + r);
            return r;
        }
        StringBuilder reply = new StringBuilder();
        for (String part : parts) {
            if (reply.length() > 0) reply.append('\f');
            reply.append(single(session, part));
        }
        log("> " + line.replace('\f', '|') + "\n< " + reply.toString().replace('\f', '|'));
        return reply.toString();
    }

    static String single(Session session, String request) {
        if (!request.startsWith("@")) {
            // Unframed lines: Detect ID ("IR") and the bare device password ("PW...").
            if (request.equals("IR")) return plcs.size() == 1 ? "IR" + hex2(plcs.keySet().iterator().next()) : "";
            if (request.startsWith("PW")) return checkDevicePassword(session, request.substring(2)) ? "PWPS" : "PWFL";
            return "ER";
        }
        int len = request.length();
        int node = (int) hexValue(len >= 3 ? request.substring(1, 3) : "");
        if (node < 0) return "ER";
        if (len < 7 || request.charAt(len - 1) != '*'
                || hexValue(request.substring(len - 3, len - 1)) != checksum(request.substring(0, len - 3))) {
            log("bad frame: " + request);
            return frame(node, "ER");
        }
        Plc plc = plcs.get(node);
        // 5 characters, taken as a bare status: the PLC ID check wants a longer reply and reports
        // that the node does not answer
        if (plc == null) return "NOPLC";
        String body = request.substring(3, len - 3);
        String payload;
        synchronized (plc) {
            try {
                payload = plc.command(body, session);
            } catch (RuntimeException e) {
                payload = "ER";
            }
        }
        return frame(node, payload.isEmpty() ? "ER" : payload);
    }

    static boolean checkDevicePassword(Session session, String pw) {
        if (devicePassword == null || devicePassword.equals(pw)) {
            session.unlocked = true;
            return true;
        }
        return false;
    }

    static String frame(int node, String payload) {
        String head = "@" + hex2(node) + payload;
        return head + hex2(checksum(head)) + "*";
    }

    static int checksum(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) sum ^= s.charAt(i);
        return sum & 0xFF;
    }

    static String hex2(int v) {
        return String.format("%02X", v & 0xFF);
    }

    static String hex4(int v) {
        return String.format("%04X", v & 0xFFFF);
    }

    static String hex8(int v) {
        return String.format("%08X", v);
    }

    static String dec4(int v) {
        return String.format("%04d", Math.max(0, Math.min(9999, v)));
    }

    /** Parses hex digits only (up to 8); -1 if the text is empty or not hex. */
    static long hexValue(String s) {
        if (s.isEmpty() || s.length() > 8) return -1;
        long v = 0;
        for (char c : s.toCharArray()) {
            int d = Character.digit(c, 16);
            if (d < 0) return -1;
            v = v * 16 + d;
        }
        return v;
    }

    static int hex(String s) {
        long v = hexValue(s);
        if (v < 0) throw new IllegalArgumentException("not hex: " + s);
        return (int) v;
    }

    static int dec(String s) {
        for (char c : s.toCharArray()) if (c < '0' || c > '9') throw new IllegalArgumentException("not decimal: " + s);
        return Integer.parseInt(s);
    }

    static String printable(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c < ' ' || c == 0x7F ? ' ' : c);
        return b.toString();
    }

    // ------------------------------------------------------------------ the simulated PLC

    /** What a program transfer writes: custom-function table, timer/counter set values, code, file details. */
    static final class Program {
        int codeSize;
        final int[] functionTable = new int[256];
        final int[] timerSV = new int[256];
        final int[] counterSV = new int[256];
        final byte[] code = new byte[100_000];
        int codeEnd;
        char[] info;   // 50-character file details block, null when none

        static char[] infoBlock(String name, LocalDate fileDate, LocalDate transferDate) {
            char[] b = new char[50];
            Arrays.fill(b, ' ');
            for (int i = 0; i < name.length() && i < 42; i++) b[i < 12 ? i : i + 8] = name.charAt(i);
            putDate(b, 12, fileDate);
            putDate(b, 16, transferDate);
            return b;
        }

        static void putDate(char[] b, int at, LocalDate d) {
            b[at] = (char) ('0' + d.getDayOfMonth());
            b[at + 1] = (char) ('0' + d.getMonthValue());
            b[at + 2] = (char) ('0' + d.getYear() / 100);
            b[at + 3] = (char) ('0' + d.getYear() % 100);
        }
    }

    /** The real-time clock: a date-time that runs on from the moment it was last set. */
    static final class Rtc {
        LocalDateTime base = LocalDateTime.now();
        long baseNanos = System.nanoTime();
        int weekdayShift;

        LocalDateTime now() {
            return base.plusNanos(System.nanoTime() - baseNanos);
        }

        int weekday(LocalDateTime t) {   // 1 = Monday .. 7 = Sunday
            return Math.floorMod(t.getDayOfWeek().getValue() - 1 + weekdayShift, 7) + 1;
        }

        /** Registers: 0 hour, 1 minute, 2 second, 3 unused, 4 year, 5 month, 6 day, 7 weekday. */
        int get(int reg) {
            LocalDateTime t = now();
            return switch (reg) {
                case 0 -> t.getHour();
                case 1 -> t.getMinute();
                case 2 -> t.getSecond();
                case 3 -> 0;
                case 4 -> t.getYear();
                case 5 -> t.getMonthValue();
                case 6 -> t.getDayOfMonth();
                case 7 -> weekday(t);
                default -> throw new IllegalArgumentException("clock register " + reg);
            };
        }

        void set(int reg, int v) {
            LocalDateTime t = now().withNano(0);
            int weekday = weekday(t);
            switch (reg) {
                case 0 -> t = t.withHour(v);
                case 1 -> t = t.withMinute(v);
                case 2 -> t = t.withSecond(v);
                case 4 -> t = t.withYear(check(v, 1, 9999));
                case 5 -> t = t.withMonth(v);
                case 6 -> t = t.withDayOfMonth(v);
                case 7 -> weekday = check(v, 1, 7);
                default -> throw new IllegalArgumentException("clock register " + reg);
            }
            base = t;
            baseNanos = System.nanoTime();
            weekdayShift = weekday - t.getDayOfWeek().getValue();
        }

        static int check(int v, int lo, int hi) {
            if (v < lo || v > hi) throw new IllegalArgumentException("out of range: " + v);
            return v;
        }
    }

    static final class Plc {
        final int id;
        // inputs, outputs, relays, timers, counters, max program steps, custom functions, EEPROM words
        final int[] limits = {256, 256, 512, 128, 256, 60000, 256, 7750};
        final String model = "STANDIN1";     // 8 characters
        // firmware revision, 2 digits (the EEPROM manager needs >= 47)
        final int revision = Integer.parseInt(System.getProperty("plc.revision", "50"));
        // run status bits: 1 paused by host, 2 program checksum bad, 4 PAUSE statement,
        // 8 run-time error, 32 paused by DIP switch
        int status;
        String transferPassword;             // 6 characters, "??????" = none
        Program program = new Program();
        Program pending;                     // program being received, after a passed $v
        // bit memory, one byte per 8 bits, least significant bit first
        final int[] in = new int[32], out = new int[32], tim = new int[32], ctr = new int[32],
                rel = new int[64], p = new int[32], sys = new int[2];
        final int[] timerPV = new int[256], counterPV = new int[256];
        final int[] intVar = new int[26];
        final String[] strVar = new String[26];
        final String[] lcd = {"", "", "", ""};
        final int[] adc = new int[16], dac = new int[16], pwm = new int[8], led = new int[16], hsc = new int[8];
        final int[] dm = new int[4000];
        final int[] emInt = new int[16], emLInt = new int[16], emEvent = new int[8];
        int lastFunction = 0xFF;             // no custom function has run (nothing is executed here)
        final Rtc rtc = new Rtc();
        final int[] eepInt = new int[limits[7] + 1];          // 1-based
        final String[] eepStr = new String[limits[7] / 20 + 1];

        Plc(int id, String transferPassword) {
            this.id = id;
            this.transferPassword = pad6(transferPassword);
            Arrays.fill(strVar, "");
            Arrays.fill(eepStr, "");
            sys[0] = 1;   // always-on bit
            program.info = Program.infoBlock("EMPTY", LocalDate.now(), LocalDate.now());
        }

        static String pad6(String s) {
            StringBuilder b = new StringBuilder(s);
            while (b.length() < 6) b.append('?');
            return b.toString();
        }

        static void requireLevel(Session s, int level) {
            if (s.user.level() > level) throw new IllegalStateException("access level " + s.user.level());
        }

        Program pending() {
            if (pending == null) throw new IllegalStateException("no transfer in progress ($v not passed)");
            return pending;
        }

        /** Answers one request body; the returned payload is framed by the caller. */
        String command(String b, Session s) {
            String code = b.length() >= 2 ? b.substring(0, 2) : b;
            switch (code) {
                case "IR": return "IR" + hex2(id);
                case "PW": return checkDevicePassword(s, b.substring(2)) ? "PWPS" : "PWFL";
                case "LT": {
                    StringBuilder r = new StringBuilder("LT");
                    for (int v : limits) r.append(dec4(v));
                    return r.toString();
                }
                case "Lt": return "Lt" + hex4(limits[hex(b.substring(2, 4))]);
                case "VM": return "VM" + model + String.format("%02d", revision);
                case "C1": status &= ~(1 | 4); return "C1";
                case "C2": status |= 1; return "C2";
                case "C3": return "C3" + hex2(status) + "00";
                case "C4": return "C4";
                case "CL": return "CL";
                case "CS": {
                    requireLevel(s, 1);
                    program = pending();
                    pending = null;
                    status &= ~(2 | 8);
                    System.arraycopy(program.timerSV, 0, timerPV, 0, timerPV.length);
                    System.arraycopy(program.counterSV, 0, counterPV, 0, counterPV.length);
                    return "CS";
                }
                case "$v": {
                    requireLevel(s, 1);
                    if (!pad6(b.substring(2)).equals(transferPassword)) return "$vFL";
                    pending = new Program();
                    return "$vPS";
                }
                case "$c": {
                    if (!b.equals("$cKILL")) break;
                    requireLevel(s, 1);
                    transferPassword = "??????";
                    program = new Program();
                    pending = null;
                    status |= 2;
                    return "$c";
                }
                case "CZ": requireLevel(s, 1); pending().codeSize = hex(b.substring(2, 6)); return "CZ";
                case "CF": {
                    requireLevel(s, 1);
                    int off = hex(b.substring(2, 4));
                    for (int i = 0; i < 8; i++) pending().functionTable[off + i] = hex(b.substring(4 + 4 * i, 8 + 4 * i));
                    return "CF";
                }
                case "Wm": case "Wu": {
                    requireLevel(s, 1);
                    int i = hex(b.substring(2, 4));
                    if (i >= limits[code.equals("Wm") ? 3 : 4]) throw new IllegalArgumentException("index " + i);
                    (code.equals("Wm") ? pending().timerSV : pending().counterSV)[i] = dec(b.substring(4, 8));
                    return code;
                }
                case "CT": {
                    requireLevel(s, 1);
                    int at = dec(b.substring(2, 6)) * 10;
                    Program pr = pending();
                    for (int i = 0; i < 10; i++) pr.code[at + i] = (byte) hex(b.substring(6 + 2 * i, 8 + 2 * i));
                    pr.codeEnd = Math.max(pr.codeEnd, at + 10);
                    return "CT";
                }
                case "WF": {
                    requireLevel(s, 1);
                    int k = b.charAt(2) - '0';
                    if (k < 0 || k > 9 || b.length() != 8) throw new IllegalArgumentException(b);
                    Program pr = pending();
                    if (pr.info == null) {
                        pr.info = new char[50];
                        Arrays.fill(pr.info, ' ');
                    }
                    b.getChars(3, 8, pr.info, 5 * k);
                    return "WF";
                }
                case "RE": return program.info == null ? "ER" : "RE" + new String(program.info);
                case "RF": return "RF" + new String(program.info != null ? program.info : blankInfo());
                case "WI": case "WO": case "WR": case "WT": case "WC": {
                    int[] bank = switch (code.charAt(1)) {
                        case 'I' -> in; case 'O' -> out; case 'R' -> rel; case 'T' -> tim; default -> ctr;
                    };
                    bank[hex(b.substring(2, 4))] = hex(b.substring(4, 6)) & 0xFF;
                    return code;
                }
                case "Wr": requireLevel(s, 2); return "Wr";
                case "WV": requireLevel(s, 2); return writeVariable(b);
                case "WX": requireLevel(s, 2); return writeEeprom(b);
                case "XA": return withLength("XA" + group('i', in, 32) + group('o', out, 32) + group('t', tim, 16) + group('c', ctr, 32));
                case "XB": return withLength("XB" + group('r', rel, 64) + group('p', p, 32) + group('s', sys, 2));
                case "Xm": case "Xu": {
                    int first = hex(b.substring(2, 4)), last = hex(b.substring(4, 6));
                    int[] pv = code.equals("Xm") ? timerPV : counterPV;
                    StringBuilder r = new StringBuilder(code);
                    if (first <= last) {
                        r.append(hex2(first));
                        for (int i = first; i <= last && i < first + 62; i++) r.append(dec4(pv[i]));
                    }
                    return withLength(r.toString());
                }
                case "XV": {
                    if (b.equals("XVI")) return withLength(statusWords());
                    if (!b.startsWith("XVD")) break;
                    int addr = hex(b.substring(3, 7)), count = Math.min(32, hex(b.substring(7, 9)));
                    StringBuilder r = new StringBuilder("XVDd").append(hex4(addr));
                    for (int i = addr; i < addr + count && i < dm.length; i++) r.append(hex4(dm[i]));
                    return r.toString();
                }
                case "RN": return "RN" + hex2(lastFunction);
                case "RR": {
                    int addr = hex(b.substring(2, 6)), count = hex(b.substring(6, 10));
                    if (addr < 0x512 || addr + count > 0x512 + 8) throw new IllegalArgumentException("RR range");
                    StringBuilder r = new StringBuilder("RR00");
                    for (int i = 0; i < count; i++) r.append(hex4(rtc.get(addr - 0x512 + i)));
                    return r.toString();
                }
                case "RV": return readVariable(b);
                case "RX": return readEeprom(b);
                default: break;
            }
            return "ER";
        }

        static char[] blankInfo() {
            char[] c = new char[50];
            Arrays.fill(c, ' ');
            Arrays.fill(c, 12, 20, '0');
            return c;
        }

        /** A bank group for XA/XB: letter, start byte 00, then one 2-hex value per byte. */
        static String group(char letter, int[] bank, int count) {
            StringBuilder r = new StringBuilder().append(letter).append("00");
            for (int i = 0; i < count; i++) r.append(hex2(bank[i]));
            return r.toString();
        }

        /** Appends the 2-hex length of the unwrapped reply (payload + length + "*"), at most 255. */
        static String withLength(String payload) {
            int len = payload.length() + 3;
            if (len > 255) throw new IllegalStateException("X reply too long");
            return payload + hex2(len);
        }

        /** XVI: runs of non-zero words of the integers (high word first), ADC, DAC, PWM and HSC. */
        String statusWords() {
            int[] ints = new int[52], hscWords = new int[8];
            for (int k = 0; k < 26; k++) {
                ints[2 * k] = intVar[k] >>> 16;
                ints[2 * k + 1] = intVar[k] & 0xFFFF;
            }
            for (int k = 0; k < 4; k++) {
                hscWords[2 * k] = hsc[k] >>> 16;
                hscWords[2 * k + 1] = hsc[k] & 0xFFFF;
            }
            StringBuilder r = new StringBuilder("XVI");
            Object[][] kinds = {{'i', ints}, {'a', adc}, {'d', dac}, {'p', pwm}, {'h', hscWords}};
            for (Object[] kind : kinds) {
                int[] w = (int[]) kind[1];
                for (int i = 0; i < w.length; ) {
                    if ((w[i] & 0xFFFF) == 0) { i++; continue; }
                    if (r.length() + 3 + 4 > 252) return r.toString();   // no room for more
                    r.append((char) kind[0]).append(hex2(i));
                    while (i < w.length && (w[i] & 0xFFFF) != 0 && r.length() + 4 <= 252) r.append(hex4(w[i++]));
                    if (i < w.length && (w[i] & 0xFFFF) != 0) return r.toString();
                }
            }
            return r.toString();
        }

        /** Indexed variables by type code (the order of the variable type names), n 1-based. */
        int get(int type, int n) {
            int i = n - 1;
            return switch (type) {
                case 0x00 -> dm[i];
                case 0x01, 0x02, 0x03, 0x04, 0x05 -> {
                    int[] bank = bitBank(type);
                    yield bank[2 * i] | bank[2 * i + 1] << 8;
                }
                case 0x06 -> timerPV[i];
                case 0x07 -> counterPV[i];
                case 0x08 -> { if (n < 1 || n > 3) throw new IllegalArgumentException("TIME"); yield rtc.get(i); }
                case 0x09 -> { if (n < 1 || n > 4) throw new IllegalArgumentException("DATE"); yield rtc.get(4 + i); }
                case 0x0A -> hsc[i];
                case 0x0B -> adc[i];
                case 0x0C -> dac[i];
                case 0x0D -> pwm[i];
                case 0x0E -> led[i];
                case 0x0F -> emInt[i];
                case 0x10 -> emLInt[i];
                case 0x11 -> emEvent[i];
                default -> throw new IllegalArgumentException("type " + type);
            };
        }

        void set(int type, int n, int v) {
            int i = n - 1;
            switch (type) {
                case 0x00 -> dm[i] = v & 0xFFFF;
                case 0x01, 0x02, 0x03, 0x04, 0x05 -> {
                    int[] bank = bitBank(type);
                    if (i < 0 || 2 * i + 1 >= bank.length) throw new IllegalArgumentException("index " + n);
                    bank[2 * i] = v & 0xFF;
                    bank[2 * i + 1] = (v >> 8) & 0xFF;
                }
                case 0x06 -> timerPV[i] = v & 0xFFFF;
                case 0x07 -> counterPV[i] = v & 0xFFFF;
                case 0x08 -> { if (n < 1 || n > 3) throw new IllegalArgumentException("TIME"); rtc.set(i, v); }
                case 0x09 -> { if (n < 1 || n > 4) throw new IllegalArgumentException("DATE"); rtc.set(4 + i, v); }
                case 0x0A -> hsc[i] = v;
                case 0x0B -> adc[i] = v & 0xFFFF;
                case 0x0C -> dac[i] = v & 0xFFFF;
                case 0x0D -> pwm[i] = v & 0xFFFF;
                case 0x0E -> led[i] = v & 0xFFFF;
                case 0x0F -> emInt[i] = v & 0xFFFF;
                case 0x10 -> emLInt[i] = v;
                case 0x11 -> emEvent[i] = v & 0xFFFF;
                default -> throw new IllegalArgumentException("type " + type);
            }
        }

        int[] bitBank(int type) {
            return switch (type) {
                case 0x01 -> in; case 0x02 -> out; case 0x03 -> rel; case 0x04 -> tim; default -> ctr;
            };
        }

        static boolean isLong(int type) {
            return type == 0x0A || type == 0x10;
        }

        String writeVariable(String b) {
            switch (b.substring(0, 3)) {
                case "WVI": {
                    int k = letter(b.charAt(3));
                    if (b.length() != 12) throw new IllegalArgumentException(b);
                    intVar[k] = hex(b.substring(4, 12));
                    return "WVI";
                }
                case "WV$": strVar[letter(b.charAt(3))] = b.substring(4); return "WV$";
                case "WVD": {
                    if (b.length() != 11) throw new IllegalArgumentException(b);
                    set(0x00, hex(b.substring(3, 7)), hex(b.substring(7, 11)));
                    return "WVD";
                }
                case "WVH": {   // n in decimal, then 8 hex
                    if (b.length() < 12) throw new IllegalArgumentException(b);
                    set(0x0A, dec(b.substring(3, b.length() - 8)), hex(b.substring(b.length() - 8)));
                    return "WVH";
                }
                case "WVS": {
                    int type = hex(b.substring(3, 5)), n = hex(b.substring(5, 7));
                    String value = b.substring(7);
                    if (value.length() != (isLong(type) ? 8 : 4)) throw new IllegalArgumentException(b);
                    set(type, n, hex(value));
                    return "WVS";
                }
                default: return "ER";
            }
        }

        String readVariable(String b) {
            if (b.equals("RVL")) {
                StringBuilder r = new StringBuilder("RVL");
                for (int c : led) r.append(c == 0 ? ' ' : (char) c);
                return printable(r.toString());
            }
            if (b.startsWith("RV$") && b.length() == 4) {
                char c = b.charAt(3);
                if (c >= '1' && c <= '4') return "RV$" + printable(lcd[c - '1']);
                return "RV$" + printable(strVar[letter(c)]);
            }
            if (b.startsWith("RVS") && b.length() == 7) {
                int type = hex(b.substring(3, 5)), v = get(type, hex(b.substring(5, 7)));
                return "RVS" + (isLong(type) ? hex8(v) : hex4(v));
            }
            return "ER";
        }

        static int letter(char c) {
            if (c < 'A' || c > 'Z') throw new IllegalArgumentException("variable " + c);
            return c - 'A';
        }

        String readEeprom(String b) {
            if (b.startsWith("RXI") && b.length() == 9) {
                int addr = hex(b.substring(3, 7)), count = hex(b.substring(7, 9));
                if (addr < 1 || count < 1 || count > 32 || addr + count - 1 > limits[7]) throw new IllegalArgumentException(b);
                StringBuilder r = new StringBuilder("RXI");
                for (int i = 0; i < count; i++) r.append(hex4(eepInt[addr + i]));
                return r.toString();
            }
            if (b.startsWith("RX$") && b.length() == 7) {
                int n = hex(b.substring(3, 7));
                if (n < 1) throw new IllegalArgumentException(b);
                return "RX$" + eepStr[n];
            }
            return "ER";
        }

        String writeEeprom(String b) {
            if (b.startsWith("WXI")) {
                int addr = hex(b.substring(3, 7)), count = hex(b.substring(7, 9));
                if (addr < 1 || count < 1 || addr + count - 1 > limits[7] || b.length() != 9 + 4 * count)
                    throw new IllegalArgumentException(b);
                for (int i = 0; i < count; i++) eepInt[addr + i] = hex(b.substring(9 + 4 * i, 13 + 4 * i));
                return "WXI";
            }
            if (b.startsWith("WX$")) {
                int n = hex(b.substring(3, 7));
                if (n < 1) throw new IllegalArgumentException(b);
                eepStr[n] = b.substring(7);
                return "WX$";
            }
            return "ER";
        }
    }

    // ------------------------------------------------------------------ file service

    /** POST /PC6FileServer: user, encoded password, command line [, file lines up to "."]. */
    static String fileServer(String body) {
        List<String> l = lines(body);
        String cmd = l.size() >= 3 ? l.get(2) : "";
        User u = l.size() >= 3 ? authenticate(l.get(0), l.get(1)) : null;
        String reply;
        if (u == null) {
            reply = "ER Login failed\r\nFailed\r\n";
        } else {
            reply = fileCommand(u, cmd, l);
        }
        log("file " + (l.isEmpty() ? "" : l.get(0)) + ": " + cmd + " -> " + reply.split("\r\n", 3)[0]
                + (reply.split("\r\n").length > 1 ? " / " + reply.split("\r\n")[1] : ""));
        return reply;
    }

    static String fileCommand(User u, String cmd, List<String> l) {
        String ok = "OK " + u.level() + "\r\n";
        String op = cmd.length() >= 2 ? cmd.substring(0, 2) : cmd;
        String arg = cmd.length() > 3 ? cmd.substring(3) : "";
        try {
            Path path = resolve(arg);
            switch (op) {
                case "LS": {
                    if (!Files.isDirectory(path)) return "ER No such directory\r\n";
                    StringBuilder r = new StringBuilder(ok);
                    try (Stream<Path> list = Files.list(path)) {
                        list.sorted().forEach(x -> r.append(x.getFileName()).append(Files.isDirectory(x) ? "/" : "").append("\r\n"));
                    }
                    return r.toString();
                }
                case "LD": {
                    if (!Files.isRegularFile(path)) return "ER No such file\r\n";
                    StringBuilder r = new StringBuilder(ok);
                    for (String line : lines(readText(path))) r.append(line).append("\r\n");
                    return r.toString();
                }
                case "SV": case "MD": case "DL": {
                    if (u.level() > 2) return "ER Access denied\r\nAccess denied\r\n";
                    if (path.equals(root)) return ok + "Failed: no name\r\n";
                    if (op.equals("SV")) {
                        StringBuilder text = new StringBuilder();
                        for (int i = 3; i < l.size() && !l.get(i).equals("."); i++) text.append(l.get(i)).append("\r\n");
                        Files.write(path, text.toString().getBytes(StandardCharsets.UTF_16));
                    } else if (op.equals("MD")) {
                        Files.createDirectory(path);
                    } else {
                        Files.delete(path);   // fails on a non-empty folder
                    }
                    return ok + "Success\r\n";
                }
                default: return "ER Unknown command\r\nFailed\r\n";
            }
        } catch (IOException | IllegalArgumentException e) {
            String why = e.getClass().getSimpleName();
            // LS and LD report a failure on the first line; SV, MD and DL on the second.
            return op.equals("LS") || op.equals("LD") ? "ER " + why + "\r\n" : ok + "Failed: " + why + "\r\n";
        }
    }

    /** Maps a client path ("", "/", "sub//", "sub/name.PC6") into the file folder; ".." is refused. */
    static Path resolve(String clientPath) {
        Path p = root;
        for (String part : clientPath.replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..") || part.contains(":")) throw new IllegalArgumentException("bad path");
            p = p.resolve(part);
        }
        p = p.normalize();
        if (!p.startsWith(root)) throw new IllegalArgumentException("bad path");
        return p;
    }

    /** Files saved here are UTF-16 with a byte-order mark; other files are read as ISO-8859-1. */
    static String readText(Path path) throws IOException {
        byte[] b = Files.readAllBytes(path);
        if (b.length >= 2 && ((b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) || (b[0] == (byte) 0xFF && b[1] == (byte) 0xFE))) {
            return new String(b, StandardCharsets.UTF_16);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }
}
