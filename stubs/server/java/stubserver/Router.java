// Stand-in for the app's back-end servers, for runs and tests: routes each call by host and path
// to an answer worked out from the Store's records and what the call sent, in the shape the
// calling code in the app parses.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Router {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Form codes whose UserIndividualJobs answer carries a sign-off list before the audit trail. */
    private static final Set<String> SIGNOFF_CODES =
            Set.of("SS", "CR", "PM", "NM", "FI", "RD", "RR", "PF", "PR", "PT", "MA", "JP", "MU");
    /** Look-up calls ("parent/name" or "name", lower case) and the table they search. */
    private static final Map<String, String> LOOKUPS = Map.ofEntries(
            Map.entry("getsafetynotes", "safetyNotes"),
            Map.entry("get-delivery-date", "machines"),
            Map.entry("getdatabypinchassis", "machines"),
            Map.entry("getdatabypinchassisforpt", "machines"),
            Map.entry("getlatestrentalreportbyequipmentmodelserialno", "reports"),
            Map.entry("getlatestservicereportbyequipmentmodelserialno", "reports"),
            Map.entry("getpreviousrentalmachinedefects", "defects"),
            Map.entry("getpreviousinspectionmachinedefects", "defects"),
            Map.entry("prev-defects", "defects"),
            Map.entry("getcasenumberdata", "cases"),
            Map.entry("getexistingcasenumber", "cases"),
            Map.entry("kowaregistration/getcasenumberdata", "kowa"),
            Map.entry("getkowadataformodelserial", "kowa"),
            Map.entry("getjobnodata", "jobs"),
            Map.entry("getjobdata", "jobs"),
            Map.entry("getjoblistdata", "jobs"),
            Map.entry("by-case-id", "forms"),
            Map.entry("getpackinglistbypinchassisorsapmmd", "packingLists"),
            Map.entry("getpackinglistdetailsbypinchassisorsapmmdori", "packingLists"),
            Map.entry("gettasklistbypinchassis", "taskLists"),
            Map.entry("getpmcmeasurements", "measurements"),
            Map.entry("getassetdatabyassetnumber", "assets"),
            Map.entry("getassetforcheckinoutbyid", "assetHistory"),
            Map.entry("getcmscustomers", "customers"),
            Map.entry("getinductions", "inductions"),
            Map.entry("gettemplatebyeqpmodel", "sopTemplates"));

    private final Store store;

    Router(Store store) {
        this.store = store;
    }

    record Reply(int status, String type, byte[] body) {
        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }
    }

    static final class Request {
        final String method;
        final String host;
        final String path;
        final String[] segs;
        /**
         * Query keys match ignoring case, and for a repeated key the first value wins through
         * putIfAbsent; a pair without '=' maps to an empty string.
         */
        final Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final byte[] body;
        final String type;

        Request(String method, String host, String path, String rawQuery, byte[] body, String type) {
            this.method = method;
            this.host = host.toLowerCase();
            this.path = path;
            this.segs = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            this.body = body;
            this.type = type;
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String q(String key) {
            return q.getOrDefault(key, "");
        }

        String raw(int fromEnd) {
            return segs.length > fromEnd ? segs[segs.length - 1 - fromEnd] : "";
        }

        String last() {
            return raw(0).toLowerCase();
        }

        boolean post() {
            return method.equals("POST");
        }

        JsonElement json() {
            // An empty or whitespace-only body parses as JSON null and becomes an empty object
            // here.
            JsonElement e = JsonParser.parseString(Store.utf8(body).trim());
            return e.isJsonNull() ? new JsonObject() : e;
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The query keys plus the plain members of a JSON object body. */
        Map<String, String> params() {
            Map<String, String> all = new TreeMap<>(q);
            if (Store.utf8(body).trim().startsWith("{")) {
                jsonObject().entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                        .forEach(e -> all.put(e.getKey(), e.getValue().getAsString()));
            }
            return all;
        }
    }

    /** One form folder of an uploaded zip: .../[jobNo]/parent/id/id.txt holding json. */
    private record Form(String jobNo, String parent, String id, String dir, JsonObject json) {
    }

    Reply route(Request r) {
        String path = r.path.toLowerCase();
        String last = r.last();
        // Order matters: stored upload zips are checked before cms_data.zip and before other names
        // ending in .zip, which are served as resource folders.
        if (path.contains("/uploads/") && last.endsWith(".zip")) {
            return storedZip(r);
        } else if (last.equals("cms_data.zip")) {
            return Reply.bytes("application/zip", Archives.zip(Map.of("cms_data/Customers.txt",
                    GSON.toJson(store.table("customers")).getBytes(StandardCharsets.UTF_8))));
        } else if (last.endsWith(".zip")) {
            return resourceZip(r.raw(0).substring(0, r.raw(0).length() - 4));
        } else if (path.contains("/inspection-templates/")) {
            return templateFile(r);
        } else if (path.contains("/get-all/")) {
            return technicianLocations(r);
        }
        return switch (last) {
            case "date.txt" -> dateTxt();
            case "versionupdate.txt" -> Reply.json(List.of(store.settings.get("version")));
            case "testinternet_offline" -> Reply.text(200, r.q("id"));
            case "login" -> login(r);
            case "checkemployeenumber" -> checkEmployeeNumber(r);
            case "getoldlogindata" -> Reply.json(object("Data", object("isShowOldLogin", store.settings.get("showOldLogin"))));
            case "getbannerdata" -> Reply.json(object("status", "success", "DB_Banner", store.table("banners")));
            case "checkuserisactive" -> Reply.text(200, String.valueOf(activeUser(r.q("userId")) != null));
            case "addlogtofile", "addexceptionlogtofile", "logexceptionofflineapps" -> log(r, last);
            case "addlocation" -> addLocations(r);
            case "getlatestjobids" -> Reply.text(200, String.valueOf(
                    "true".equalsIgnoreCase(Store.s(activeUser(r.q("userID")), "SendLatestData"))));
            case "uploadlatestjob" -> uploadLatestJob(r);
            case "usertimesheets" -> listOf(r.q("userID"), "timesheets", "UserID");
            case "gettimesheetimages" -> timesheetImages(r.q("timesheetID"));
            case "deletedownloadedfiles" -> deleteDownloadedFiles(r);
            case "getalljobroutes" -> Reply.json(envelope(store.table("routes")));
            case "submitforms" -> submitForms(r);
            case "addtimesheetjobs" -> cases(r);
            case "userjobs" -> listOf(r.q("userID"), "jobs", "UserID");
            case "userindividualjobs" -> individualJob(r.q("JobID"));
            case "tectasks" -> listOf(r.q("userID"), "tasks", "TechnicianID");
            case "getroasterpatterns" -> Reply.json(envelope(array(store.where("rosters", "UserID", r.q("userID")))));
            case "uploadtectasks" -> uploadTasks(r);
            case "updatenotificationack" -> acknowledge(r);
            case "getcoviddeclaredforaday" -> covidDeclared(r.q("EmployeeNumber"));
            case "addcoviddeclaration" -> addCovid(r);
            case "downloadforms" -> Reply.json(array(store.where("kowa", "UserId", r.q("UserId"))));
            case "forms" -> r.host.startsWith("registration-api") ? kowaUpload(r)
                    : r.post() ? formUpload(r, "kmc") : formDownload(r, false);
            case "templates" -> r.host.startsWith("clinic-api") ? pmcTemplates(r) : inspectionTemplates(r);
            case "offlinewarrantyformdata", "offlineminingautomationformdata" -> formDownload(r, true);
            case "download", "getformdata" -> formDownload(r, false);
            case "sync" -> r.post() ? formUpload(r, "ext") : formDownload(r, false);
            case "offlinezip", "upload" -> formUpload(r, "env");
            case "uploadforms" -> formUpload(r, "pc");
            case "getstartsafestats", "getservicereportsstats" -> stats(r);
            case "deleteofflineassetactivity" -> deleteAssetActivity(r.q("ActivityId"));
            default -> fallback(r);
        };
    }

    private Reply fallback(Request r) {
        String last = r.last();
        if (r.post() && last.contains("health")) {
            return healthReport(r);
        } else if (r.post() && (last.contains("gps") || last.contains("coordinates") || r.path.toLowerCase().endsWith("/location/machine"))) {
            return gpsCoordinates(r);
        }
        byte[] file = store.files.get(r.path);
        if (file != null) {
            String type = URLConnection.guessContentTypeFromName(r.path);
            return Reply.bytes(type == null ? "application/octet-stream" : type, file);
        }
        // A two-segment key such as kowaregistration/getcasenumberdata is tried first, so it can
        // pick another table than the bare last segment.
        String table = LOOKUPS.getOrDefault(r.raw(1).toLowerCase() + "/" + last, LOOKUPS.get(last));
        if (table != null) {
            return lookup(r, table);
        }
        System.err.println("stub server: no route for " + r.method + " " + r.host + r.path);
        return Reply.text(404, "No route for " + r.method + " " + r.host + r.path);
    }

    // ---- sign-in ----

    private Reply login(Request r) {
        boolean azure = "true".equalsIgnoreCase(r.q("loggedInWithAzure"));
        JsonObject user = null;
        // Each field is tried with the same name until one matches; an Azure sign-in looks up only
        // userEmail and skips the password check.
        for (String field : azure ? new String[]{"userEmail"} : new String[]{"ADLogin", "userEmail", "UserID"}) {
            String name = r.q(azure ? "userEmail" : "username");
            if (user == null && !name.isEmpty()) {
                user = store.one("users", field, name);
            }
        }
        // An unknown user and a wrong or undecodable password (decrypt gives null) both get UserID
        // "0".
        if (user == null || !azure && !Store.s(user, "Password").equals(decrypt(r.q("password")))) {
            return Reply.json(object("UserID", "0", "ExceptionMessage", ""));
        }
        if ("true".equalsIgnoreCase(Store.s(user, "Deleted"))) {
            return Reply.json(object("UserID", Store.s(user, "UserID"),
                    "ExceptionMessage", "403 User " + Store.s(user, "ADLogin") + " has been removed"));
        }
        JsonObject reply = user.deepCopy();
        reply.remove("Password");
        reply.addProperty("Email", Store.s(user, "userEmail"));
        reply.addProperty("ExceptionMessage", "");
        reply.addProperty("ServerTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
        return Reply.json(reply);
    }

    /** Reverses util/CryptLib: AES/CBC/PKCS5, the 16-byte key zero-padded to 32 bytes, Base64. */
    private static String decrypt(String base64) {
        try {
            byte[] secret = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(secret, 32), "AES"), new IvParameterSpec(secret));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** "0" accepted and stored, "1" held by another user, "2" not an employee number. */
    private Reply checkEmployeeNumber(Request r) {
        String number = r.q("employeeNo");
        JsonObject holder = number.isEmpty() ? null : store.one("users", "EmployeeNo", number);
        boolean known = store.settings.getAsJsonArray("employees").contains(GSON.toJsonTree(number));
        // A number already held by another user gives "1" even when it is not in the employees
        // list; the caller's own number goes on to the list check.
        if (holder != null && !Store.s(holder, "UserID").equals(r.q("userID"))) {
            return Reply.json("1");
        } else if (!known) {
            return Reply.json("2");
        }
        JsonObject user = store.one("users", "UserID", r.q("userID"));
        if (user != null) {
            user.addProperty("EmployeeNo", number);
        }
        return Reply.json("0");
    }

    private JsonObject activeUser(String userId) {
        JsonObject user = store.one("users", "UserID", userId);
        return user == null || "true".equalsIgnoreCase(Store.s(user, "Deleted")) ? null : user;
    }

    // ---- resources ----

    private Reply dateTxt() {
        JsonArray files = new JsonArray();
        for (Path dir : list(store.dir.resolve("resources"))) {
            try (Stream<Path> walk = Files.walk(dir)) {
                FileTime latest = walk.map(p -> p.toFile().lastModified()).max(Long::compare).map(FileTime::fromMillis).orElseThrow();
                files.add(object("path", "/" + dir.getFileName() + ".zip", "date", LocalDateTime.ofInstant(latest.toInstant(),
                        ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return Reply.json(List.of(object("Files", files)));
    }

    private static List<Path> list(Path dir) {
        try (Stream<Path> dirs = Files.list(dir)) {
            return dirs.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Reply resourceZip(String name) {
        Path dir = store.dir.resolve("resources").resolve(name);
        if (name.contains("..") || !Files.isDirectory(dir)) {
            return Reply.text(404, "No resource " + name);
        }
        return Reply.bytes("application/zip", Archives.zip(Archives.folder(dir, name + "/")));
    }

    /** /Uploads/<id>/<kind>.zip: the files stored under that folder by an upload. */
    private Reply storedZip(Request r) {
        // For /Uploads/123/images.zip the prefix is /Uploads/123/images/, and each stored file
        // under it, compared ignoring case, enters the zip by its path below that folder.
        String prefix = r.path.substring(r.path.toLowerCase().indexOf("/uploads/"), r.path.length() - 4) + "/";
        Map<String, byte[]> entries = new LinkedHashMap<>();
        store.files.forEach((name, data) -> {
            if (name.regionMatches(true, 0, prefix, 0, prefix.length())) {
                entries.put(name.substring(prefix.length()), data);
            }
        });
        return entries.isEmpty() ? Reply.text(404, "Nothing stored under " + prefix)
                : Reply.bytes("application/zip", Archives.zip(entries));
    }

    private boolean stored(String prefix) {
        return store.files.keySet().stream().anyMatch(k -> k.regionMatches(true, 0, prefix, 0, prefix.length()));
    }

    private void unstore(String prefix) {
        store.files.keySet().removeIf(k -> k.regionMatches(true, 0, prefix, 0, prefix.length()));
    }

    // ---- timesheets and jobs ----

    /** [[records of the user]], or [{"ID":"0","Message"}] for an unknown user. */
    private Reply listOf(String userId, String table, String field) {
        if (activeUser(userId) == null) {
            return Reply.json(List.of(object("ID", "0", "Message", "Unknown user " + userId)));
        }
        return Reply.json(List.of(array(store.where(table, field, userId))));
    }

    private Reply timesheetImages(String id) {
        String folder = "/Uploads/TS" + id + "/signoff";
        return Reply.json(List.of(stored(folder + "/") ? object("ID", "1", "Message", folder + ".zip")
                : object("ID", "0", "Message", "No sign-off for timesheet " + id)));
    }

    private Reply deleteDownloadedFiles(Request r) {
        JsonElement names = JsonParser.parseString(Store.s(r.jsonObject(), "JobsFolders").isEmpty() ? "[]"
                : Store.s(r.jsonObject(), "JobsFolders"));
        int count = names.isJsonArray() ? names.getAsJsonArray().size() : 0;
        return Reply.json(List.of(object("ID", count, "Message", count == 0 ? "No files named" : "")));
    }

    /** [record, images, docs, (sign-off,) audit trail] as UserIndividualJobs answers. */
    private Reply individualJob(String jobId) {
        JsonObject job = store.one("jobs", "JobID", jobId);
        if (job == null) {
            return Reply.json(List.of(object("ID", "0", "Message", "No job " + jobId)));
        }
        JsonArray answer = array(List.of(job, exterior(jobId, "images"), exterior(jobId, "docs")));
        // The form code is the FormId text before the first hyphen, e.g. SS from SS-J1. Only these
        // codes get the sign-off list, so the audit trail is the fifth element for them and the
        // fourth otherwise.
        if (SIGNOFF_CODES.contains(Store.s(job, "FormId").split("-")[0].toUpperCase())) {
            answer.add(exterior(jobId, "signoff"));
        }
        JsonElement audit = job.get("AuditTrail");
        answer.add(audit != null && audit.isJsonArray() ? audit : new JsonArray());
        return Reply.json(answer);
    }

    private JsonArray exterior(String id, String kind) {
        String folder = "/Uploads/" + id + "/" + kind;
        return stored(folder + "/") ? array(List.of(object("ExteriorPath", folder))) : new JsonArray();
    }

    private Reply cases(Request r) {
        List<String> branches = Arrays.stream(Store.s(r.jsonObject(), "BranchesList").split("[,;\\s]+"))
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement c : store.table("cases")) {
            if (branches.isEmpty() || branches.contains(Store.s(c.getAsJsonObject(), "BranchID"))) {
                found.add(c.getAsJsonObject());
            }
        }
        return Reply.json(List.of(array(found)));
    }

    private Reply submitForms(Request r) {
        Archives.Part part = receive(r);
        if (part == null) {
            return Reply.text(400, "No file part");
        }
        boolean timesheets = part.name().startsWith("TS_");
        String user = userOf(part);
        Map<String, byte[]> zip = Archives.unzip(part.data());
        JsonArray saved = new JsonArray();
        for (Form f : forms(zip)) {
            String table = timesheets ? "timesheets" : "jobs";
            String idField = timesheets ? "ID" : "JobID";
            JsonObject rec = store.one(table, idField, f.id());
            if (rec != null && !Store.s(rec, "UserID").equals(user)) {
                // another user's record: refused, as the form's own entry says
                saved.add(object("previousJobID", f.id(), "ID", "0", "Message", f.id() + " is assigned to user " + Store.s(rec, "UserID")));
                continue;
            }
            // A form id the store does not know gets a new id, and the reply's previousJobID keeps
            // the sent one so the caller can map old to new.
            String id = rec != null ? f.id() : store.newId();
            if (rec == null) {
                rec = object("UserID", user);
                store.table(table).add(rec);
            }
            JsonObject form = f.json().deepCopy();
            form.remove("Updated");
            form.remove("Online_ModifiedDate");
            if (timesheets) {
                toServerTimesheet(form);
            }
            merge(rec, form);
            rec.addProperty(idField, id);
            rec.addProperty("ModifiedDate", Store.now());
            String folder = timesheets ? "/Uploads/TS" + id + "/" : "/Uploads/" + id + "/";
            // Files stored under the record's folder by an earlier upload are removed first, so
            // the folder holds only this upload's files.
            unstore(folder);
            for (Map.Entry<String, byte[]> file : filesOf(zip, f).entrySet()) {
                String rel = file.getKey();
                String name = rel.substring(rel.lastIndexOf('/') + 1);
                if (!timesheets) {
                    // Paths containing sign go to signoff, then paths starting with doc go to
                    // docs, and the rest go to images.
                    String kind = rel.toLowerCase().contains("sign") ? "signoff" : rel.toLowerCase().startsWith("doc") ? "docs" : "images";
                    store.files.put(folder + kind + "/" + rel, file.getValue());
                } else if (rel.toLowerCase().contains("signature/")) {
                    // served back the way the timesheet download unpacks sign-offs
                    store.files.put(folder + "signoff/" + name.replaceFirst("(?i)\\.png$", ".jpeg"), file.getValue());
                }
            }
            if (timesheets) {
                rec.addProperty("CaseNo", f.parent());
            } else {
                rec.addProperty("JobNo", f.jobNo());
                rec.addProperty("FormId", f.parent() + "-" + f.jobNo());
                rec.add("AuditTrail", audit(zip, f.jobNo(), f.id(), id));
            }
            saved.add(object("previousJobID", f.id(), "ID", id, "Message", ""));
        }
        return Reply.json(List.of(saved.isEmpty()
                ? object("ResponseID", "0", "Message", "No forms in " + part.name(), "Jobs", saved)
                : object("ResponseID", "1", "Message", "", "Jobs", saved)));
    }

    /** The app's timesheet file back in the server's shape: named objects and ISO dates. */
    private static void toServerTimesheet(JsonObject ts) {
        for (String key : List.of("Equipment", "Model", "Branch")) {
            if (ts.has(key) && ts.get(key).isJsonPrimitive()) {
                ts.add(key, object("Name", ts.get(key).getAsString()));
            }
        }
        isoDate(ts);
        if (ts.has("TimeLogs") && ts.get("TimeLogs").isJsonArray()) {
            ts.getAsJsonArray("TimeLogs").forEach(log -> isoDate(log.getAsJsonObject()));
        }
    }

    private static void isoDate(JsonObject o) {
        String d = Store.s(o, "Date");
        if (d.matches("\\d{2}/\\d{2}/\\d{4}")) {
            o.addProperty("Date", d.substring(6) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2) + "T00:00:00");
        }
    }

    // ---- per-form services ----

    /** Looks a form up by the id the caller sends; envelope = {Status,Message,Data}. */
    private Reply formDownload(Request r, boolean envelope) {
        String id = Stream.of("FormID", "ExternalFormId", "id").map(r::q).filter(s -> !s.isEmpty()).findFirst().orElse("");
        id = id.substring(id.indexOf(':') + 1); // an inspection case is asked for as <model>_<serial>:<case id>
        JsonObject form = store.one("forms", "Key", id);
        if (envelope) {
            return Reply.json(form == null ? object("Status", 0, "Message", "No form data for " + id)
                    : object("Status", 1, "Message", "", "Data", form));
        }
        return form == null ? Reply.text(404, "No form data for " + id) : Reply.json(form);
    }

    /**
     * Stores the forms of a per-form upload under new or kept ids and answers as UploadWarrantyTSI
     * reads it: env = {Status,Data:[{JobID,PreviousJobID}]}, pc = [{JobID,PreviousJobID}],
     * ext = [{ExternalFormId,SyncStatus}], kmc = [{ExternalFormId,OriginalCaseId,UpdatedCaseId}].
     */
    private Reply formUpload(Request r, String kind) {
        Archives.Part part = receive(r);
        if (part == null) {
            return Reply.text(400, "No file part");
        }
        String user = userOf(part);
        Map<String, byte[]> zip = Archives.unzip(part.data());
        List<Form> forms = forms(zip);
        JsonArray rows = new JsonArray();
        if (kind.equals("kmc")) {
            // Each case folder becomes one stored form record, keyed by case id and holding all
            // its forms plus job.txt; the case id comes back unchanged as UpdatedCaseId.
            for (String caseId : forms.stream().map(Form::parent).distinct().collect(Collectors.toList())) {
                byte[] job = zip.get(caseId + "/job.txt");
                JsonArray caseForms = new JsonArray();
                forms.stream().filter(f -> f.parent().equals(caseId)).forEach(f -> {
                    caseForms.add(f.json());
                    rows.add(object("ExternalFormId", f.id(), "OriginalCaseId", caseId, "UpdatedCaseId", caseId, "SyncStatus", 0));
                });
                store.put("forms", "Key", object("Key", caseId, "Job", job == null ? new JsonObject()
                        : JsonParser.parseString(Store.utf8(job)), "Forms", caseForms, "AuditTrail", audit(zip, caseId, null, null)));
                touchJob("ExternalCaseId", caseId, object("JobNo", caseId, "ExternalCaseId", caseId, "FormType", "kmc-insp",
                        "ShortName", "kmc-insp", "UserID", user));
            }
        }
        for (Form f : kind.equals("kmc") ? List.<Form>of() : forms) {
            boolean external = kind.equals("ext");
            String formId = f.parent() + "-" + f.jobNo();
            JsonObject job = touchJob(external ? "ExternalFormId" : "FormId", external ? f.id() : formId,
                    object("JobNo", f.jobNo(), "ShortName", f.parent(), "UserID", user));
            String id = Store.s(job, "JobID");
            if (external) {
                job.addProperty("FormType", f.parent());
            }
            // The stored key is the sent id for ext, the job id for pc and parent-jobNo otherwise;
            // the upload's files are kept under /Uploads/<key>/.
            String key = external ? f.id() : kind.equals("pc") ? id : formId;
            JsonObject form = f.json().deepCopy();
            form.addProperty("Key", key);
            if (form.has("GeneralInfo") && form.get("GeneralInfo").isJsonObject()) {
                form.getAsJsonObject("GeneralInfo").addProperty("JobID", id);
            }
            store.put("forms", "Key", form);
            unstore("/Uploads/" + key + "/");
            filesOf(zip, f).forEach((rel, data) -> store.files.put("/Uploads/" + key + "/" + rel, data));
            rows.add(external ? object("ExternalFormId", f.id(), "SyncStatus", 0, "ExternalJobID", id)
                    : object("JobID", Integer.parseInt(id), "PreviousJobID", f.id(), "ExternalJobID", id));
        }
        if (kind.equals("env")) {
            return Reply.json(object("Status", rows.isEmpty() ? 0 : 1,
                    "Message", rows.isEmpty() ? "No forms in " + part.name() : "", "Data", rows));
        }
        return Reply.json(rows);
    }

    /** The job list entry with field = value (made from fresh if missing), marked modified now. */
    private JsonObject touchJob(String field, String value, JsonObject fresh) {
        JsonObject job = store.one("jobs", field, value);
        if (job == null) {
            job = fresh;
            job.addProperty(field, value);
            job.addProperty("JobID", store.newId());
            store.table("jobs").add(job);
        }
        job.addProperty("ModifiedDate", Store.now());
        return job;
    }

    private Reply kowaUpload(Request r) {
        Archives.Part part = receive(r);
        if (part == null) {
            return Reply.text(400, "No file part");
        }
        JsonObject answer = object("SyncStatus", "0", "JobNumber", "", "ErrorDetails", "No registration in " + part.name());
        for (Map.Entry<String, byte[]> e : Archives.unzip(part.data()).entrySet()) {
            String name = e.getKey().substring(e.getKey().lastIndexOf('/') + 1);
            JsonElement json = name.endsWith(".txt") && !name.equals("audittrail.txt") && !name.equals("DeviceInfo.txt")
                    ? JsonParser.parseString(Store.utf8(e.getValue())) : null;
            if (json == null || !json.isJsonObject()) {
                continue;
            }
            JsonObject form = json.getAsJsonObject().deepCopy();
            String externalId = Store.s(form, "externalId").isEmpty() ? name.substring(0, name.length() - 4) : Store.s(form, "externalId");
            String jobNumber = Store.s(form, "jobNumber").isEmpty() ? "KW" + store.newId() : Store.s(form, "jobNumber");
            form.addProperty("externalId", externalId);
            form.addProperty("jobNumber", jobNumber);
            form.addProperty("modifiedDate", Store.now());
            form.addProperty("UserId", userOf(part));
            store.put("kowa", "externalId", form);
            touchJob("ExternalFormId", externalId, object("JobNo", jobNumber, "FormId", "KS-" + jobNumber,
                    "ShortName", "KS", "FormType", Store.s(form, "formType"), "UserID", userOf(part)));
            answer = object("SyncStatus", "1", "JobNumber", jobNumber, "ErrorDetails", "");
        }
        return Reply.json(answer);
    }

    private Reply pmcTemplates(Request r) {
        Map<String, String> known = new HashMap<>();
        JsonElement dates = r.jsonObject().get("TemplateDates");
        if (dates != null && dates.isJsonArray()) {
            dates.getAsJsonArray().forEach(d -> known.put(Store.s(d.getAsJsonObject(), "Id"), Store.s(d.getAsJsonObject(), "TimeStamp")));
        }
        List<JsonObject> changed = new ArrayList<>();
        for (JsonElement t : store.table("pmcTemplates")) {
            // A template is sent when its TimeStamp differs from the one the caller sent for its
            // Id, or when the caller sent none for it.
            if (!Store.s(t.getAsJsonObject(), "TimeStamp").equals(known.get(Store.s(t.getAsJsonObject(), "Id")))) {
                changed.add(t.getAsJsonObject());
            }
        }
        return Reply.json(array(changed));
    }

    private Reply inspectionTemplates(Request r) {
        long since = 0;
        JsonElement dates = r.jsonObject().get("Templates");
        if (dates != null && dates.isJsonArray()) {
            for (JsonElement d : dates.getAsJsonArray()) {
                // Only the newest timestamp the caller holds counts; templates with a later
                // Timestamp are sent without FormHtml and Report, which templateFile serves.
                since = Math.max(since, Long.parseLong(Store.s(d.getAsJsonObject(), "Timestamp").isEmpty() ? "0"
                        : Store.s(d.getAsJsonObject(), "Timestamp")));
            }
        }
        JsonArray newer = new JsonArray();
        for (JsonElement t : store.table("inspTemplates")) {
            if (Long.parseLong(Store.s(t.getAsJsonObject(), "Timestamp")) > since) {
                JsonObject summary = t.getAsJsonObject().deepCopy();
                summary.remove("FormHtml");
                summary.remove("Report");
                newer.add(summary);
            }
        }
        return Reply.json(object("Templates", newer));
    }

    /** .../inspection-templates/<template id or model>/form.html | report.json */
    private Reply templateFile(Request r) {
        JsonObject t = store.one("inspTemplates", "Id", r.raw(1));
        t = t != null ? t : store.one("inspTemplates", "ModelName", r.raw(1));
        if (t == null) {
            return Reply.text(404, "No inspection template " + r.raw(1));
        }
        return r.last().endsWith(".html") ? new Reply(200, "text/html; charset=utf-8",
                Store.s(t, "FormHtml").getBytes(StandardCharsets.UTF_8)) : Reply.json(t.get("Report"));
    }

    // ---- technician calendar, acknowledgements, declarations, logs, locations ----

    private Reply uploadTasks(Request r) {
        JsonArray results = new JsonArray();
        JsonElement sent = r.json();
        for (JsonElement e : sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            String previous = Store.s(task, "ID");
            JsonObject known = store.one("tasks", "ID", previous);
            // A task with an unknown ID is stored under a new id, and a known one is updated in
            // place by merge.
            String id = known != null ? previous : store.newId();
            if (known != null) {
                merge(known, task);
                task = known;
            }
            task.addProperty("ID", id);
            task.addProperty("IsUpdated", false);
            store.put("tasks", "ID", task);
            results.add(object("Code", 1, "Message", "", "ID", id, "PreviousJobID", previous));
        }
        return Reply.json(object("Code", 1, "Message", "", "ResponseViewModel", results));
    }

    private Reply acknowledge(Request r) {
        store.table("acks").add(object("UserId", r.q("UserId"), "CaseNumber", r.q("CaseNumber"),
                "NotificationType", r.q("NotificationType"), "Date", Store.now()));
        return Reply.json(object("Status", 1, "Message", "Acknowledged " + r.q("CaseNumber")));
    }

    private Reply covidDeclared(String employeeNumber) {
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        // An employee has declared when one of their entries has a Timestamp starting with today's
        // UTC date in yyyy-MM-dd form.
        boolean declared = store.where("covid", "EmployeeNumber", employeeNumber).stream()
                .anyMatch(d -> Store.s(d, "Timestamp").startsWith(today));
        return Reply.json(object("Status", String.valueOf(declared)));
    }

    private Reply addCovid(Request r) {
        JsonElement sent = r.json();
        (sent.isJsonArray() ? sent.getAsJsonArray() : array(List.of(sent))).forEach(store.table("covid")::add);
        return Reply.json(object("Status", "true"));
    }

    private Reply log(Request r, String kind) {
        JsonObject entry = r.jsonObject().deepCopy();
        entry.addProperty("kind", kind);
        store.table("logs").add(entry);
        return Reply.json(object("Status", "1"));
    }

    /** Stores the posted locations and answers with them (the caller reads a JSON array). */
    private Reply addLocations(Request r) {
        JsonElement sent = r.json();
        JsonArray saved = sent.isJsonArray() ? sent.getAsJsonArray() : array(List.of(sent));
        saved.forEach(store.table("locations")::add);
        return Reply.json(saved);
    }

    /** /api/location/get-all/<user>?startDate=<from>: the locations posted by that user since then. */
    private Reply technicianLocations(Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.table("locations")) {
            JsonObject l = e.getAsJsonObject();
            // Dates are compared as strings, so a location counts when its createdDate sorts at or
            // after startDate; an empty startDate matches every location of the user.
            if (Store.s(l, "userId").equalsIgnoreCase(r.raw(0)) && Store.s(l, "createdDate").compareTo(r.q("startDate")) >= 0) {
                found.add(l);
            }
        }
        return Reply.json(array(found));
    }

    private Reply uploadLatestJob(Request r) {
        Archives.Part part = receive(r);
        if (part == null) {
            return Reply.text(400, "No file part");
        }
        int files = Archives.unzip(part.data()).size();
        JsonObject user = store.one("users", "UserID", r.q("userID"));
        if (user != null) {
            user.remove("SendLatestData");
        }
        store.table("latestUploads").add(object("userID", r.q("userID"), "file", part.name(), "files", files));
        return Reply.json(object("Status", "1", "Message", "Received " + files + " files"));
    }

    // ---- look-ups, statistics, assets, machines ----

    private Reply lookup(Request r, String table) {
        Map<String, String> keys = r.params();
        if (!r.q("existingJobNo").isEmpty()) {
            keys.remove("jobNo"); // the form's own (new) job number; the case is looked up by the existing one
        }
        List<JsonObject> found = store.match(table, keys);
        JsonObject answer = object("Status", 1, "Message", found.isEmpty() ? "No data found" : "");
        if (r.last().startsWith("getlatest")) {
            // The getlatest calls answer with one object, the match whose ModifiedDate is greatest
            // in text order, and leave Data out when nothing matches.
            found.stream().max(Comparator.comparing(o -> Store.s(o, "ModifiedDate"))).ifPresent(o -> answer.add("Data", o));
        } else {
            answer.add("Data", array(found));
        }
        return Reply.json(answer);
    }

    /** Job counts by status for the jobs matching the posted keys: start-safe or service reports. */
    private Reply stats(Request r) {
        boolean startSafe = r.last().contains("startsafe");
        Map<String, Integer> byStatus = new TreeMap<>();
        for (JsonObject job : store.match("jobs", r.params())) {
            boolean isStartSafe = Store.s(job, "FormId").startsWith("SS") || Store.s(job, "FormType").equalsIgnoreCase("DC-SS");
            JsonElement status = job.get("Status");
            // Each matching job counts toward its status name, or an empty name when Status is not
            // an object; Total is the sum of those counts.
            if (isStartSafe == startSafe) {
                byStatus.merge(status != null && status.isJsonObject() ? Store.s(status.getAsJsonObject(), "StatusName") : "", 1, Integer::sum);
            }
        }
        return Reply.json(object("Status", 1, "Message", "", "Data", object("Total",
                byStatus.values().stream().mapToInt(Integer::intValue).sum(), "ByStatus", GSON.toJsonTree(byStatus))));
    }

    private Reply deleteAssetActivity(String activityId) {
        JsonArray history = store.table("assetHistory");
        boolean removed = false;
        // Walks backwards so that removing an entry does not shift the ones still to be checked;
        // every entry with the id is removed.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (Store.s(history.get(i).getAsJsonObject(), "ActivityId").equals(activityId)) {
                history.remove(i);
                removed = true;
            }
        }
        return Reply.json(object("Status", removed ? 1 : 0, "Message", removed ? "Deleted" : "No activity " + activityId));
    }

    private JsonObject machine(Request r) {
        Map<String, String> keys = r.params();
        // Model and serial must both be in the JSON body; the first machine matching all query
        // keys and body fields is used.
        if (Store.s(r.jsonObject(), "model").isEmpty() || Store.s(r.jsonObject(), "serial").isEmpty()) {
            return null;
        }
        List<JsonObject> found = store.match("machines", keys);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The report as the caller decodes it: a Base64 PDF, or an empty body for an unknown machine. */
    private Reply healthReport(Request r) {
        JsonObject m = machine(r);
        if (m == null) {
            return Reply.text(200, "");
        }
        byte[] pdf = Archives.pdf("Machine health report", "Model " + Store.s(m, "Model"), "Serial " + Store.s(m, "SerialNo"),
                "Customer " + Store.s(m, "Customer"), "Delivered " + Store.s(m, "DeliveryDate"), "Issued " + Store.now());
        return Reply.text(200, Base64.getEncoder().encodeToString(pdf));
    }

    private Reply gpsCoordinates(Request r) {
        JsonObject m = machine(r);
        return m == null ? Reply.text(200, "") : Reply.json(object("model", Store.s(m, "Model"), "serial", Store.s(m, "SerialNo"),
                "latitude", Store.s(m, "Latitude"), "longitude", Store.s(m, "Longitude")));
    }

    // ---- helpers ----

    private Archives.Part receive(Request r) {
        Archives.Part part = Archives.filePart(r.body, r.type);
        if (part != null) {
            store.uploads.add(part.name());
        }
        return part;
    }

    /** The user id the app puts last in an upload's name: <JobNo>_<UserID>.zip. */
    private static String userOf(Archives.Part part) {
        String base = part.name().replaceFirst("(?i)\\.zip$", "");
        // For J1_42.zip this gives 42, and a name with no underscore gives the whole name.
        return base.substring(base.lastIndexOf('_') + 1);
    }

    private static List<Form> forms(Map<String, byte[]> zip) {
        List<Form> forms = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : zip.entrySet()) {
            String[] p = e.getKey().split("/");
            int n = p.length;
            // A form is a file named after its folder, e.g. J1/SS/900/900.txt gives job J1, parent
            // SS and id 900; for a JSON array, its first element is used.
            if (n >= 3 && p[n - 1].equals(p[n - 2] + ".txt")) {
                JsonElement json = JsonParser.parseString(Store.utf8(e.getValue()));
                if (json.isJsonArray() && json.getAsJsonArray().size() > 0) {
                    json = json.getAsJsonArray().get(0);
                }
                if (json.isJsonObject()) {
                    forms.add(new Form(n >= 4 ? p[n - 4] : "", p[n - 3], p[n - 2],
                            e.getKey().substring(0, e.getKey().lastIndexOf('/') + 1), json.getAsJsonObject()));
                }
            }
        }
        return forms;
    }

    /** The other files of a form's folder, by their path inside it. */
    private static Map<String, byte[]> filesOf(Map<String, byte[]> zip, Form f) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        zip.forEach((name, data) -> {
            if (name.startsWith(f.dir()) && !name.equals(f.dir() + f.id() + ".txt")) {
                files.put(name.substring(f.dir().length()), data);
            }
        });
        return files;
    }

    /** The folder's audittrail.txt entries for the job (all when oldId is null), under its new id. */
    private static JsonArray audit(Map<String, byte[]> zip, String folder, String oldId, String newId) {
        byte[] data = zip.get(folder + "/audittrail.txt");
        JsonElement all = data == null ? new JsonArray() : JsonParser.parseString(Store.utf8(data));
        JsonArray kept = new JsonArray();
        for (JsonElement e : all.isJsonArray() ? all.getAsJsonArray() : new JsonArray()) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            if (oldId == null || Store.s(entry, "JobID").equalsIgnoreCase(oldId)) {
                if (newId != null) {
                    entry.addProperty("JobID", newId);
                }
                entry.addProperty("New_Offline", "false");
                kept.add(entry);
            }
        }
        return kept;
    }

    /** Copies the sent fields over the record, but never a plain value over an object or list. */
    private static void merge(JsonObject record, JsonObject sent) {
        sent.entrySet().forEach(e -> {
            // A sent value replaces an existing one only when both are primitives or neither is,
            // so a plain name never overwrites a Branch object.
            if (!record.has(e.getKey()) || record.get(e.getKey()).isJsonPrimitive() == e.getValue().isJsonPrimitive()) {
                record.add(e.getKey(), e.getValue().deepCopy());
            }
        });
    }

    private static JsonObject envelope(JsonElement data) {
        return object("Status", 1, "Message", "", "Data", data);
    }

    private static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** An object from name, value pairs. */
    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            // Values that are not JSON go through Gson, so a String becomes a JSON string and an
            // int a number; an odd count of arguments throws.
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }
}
