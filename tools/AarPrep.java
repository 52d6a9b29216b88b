// Build helper run by the JDK source launcher (java tools/AarPrep.java ...), no build of its own.
//   flatten g:a:v ... [pin=g:a:v] [drop=g:a]  dev-time: prints the flat <dependency> list for the pom
//   key=value ...                            build-time: app source tree, AAR classes, aapt resources, R classes
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    /**
     * Local Maven repository, from -Dmaven.repo.local or else ~/.m2/repository. fetch passes the
     * same path to mvn, so the POMs it downloads land where pomPath looks for them.
     */
    static final Path M2 = Paths.get(System.getProperty("maven.repo.local",
            System.getProperty("user.home") + "/.m2/repository"));

    /**
     * With "flatten" as the first argument, the remaining arguments go to flatten. Otherwise every
     * argument is split at its first '=', so a value may itself contain '='. An argument without
     * '=' throws StringIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("flatten")) { flatten(Arrays.copyOfRange(args, 1, args.length)); return; }
        Map<String, String> a = new HashMap<>();
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        new AarPrep(a).run();
    }

    // ---------------------------------------------------------------- flatten (dev time)
    static final String[] ALIGNED = {"androidx.lifecycle", "androidx.fragment", "androidx.activity", "androidx.navigation",
            "androidx.room", "androidx.sqlite", "androidx.savedstate", "androidx.work", "androidx.appcompat", "androidx.emoji2",
            "androidx.arch.core", "androidx.collection", "androidx.tracing", "androidx.databinding", "androidx.concurrent", "androidx.credentials",
            "androidx.core:core", "org.jetbrains.kotlin:kotlin-stdlib", "org.jetbrains.kotlinx:kotlinx-coroutines",
            "org.jetbrains.kotlinx:kotlinx-serialization"};

    /**
     * Maps g:a to the family whose versions are kept equal. A prefix without ':' matches any
     * artifact of that group: "androidx.room:room-runtime" gives "androidx.room". A prefix with
     * ':' is a plain prefix, so "androidx.core:core-ktx" gives "androidx.core:core". Anything
     * unmatched maps to itself.
     */
    static String alignKey(String ga) {
        for (String p : ALIGNED) if (p.contains(":") ? ga.startsWith(p) : ga.startsWith(p + ":")) return p;
        return ga;
    }

    /**
     * The part of a POM that flatten needs. The version, group and artifact text in deps, managed
     * and imports may still hold ${...} placeholders, which prop expands later. Each entry of deps
     * is {groupId, artifactId, version, type}, and any of these may be null.
     */
    static final class Pom {
        String packaging = "jar"; String parent; final Properties props = new Properties();
        final Map<String, String> managed = new HashMap<>(); final List<String[]> deps = new ArrayList<>();
        final List<String> imports = new ArrayList<>();
    }

    /**
     * Parsed POMs keyed by g:a:v. A coordinate whose file never arrived is cached as an empty Pom:
     * packaging jar, no parent and no dependencies.
     */
    static final Map<String, Pom> poms = new HashMap<>();

    /**
     * Standard repository layout, with the group's dots turned into folders:
     * androidx.core:core:1.9.0 gives <M2>/androidx/core/core/1.9.0/core-1.9.0.pom.
     */
    static Path pomPath(String g, String a, String v) {
        return M2.resolve(g.replace('.', '/')).resolve(a).resolve(v).resolve(a + "-" + v + ".pom");
    }

    /**
     * Coordinates whose POM mvn reported it could not get. fetch skips them afterwards, and emit
     * prints them as NOT SERVED instead of a dependency.
     */
    static final Set<String> unserved = new TreeSet<>();

    /** Fetches the POMs of g:a:v coordinates through Maven, in one batch, dropping the ones it can't have. */
    static void fetch(Collection<String> gavs) throws Exception {
        // Only coordinates whose POM is not on disk and that are not already known to fail are
        // requested.
        List<String> todo = gavs.stream().filter(c -> { String[] p = c.split(":");
            return !Files.exists(pomPath(p[0], p[1], p[2])) && !unserved.contains(c); }).collect(Collectors.toList());
        // Each round writes a throwaway project that lists every pending POM as a pom-type
        // dependency. The wildcard exclusion stops mvn from resolving anything transitively. The
        // exit code of mvn is not checked; success is judged by which POM files now exist.
        while (!todo.isEmpty()) {
            StringBuilder sb = new StringBuilder("<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId>"
                    + "<artifactId>x</artifactId><version>1</version><dependencies>");
            for (String c : todo) { String[] p = c.split(":");
                sb.append("<dependency><groupId>").append(p[0]).append("</groupId><artifactId>").append(p[1])
                  .append("</artifactId><version>").append(p[2]).append("</version><type>pom</type><exclusions><exclusion>")
                  .append("<groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"); }
            Path dir = Files.createTempDirectory("flat");
            Files.writeString(dir.resolve("pom.xml"), sb + "</dependencies></project>");
            Process pr = new ProcessBuilder("mvn", "-B", "-q", "-f", dir.resolve("pom.xml").toString(),
                    "-Dmaven.repo.local=" + M2, "dependency:resolve").redirectErrorStream(true).start();
            String out = new String(pr.getInputStream().readAllBytes());
            pr.waitFor();
            List<String> failed = new ArrayList<>();
            for (String c : todo) { String[] p = c.split(":");
                if (!Files.exists(pomPath(p[0], p[1], p[2]))) failed.add(c); }
            if (failed.isEmpty()) return;
            // Failed coordinates that mvn's output names as g:a:pom:v are marked unserved. The
            // others are retried in the next round, since one failure can keep the batch's other
            // downloads from running. If no failure is named, the output is printed and the method
            // throws. Every round therefore returns, throws or shrinks the list, so the loop ends.
            boolean named = false;
            for (String c : failed) { String[] p = c.split(":");
                if (out.contains(p[0] + ":" + p[1] + ":pom:" + p[2])) { unserved.add(c); named = true; } }
            if (!named) { System.err.println(out); throw new IllegalStateException("can't fetch " + failed); }
            failed.removeAll(unserved);
            todo = failed;
        }
    }

    /**
     * Text of the first <tag> anywhere in xml, trimmed, and only if it holds no nested element;
     * otherwise null. Because it takes the first match, callers strip sections whose own tags
     * would be found first.
     */
    static String text(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">\\s*([^<]*?)\\s*</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The empty Pom goes into the cache before parsing, so a missing file still yields a usable
     * jar entry. Comments are removed first so that commented-out elements are not read.
     */
    static Pom pom(String gav) throws Exception {
        Pom p = poms.get(gav);
        if (p != null) return p;
        String[] c = gav.split(":");
        fetch(List.of(gav));
        p = new Pom();
        poms.put(gav, p);
        Path f = pomPath(c[0], c[1], c[2]);
        if (!Files.exists(f)) return p;
        String x = Files.readString(f).replaceAll("(?s)<!--.*?-->", "");
        Matcher pm = Pattern.compile("(?s)<parent>(.*?)</parent>").matcher(x);
        // The parent block is cut out so that text() does not take the parent's groupId or version
        // for this project's.
        if (pm.find()) {
            String b = pm.group(1);
            p.parent = text(b, "groupId") + ":" + text(b, "artifactId") + ":" + text(b, "version");
            x = x.substring(0, pm.start()) + x.substring(pm.end());
        }
        // packaging is read with the dependency, management, build and profile sections removed,
        // so that an element inside those sections is not taken for the project's.
        String pk = text(x.replaceAll("(?s)<(dependencies|dependencyManagement|build|profiles)>.*?</\\1>", ""), "packaging");
        if (pk != null) p.packaging = pk;
        Matcher pr = Pattern.compile("(?s)<properties>(.*?)</properties>").matcher(x);
        if (pr.find()) {
            Matcher e = Pattern.compile("(?s)<([\\w.-]+)>([^<]*)</\\1>").matcher(pr.group(1));
            while (e.find()) p.props.setProperty(e.group(1), e.group(2).trim());
        }
        // The coordinates overwrite any same-named properties. This is how ${project.version} and
        // ${project.groupId} resolve.
        p.props.setProperty("project.version", c[2]);
        p.props.setProperty("project.groupId", c[0]);
        // Profiles and build are dropped so that dependencies declared inside them are not
        // counted.
        x = x.replaceAll("(?s)<profiles>.*?</profiles>", "").replaceAll("(?s)<build>.*?</build>", "");
        Matcher dm = Pattern.compile("(?s)<dependencyManagement>(.*?)</dependencyManagement>").matcher(x);
        if (dm.find()) {
            // An import-scoped entry is a BOM, whose own management is searched later by
            // managed(). Any other entry maps g:a to a version that may still hold placeholders.
            for (String d : blocks(dm.group(1))) {
                String ga = text(d, "groupId") + ":" + text(d, "artifactId");
                if ("import".equals(text(d, "scope"))) p.imports.add(ga + ":" + text(d, "version"));
                else p.managed.put(ga, text(d, "version"));
            }
            // The management block is removed so that the <dependencies> search below finds the
            // project's own list, not the one nested inside dependencyManagement.
            x = x.substring(0, dm.start()) + x.substring(dm.end());
        }
        Matcher ds = Pattern.compile("(?s)<dependencies>(.*?)</dependencies>").matcher(x);
        if (ds.find()) for (String d : blocks(ds.group(1))) {
            String scope = text(d, "scope");
            // Only compile and runtime scope, or no scope at all, are kept. Test, provided, system
            // and import dependencies, and optional ones, never enter the graph.
            if (scope != null && !scope.equals("compile") && !scope.equals("runtime")) continue;
            if ("true".equals(text(d, "optional"))) continue;
            p.deps.add(new String[]{text(d, "groupId"), text(d, "artifactId"), text(d, "version"), text(d, "type")});
        }
        return p;
    }

    static List<String> blocks(String s) {
        List<String> r = new ArrayList<>();
        Matcher m = Pattern.compile("(?s)<dependency>(.*?)</dependency>").matcher(s);
        while (m.find()) r.add(m.group(1));
        return r;
    }

    /**
     * Replaces each ${key} through lookup, for up to ten passes, so that a value that expands into
     * further placeholders still resolves and a cycle cannot loop forever. A key that nothing
     * defines becomes the text "null".
     */
    static String prop(String gav, String v) throws Exception {
        for (int i = 0; v != null && v.contains("${") && i < 10; i++) {
            Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(lookup(gav, m.group(1)))));
            m.appendTail(sb);
            v = sb.toString();
        }
        return v;
    }

    /**
     * Walks from gav up its parent chain and returns the first definition. That definition is
     * expanded in the context of the POM that holds it, so a parent's ${project.version} gives the
     * parent's version. project.* keys are answered only from the starting POM: one it lacks gives
     * null rather than a parent's value.
     */
    static String lookup(String gav, String key) throws Exception {
        for (String g = gav; g != null; g = pom(g).parent) {
            String v = pom(g).props.getProperty(key);
            if (v != null && !(key.equals("project.version") && g != gav && pom(gav).props.containsKey(key))) return prop(g, v);
            if (key.startsWith("project.")) return pom(gav).props.getProperty(key);
        }
        return null;
    }

    /**
     * Version of ga from dependencyManagement. At each level of the parent chain, the POM's own
     * entries are checked first, then its imported BOMs in declaration order, and each BOM's
     * parents are searched recursively. The BOM coordinates are expanded before use. Returns null
     * when no level manages ga.
     */
    static String managed(String gav, String ga) throws Exception {
        for (String g = gav; g != null; g = pom(g).parent) {
            String v = pom(g).managed.get(ga);
            if (v != null) return prop(g, v);
            for (String imp : pom(g).imports) { String bom = prop(g, imp); String r = managed(bom, ga); if (r != null) return r; }
        }
        return null;
    }

    /**
     * Reduces a version range to its lower bound, so "[1.2,2.0)" gives "1.2" and "[1.0]" gives
     * "1.0". A plain version is only trimmed.
     */
    static String plain(String v) {
        if (v == null) return null;
        v = v.trim();
        if (v.startsWith("[") || v.startsWith("(")) v = v.substring(1).split("[,\\])]")[0].trim();
        return v;
    }

    /**
     * Compares versions piece by piece, splitting on '.' and '-'. Numbers compare numerically, so
     * 1.10.0 is greater than 1.9.1. A number is greater than text. A missing piece is less than a
     * number, so 1.0 is less than 1.0.1. A missing piece is greater than text, so 1.0 is greater
     * than 1.0-alpha. Two text pieces compare alphabetically, ignoring case.
     */
    static int cmp(String a, String b) {
        String[] x = a.split("[.-]"), y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "", q = i < y.length ? y[i] : "";
            boolean pn = p.matches("\\d+"), qn = q.matches("\\d+");
            int c;
            if (pn && qn) c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            else if (p.isEmpty()) c = qn ? -1 : 1;
            else if (q.isEmpty()) c = pn ? 1 : -1;
            else if (pn) c = 1;
            else if (qn) c = -1;
            else c = p.compareToIgnoreCase(q);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Works out one version per g:a and prints the whole graph as a flat list. The graph is
     * rebuilt in rounds because picking a higher version changes which POM is read, and with it
     * the dependencies found below that artifact.
     */
    static void flatten(String[] args) throws Exception {
        Map<String, String> pins = new HashMap<>();
        Set<String> drops = new HashSet<>();
        List<String> roots = new ArrayList<>();
        for (String s : args) {
            // pin=g:a:v forces that version everywhere. drop=g:a removes the artifact and
            // everything reached only through it. Any other argument is a root g:a:v.
            if (s.startsWith("pin=")) { String[] p = s.substring(4).split(":"); pins.put(p[0] + ":" + p[1], p[2]); }
            else if (s.startsWith("drop=")) drops.add(s.substring(5));
            else roots.add(s);
        }
        // Versions settled by the previous round; the first round starts empty. Within a round, an
        // artifact reached before a higher request for it is walked at the lower version, and the
        // next round's chosen fixes that.
        Map<String, String> chosen = new LinkedHashMap<>();
        // Previous round's highest version per alignKey family, used to lift the family's other
        // members.
        Map<String, String> groupMax = new HashMap<>();
        for (int round = 0; ; round++) {
            Map<String, Set<String>> edges = new LinkedHashMap<>();
            Map<String, String> want = new LinkedHashMap<>();
            Deque<String> q = new ArrayDeque<>();
            // A g:a given twice as a root keeps the higher of the two versions.
            for (String r : roots) { String[] p = r.split(":"); want.merge(p[0] + ":" + p[1], p[2], (o, n) -> cmp(o, n) >= 0 ? o : n); }
            q.addAll(want.keySet());
            Set<String> seen = new HashSet<>();
            Map<String, String> ver = new HashMap<>();
            while (!q.isEmpty()) {
                List<String> level = new ArrayList<>();
                // Before each poll, every unvisited queued artifact is fetched in one mvn batch,
                // so a whole breadth-first level usually costs a single mvn run. fetch skips POMs
                // that are already present.
                for (String ga : q) if (!seen.contains(ga)) level.add(ga + ":" + pins.getOrDefault(ga, chosen.getOrDefault(ga, want.get(ga))));
                fetch(level);
                String ga = q.poll();
                if (!seen.add(ga)) continue;
                // The version used is, in order: the pin, then the previous round's choice, then
                // the highest requested so far.
                String v = pins.getOrDefault(ga, chosen.getOrDefault(ga, want.get(ga)));
                String gm = groupMax.get(alignKey(ga));
                // Unpinned family members are lifted to the family maximum. The member that is
                // itself the family key is excluded, as with exactly androidx.core:core. For
                // example, if lifecycle-common was at 2.5.1 and lifecycle-runtime at 2.6.1 last
                // round, common is walked at 2.6.1.
                if (!pins.containsKey(ga) && gm != null && !alignKey(ga).equals(ga) && cmp(gm, v) > 0) v = gm;
                ver.put(ga, v);
                String gav = ga + ":" + v;
                Set<String> out = new LinkedHashSet<>();
                edges.put(ga, out);
                for (String[] d : pom(gav).deps) {
                    // Group and artifact ids may hold placeholders such as ${project.groupId}, so
                    // they are expanded too.
                    String g = prop(gav, d[0]), a = prop(gav, d[1]);
                    String dga = g + ":" + a;
                    if (drops.contains(dga)) continue;
                    // A dependency without its own version takes the managed one. A dependency
                    // with no version found either way is reported and skipped.
                    String dv = plain(d[2] != null ? prop(gav, d[2]) : managed(gav, dga));
                    if (dv == null) { System.err.println("no version for " + dga + " in " + gav); continue; }
                    // Conflicts are settled by the highest requested version, whatever its depth
                    // in the graph.
                    want.merge(dga, dv, (o, n) -> cmp(o, n) >= 0 ? o : n);
                    out.add(dga);
                    q.add(dga);
                }
            }
            Map<String, String> next = new LinkedHashMap<>();
            Map<String, String> gmax = new HashMap<>();
            // Only artifacts actually walked this round count. This leaves out entries that drops
            // or a version change made unreachable.
            for (String ga : want.keySet()) if (seen.contains(ga)) {
                String v = pins.getOrDefault(ga, want.get(ga));
                next.put(ga, v);
                gmax.merge(alignKey(ga), v, (o, n) -> cmp(o, n) >= 0 ? o : n);
            }
            // A fixed point is reached when neither the per-artifact versions nor the family
            // maxima changed. The last round's edges and walked versions (including family lifts)
            // are then printed. More than 21 rounds without one throws.
            if (next.equals(chosen) && gmax.equals(groupMax)) { emit(roots, edges, ver); return; }
            chosen = next; groupMax = gmax;
            if (round > 20) throw new IllegalStateException("no fixed point");
        }
    }

    /**
     * Reverse post-order of a depth-first walk lists each artifact before everything it depends
     * on. The done set makes cycles end. pom-packaged artifacts, such as BOMs and parents, are
     * left out. Each line carries a wildcard exclusion so that Maven takes the list as given and
     * adds nothing transitively.
     */
    static void emit(List<String> roots, Map<String, Set<String>> edges, Map<String, String> ver) throws Exception {
        // dependents first: reverse post-order of a depth-first walk from the roots
        List<String> order = new ArrayList<>();
        Set<String> done = new HashSet<>();
        for (String r : roots) { String[] p = r.split(":"); post(p[0] + ":" + p[1], edges, done, order); }
        Collections.reverse(order);
        for (String ga : order) {
            String v = ver.get(ga);
            String gav = ga + ":" + v;
            if (unserved.contains(gav)) { System.err.println("NOT SERVED: " + gav); continue; }
            String pk = pom(gav).packaging;
            if (pk.equals("pom")) continue;
            String[] p = ga.split(":");
            System.out.println("<dependency><groupId>" + p[0] + "</groupId><artifactId>" + p[1] + "</artifactId><version>" + v
                    + "</version>" + (pk.equals("aar") ? "<type>aar</type>" : "")
                    + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>");
        }
    }

    static void post(String ga, Map<String, Set<String>> edges, Set<String> done, List<String> order) {
        if (!done.add(ga)) return;
        for (String d : edges.getOrDefault(ga, Set.of())) post(d, edges, done, order);
        order.add(ga);
    }

    // ---------------------------------------------------------------- build time
    final Map<String, String> a;
    /**
     * Holds the build-time key=value arguments. path() on a key that was not given throws
     * NullPointerException.
     */
    AarPrep(Map<String, String> a) { this.a = a; }

    Path path(String k) { return Paths.get(a.get(k)); }

    /**
     * sources() runs before the up-to-date check, so the source links are rebuilt on every run.
     */
    void run() throws Exception {
        sources();
        List<Path> aars = lines(path("aars")), mainAars = lines(path("mainAars"));
        Path work = path("work"), classes = path("classes"), testClasses = path("testClasses");
        // The stamp hashes the AAR paths, not their bytes, together with the path and content of
        // every file under res, assets, manifest and self. Files are sorted so that walk order
        // cannot change the hash.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Path p : aars) md.update(p.toString().getBytes());
        for (String k : List.of("res", "assets", "manifest", "self"))
            if (Files.exists(path(k))) try (Stream<Path> s = Files.walk(path(k))) {
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    md.update(f.toString().getBytes()); md.update(Files.readAllBytes(f)); }
            }
        String stamp = HexFormat.of().formatHex(md.digest());
        Path stampFile = classes.resolve("META-INF/aar-prep.stamp");
        // The stamp lives inside classes, which the rebuild wipes, and is written last. A run that
        // stops partway therefore leaves no stamp and rebuilds next time.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(path("apk"))) {
            System.out.println("AarPrep: up to date"); return; }
        for (Path d : List.of(classes, testClasses, work, path("gen"))) wipe(d);
        String aapt = a.get("aapt");
        Path fw = path("framework");
        // canRun only checks that aapt can be started; its exit code is ignored.
        if (!Files.exists(fw) || !canRun(aapt)) throw new IllegalStateException(
                "aapt or " + fw + " missing: apt-get install aapt android-framework-res");
        // API level attributes the framework resources know
        for (String l : exec(List.of(aapt, "dump", "resources", fw.toString())).split("\n")) {
            Matcher m = Pattern.compile("spec resource 0x0101\\w+ android:attr/(\\w+)").matcher(l);
            if (m.find()) knownAttrs.add(m.group(1));
        }
        // 1) classes of every AAR, 2) its res
        List<String> resDirs = new ArrayList<>();
        Path appRes = work.resolve("app-res-0");
        List<Path> resRoots = new ArrayList<>();
        if (Files.exists(path("res"))) resRoots.add(path("res"));
        Map<Path, Path> resCopy = new LinkedHashMap<>();
        resCopy.put(path("res"), appRes);
        List<String[]> libs = new ArrayList<>();
        int n = 0;
        // The running number keeps the work folders apart when two AARs share a file name. AARs
        // listed in mainAars unpack their jars into classes, and all others into testClasses.
        // Later entries overwrite earlier ones.
        for (Path aar : aars) {
            String name = String.format("%03d-%s", n++, aar.getFileName().toString().replaceAll("\\.aar$", ""));
            Path dir = work.resolve(name);
            Path target = mainAars.contains(aar) ? classes : testClasses;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String en = e.getName();
                    if (e.isDirectory()) continue;
                    if (en.equals("classes.jar") || en.startsWith("libs/") && en.endsWith(".jar")) {
                        try (InputStream in = z.getInputStream(e)) { unjar(in, target); }
                    } else if (en.startsWith("res/") || en.equals("R.txt") || en.equals("AndroidManifest.xml")
                            || en.startsWith("assets/")) {
                        Path out = dir.resolve(en);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, out); }
                    }
                }
            }
            // Each library's res is copied, rewritten, into res-aapt. The app's res was put into
            // resCopy first, so it leads the -S list.
            if (Files.exists(dir.resolve("res"))) resCopy.put(dir.resolve("res"), dir.resolve("res-aapt"));
            // Only libraries with both R.txt and a manifest package get an R class of their own.
            if (Files.exists(dir.resolve("R.txt")) && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) libs.add(new String[]{m.group(1), dir.resolve("R.txt").toString()});
            }
        }
        // macros of every library, expanded everywhere
        for (Path src : resCopy.keySet()) if (Files.exists(src)) try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values"))
                    .collect(Collectors.toList())) {
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Map.Entry<Path, Path> e : resCopy.entrySet()) {
            // A missing source still gets its empty target folder, because test_config points at
            // app-res-0 even when the app has no res. The folder is not passed to aapt.
            if (!Files.exists(e.getKey())) { Files.createDirectories(e.getValue()); continue; }
            copyRes(e.getKey(), e.getValue());
            resDirs.add(e.getValue().toString());
        }
        // manifest without attributes API 29 lacks
        Path manifest = work.resolve("AndroidManifest.xml");
        Files.writeString(manifest, dropUnknownAttrs(Files.readString(path("manifest"))));
        String pkg = matchOne(Files.readString(manifest), "package=\"([^\"]+)\"");
        Path aaptJava = work.resolve("aapt-java");
        Files.createDirectories(aaptJava);
        // -m with -J writes the app's R.java into aapt-java. --output-text-symbols writes
        // work/R.txt, which the R classes below are built from. -F writes the resource APK.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", fw.toString(), "-F", a.get("apk"), "-J", aaptJava.toString(),
                "--output-text-symbols", work.toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        // app assets first, then each library's, merged into one folder (aapt and Robolectric read one)
        Path assets = work.resolve("assets");
        List<Path> assetDirs = new ArrayList<>(List.of(path("assets")));
        // The app's assets come first, and a file that already exists is not copied again. So
        // where paths clash, the app's asset beats a library's, and an earlier library beats a
        // later one. Work folders without an assets folder are skipped.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(work)) { for (Path d : ds) assetDirs.add(d.resolve("assets")); }
        for (Path d : assetDirs) if (Files.isDirectory(d)) try (Stream<Path> s = Files.walk(d)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path t = assets.resolve(d.relativize(f).toString());
                Files.createDirectories(t.getParent());
                if (!Files.exists(t)) Files.copy(f, t);
            }
        }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The exact aapt command is saved so that it can be rerun by hand.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd));
        exec(cmd);
        // R classes: the app's (all symbols), each library's (its own symbols, the app's ids)
        List<String> rtxt = Files.readAllLines(work.resolve("R.txt"));
        Map<String, String> ids = new HashMap<>();
        // Each R.txt line reads "<type> <class> <name> <value>". Splitting into four pieces keeps
        // an array value such as "{ a, b }" whole. The map key is "<class> <name>".
        for (String l : rtxt) { String[] p = l.split(" ", 4); ids.put(p[1] + " " + p[2], p[3]); }
        lStar(ids);
        Path gen = path("gen");
        writeR(gen, pkg, rtxt.stream().map(l -> l.split(" ", 4)).map(p -> p[0] + " " + p[1] + " " + p[2])
                .collect(Collectors.toList()), ids, new TreeSet<>());
        Set<String> missing = new TreeSet<>();
        Set<String> donePkgs = new HashSet<>(Set.of(pkg));
        // Every library package gets an R class with its own symbol names but the app's final
        // values. A package that repeats, including the app's, is written only once, by the first
        // AAR that has it.
        for (String[] lib : libs) if (donePkgs.add(lib[0])) {
            List<String> syms = new ArrayList<>();
            for (String l : Files.readAllLines(Paths.get(lib[1]))) { String[] p = l.split(" ", 4);
                if (p.length >= 3) syms.add(p[0] + " " + p[1] + " " + p[2]); }
            // androidx.core gets the lStar index symbol even when its R.txt lacks it, so that its
            // R class holds the field that lStar() defined.
            if (lib[0].equals("androidx.core") && !syms.contains("int styleable ColorStateListItem_android_lStar")) syms.add("int styleable ColorStateListItem_android_lStar");
            writeR(gen, lib[0], syms, ids, missing);
        }
        // Symbols a library names but the app's R.txt lacks are listed here. writeR gives them 0
        // or an empty array.
        Files.write(work.resolve("missing-symbols.txt"), missing);
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // These properties go into the test class path at
        // com/android/tools/test_config.properties. They point at the original manifest (not the
        // rewritten one), app-res-0, the merged assets, the APK and the app package.
        Files.writeString(cfg, "android_merged_manifest=" + path("manifest").toAbsolutePath() + "\n"
                + "android_merged_resources=" + appRes.toAbsolutePath() + "\n"
                + "android_merged_assets=" + work.resolve("assets").toAbsolutePath() + "\n"
                + "android_resource_apk=" + path("apk").toAbsolutePath() + "\n"
                + "android_custom_package=" + pkg + "\n");
        Files.createDirectories(stampFile.getParent());
        Files.writeString(stampFile, stamp);
        System.out.println("AarPrep: " + aars.size() + " AARs, R for " + donePkgs.size() + " packages");
    }

    /** The compiled source tree: links to every file of the source roots but the ones the pom leaves out. */
    void sources() throws IOException {
        Path out = path("srcOut");
        wipe(out);
        Set<String> left = new HashSet<>();
        for (String l : a.getOrDefault("exclude", "").split("\\s+")) if (!l.isBlank()) left.add(l.trim());
        Set<String> unused = new TreeSet<>(left);
        for (String root : a.get("sources").split(",")) {
            Path r = Paths.get(root.trim());
            try (Stream<Path> s = Files.walk(r)) {
                for (Path f : s.filter(p -> Files.isRegularFile(p) && p.toString().matches(".*\\.(java|kt)"))
                        .collect(Collectors.toList())) {
                    String rel = r.relativize(f).toString();
                    // The first match removes the path from unused; later roots with the same path
                    // are still skipped through left. Whatever is left in unused matched no file
                    // and is reported.
                    if (unused.remove(rel) || left.contains(rel)) continue;
                    Path t = out.resolve(rel);
                    Files.createDirectories(t.getParent());
                    Files.createSymbolicLink(t, f.toAbsolutePath());
                }
            }
        }
        if (!unused.isEmpty()) System.out.println("AarPrep: excluded files that don't exist: " + unused);
    }

    final Set<String> knownAttrs = new HashSet<>();
    final Map<String, String> macros = new HashMap<>();
    int lStarIndex = -1;

    /**
     * Folders whose name ends in -vN with N above maxApi (default 29) are skipped whole. For
     * example, values-v31 is dropped while drawable-v24 is kept. Non-XML files are copied
     * unchanged, and XML goes through rewrite.
     */
    void copyRes(Path src, Path dst) throws IOException {
        int max = Integer.parseInt(a.getOrDefault("maxApi", "29"));
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(src)) {
            for (Path d : dirs) {
                Matcher v = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > max) continue;
                boolean values = d.getFileName().toString().startsWith("values");
                Path td = dst.resolve(d.getFileName().toString());
                Files.createDirectories(td);
                try (DirectoryStream<Path> fs = Files.newDirectoryStream(d)) {
                    for (Path f : fs) {
                        Path t = td.resolve(f.getFileName().toString());
                        if (!f.toString().endsWith(".xml")) { Files.copy(f, t); continue; }
                        Files.writeString(t, rewrite(Files.readString(f), values));
                    }
                }
            }
        }
    }

    String rewrite(String x, boolean values) {
        x = x.replaceAll("(?s)<macro name=\"[^\"]+\">[^<]*</macro>", "");
        Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(x);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        m.appendTail(sb);
        x = sb.toString();
        // In values files, an <id> becomes <item type="id">. A percent dimen becomes a fraction
        // item: <dimen name="x">50%</dimen> turns into <item type="dimen" name="x"
        // format="fraction">50%</item>.
        if (values) {
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            x = x.replaceAll("<dimen name=\"([^\"]+)\">([\\d.]+%)</dimen>",
                    "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            // framework attrs in styleables take no format
            x = x.replaceAll("(<attr name=\"android:\\w+\")\\s+format=\"[^\"]*\"", "$1");
            x = x.replaceAll("<attr\\s+format=\"[^\"]*\"(\\s+name=\"android:\\w+\")", "<attr$1");
            // framework attrs API 29 lacks: drop them from styleables and styles
            Matcher u = Pattern.compile("\\s*<attr name=\"android:(\\w+)\"\\s*/>|\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>").matcher(x);
            sb = new StringBuilder();
            while (u.find()) {
                String at = u.group(1) != null ? u.group(1) : u.group(2);
                u.appendReplacement(sb, knownAttrs.contains(at) ? Matcher.quoteReplacement(u.group()) : "");
            }
            u.appendTail(sb);
            x = sb.toString();
        } else {
            // Outside values, "@id/" references become "@+id/", which also declares the id.
            x = x.replace("\"@id/", "\"@+id/");
        }
        return dropUnknownAttrs(x);
    }

    /**
     * Removes each android:name="..." XML attribute that the framework resources do not list,
     * together with its leading whitespace. While knownAttrs is empty, everything is kept; run
     * fills it before any call.
     */
    String dropUnknownAttrs(String x) {
        Matcher m = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(x);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, knownAttrs.isEmpty() || knownAttrs.contains(m.group(1))
                ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    /** androidx.core reads ColorStateListItem_android_lStar, an API 31 attribute API 29's aapt dropped: put it back. */
    void lStar(Map<String, String> ids) throws Exception {
        String arr = ids.get("styleable ColorStateListItem");
        if (arr == null) return;
        int lStar = 0x01010647;
        List<Integer> vals = new ArrayList<>();
        for (String s : arr.replaceAll("[{} ]", "").split(",")) if (!s.isEmpty()) vals.add(Integer.decode(s));
        List<Integer> old = new ArrayList<>(vals);
        vals.add(lStar);
        Collections.sort(vals);
        Map<String, String> fix = new HashMap<>();
        for (Map.Entry<String, String> e : ids.entrySet())
            if (e.getKey().startsWith("styleable ColorStateListItem_"))
                fix.put(e.getKey(), String.valueOf(vals.indexOf(old.get(Integer.parseInt(e.getValue())))));
        ids.putAll(fix);
        ids.put("styleable ColorStateListItem_android_lStar", String.valueOf(vals.indexOf(lStar)));
        ids.put("styleable ColorStateListItem", "{ " + vals.stream().map(i -> String.format("0x%08x", i))
                .collect(Collectors.joining(", ")) + " }");
    }

    /**
     * Symbols are grouped into one nested class per resource type, in name order. Values come from
     * ids. Absent values are noted in missing as "<package> <class> <name>" and get 0, or "{ }"
     * for int[], so that the class still compiles.
     */
    void writeR(Path gen, String pkg, List<String> syms, Map<String, String> ids, Set<String> missing) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String s : syms) {
            String[] p = s.split(" ");
            String key = p[1] + " " + p[2], v = ids.get(key);
            if (v == null) { missing.add(pkg + " " + key); v = p[0].equals("int[]") ? "{ }" : "0"; }
            types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final ").append(p[0])
                    .append(' ').append(p[2]).append(" = ").append(v).append(";\n");
        }
        StringBuilder r = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            r.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, r.append("}\n"));
    }

    /**
     * Extracts everything except folders and META-INF. META-INF/services entries and
     * *.kotlin_module files are kept. A path that already exists is overwritten, so the last jar
     * unpacked wins.
     */
    static void unjar(InputStream in, Path target) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services")
                    && !e.getName().endsWith(".kotlin_module")) continue;
            Path out = target.resolve(e.getName()).normalize();
            Files.createDirectories(out.getParent());
            Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The file holds paths joined by the platform path separator (':' on Unix). Blank entries are
     * dropped.
     */
    static List<Path> lines(Path f) throws IOException {
        return Arrays.stream(Files.readString(f).trim().split(File.pathSeparator)).filter(s -> !s.isBlank())
                .map(Paths::get).collect(Collectors.toList());
    }

    /**
     * Deletes deepest entries first, so that each folder is empty when it is removed, then
     * recreates d empty. Files.walk does not follow symbolic links, so the links in srcOut are
     * deleted but not the files they point to.
     */
    static void wipe(Path d) throws IOException {
        if (Files.exists(d)) try (Stream<Path> s = Files.walk(d)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
        Files.createDirectories(d);
    }

    static boolean canRun(String cmd) {
        try { new ProcessBuilder(cmd, "v").redirectErrorStream(true).start().waitFor(); return true; }
        catch (Exception e) { return false; }
    }

    /**
     * Runs cmd with stderr merged into stdout and returns the output. A non-zero exit throws with
     * the first two words of the command and the whole output. Callers always pass at least two
     * words.
     */
    static String exec(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + out);
        return out;
    }

    static String matchOne(String s, String re) {
        Matcher m = Pattern.compile(re).matcher(s);
        return m.find() ? m.group(1) : null;
    }
}
