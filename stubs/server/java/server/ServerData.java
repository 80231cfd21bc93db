package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The contents of data.json, read with Gson. Values are kept as text, the way the server sends
 * them; dates are dd/MM/yyyy.
 */
final class ServerData {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static class Versions { String latest = "1", lowestSupported = "1", sender = "", updateUrl = ""; }
    static class User { String id, type, name, mobile; List<String> students = new ArrayList<>(); }
    static class Institute { String cmpid, name, logo, contactPerson, contactNo, email, address; }
    static class Batch { String id, name, cmpid, timeTable = ""; List<String> days = new ArrayList<>(); }
    static class Student {
        String id, name, logo, parentName, mobile, email, address, cmpid;
        List<String> batches = new ArrayList<>();
    }
    static class Holiday { String cmpid, date, title; }
    static class Exam { String id, student, name, date, from, to, marks, result; }
    static class Fee { String student, date, batch, amount; }
    static class Homework { String id, batch, title, date, description, file = ""; }
    static class Video { String batch, title, url, category; }
    static class Notification { String student, title, message, date; }

    Versions versions = new Versions();
    List<User> users = new ArrayList<>();
    List<Institute> institutes = new ArrayList<>();
    List<Batch> batches = new ArrayList<>();
    List<Student> students = new ArrayList<>();
    List<Holiday> holidays = new ArrayList<>();
    List<Exam> tests = new ArrayList<>();
    List<Fee> fees = new ArrayList<>();
    List<Homework> homework = new ArrayList<>();
    List<Video> videos = new ArrayList<>();
    List<Notification> notifications = new ArrayList<>();
    /** student id -> date -> batch id -> "Present" or "Absent". */
    Map<String, Map<String, Map<String, String>>> attendance = new LinkedHashMap<>();

    static ServerData load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ServerData.class);
        }
    }

    User user(String id) {
        return find(users, u -> u.id.equals(id));
    }

    Student student(String id) {
        return find(students, s -> s.id.equals(id));
    }

    Institute institute(String cmpid) {
        return find(institutes, i -> i.cmpid.equals(cmpid));
    }

    Batch batch(String id) {
        return find(batches, b -> b.id.equals(id));
    }

    static <T> T find(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    static <T> List<T> select(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    List<Batch> batchesOf(Student student) {
        return select(batches, b -> student.batches.contains(b.id));
    }

    String batchName(String id) {
        Batch batch = batch(id);
        return batch == null ? "" : batch.name;
    }

    static LocalDate date(String text) {
        return LocalDate.parse(text, DATE);
    }
}
