// Stand-in for the utility's server (HTTP + FTP), used for local runs and tests: not the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The meter-reading web endpoints (under /meter_read/ and /Meter_read/) and the photo FTP server,
 * both on 127.0.0.1. Answers come from the seed file (system property server.seed, by default
 * stubs/server/seed.tsv under the working directory) and from what was uploaded.
 */
public final class MeterServer {

    private static final List<String> STORED_ENDPOINTS = Arrays.asList(
            "upload_hasil_baca.php", "upload_lap_baca.php", "upload_man_baca.php", "upload_posisi.php");

    private final Seed seed;
    private final File dataDir;
    private final Map<String, List<Map<String, String>>> stored = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private FtpServer ftp;
    private int ftpPort;

    private MeterServer(Seed seed, File dataDir) {
        this.seed = seed;
        this.dataDir = dataDir.getAbsoluteFile();
        for (String endpoint : STORED_ENDPOINTS) {
            stored.put(endpoint, new ArrayList<>());
        }
    }

    public static MeterServer start(int httpPort, int ftpPort, File dataDir) throws Exception {
        File seedFile = new File(System.getProperty("server.seed", "stubs/server/seed.tsv"));
        MeterServer server = new MeterServer(Seed.read(seedFile), dataDir);
        try {
            server.startHttp(httpPort);
            server.startFtp(ftpPort);
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int ftpPort() {
        return ftpPort;
    }

    public String ftpUser() {
        return seed.single("ftp", "user");
    }

    public String ftpPassword() {
        return seed.single("ftp", "password");
    }

    /** Copies of the rows stored by one upload endpoint, in arrival order. */
    public List<Map<String, String>> stored(String endpoint) {
        List<Map<String, String>> rows = stored.get(endpoint);
        if (rows == null) {
            return new ArrayList<>();
        }
        synchronized (rows) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> row : rows) {
                copy.add(new LinkedHashMap<>(row));
            }
            return copy;
        }
    }

    public File dataDir() {
        return dataDir;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (ftp != null && !ftp.isStopped()) {
            ftp.stop();
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = Integer.getInteger("server.http.port", 6446);
        int ftpPort = Integer.getInteger("server.ftp.port", 2121);
        File dataDir = new File(System.getProperty("server.data", "target/server-data"));
        MeterServer server = start(httpPort, ftpPort, dataDir);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("HTTP on http://127.0.0.1:" + server.httpPort() + "/meter_read/ (and /Meter_read/)");
        System.out.println("FTP on 127.0.0.1:" + server.ftpPort() + ", user " + server.ftpUser()
                + ", home " + new File(dataDir.getAbsoluteFile(), "ftp"));
        System.out.println("Data in " + server.dataDir() + "; period " + period() + "; stop with Ctrl-C");
        new CountDownLatch(1).await();
    }

    /** The app's current period, "MMyyyy". */
    static String period() {
        return new SimpleDateFormat("MMyyyy").format(new Date());
    }

    // ---- HTTP ----

    private void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                try {
                    send(exchange, 500, "text/plain", "error: " + e);
                } catch (IOException | RuntimeException ignored) {
                    // the answer had already started
                }
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.startsWith("/meter_read/") || path.startsWith("/Meter_read/")
                ? path.substring("/meter_read/".length()) : "";
        if (endpoint.startsWith("upload_") && !exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "text/plain", "use POST");
            return;
        }
        Map<String, String> query = Forms.urlEncoded(exchange.getRequestURI().getRawQuery());
        if (endpoint.equals("cek_user_pm.php")) {
            send(exchange, 200, "application/json", login(query,
                    Forms.urlEncoded(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))));
        } else if (endpoint.equals("download_beban_baca.php")) {
            String pm = query.containsKey("pm") ? query.get("pm") : "";
            send(exchange, 200, "application/json", Json.array(customers(pm)));
        } else if (endpoint.equals("download_kodecatat.php")) {
            send(exchange, 200, "application/json", Json.array(seed.rows("notes")));
        } else if (endpoint.equals("download_segment.php")) {
            send(exchange, 200, "application/json", Json.array(seed.rows("segments")));
        } else if (endpoint.equals("download_keterangan.php")) {
            send(exchange, 200, "application/json", Json.array(seed.rows("keterangan")));
        } else if (endpoint.equals("upload_foto.php")) {
            uploadFoto(exchange);
        } else if (STORED_ENDPOINTS.contains(endpoint)) {
            Map<String, String> fields = new LinkedHashMap<>(query);
            fields.putAll(Forms.urlEncoded(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            uploadFields(exchange, endpoint, fields);
        } else {
            send(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    /** The password comes in the POST body only, never in the address. */
    private String login(Map<String, String> query, Map<String, String> body) {
        String username = query.getOrDefault("username", "");
        Map<String, String> reader = seed.find("readers", "username", username);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!"login".equals(query.get("aksi"))) {
            answer.put("pesan", "gagal");
            answer.put("keterangan", "Aksi tidak dikenal");
        } else if (reader == null) {
            answer.put("pesan", "gagal");
            answer.put("keterangan", "User " + username + " tidak terdaftar");
        } else if (!reader.get("password").equals(body.getOrDefault("password", ""))) {
            answer.put("pesan", "gagal");
            answer.put("keterangan", "Password salah");
        } else {
            answer.put("pesan", "ok");
            answer.put("pm", reader.get("pm"));
            answer.put("nama", reader.get("nama"));
            answer.put("tipe", reader.get("tipe"));
        }
        return Json.object(answer);
    }

    /** The reader's customers; Tgl_Rbm is this month's day "hari" of the seed. */
    private List<Map<String, String>> customers(String pm) {
        YearMonth month = YearMonth.now();
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> row : seed.rows("customers")) {
            if (row.get("Pm").equals(pm)) {
                Map<String, String> customer = new LinkedHashMap<>(row);
                int day = Integer.parseInt(customer.remove("hari"));
                customer.put("Tgl_Rbm", month.atDay(Math.min(Math.max(day, 1), month.lengthOfMonth())).toString());
                list.add(customer);
            }
        }
        return list;
    }

    private void uploadFields(HttpExchange exchange, String endpoint, Map<String, String> fields) throws IOException {
        String idlgn = value(fields, "idlgn");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (endpoint.equals("upload_hasil_baca.php")) {
            Map<String, String> customer = seed.find("customers", "idlgn", idlgn);
            if (customer == null) {
                answer.put("st", 0);
                answer.put("ket", "Idlgn " + idlgn + " tidak terdaftar");
            } else {
                store(endpoint, fields);
                answer.put("st", 1);
                answer.put("ket", "Data " + idlgn + " tersimpan" + usage(customer, fields.get("stand")));
            }
            send(exchange, 200, "application/json", "[" + Json.object(answer) + "]");
        } else if (endpoint.equals("upload_posisi.php")) {
            String user = value(fields, "user");
            boolean ok = !user.isEmpty();
            if (ok) {
                store(endpoint, fields);
            }
            answer.put("success", ok);
            answer.put("message", ok ? "Posisi " + user + " tersimpan" : "User kosong, posisi tidak disimpan");
            send(exchange, 200, "application/json", Json.object(answer));
        } else if (idlgn.isEmpty()) {
            send(exchange, 200, "text/plain", "Gagal: idlgn kosong");
        } else {
            store(endpoint, fields);
            String what = endpoint.equals("upload_lap_baca.php") ? "Laporan" : "Catatan manual";
            send(exchange, 200, "text/plain", what + " " + idlgn + " tersimpan");
        }
    }

    /** A field's value, trimmed; "" when absent. */
    private static String value(Map<String, String> fields, String name) {
        String v = fields.get(name);
        return v == null ? "" : v.trim();
    }

    /** ", pemakaian N m3" from the uploaded stand and the seed's previous stand, when both are numbers. */
    private static String usage(Map<String, String> customer, String stand) {
        try {
            long used = Math.round(Double.parseDouble(stand) - Double.parseDouble(customer.get("Stand1")));
            return ", pemakaian " + used + " m3";
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    private void uploadFoto(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        for (Forms.Part part : Forms.multipart(body, exchange.getRequestHeaders().getFirst("Content-Type"))) {
            if ("uploadedfile".equals(part.name) && part.filename != null) {
                String name = safeName(part.filename);
                if (name.isEmpty()) {
                    break;
                }
                File dir = new File(dataDir, "upload_foto");
                Files.createDirectories(dir.toPath());
                Files.write(new File(dir, name).toPath(), part.data);
                send(exchange, 200, "text/plain", "Foto " + name + " tersimpan (" + part.data.length + " byte)");
                return;
            }
        }
        send(exchange, 400, "text/plain", "Gagal: tidak ada file uploadedfile");
    }

    /** The file name without any folder, with characters outside [A-Za-z0-9._-] replaced. */
    private static String safeName(String filename) {
        String name = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return name.matches("\\.*") ? "" : name;
    }

    /** Keeps the row in memory and appends it as a JSON line to dataDir/<endpoint>.jsonl. */
    private void store(String endpoint, Map<String, String> fields) throws IOException {
        List<Map<String, String>> rows = stored.get(endpoint);
        synchronized (rows) {
            rows.add(new LinkedHashMap<>(fields));
            Files.createDirectories(dataDir.toPath());
            Files.write(new File(dataDir, endpoint.replace(".php", ".jsonl")).toPath(),
                    (Json.object(fields) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- FTP ----

    private void startFtp(int port) throws Exception {
        File home = new File(dataDir, "ftp");
        String period = period();
        List<String> folders = new ArrayList<>();
        folders.add("pelayanan/" + period + "/laporan");
        TreeSet<Character> firstDigits = new TreeSet<>();
        for (Map<String, String> row : seed.rows("customers")) {
            firstDigits.add(row.get("idlgn").charAt(0));
        }
        for (char d : firstDigits) {
            folders.add("pelayanan/" + period + "/0" + d);
            folders.add("pelayanan/" + period + "/rumah/0" + d);
        }
        for (String folder : folders) {
            Files.createDirectories(new File(home, folder).toPath());
        }

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(ftpUser());
        user.setPassword(ftpPassword());
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
        userManager.save(user);

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        data.setPassivePorts("0");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        factory.setFileSystem(new NativeFileSystemFactory());
        ftp = factory.createServer();
        ftp.start();
        ftpPort = factory.getListener("default").getPort();
    }
}
