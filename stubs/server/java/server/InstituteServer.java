/*
 * Stand-in for the institute's server, so the app can be run and tested without the real one.
 * It answers the same POST /api/<tag> requests (form fields AES/CBC encrypted and Base64 encoded)
 * with replies computed from stubs/server/data.json, keeps OTPs and login sessions in memory,
 * prints each OTP on the console as the SMS gateway would send it, and serves placeholder PNGs
 * for the image URLs under /images/ and for the thumbnails of its videos under /vi/<video id>/
 * (YouTube's thumbnail paths, for clients that route that host here).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import server.ServerData.Student;

/**
 * Answers the app's API: handleApi decodes each /api/<tag> request with readFields, answer routes
 * it to one service method, and send writes the JsonObject back. OTPs, FCM ids and open sessions
 * live only in this instance's concurrent maps, shared by the handler threads of the cached pool.
 * Construction binds the port and starts serving at once; stop closes the listener and interrupts
 * the pool.
 */
public class InstituteServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";
    /**
     * The message forStudent returns, with status "false", when no user linked to the student has
     * an open session.
     */
    public static final String SESSION_EXPIRED = "Your session has expired, please login again";

    private static final byte[] KEY = "InstituteAesKey1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "InstituteAesIv01".getBytes(StandardCharsets.UTF_8);
    /**
     * Each code's index here gives BatchDays in attendance their order, Monday first.
     */
    private static final List<String> DAY_CODES = List.of("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su");

    private final ServerData data;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    /**
     * Both maps hold the latest code: otpByUser is what VerifyOtp checks and loses the code once
     * used, while otpByMobile is read only by lastOtp and keeps it.
     */
    private final Map<String, String> otpByUser = new ConcurrentHashMap<>();
    private final Map<String, String> otpByMobile = new ConcurrentHashMap<>();
    private final Map<String, String> gcmIdByUser = new ConcurrentHashMap<>();
    /**
     * Ids of users who verified an OTP and have not been logged out since; forStudent consults it.
     */
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public InstituteServer(int port, Path dataFile) throws IOException {
        // The data is loaded before the port is bound, so an unreadable file fails without leaving
        // a socket open.
        data = ServerData.load(dataFile);
        // A backlog of 0 lets the system choose the queue length.
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/api/", this::handleApi);
        http.createContext("/images/", this::handleImage);
        http.createContext("/vi/", this::handleThumbnail);
        http.setExecutor(executor);
        http.start();
        // port() reads the bound address, which differs from the argument when 0 asked for any
        // free port.
        System.out.println("[server] listening on port " + port() + ", data " + dataFile);
    }

    public static void main(String[] args) throws IOException {
        // Optional arguments: the port first, then the data file path.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        new InstituteServer(port, dataFile);
    }

    /** Starts a server on the port (0 = any free port) with the default data file. */
    public static InstituteServer start(int port) {
        return start(port, Paths.get(DEFAULT_DATA_FILE));
    }

    public static InstituteServer start(int port, Path dataFile) {
        try {
            return new InstituteServer(port, dataFile);
        } catch (IOException e) {
            // Wrapped unchecked so callers such as tests need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for open exchanges, and shutdownNow
        // interrupts the handler threads.
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last OTP sent to this mobile number, or null if none was sent. */
    public String lastOtp(String mobile) {
        // Unlike the code VerifyOtp checks, this one survives verification, so it can still be
        // read after a successful login.
        return otpByMobile.get(mobile);
    }

    // ---------------------------------------------------------------- encryption

    public static String encrypt(String plain) {
        try {
            // The inverse of decrypt: UTF-8 bytes, AES/CBC with PKCS5 padding under KEY and IV,
            // then standard Base64.
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a field value; an empty or undecryptable value gives "". */
    public static String decrypt(String encoded) {
        try {
            // A '+' sent without URL encoding arrives as a space; line breaks are ignored.
            String clean = encoded.replace(' ', '+').replaceAll("[\\r\\n]", "");
            // The decrypted text is trimmed, so surrounding whitespace in the plain value is
            // dropped.
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(clean));
            return new String(bytes, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Bad Base64, a wrong length or padding, and null input all end here as "".
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher for each call, since a Cipher keeps state between calls and requests run on
        // several threads at once.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            // The tag is the path after /api/, so /api/VerifyOtp gives VerifyOtp; a longer path
            // keeps its slashes and matches no service.
            String tag = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> fields = readFields(exchange);
            System.out.println("[server] " + tag + " " + fields);
            JsonObject reply = answer(tag, fields);
            // answer gives null only when no case matches the tag, which becomes a 404 with a
            // false message.
            send(exchange, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    (reply == null ? message(false, "Unknown service " + tag) : reply).toString()
                            .getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    message(false, "Server error").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        // The name is the path after the context's own path, so one handler serves /images/ and,
        // through handleThumbnail, /vi/.
        String name = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        // The low 16 bits of the name's hash give a hue in [0, 1), so one URL always gets one
        // colour; a hash whose low 16 bits are 0x8000 gives 0.5.
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** A thumbnail only for the id of a video in the data. */
    private void handleThumbnail(HttpExchange exchange) throws IOException {
        // Splitting /vi/ID/0.jpg gives "", "vi", "ID" and "0.jpg", so index 2 is the video id.
        String id = exchange.getRequestURI().getPath().split("/")[2];
        // A video matches when its URL ends with v= and the id, so the id must be the last value
        // of its link.
        if (data.videos.stream().anyMatch(video -> video.url.endsWith("v=" + id))) {
            handleImage(exchange);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static Map<String, String> readFields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The query string is read before the body, so a body field replaces a query field of the
        // same name.
        for (String text : new String[] {exchange.getRequestURI().getRawQuery(), body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without '=' becomes a name with an empty value; URLDecoder turns '+' into
                // a space, which decrypt turns back.
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                // Every value is decrypted, so a field sent in plain text arrives as "".
                fields.put(name, decrypt(value));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // For an empty body a length of 0 selects chunked transfer, and closing the stream below
        // ends it.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- services

    private JsonObject answer(String tag, Map<String, String> f) {
        // The field that names the student differs by service: user_id for getAllHomework,
        // student_id for the others routed through forStudent.
        return switch (tag) {
            case "Version" -> version(f.getOrDefault("versionNo", ""));
            case "Registration" -> registration(f);
            case "ResendOtp" -> resendOtp(f);
            case "VerifyOtp" -> verifyOtp(f);
            case "Logout" -> logout(f.getOrDefault("student_id", ""));
            case "ChangeFcmId" -> changeFcmId(f);
            case "HolidaysList" -> forStudent(f, "student_id", "No holidays found", s -> holidays(s, f));
            case "Attendance" -> forStudent(f, "student_id", "No attendance found", s -> attendance(s, f));
            case "AttendanceDetails" -> forStudent(f, "student_id", "No attendance found", s -> attendanceDetails(s, f));
            case "CompletedExam" -> forStudent(f, "student_id", "No completed tests", s -> exams(s, f, false));
            case "UpcomingExam" -> forStudent(f, "student_id", "No upcoming tests", s -> exams(s, f, true));
            case "StudentDetails" -> forStudent(f, "student_id", "No details found", this::studentDetails);
            case "getFeesStatment" -> forStudent(f, "student_id", "No details found", this::fees);
            case "getAllHomework" -> forStudent(f, "user_id", "No homework found", s -> homework(s, f));
            case "getTimetable" -> forStudent(f, "student_id", "No batches found", this::timetable);
            // Videos bypass forStudent, so no session is needed to list them.
            case "getBatchVideos" -> videos(f.getOrDefault("batchId", ""), f.getOrDefault("cmpid", ""));
            case "getNotifications" -> forStudent(f, "student_id", "No notifications found", this::notifications);
            default -> null;
        };
    }

    private JsonObject version(String versionNo) {
        // A missing or non-numeric version becomes -1 and is refused.
        int asked = number(versionNo, -1);
        if (asked < 0) {
            return row("status", "Fail", "message", "Invalid version number");
        }
        // An update is mandatory below lowestSupported and available below latest; with 5 and 8,
        // version 4 gets Yes and Yes, 6 gets Yes and No, 8 gets No and No.
        boolean mandatory = asked < Integer.parseInt(data.versions.lowestSupported);
        boolean available = mandatory || asked < Integer.parseInt(data.versions.latest);
        return row("status", "Success", "sender", data.versions.sender, "UpdateAvailable", available ? "Yes" : "No",
                "mandatory", mandatory ? "Yes" : "No", "message", data.versions.updateUrl);
    }

    private JsonObject registration(Map<String, String> f) {
        // The user type matches ignoring case and the mobile exactly; the first user matching both
        // wins.
        String type = f.getOrDefault("user", "");
        String mobile = f.getOrDefault("mobile", "");
        for (ServerData.User user : data.users) {
            if (user.type.equalsIgnoreCase(type) && user.mobile.equals(mobile)) {
                // The FCM id is stored per user before the OTP is issued.
                gcmIdByUser.put(user.id, f.getOrDefault("gcmid", ""));
                return otpReply(user);
            }
        }
        return message(false, "This mobile number is not registered");
    }

    private JsonObject resendOtp(Map<String, String> f) {
        ServerData.User user = userOf(f);
        return user == null ? message(false, "This mobile number is not registered") : otpReply(user);
    }

    /** The user named by student_id, if the user type (when sent) matches. */
    private ServerData.User userOf(Map<String, String> f) {
        ServerData.User user = data.user(f.getOrDefault("student_id", ""));
        String type = f.getOrDefault("user", "");
        // An empty user field accepts any type; a different type makes the user unknown.
        return user != null && (type.isEmpty() || user.type.equalsIgnoreCase(type)) ? user : null;
    }

    /** Issues a new OTP for the user and "sends" it by SMS; the reply does not carry it. */
    private JsonObject otpReply(ServerData.User user) {
        // 1000 plus a value below 9000 gives a code from 1000 to 9999, always four digits.
        String otp = String.valueOf(1000 + random.nextInt(9000));
        // Issuing replaces any earlier code, so only the latest can verify.
        otpByUser.put(user.id, otp);
        otpByMobile.put(user.mobile, otp);
        System.out.println("[SMS " + data.versions.sender + " -> " + user.mobile + "] "
                + otp + " is your OTP to log in.");
        // The reply carries the user id, which the app must send back as student_id to VerifyOtp
        // and ResendOtp.
        return list(row("student_id", user.id));
    }

    private JsonObject verifyOtp(Map<String, String> f) {
        ServerData.User user = userOf(f);
        String otp = f.getOrDefault("otp", "");
        // Fails for an unknown user or wrong type, an empty code, or a code that is not the latest
        // unused one.
        if (user == null || otp.isEmpty() || !otp.equals(otpByUser.get(user.id))) {
            return message(false, "Invalid OTP");
        }
        // Removing the code makes each OTP verify only once.
        otpByUser.remove(user.id);
        sessions.add(user.id);
        // Insertion order keeps institutes in the order the user's students first reach them:
        // students A and C of institute 101 and B of 102, listed A, B, C, give 101 with A and C,
        // then 102 with B.
        Map<String, JsonArray> byInstitute = new LinkedHashMap<>();
        for (String id : user.students) {
            Student student = data.student(id);
            // Student ids missing from the data are skipped.
            if (student != null) {
                byInstitute.computeIfAbsent(student.cmpid, k -> new JsonArray())
                        .add(row("student_Id", student.id, "student_Name", student.name, "student_Logo", student.logo));
            }
        }
        JsonObject reply = message(true, "OTP verified");
        JsonArray rows = new JsonArray();
        byInstitute.forEach((cmpid, students) -> {
            ServerData.Institute institute = data.institute(cmpid);
            // An institute missing from the data still gets its group, with empty name and logo.
            JsonObject row = row("cmpid", cmpid, "InstituteName", institute == null ? "" : institute.name,
                    "InstituteLogo", institute == null ? "" : institute.logo);
            row.add("Students", students);
            rows.add(row);
        });
        reply.add("data", rows);
        return reply;
    }

    private JsonObject logout(String userId) {
        // Any id is accepted, and the reply is success whether or not a session was open.
        sessions.remove(userId);
        return message(true, "Logged out successfully");
    }

    private JsonObject changeFcmId(Map<String, String> f) {
        ServerData.User user = data.user(f.getOrDefault("student_id", ""));
        if (user == null) {
            return message(false, "User not found");
        }
        // Replaces the stored FCM id; no session is required.
        gcmIdByUser.put(user.id, f.getOrDefault("gcmid", ""));
        return message(true, "Token updated");
    }

    /**
     * Runs a request about one student: unknown students get the service's "nothing found"
     * message, and students none of whose users has an open session get SESSION_EXPIRED.
     */
    private JsonObject forStudent(Map<String, String> f, String idField, String none,
            Function<Student, JsonObject> service) {
        // An unknown or absent student gets the service's nothing-found message before any session
        // check.
        Student student = data.student(f.getOrDefault(idField, ""));
        if (student == null) {
            return message(false, none);
        }
        // An open session of any user listing the student, such as a parent, is enough.
        if (data.users.stream().noneMatch(u -> u.students.contains(student.id) && sessions.contains(u.id))) {
            return message(false, SESSION_EXPIRED);
        }
        JsonObject reply = service.apply(student);
        // A null from the service means nothing found.
        return reply != null ? reply : message(false, none);
    }

    private JsonObject holidays(Student s, Map<String, String> f) {
        // A non-empty cmpid field overrides the student's own institute.
        String cmpid = f.getOrDefault("cmpid", "").isEmpty() ? s.cmpid : f.get("cmpid");
        List<ServerData.Holiday> found = ServerData.select(data.holidays, h -> h.cmpid.equals(cmpid));
        found.sort(Comparator.comparing(h -> ServerData.date(h.date)));
        JsonArray rows = new JsonArray();
        found.forEach(h -> rows.add(row("date", h.date, "title", h.title)));
        return list(rows);
    }

    private JsonObject attendance(Student s, Map<String, String> f) {
        YearMonth month;
        try {
            // A missing or non-numeric year or month, or a month outside 1 to 12, ends in the
            // catch.
            month = YearMonth.of(Integer.parseInt(f.get("year")), Integer.parseInt(f.get("month")));
        } catch (RuntimeException e) {
            return message(false, "Invalid month or year");
        }
        TreeSet<LocalDate> present = new TreeSet<>();
        TreeSet<LocalDate> absent = new TreeSet<>();
        TreeSet<LocalDate> holidays = new TreeSet<>();
        attendanceOf(s).forEach((day, byBatch) -> {
            LocalDate date = ServerData.date(day);
            if (YearMonth.from(date).equals(month)) {
                (byBatch.containsValue("Present") ? present : absent).add(date);
            }
        });
        // This service reads cmpId with a capital I, unlike holidays, which reads cmpid.
        String cmpid = f.getOrDefault("cmpId", "").isEmpty() ? s.cmpid : f.get("cmpId");
        ServerData.select(data.holidays, h -> h.cmpid.equals(cmpid)).forEach(h -> holidays.add(ServerData.date(h.date)));
        // Holidays are gathered for every month first, then cut to the requested one.
        holidays.removeIf(date -> !YearMonth.from(date).equals(month));
        // The set drops days repeated across batches and keeps them in DAY_CODES order.
        TreeSet<String> days = new TreeSet<>(Comparator.comparing(DAY_CODES::indexOf));
        data.batchesOf(s).forEach(b -> days.addAll(b.days));
        JsonObject reply = message(true, "Attendance found");
        reply.add("PresentDays", dates(present));
        reply.add("Holidays", dates(holidays));
        reply.add("AbsentDays", dates(absent));
        JsonArray batchDays = new JsonArray();
        days.forEach(batchDays::add);
        reply.add("BatchDays", batchDays);
        return reply;
    }

    private JsonObject attendanceDetails(Student s, Map<String, String> f) {
        Map<String, String> byBatch;
        try {
            // The date arrives as day/month/year without padding and is reformatted into the
            // data's key format; a missing or unparseable date gives null, so forStudent answers
            // nothing found.
            LocalDate date = LocalDate.parse(f.get("date"), DateTimeFormatter.ofPattern("d/M/yyyy"));
            // A day with no records yields no rows, and list then returns null, the same
            // nothing-found reply.
            byBatch = attendanceOf(s).getOrDefault(ServerData.DATE.format(date), Map.of());
        } catch (RuntimeException e) {
            return null;
        }
        JsonArray rows = new JsonArray();
        byBatch.forEach((batch, status) -> rows.add(row("BatchName", data.batchName(batch), "AttendanceStatus", status)));
        return list(rows);
    }

    /** Completed tests are dated before today, newest first; upcoming ones today or later, soonest first. */
    private JsonObject exams(Student s, Map<String, String> f, boolean upcoming) {
        LocalDate today = today();
        List<ServerData.Exam> found = ServerData.select(data.tests,
                e -> e.student.equals(s.id) && ServerData.date(e.date).isBefore(today) != upcoming);
        Comparator<ServerData.Exam> byDate = Comparator.comparing(e -> ServerData.date(e.date));
        found.sort(upcoming ? byDate : byDate.reversed());
        if (found.isEmpty()) {
            return null;
        }
        // 0 or a non-number for month or year means no filter on it.
        int month = number(f.getOrDefault("month", ""), 0);
        int year = number(f.getOrDefault("year", ""), 0);
        JsonArray rows = new JsonArray();
        // Months of all found tests, newest first, so the filter choices stay complete while the
        // rows are filtered.
        TreeSet<YearMonth> months = new TreeSet<>(Comparator.reverseOrder());
        for (ServerData.Exam exam : found) {
            LocalDate date = ServerData.date(exam.date);
            months.add(YearMonth.from(date));
            if ((month == 0 || date.getMonthValue() == month) && (year == 0 || date.getYear() == year)) {
                rows.add(row("id", exam.id, "testName", exam.name, "testDate", exam.date, "testMarks", exam.marks,
                        "result", exam.result, "fromtime", exam.from, "totime", exam.to));
            }
        }
        JsonArray filter = new JsonArray();
        // Months are named in full English and years sent as strings.
        months.forEach(ym -> filter.add(row("month", ym.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                "year", String.valueOf(ym.getYear()))));
        JsonObject reply = message(true, "Success");
        reply.add("data", rows);
        reply.add("filterdata", filter);
        return reply;
    }

    private JsonObject studentDetails(Student s) {
        ServerData.Institute institute = data.institute(s.cmpid);
        // A student whose institute is missing gets nothing found.
        return institute == null ? null : list(row("StudentName", s.name, "ParentName", s.parentName,
                "StudentMobile", s.mobile, "StudentEmail", s.email, "StudentAddress", s.address,
                "student_Logo", s.logo, "InstituteName", institute.name, "InstituteLogo", institute.logo,
                "ContactPerson", institute.contactPerson, "contactNo", institute.contactNo,
                "EmailId", institute.email, "Address", institute.address, "cmpid", institute.cmpid));
    }

    private JsonObject fees(Student s) {
        List<ServerData.Fee> found = ServerData.select(data.fees, fee -> fee.student.equals(s.id));
        found.sort(Comparator.comparing((ServerData.Fee fee) -> ServerData.date(fee.date)).reversed());
        JsonArray rows = new JsonArray();
        found.forEach(fee -> rows.add(row("date", fee.date, "batchid", fee.batch,
                "batch_name", data.batchName(fee.batch), "Amount", fee.amount)));
        JsonArray batches = new JsonArray();
        data.batchesOf(s).forEach(b -> batches.add(row("batchid", b.id, "batch_name", b.name)));
        // Batches are attached only when there are fee rows; with none the reply is the
        // nothing-found message alone.
        return withBatches(list(rows), batches);
    }

    /** Newest (highest id) first; a recordCount above 0 returns only the rows with a smaller id. */
    private JsonObject homework(Student s, Map<String, String> f) {
        // recordCount pages backwards: 0 or less returns every homework of the student's batches,
        // 40 returns those with ids below 40; a non-numeric id counts as 0.
        int before = number(f.getOrDefault("recordCount", ""), 0);
        List<ServerData.Homework> found = ServerData.select(data.homework,
                h -> s.batches.contains(h.batch) && (before <= 0 || number(h.id, 0) < before));
        found.sort(Comparator.comparing((ServerData.Homework h) -> number(h.id, 0)).reversed());
        JsonArray rows = new JsonArray();
        found.forEach(h -> rows.add(row("homeworkID", h.id, "batchID", h.batch, "batch", data.batchName(h.batch),
                "Title", h.title, "date", h.date, "description", h.description, "Path", h.file)));
        JsonArray batches = new JsonArray();
        data.batchesOf(s).forEach(b -> batches.add(row("batchID", b.id, "batchName", b.name)));
        return withBatches(list(rows), batches);
    }

    private JsonObject timetable(Student s) {
        JsonArray rows = new JsonArray();
        data.batchesOf(s).forEach(b -> rows.add(row("batchID", b.id, "batchName", b.name, "ImageUrl", b.timeTable)));
        JsonObject reply = message(true, "Time tables found");
        reply.add("timeTableData", rows);
        // A student with no batches gets nothing found even though a reply was built.
        return rows.size() == 0 ? null : reply;
    }

    /** Videos of one batch of the institute; an empty or "0" batchId means all its batches. */
    private JsonObject videos(String batchId, String cmpid) {
        boolean allBatches = batchId.isEmpty() || batchId.equals("0");
        JsonArray rows = new JsonArray();
        for (ServerData.Video video : data.videos) {
            ServerData.Batch batch = data.batch(video.batch);
            // An empty cmpid matches all institutes; otherwise a video whose batch is not in the
            // data never matches.
            boolean sameInstitute = cmpid.isEmpty() || (batch != null && batch.cmpid.equals(cmpid));
            if (sameInstitute && (allBatches || video.batch.equals(batchId))) {
                rows.add(row("title", video.title, "Url", video.url, "batch", data.batchName(video.batch),
                        "Category", video.category));
            }
        }
        // Called without forStudent, so it forms its own false reply rather than returning null.
        return rows.size() == 0 ? message(false, "No videos found") : list(rows);
    }

    private JsonObject notifications(Student s) {
        List<ServerData.Notification> found = ServerData.select(data.notifications, n -> n.student.equals(s.id));
        found.sort(Comparator.comparing((ServerData.Notification n) -> ServerData.date(n.date)).reversed());
        JsonArray rows = new JsonArray();
        found.forEach(n -> rows.add(row("title", n.title, "message", n.message, "date", n.date)));
        return list(rows);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Map<String, String>> attendanceOf(Student s) {
        // Keyed by student id, then by day in ServerData.DATE format, then by batch id, giving the
        // status.
        return data.attendance.getOrDefault(s.id, Map.of());
    }

    /** Today, or the date in the system property server.today (yyyy-MM-dd) when set. */
    private static LocalDate today() {
        String fixed = System.getProperty("server.today");
        // A fixed date keeps the split between completed and upcoming tests stable in tests.
        return fixed == null ? LocalDate.now() : LocalDate.parse(fixed);
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonArray dates(Set<LocalDate> dates) {
        JsonArray array = new JsonArray();
        dates.forEach(date -> array.add(ServerData.DATE.format(date)));
        return array;
    }

    private static JsonObject row(String... keysAndValues) {
        JsonObject row = new JsonObject();
        // Arguments go in key and value pairs; an odd trailing key is ignored.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static JsonObject message(boolean status, String message) {
        JsonObject reply = new JsonObject();
        // Status goes out as the strings "true" and "false", not as JSON booleans.
        reply.addProperty("status", status ? "true" : "false");
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject list(JsonObject row) {
        JsonArray rows = new JsonArray();
        // With one row added, the result is never null.
        rows.add(row);
        return list(rows);
    }

    /** A "true" reply with the rows as data, or null (the service's "nothing found") without rows. */
    private static JsonObject list(JsonArray rows) {
        JsonObject reply = message(true, "Success");
        reply.add("data", rows);
        return rows.size() == 0 ? null : reply;
    }

    private static JsonObject withBatches(JsonObject reply, JsonArray batches) {
        if (reply != null) {
            // A null reply stays null, so nothing-found replies get no batch list.
            reply.add("batches", batches);
        }
        return reply;
    }
}
