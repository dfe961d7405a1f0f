// Stand-in for the app's back-end servers, for runs and tests: the records the server holds,
// loaded from stubs/server/data/seed.json (plus data/files/ as served files), kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

final class Store {
    /** Query keys that name the same thing under other field names in the records. */
    private static final Map<String, String[]> ALIASES = Map.ofEntries(
            Map.entry("model", new String[]{"ModelID", "modelName"}),
            Map.entry("mid", new String[]{"ModelID", "Model"}),
            Map.entry("serial", new String[]{"SerialNo", "SerialNumber", "serialNumber"}),
            Map.entry("srno", new String[]{"SerialNo"}),
            Map.entry("serialnumber", new String[]{"SerialNo"}),
            Map.entry("equipment", new String[]{"EquipmentID"}),
            Map.entry("existingjobno", new String[]{"CaseNo", "oldJobNumber"}),
            Map.entry("jobno", new String[]{"jobNumber"}),
            Map.entry("caseid", new String[]{"Key", "ExternalCaseId"}),
            Map.entry("userid", new String[]{"UserId", "TechnicianID"}),
            Map.entry("loggedinuserid", new String[]{"UserID"}));

    final Path dir;
    final Map<String, JsonArray> tables = new HashMap<>();
    final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final List<String> uploads = new ArrayList<>();
    JsonObject settings;
    private int nextId;

    Store(Path dir) {
        this.dir = dir;
        load();
    }

    /** Back to the seed data: tables, served files, no uploads. */
    void load() {
        tables.clear();
        files.clear();
        uploads.clear();
        nextId = 9000;
        settings = new JsonObject();
        try {
            JsonObject seed = JsonParser.parseString(Files.readString(dir.resolve("seed.json"))).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (e.getValue().isJsonArray() && !e.getKey().equals("employees")) {
                    tables.put(e.getKey(), e.getValue().getAsJsonArray());
                } else {
                    settings.add(e.getKey(), e.getValue());
                }
            }
            Path fileDir = dir.resolve("files");
            if (Files.isDirectory(fileDir)) {
                try (Stream<Path> walk = Files.walk(fileDir)) {
                    for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                        files.put("/" + fileDir.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    /** Records whose field (any letter case) equals the value, ignoring case. */
    List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            String v = str(e.getAsJsonObject(), field);
            if (v != null && v.equalsIgnoreCase(value)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject one(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Replaces the record with the same key value, or adds it. */
    void put(String table, String field, JsonObject record) {
        JsonArray rows = table(table);
        for (int i = 0; i < rows.size(); i++) {
            String v = str(rows.get(i).getAsJsonObject(), field);
            if (v != null && v.equalsIgnoreCase(str(record, field))) {
                rows.set(i, record);
                return;
            }
        }
        rows.add(record);
    }

    /**
     * Records that agree with every non-empty key the caller sent, where a key counts only if the
     * record has that field (or an alias of it); keys a record does not hold are ignored.
     */
    List<JsonObject> match(String table, Map<String, String> keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject rec = e.getAsJsonObject();
            boolean ok = true;
            for (Map.Entry<String, String> k : keys.entrySet()) {
                if (k.getValue().isEmpty()) {
                    continue;
                }
                boolean present = false;
                boolean equal = false;
                List<String> names = new ArrayList<>(List.of(k.getKey()));
                names.addAll(List.of(ALIASES.getOrDefault(k.getKey().toLowerCase(), new String[0])));
                for (String name : names) {
                    String v = str(rec, name);
                    if (v != null) {
                        present = true;
                        equal |= v.equalsIgnoreCase(k.getValue());
                    }
                }
                ok &= !present || equal;
            }
            if (ok) {
                out.add(rec);
            }
        }
        return out;
    }

    /** The field's text, looked up in any letter case; null when absent or not a plain value. */
    static String str(JsonObject o, String key) {
        if (o == null || key == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? "" : v;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
