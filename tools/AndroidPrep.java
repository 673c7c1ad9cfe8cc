import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec of "java tools/AndroidPrep.java", JDK single-file launch) in generate-sources:
 *  1. explodes every AAR copied by maven-dependency-plugin (target/aar-files, target/aar-files-test)
 *     into target/aar/NAME/ and unzips its classes.jar and libs/*.jar into target/classes (test AARs:
 *     target/test-classes), which Maven already puts on the compile / test class paths;
 *  2. links src/main/res with every AAR's res/ using Debian's aapt (v1) against framework-res.apk into
 *     target/resources.ap_, generating R.java for the app package, plus one R.java per library package
 *     holding that library's own symbols (its R.txt) with the final ids (what AGP does);
 *  3. writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
 * usage: java tools/AndroidPrep.java BASEDIR APP_PACKAGE FRAMEWORK_RES_APK [EXTRA_R_PACKAGES (colon-separated) [TARGET_DIR]]
 */
public class AndroidPrep {
  static Path base, target;
  /**
   * Loaded by main before the first sanitize; sanitize keeps an android:X attribute or style item
   * only when X is in this set.
   */
  static Set<String> frameworkAttrs;
  /**
   * Filled by sanitize with framework attr names used in declare-styleables but missing from the
   * framework; a TreeSet, so the generated zz_compat_attrs.xml lists them in a fixed order.
   */
  static Set<String> compatAttrs = new TreeSet<>();

  public static void main(String[] a) throws Exception {
    base = Paths.get(a[0]).toAbsolutePath();
    String appPackage = a[1];
    String framework = a[2];
    // a[3] (extra packages) and a[4] (target dir) are optional; with fewer than three arguments
    // the reads above throw.
    target = a.length > 4 ? Paths.get(a[4]).toAbsolutePath() : base.resolve("target");
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    long t0 = System.currentTimeMillis();
    frameworkAttrs = frameworkAttrs(framework);
    List<Path> libs = new ArrayList<>();
    // Main AARs come before test AARs, and this order becomes the order of their -S dirs.
    libs.addAll(explode(target.resolve("aar-files"), classes));
    libs.addAll(explode(target.resolve("aar-files-test"), testClasses));
    long t1 = System.currentTimeMillis();

    // ---- resources
    Path gen = target.resolve("generated-sources/r");
    // Cleared so that R.java files of libraries no longer present do not stay behind.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path symDir = target.resolve("r-symbols");
    Files.createDirectories(symDir);
    // -m with -J writes R.java into package folders under gen, --output-text-symbols writes the
    // R.txt read below, and -F writes the resources.ap_ named in the Robolectric properties.
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors", "--min-sdk-version", "21", "--target-sdk-version", "35",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
        "-I", framework, "-J", gen.toString(), "--output-text-symbols", symDir.toString(),
        "-F", target.resolve("resources.ap_").toString()));
    List<Path> resDirs = new ArrayList<>();
    // A copy, so that sanitize never rewrites files under src/main/res.
    Path appRes = target.resolve("res-app");            // a copy of src/main/res, sanitized like the AARs'
    deleteTree(appRes);
    copyTree(base.resolve("src/main/res"), appRes.resolve("res"));
    sanitize(List.of(appRes));
    resDirs.add(appRes.resolve("res"));
    if (a.length > 3 && !a[3].isBlank()) { cmd.add("--extra-packages"); cmd.add(a[3]); }
    // By now compatAttrs holds the names from every AAR and from the app's res, so each android_N
    // that a rewritten styleable refers to is declared in the app copy.
    if (!compatAttrs.isEmpty()) {                        // stand-ins for framework attrs newer than API 29
      Path v = appRes.resolve("res/values/zz_compat_attrs.xml");
      Files.createDirectories(v.getParent());
      Files.writeString(v, "<resources>\n" + compatAttrs.stream().map(n -> "  <attr name=\"android_" + n
          + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n").collect(Collectors.joining()) + "</resources>\n");
    }
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // A library whose res holds no regular file, even if it has subfolders, is not passed to aapt.
    for (Path lib : libs) if (Files.isDirectory(lib.resolve("res")) && !isEmpty(lib.resolve("res"))) resDirs.add(lib.resolve("res"));
    // The app's res is first; aapt v1 gives precedence to the first directory, left to right, that
    // defines a resource.
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new RuntimeException("aapt failed: " + String.join(" ", cmd));
    long t2 = System.currentTimeMillis();

    // ---- library R classes: each library's own symbols (from its R.txt) with the app's final ids
    Map<String, String> ids = new HashMap<>();            // "type name" -> value
    // Split into at most four parts, so an array keeps its braces: "int[] styleable Foo { 0x1, 0x2
    // }" stores "styleable Foo" -> "{ 0x1, 0x2 }"; lines with fewer parts are skipped.
    for (String line : Files.readAllLines(symDir.resolve("R.txt"))) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) ids.put(f[1] + " " + f[2], f[3]);
    }
    Map<String, Set<String>> perPackage = new TreeMap<>();   // package -> "int|int[] type name"
    for (Path lib : libs) {
      String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
      Path rtxt = lib.resolve("R.txt");
      // Skips libraries with no package in the manifest, with the app's own package, or without
      // R.txt; two AARs with one package share a symbol set.
      if (pkg == null || pkg.equals(appPackage) || !Files.isRegularFile(rtxt)) continue;
      Set<String> syms = perPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
      for (String line : Files.readAllLines(rtxt)) {
        String[] f = line.split(" ", 4);
        // The library's own values are dropped and only kind, type and name are kept, since ids
        // come from the app's R.txt.
        if (f.length >= 3) syms.add(f[0] + " " + f[1] + " " + f[2]);
      }
    }
    int missing = 0;
    for (Map.Entry<String, Set<String>> e : perPackage.entrySet()) {
      Map<String, StringBuilder> byType = new TreeMap<>();
      for (String sym : e.getValue()) {
        String[] f = sym.split(" ");
        boolean array = f[0].equals("int[]");
        String v = ids.get(f[1] + " " + f[2]);
        // A symbol the app's R.txt lacks (for example one defined only in a -v30+ folder that
        // sanitize deleted), or one whose kind differs, gets 0 or an empty array, so the class
        // still compiles; each one counts in missing.
        if (v == null || array != v.startsWith("{")) { missing++; v = array ? "{ }" : "0"; }
        byType.computeIfAbsent(f[1], k -> new StringBuilder())
            .append("    public static ").append(array ? "int[] " : "int ").append(f[2]).append(" = ").append(v).append(";\n");
      }
      // One nested class per resource type, in name order.
      StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, StringBuilder> t : byType.entrySet())
        src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
      src.append("}\n");
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, src.toString());
    }

    // ---- Robolectric build-system properties
    Path props = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    Files.writeString(props,
        "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
        + "android_custom_package=" + appPackage + "\n");
    System.out.printf("AndroidPrep: %d AARs exploded in %d ms, aapt %d ms, %d library R classes (%d symbols without id)%n",
        libs.size(), t1 - t0, t2 - t1, perPackage.size(), missing);
  }

  /** explode each AAR of dir into target/aar/NAME and its classes into classesDir; returns the exploded dirs */
  static List<Path> explode(Path dir, Path classesDir) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.isDirectory(dir)) return out;
    List<Path> aars;
    // Sorted, so the libs order, and with it which jar's class file is written last, is the same
    // on every run.
    try (Stream<Path> s = Files.list(dir)) { aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    Files.createDirectories(classesDir);
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path to = target.resolve("aar").resolve(name);
      Path stamp = to.resolve(".exploded");
      out.add(to);
      if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) {
        for (String n : Files.readAllLines(stamp)) if (!n.isBlank()) compatAttrs.add(n.trim());
        continue;
      }
      // Removes the previous extraction first, so entries dropped from a newer AAR do not linger.
      deleteTree(to);
      Files.createDirectories(to);
      try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
        for (ZipEntry en; (en = zin.getNextEntry()) != null; ) {
          String n = en.getName();
          // Entry names containing ".." are skipped.
          if (en.isDirectory() || n.contains("..")) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            // The nested jar is read straight from the AAR stream; NonClosing keeps a close of the
            // inner stream from closing the outer one.
            unzipClasses(new ZipInputStream(new NonClosing(zin)), classesDir);
          } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt") || n.startsWith("assets/")) {
            Path f = to.resolve(n);
            Files.createDirectories(f.getParent());
            Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
      // compatAttrs is emptied for sanitize, so afterwards it holds only this AAR's names for the
      // stamp, then the earlier names are added back.
      Set<String> before = new TreeSet<>(compatAttrs);
      compatAttrs.clear();
      sanitize(List.of(to));
      // Written only after extraction and sanitize have finished, so a run that stops midway
      // leaves no stamp and the AAR is unpacked again next time.
      Files.write(stamp, compatAttrs);   // the stamp remembers this AAR's stand-in attrs
      compatAttrs.addAll(before);
    }
    return out;
  }

  /**
   * AGP 8 / aapt2-era AARs use values syntax that aapt v1 rejects; rewrite it in the exploded copies:
   * <id name=x/> and <font name=x>v</font> become <item type=...>, <macro>s are inlined (@macro/x -> value),
   * and repeated <attr> lines inside one declare-styleable are dropped.
   */
  static void sanitize(List<Path> libs) throws IOException {
    List<Path> files = new ArrayList<>();
    // Matches qualifiers from -v30 up, anywhere in the name: "values-v31", "values-night-v33" and
    // "drawable-v100" match; "drawable-v21" and "values-v4" do not.
    Pattern newApi = Pattern.compile(".*-v(3\\d|[4-9]\\d|\\d{3,})(-.*)?");
    for (Path lib : libs) {
      Path res = lib.resolve("res");
      if (!Files.isDirectory(res)) continue;
      // framework-res.apk is API 29: resources for API 30+ refer to framework ids aapt v1 cannot see; drop them
      try (Stream<Path> s = Files.list(res)) {
        for (Path d : s.collect(Collectors.toList()))
          if (newApi.matcher(d.getFileName().toString()).matches()) deleteTree(d);
      }
      try (Stream<Path> s = Files.walk(res)) {
        s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add);
      }
    }
    Map<String, String> macros = new HashMap<>();
    Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    for (Path f : files) {
      // Macros are gathered across all files of this call before any file is rewritten, so a
      // reference may point into another file.
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Matcher m = macro.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    Pattern styleable = Pattern.compile("<declare-styleable\\b.*?</declare-styleable>", Pattern.DOTALL);
    Pattern attrName = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    for (Path f : files) {
      String t = Files.readString(f), o = t;
      if (!macros.isEmpty() && t.contains("@macro/")) {
        // Up to ten passes, so macros whose values name other macros resolve; an unknown name is
        // left in place, which makes the loop run all ten passes.
        for (int i = 0; i < 10 && t.contains("@macro/"); i++)
          t = macroRef.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      }
      if (!f.getParent().getFileName().toString().startsWith("values")) {
        t = t.replace("\"@id/", "\"@+id/");      // aapt2 creates ids on first use, aapt v1 needs @+id
        // XML attributes android:X that API 29 lacks: drop them
        t = Pattern.compile("\\sandroid:([A-Za-z_]+)\\s*=\\s*\"[^\"]*\"").matcher(t).replaceAll(m ->
            frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
      } else {
        // The definitions go once their references have been inlined.
        t = macro.matcher(t).replaceAll("");
        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item name=\"$1\" type=\"id\"/>");
        // style items for framework attrs newer than API 29: drop them
        t = Pattern.compile("<item\\s+name=\"android:([A-Za-z_]+)\"[^>]*>[^<]*</item>").matcher(t).replaceAll(m ->
            frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        // A percent value turns into a fraction item, as "50%" -> <item name="x" type="dimen"
        // format="fraction">50%</item>; the % is optional in the pattern, so a unitless "0.5" is
        // rewritten too.
        t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        t = t.replaceAll("<font\\s+name=\"([^\"]+)\"\\s*>([^<]*)</font>", "<item name=\"$1\" type=\"font\">$2</item>");
        if (t.contains("<declare-styleable")) {
          // seen is new for each block, so a repeated attr is removed only within one
          // declare-styleable, and its first occurrence stays.
          t = styleable.matcher(t).replaceAll(sm -> {
            Set<String> seen = new HashSet<>();
            String body = attrName.matcher(sm.group()).replaceAll(am -> {
              if (!seen.add(am.group(1))) return "";
              String a = am.group();
              if (am.group(1).startsWith("android:")) {
                // An android: attr here refers to the framework's definition, so any format on it
                // is removed.
                a = a.replaceFirst("\\sformat=\"[^\"]*\"", "");
                String n = am.group(1).substring(8);
                // The whole element, body included, becomes a reference to android_N, which main
                // later declares.
                if (!frameworkAttrs.contains(n)) {   // keep R.styleable.X_android_n, pointing at a never-set stand-in
                  synchronized (compatAttrs) { compatAttrs.add(n); }
                  a = "<attr name=\"android_" + n + "\"/>";
                }
              }
              return Matcher.quoteReplacement(a);
            });
            return Matcher.quoteReplacement(body);
          });
        }
      }
      // Unchanged files are not rewritten and keep their modification time.
      if (!t.equals(o)) Files.writeString(f, t);
    }
  }

  static void unzipClasses(ZipInputStream zin, Path dest) throws IOException {
    for (ZipEntry en; (en = zin.getNextEntry()) != null; ) {
      String n = en.getName();
      // keep META-INF/*.kotlin_module (kotlinc finds top-level functions through them) and services/
      if (en.isDirectory() || n.contains("..") || n.equals("module-info.class") || n.startsWith("META-INF/")
          && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module")) continue;
      Path f = dest.resolve(n);
      Files.createDirectories(f.getParent());
      // A class already present from an earlier jar is overwritten.
      Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.isRegularFile(manifest)) return null;
    // Reads the raw text; the first package attribute of <manifest> wins, and null means no
    // package.
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL)
        .matcher(Files.readString(manifest, StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  static boolean isEmpty(Path d) throws IOException {
    // True also when d holds only empty folders.
    try (Stream<Path> s = Files.walk(d)) { return s.noneMatch(Files::isRegularFile); }
  }

  /** names of the attrs in framework-res.apk (API 29), from aapt dump resources, cached in target/ */
  static Set<String> frameworkAttrs(String framework) throws Exception {
    // Reused as long as the file exists, whatever framework path is passed.
    Path cache = target.resolve("framework-attrs.txt");
    if (!Files.exists(cache)) {
      // stderr is merged into stdout, so the one read loop drains all output before waitFor; the
      // exit status is not checked.
      Process p = new ProcessBuilder(System.getProperty("aapt", "aapt"), "dump", "resources", framework).redirectErrorStream(true).start();
      Set<String> names = new TreeSet<>();
      // Takes NAME from lines of the form "spec resource 0x<hex> android:attr/NAME:".
      Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z_0-9]+):");
      try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
        for (String line; (line = r.readLine()) != null; ) { Matcher m = spec.matcher(line); if (m.find()) names.add(m.group(1)); }
      }
      p.waitFor();
      Files.createDirectories(target);
      Files.write(cache, names);
    }
    return new HashSet<>(Files.readAllLines(cache));
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      // walk lists a folder before its contents, so each target folder exists before its files are
      // copied.
      for (Path p : s.collect(Collectors.toList())) {
        Path d = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(d); else Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      // Reverse order puts children before their parent, so each folder is empty when it is
      // deleted.
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }

  /**
   * close() does nothing, so finishing a nested jar leaves the AAR stream open for its next entry.
   */
  static class NonClosing extends FilterInputStream {
    NonClosing(InputStream in) { super(in); }
    @Override public void close() {}
  }
}
