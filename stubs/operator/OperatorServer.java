// Local stand-in for the operator's servers and the public IP-lookup and time services, for runs and tests.
// Run with the JDK alone: java stubs/operator/OperatorServer.java [httpPort, default 8780] [udpPort, default 123]
// - /source/... serves the operator's files from www/ beside this file; in text files {base} becomes
//   http://<Host>/source/, XMLTV programmes of 2000-01-01 are given for yesterday, today and tomorrow,
//   "<name>.gz" gzips "<name>", and stream/<name>.m3u8 is a live HLS playlist made from the clock.
// - /ip/json, /ip/?format=json, /ip/<ip>, /ip/v1/as/ip/<ip> answer like the IP services, from the caller's address.
// - SNTP (NTP v3/v4 server mode) on UDP 127.0.0.1:<udpPort> from this machine's clock.
// It binds 127.0.0.1 only and prints "OperatorServer ready http://127.0.0.1:PORT/" once listening.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class OperatorServer {
    static final LocalDate EPG_DAY = LocalDate.of(2000, 1, 1);
    static final Pattern PROGRAMMES = Pattern.compile("(?s)[ \\t]*<programme .*</programme>\\R?");
    static final Pattern EPG_DATE = Pattern.compile("((?:start|stop)=\")(\\d{8})");
    static final Pattern STREAM = Pattern.compile("stream/([\\w-]+)\\.m3u8");
    static final int SEGMENT_SECONDS = 6;
    static Path www;
    static int port;

    public static void main(String[] args) throws Exception {
        String source = System.getProperty("jdk.launcher.sourcefile", "stubs/operator/OperatorServer.java");
        www = Paths.get(source).toAbsolutePath().resolveSibling("www").normalize();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, args.length > 0 ? Integer.parseInt(args[0]) : 8780), 0);
        port = http.getAddress().getPort();
        http.createContext("/", ex -> send(ex, 404, "text/plain", "not found\n"));
        http.createContext("/source/", OperatorServer::source);
        http.createContext("/ip/", OperatorServer::ip);
        http.setExecutor(Executors.newFixedThreadPool(4));
        int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 123;
        try {
            DatagramSocket udp = new DatagramSocket(udpPort, loopback);
            Thread sntp = new Thread(() -> sntp(udp), "sntp");
            sntp.setDaemon(true);
            sntp.start();
        } catch (IOException e) {
            System.err.println("OperatorServer warning: no SNTP on udp port " + udpPort + ": " + e);
        }
        http.start();
        System.out.println("OperatorServer ready http://127.0.0.1:" + port + "/");
    }

    static void source(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/source/".length());
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/source/";
        Matcher stream = STREAM.matcher(path);
        if (stream.matches()) {
            send(ex, 200, "application/vnd.apple.mpegurl", hls(stream.group(1)));
            return;
        }
        boolean gzip = false;
        Path file = www.resolve(path).normalize();
        if (!Files.isRegularFile(file) && path.endsWith(".gz")) {
            file = www.resolve(path.substring(0, path.length() - 3)).normalize();
            gzip = true;
        }
        if (!file.startsWith(www) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found\n");
            return;
        }
        String name = file.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        byte[] body = Files.readAllBytes(file);
        String type = "application/octet-stream";
        if (ext.matches("txt|m3u|json|xml")) {
            String text = new String(body, StandardCharsets.UTF_8).replace("{base}", base);
            if (ext.equals("xml")) text = shiftEpg(text);
            body = text.getBytes(StandardCharsets.UTF_8);
            type = (ext.equals("txt") ? "text/plain" : ext.equals("m3u") ? "audio/x-mpegurl" : "application/" + ext) + "; charset=utf-8";
        } else if (ext.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (ext.equals("png")) {
            type = "image/png";
        }
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(body);
            }
            body = out.toByteArray();
            type = "application/gzip";
        }
        long modified = Files.getLastModifiedTime(file).toMillis();
        if (ext.equals("xml")) modified = Math.max(modified, LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
        send(ex, 200, type, body);
    }

    // Repeats the programmes of 2000-01-01 on yesterday, today and tomorrow (UTC), keeping their times of day.
    static String shiftEpg(String xml) {
        long days = ChronoUnit.DAYS.between(EPG_DAY, LocalDate.now(ZoneOffset.UTC));
        return PROGRAMMES.matcher(xml).replaceFirst(programmes -> {
            StringBuilder copies = new StringBuilder();
            for (long shift = days - 1; shift <= days + 1; shift++) {
                long by = shift;
                copies.append(EPG_DATE.matcher(programmes.group()).replaceAll(date -> date.group(1)
                        + LocalDate.parse(date.group(2), DateTimeFormatter.BASIC_ISO_DATE).plusDays(by).format(DateTimeFormatter.BASIC_ISO_DATE)));
            }
            return Matcher.quoteReplacement(copies.toString());
        });
    }

    // A live media playlist of the last three segments at the current time.
    static String hls(String name) {
        long sequence = Instant.now().getEpochSecond() / SEGMENT_SECONDS - 3;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long i = sequence; i < sequence + 3; i++) {
            playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(name).append('/').append(i).append(".ts\n");
        }
        return playlist.toString();
    }

    static void ip(HttpExchange ex) throws IOException {
        InetAddress caller = ex.getRemoteAddress().getAddress();
        String path = ex.getRequestURI().getPath().substring("/ip/".length());
        String query = ex.getRequestURI().getQuery();
        InetAddress asked = address(path.startsWith("v1/as/ip/") ? path.substring(9) : path);
        String ip = caller.getHostAddress();
        if (path.equals("json")) {
            send(ex, 200, "application/json", "{\"status\":\"success\",\"query\":\"" + ip + "\",\"ip\":\"" + ip + "\",\"country\":\"" + country(caller) + "\"}");
        } else if (path.isEmpty()) {
            boolean json = query != null && query.contains("format=json");
            send(ex, 200, json ? "application/json" : "text/plain", json ? "{\"ip\":\"" + ip + "\"}" : ip);
        } else if (asked != null && path.startsWith("v1/as/ip/")) {
            send(ex, 200, "application/json", "{\"announced\":false,\"as_number\":0,\"as_country_code\":\"None\",\"as_description\":\"Not routed\",\"ip\":\"" + asked.getHostAddress() + "\"}");
        } else if (asked != null) {
            send(ex, 200, "application/json", "{\"ip\":\"" + asked.getHostAddress() + "\",\"type\":\"" + (path.contains(":") ? "ipv6" : "ipv4") + "\",\"country_name\":\"" + country(asked) + "\"}");
        } else {
            send(ex, 404, "text/plain", "not found\n");
        }
    }

    // Only address literals, so no name is ever looked up.
    static InetAddress address(String text) {
        if (!text.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)|[\\da-fA-F]*:[\\da-fA-F:.]+")) return null;
        try {
            return InetAddress.getByName(text);
        } catch (IOException e) {
            return null;
        }
    }

    // No location data is kept here: loopback and private addresses are named as such, others as unknown.
    static String country(InetAddress address) {
        return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress() ? "Local network" : "Unknown";
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    static void sntp(DatagramSocket socket) {
        byte[] buffer = new byte[48];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                Instant received = Instant.now();
                int mode = buffer[0] & 0x07;
                if (packet.getLength() < 48 || (mode != 3 && mode != 1)) continue;
                byte[] reply = new byte[48];
                reply[0] = (byte) ((buffer[0] & 0x38) | 4); // LI 0, the client's version, mode 4 (server)
                reply[1] = 1; // stratum 1: own clock
                reply[2] = buffer[2];
                reply[3] = (byte) -20; // precision about 1 us
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, reply, 12, 4);
                // Root delay and root dispersion stay zero and the reference timestamp is the
                // receive time. An NTP server per RFC 5905 fills these fields from its own
                // synchronisation state, so a client sees a clock that is exact and has just been
                // set.
                timestamp(reply, 16, received);
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = client's transmit
                timestamp(reply, 32, received);
                timestamp(reply, 40, Instant.now());
                socket.send(new DatagramPacket(reply, 48, packet.getSocketAddress()));
            } catch (IOException e) {
                System.err.println("OperatorServer sntp: " + e);
            }
        }
    }

    // NTP timestamp: seconds since 1900 and a 32-bit binary fraction.
    static void timestamp(byte[] buffer, int offset, Instant time) {
        long seconds = time.getEpochSecond() + 2208988800L;
        long fraction = ((long) time.getNano() << 32) / 1_000_000_000L;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
