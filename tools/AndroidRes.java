/*
 * Turns the AAR dependencies of a plain Maven build into something javac, aapt and Robolectric can
 * use. main does the work in a fixed order, and each step leans on the one before it. Every AAR is
 * unpacked first. fixForAaptV1 then edits those unpacked res/ copies, and only after that does
 * aapt read them. writeRClasses parses the R.java that aapt has just written, and
 * test_config.properties points at aapt's output. No state is kept in fields: steps hand data to
 * each other as files under target/android (T) and target/generated-sources/r. main deletes the
 * folders it rebuilds at the start, so nothing from an earlier run leaks in.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Android step of the Maven build, run by exec-maven-plugin in generate-sources from the project
 * directory: {@code java -Dandroid.extraPackages=a.b:c.d tools/AndroidRes.java}. Needs Debian's
 * {@code aapt} (apt-get install aapt) and, from the POM's dependency plugin, target/android/aars.txt,
 * target/android/test-aars.txt (AAR paths); aapt's framework is Debian's framework-res.apk
 * (apt-get install android-framework-res), or -Dandroid.framework.
 *
 * <ol>
 *   <li>unpacks classes.jar and libs/*.jar of each AAR into target/classes (test-only AARs into
 *       target/test-classes), so javac, kotlinc and surefire see them;
 *   <li>merges the AARs' manifests into the app manifest (a simple merger: adds what is missing);
 *   <li>rewrites the AAPT2-only constructs in AAR resources that aapt (AAPT1) rejects;
 *   <li>runs aapt over android.resDirs (default src/main/res; several, colon-separated, first wins)
 *       and the AARs' res/: target/generated-sources/r/APP_PACKAGE/R.java, target/android/resources.ap_;
 *   <li>writes an R class for every AAR package and every package in android.extraPackages;
 *   <li>writes target/android/test-config/com/android/tools/test_config.properties for Robolectric.
 * </ol>
 */
public class AndroidRes {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  static final String AAPT_NS = "http://schemas.android.com/aapt";
  static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
  /**
   * Root of all output this tool writes apart from classes and R sources: unpacked AARs, merged
   * assets, the merged manifest, resources.ap_ and the Robolectric config.
   */
  static final Path T = Paths.get("target", "android");
  /**
   * Matched against raw manifest text, not parsed XML, and only the first package="..." found is
   * used.
   */
  static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

  public static void main(String[] args) throws Exception {
    String aapt = System.getProperty("aapt", "aapt");
    String extra = System.getProperty("android.extraPackages", "");
    String minSdk = System.getProperty("android.minSdk", "");
    String targetSdk = System.getProperty("android.targetSdk", "");
    // Any value other than exactly "false" keeps merging on; with it off, aapt and Robolectric get
    // the app's own manifest unchanged.
    boolean mergeManifests = !"false".equals(System.getProperty("android.mergeManifests", "true"));
    Path srcManifest = Paths.get("src", "main", "AndroidManifest.xml");
    Path classes = Paths.get("target", "classes");
    Path testClasses = Paths.get("target", "test-classes");
    Path genR = Paths.get("target", "generated-sources", "r");
    Path aarDir = T.resolve("aar");
    Path cfgDir = T.resolve("test-config/com/android/tools");
    // These three folders are rebuilt from scratch, so an AAR dropped from the build leaves no
    // unpacked copy, assets or R class behind. target/classes is not cleared; jar entries are
    // written over it with REPLACE_EXISTING.
    deleteTree(aarDir);
    deleteTree(T.resolve("assets"));
    deleteTree(genR);
    for (Path d : List.of(classes, testClasses, genR, cfgDir)) Files.createDirectories(d);

    List<Path> resDirs = new ArrayList<>(); // aapt -S order: the first definition of a name wins
    // Colons, commas or whitespace all separate entries, so "src/main/res:extra/res" gives two
    // folders and blank pieces are dropped.
    for (String r : System.getProperty("android.resDirs", "src/main/res").split("[:,\\s]+")) {
      if (!r.isBlank()) resDirs.add(Paths.get(r.trim()));
    }
    // Count of app folders at the head of resDirs; the subList given to fixForAaptV1 starts here,
    // so app resources are never rewritten.
    int appResDirs = resDirs.size();
    List<Path> libManifests = new ArrayList<>();
    // TreeSet keeps package names sorted and without duplicates, so a package named in
    // android.extraPackages and by an AAR gets one R class.
    Set<String> packages = new TreeSet<>();
    for (String p : extra.split("[:,\\s]+")) if (!p.isBlank()) packages.add(p.trim());

    List<String> mainAars = readList(T.resolve("aars.txt"));
    List<String> testAars = readList(T.resolve("test-aars.txt"));
    // An AAR in both lists counts as main only, so its jars land once, in target/classes.
    testAars.removeAll(mainAars);
    int i = 0;
    for (String s : mainAars) {
      Path aar = Paths.get(s);
      // The running number keeps class-path order and tells same-named AARs apart, e.g. the third
      // AAR foo.aar unpacks to aar/003-foo.
      Path d = aarDir.resolve(String.format("%03d-%s", ++i, aar.getFileName().toString().replaceAll("\\.aar$", "")));
      unpackAar(aar, d, classes, true);
      Path res = d.resolve("res");
      Path manifest = d.resolve("AndroidManifest.xml");
      String pkg = null;
      // Every AAR manifest is merged, but its package only gets an R class below if the AAR also
      // has resource files.
      if (Files.exists(manifest)) {
        libManifests.add(manifest);
        Matcher m = PACKAGE.matcher(Files.readString(manifest, UTF_8));
        if (m.find()) pkg = m.group(1);
      }
      // An AAR with an empty or missing res/ adds no -S folder, since it has nothing for aapt to
      // compile.
      if (Files.isDirectory(res) && hasFiles(res)) {
        resDirs.add(res);
        if (pkg != null) packages.add(pkg);
      }
    }
    // A null target folder is only allowed because withRes is false, so the res and assets
    // branches that use it never run.
    for (String s : testAars) unpackAar(Paths.get(s), null, testClasses, false);

    // The app package comes from the source manifest even when merging; android.applicationId
    // defaults to it and replaces ${applicationId} in the merged output.
    String appPkg = matchOrFail(PACKAGE, Files.readString(srcManifest, UTF_8), "no package= in " + srcManifest);
    Path manifest = srcManifest;
    if (mergeManifests) {
      manifest = T.resolve("AndroidManifest.xml");
      mergeManifests(srcManifest, libManifests, manifest, System.getProperty("android.applicationId", appPkg));
    }

    fixForAaptV1(resDirs.subList(appResDirs, resDirs.size()));

    // -m makes aapt write R.java into package folders under -J. --auto-add-overlay lets later -S
    // folders add resources that the first folder lacks.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString()));
    // Folders that don't exist are skipped, e.g. the default src/main/res in an app without
    // resources.
    for (Path r : resDirs) if (Files.isDirectory(r)) { cmd.add("-S"); cmd.add(r.toString()); }
    Path appAssets = Paths.get("src", "main", "assets");
    // AAR assets were copied first and never overwrite each other, so the first AAR wins; the
    // app's files are copied last with REPLACE_EXISTING, so they replace any AAR file at the same
    // path.
    if (Files.isDirectory(appAssets)) { // the app's assets win over the AARs'
      try (Stream<Path> w = Files.walk(appAssets)) {
        for (Path f : w.filter(Files::isRegularFile).collect(Collectors.toList())) {
          Path out = T.resolve("assets").resolve(appAssets.relativize(f).toString());
          Files.createDirectories(out.getParent());
          Files.copy(f, out, REPLACE_EXISTING);
        }
      }
    }
    // -A is passed only if some AAR or the app gave assets.
    if (Files.isDirectory(T.resolve("assets"))) { cmd.add("-A"); cmd.add(T.resolve("assets").toString()); }
    if (!minSdk.isBlank()) { cmd.add("--min-sdk-version"); cmd.add(minSdk); }
    if (!targetSdk.isBlank()) { cmd.add("--target-sdk-version"); cmd.add(targetSdk); }
    cmd.addAll(List.of("-I", System.getProperty("android.framework", "/usr/share/android-framework-res/framework-res.apk"), "-J", genR.toString(),
        "-F", T.resolve("resources.ap_").toString()));
    int rc;
    try {
      // inheritIO sends aapt's messages straight into the build log; waitFor blocks until aapt
      // ends and gives its exit code.
      rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    } catch (IOException e) {
      System.err.println("AndroidRes: cannot run '" + aapt + "' (" + e.getMessage() + "). Install it: apt-get install -y aapt");
      // 127 is the shell's code for a command that cannot be found; it goes through the same
      // failure exit below.
      rc = 127;
    }
    if (rc != 0) {
      System.err.println("AndroidRes: aapt failed (" + rc + "): " + String.join(" ", cmd));
      // A nonzero exit fails the exec-maven-plugin step and stops the build before any R class or
      // config is written.
      System.exit(rc);
    }
    // Must follow aapt, because it reads and rewrites the app R.java that aapt just produced.
    writeRClasses(genR, appPkg, packages);
    // Backslashes become slashes because the properties format reads a backslash as an escape,
    // which would spoil Windows paths.
    Files.writeString(cfgDir.resolve("test_config.properties"),
        "android_resource_apk=" + T.resolve("resources.ap_").toAbsolutePath().toString().replace('\\', '/') + "\n"
            + "android_merged_manifest=" + manifest.toAbsolutePath().toString().replace('\\', '/') + "\n"
            + "android_custom_package=" + appPkg + "\n", UTF_8);
    System.out.println("AndroidRes: " + mainAars.size() + " AARs (+" + testAars.size() + " test), "
        + resDirs.size() + " res dirs, R for " + appPkg + " and " + packages.size() + " more packages");
  }

  /**
   * Jar files inside the AAR are read as nested zip streams straight from the archive, with no
   * temporary file. Resources, assets and the manifest are copied only when withRes is set.
   */
  static void unpackAar(Path aar, Path d, Path classesDir, boolean withRes) throws IOException {
    if (d != null) Files.createDirectories(d);
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
            extractJar(in, classesDir);
          }
        } else if (withRes && n.startsWith("assets/")) {
          Path out = T.resolve(n).normalize(); // merged assets: the first AAR (class-path order) wins
          // An entry whose path normalizes outside target/android/assets is skipped. So is one
          // that an earlier AAR already wrote.
          if (!out.startsWith(T.resolve("assets")) || Files.exists(out)) continue;
          Files.createDirectories(out.getParent());
          try (InputStream in = z.getInputStream(e)) {
            Files.copy(in, out);
          }
        } else if (withRes && (n.startsWith("res/") || n.equals("AndroidManifest.xml"))) {
          Path out = d.resolve(n).normalize();
          // Keeps res/ and manifest entries inside this AAR's own folder. Within one AAR a later
          // entry with the same path replaces the earlier one.
          if (!out.startsWith(d)) continue;
          Files.createDirectories(out.getParent());
          try (InputStream in = z.getInputStream(e)) {
            Files.copy(in, out, REPLACE_EXISTING);
          }
        }
      }
    }
  }

  /**
   * A small manifest merger: the app manifest wins; from each library it adds uses-permission,
   * uses-feature, permission and queries entries, and application children (activity, service,
   * receiver, provider, meta-data...) that the result lacks; same-named elements get the library's
   * missing children (tools:node="merge" as used by androidx.startup). ${applicationId} is replaced.
   */
  static void mergeManifests(Path app, List<Path> libs, Path out, String applicationId) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getAttributeNS with ANDROID_NS and TOOLS_NS, both here and
    // in mergeInto and stripTools.
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().parse(app.toFile());
    Element root = doc.getDocumentElement();
    Element appEl = firstChild(root, "application");
    if (appEl == null) { appEl = doc.createElement("application"); root.appendChild(appEl); }
    for (Path lib : libs) {
      Element lroot = dbf.newDocumentBuilder().parse(lib.toFile()).getDocumentElement();
      for (Element c : children(lroot)) {
        String tag = c.getTagName();
        if (tag.equals("application")) {
          for (Element ac : children(c)) mergeInto(doc, appEl, ac);
        } else if (tag.equals("uses-permission") || tag.equals("uses-feature") || tag.equals("permission")
            || tag.equals("uses-permission-sdk-23") || tag.equals("queries")) {
          // Only these top-level tags are taken from libraries; others, such as a library's
          // uses-sdk, are dropped.
          mergeInto(doc, root, c);
        }
      }
    }
    // Runs after all merging, so tools: attributes brought in from libraries are removed too.
    // Elements marked tools:node="remove" are dropped, whether they came from the app or a
    // library.
    stripTools(root);
    String minSdk = System.getProperty("android.minSdk", ""), targetSdk = System.getProperty("android.targetSdk", "");
    // uses-sdk is added only if the app manifest has none and at least one of the two properties
    // is set; it goes in as the first child of manifest.
    if (firstChild(root, "uses-sdk") == null && !(minSdk + targetSdk).isBlank()) {
      Element sdk = doc.createElement("uses-sdk");
      if (!minSdk.isBlank()) sdk.setAttributeNS(ANDROID_NS, "android:minSdkVersion", minSdk);
      if (!targetSdk.isBlank()) sdk.setAttributeNS(ANDROID_NS, "android:targetSdkVersion", targetSdk);
      root.insertBefore(sdk, root.getFirstChild());
    }
    StringWriter w = new StringWriter();
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(w));
    Files.createDirectories(out.getParent());
    // The replacement runs on the serialized text, so ${applicationId} is replaced in attributes
    // and in text alike.
    Files.writeString(out, w.toString().replace("${applicationId}", applicationId), UTF_8);
  }

  /**
   * Two elements match when they have the same tag and android:name. getAttributeNS gives an empty
   * string when the attribute is missing, so unnamed elements of one tag match each other.
   */
  static void mergeInto(Document doc, Element parent, Element lib) {
    String name = lib.getAttributeNS(ANDROID_NS, "name");
    for (Element have : children(parent)) {
      if (have.getTagName().equals(lib.getTagName()) && have.getAttributeNS(ANDROID_NS, "name").equals(name)) {
        String node = have.getAttributeNS(TOOLS_NS, "node");
        // tools:node remove or replace on the app's element keeps the library's copy out entirely,
        // children included.
        if ("remove".equals(node) || "replace".equals(node)) return;
        // Unnamed elements other than queries are added again as new copies, e.g. each library's
        // uses-feature with no android:name. A second queries element instead has its children
        // merged into the first.
        if (name.isEmpty() && !lib.getTagName().equals("queries")) break; // unnamed: add as is
        // A match merges the library's children one level down by the same rule, so a provider
        // gets meta-data entries that it lacks.
        for (Element lc : children(lib)) mergeInto(doc, have, lc);
        return;
      }
    }
    // Deep import is needed because the library element belongs to another Document.
    parent.appendChild(doc.importNode(lib, true));
  }

  static void stripTools(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    List<Attr> drop = new ArrayList<>();
    // Attributes are gathered first and removed after the loop, because the NamedNodeMap is live
    // and would shift while removing. Both tools: attributes and the xmlns:tools declaration go.
    for (int k = 0; k < attrs.getLength(); k++) {
      Attr a = (Attr) attrs.item(k);
      if (TOOLS_NS.equals(a.getNamespaceURI()) || (XMLNS_NS.equals(a.getNamespaceURI()) && TOOLS_NS.equals(a.getValue()))) drop.add(a);
    }
    for (Attr a : drop) e.removeAttributeNode(a);
    for (Element c : children(e)) {
      // children() returns a snapshot list, so removing a child during the loop doesn't upset the
      // iteration.
      if ("remove".equals(c.getAttributeNS(TOOLS_NS, "node"))) e.removeChild(c);
      else stripTools(c);
    }
  }

  /**
   * Only element children are kept; text, whitespace and comment nodes are skipped.
   */
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
    return l;
  }

  static Element firstChild(Element e, String tag) {
    for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  /**
   * aapt wrote one R.java (app package, final int constants). Strip its javadoc, make its inner
   * classes extendable, and give every library package an R whose inner classes extend the app's:
   * library bytecode such as getstatic androidx/appcompat/R$attr.x resolves through the superclass,
   * and Java/Kotlin source may write lib.R.string.x (an inherited constant) as usual.
   */
  static void writeRClasses(Path genR, String appPkg, Set<String> packages) throws IOException {
    Path appR = genR.resolve(appPkg.replace('.', '/')).resolve("R.java");
    String r = Files.readString(appR, UTF_8);
    r = r.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("\\n\\s*\\n", "\n");
    // Only the inner classes lose final, so they can be extended; their int fields stay static
    // final constants.
    r = r.replace("public static final class ", "public static class ");
    Files.writeString(appR, r, UTF_8);
    List<String> kinds = new ArrayList<>();
    // Runs on the rewritten text, so every inner class of the app R, such as attr or string, is
    // found by the non-final form.
    Matcher km = Pattern.compile("public static class (\\w+)").matcher(r);
    while (km.find()) kinds.add(km.group(1));
    for (String pkg : packages) {
      if (pkg.equals(appPkg)) continue;
      // A hand-written R.java under src/main/java takes precedence, so none is generated for that
      // package.
      if (Files.exists(Paths.get("src", "main", "java").resolve(pkg.replace('.', '/')).resolve("R.java"))) continue; // checked in
      StringBuilder sb = new StringBuilder("package ").append(pkg).append(";\n\n/** Generated: the resources of ")
          .append(appPkg).append(", seen from this package. */\npublic final class R {\n  private R() {}\n");
      // E.g. for package a.b and kind string this writes "public static final class string extends
      // APP.R.string {}", where APP is the app package.
      for (String k : kinds) {
        sb.append("  public static final class ").append(k).append(" extends ").append(appPkg).append(".R.").append(k).append(" {}\n");
      }
      Path f = genR.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.append("}\n").toString(), UTF_8);
    }
  }

  /**
   * Debian's aapt is AAPT1; AARs are made for AAPT2. Rewrites, in the unpacked copies only:
   * {@code <id name=x/>} to {@code <item type="id">}; {@code <macro>} definitions removed and
   * {@code @macro/x} replaced by their values; fraction dimens to {@code <item format="fraction">};
   * duplicate attrs in a declare-styleable dropped, and format= dropped from android: attrs there;
   * every {@code @id/x} of a library declared in values/aapt1_ids.xml (AAPT1 rejects forward
   * references); inline {@code <aapt:attr>} resources moved to files of their own.
   */
  static void fixForAaptV1(List<Path> resDirs) throws Exception {
    // Files are sorted within each res folder and the folders keep resDirs order. That fixes which
    // macro definition putIfAbsent keeps, and the order in which files are rewritten.
    List<Path> xmls = new ArrayList<>();
    for (Path r : resDirs) {
      try (Stream<Path> w = Files.walk(r)) {
        xmls.addAll(w.filter(f -> f.toString().endsWith(".xml")).sorted().collect(Collectors.toList()));
      }
    }
    Pattern macroDef = Pattern.compile("[ \\t]*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*?\\n?", Pattern.DOTALL);
    Map<String, String> macros = new HashMap<>();
    for (Path f : xmls) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      // Macros are read only from values* folders; the first definition of a name wins.
      Matcher m = macroDef.matcher(Files.readString(f, UTF_8));
      while (m.find()) macros.putIfAbsent(m.group(1), m.group(2).trim());
    }
    Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    // Lets one macro refer to another, e.g. a=@macro/b with b=x gives a=x. Names with no
    // definition are left as they are. The cap of ten rounds also ends a cycle.
    for (int round = 0; round < 10; round++) {
      boolean changed = false;
      for (Map.Entry<String, String> e : macros.entrySet()) {
        Matcher m = macroRef.matcher(e.getValue());
        if (m.find()) {
          // quoteReplacement keeps any $ or \ in a macro value literal in the replacement.
          e.setValue(m.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group()))));
          changed = true;
        }
      }
      if (!changed) break;
    }
    // Matches a dimen whose whole value is a number with % or %p, e.g. <dimen
    // name="w">50%p</dimen> becomes an item with format="fraction".
    Pattern dimenFraction = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
    // <font name="a">@font/b</font> and other typed aliases that only AAPT2 reads as tags
    Pattern aliasTag = Pattern.compile("<(font|layout|anim|animator|interpolator|menu|mipmap|raw|transition|xml|navigation)\\s+(name=\"[^\"]+\")\\s*>([^<]*)</\\1>");
    Pattern idTag = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    Pattern styleable = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    // Only self-closing attrs are matched; an attr with enum or flag children is left as it is.
    Pattern attrSelf = Pattern.compile("[ \\t]*<attr\\b([^>]*?)/>\\s*?\\n?");
    Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
    Pattern formatAttr = Pattern.compile("\\s+format=\"[^\"]*\"");
    Pattern idRef = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    Map<Path, Set<String>> ids = new HashMap<>();
    for (Path f : xmls) {
      String x = Files.readString(f, UTF_8);
      String y = x;
      if (y.contains("<id ")) y = idTag.matcher(y).replaceAll("<item type=\"id\" name=\"$1\"/>");
      // Only in values folders, e.g. <font name="a">@font/b</font> becomes <item type="font"
      // name="a">@font/b</item>.
      if (f.getParent().getFileName().toString().startsWith("values")) y = aliasTag.matcher(y).replaceAll("<item type=\"$1\" $2>$3</item>");
      if (y.contains("<macro")) y = macroDef.matcher(y).replaceAll("");
      if (y.contains("%</dimen>")) y = dimenFraction.matcher(y).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      if (y.contains("@macro/")) {
        y = macroRef.matcher(y).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      }
      if (y.contains("<declare-styleable")) {
        Matcher m = styleable.matcher(y);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          Set<String> seen = new LinkedHashSet<>();
          // seen is reset for each declare-styleable, so an attr may appear once in each
          // styleable; within one styleable the first occurrence is kept.
          String body = attrSelf.matcher(m.group(2)).replaceAll(r -> {
            Matcher nm = nameAttr.matcher(r.group(1));
            if (!nm.find()) return Matcher.quoteReplacement(r.group());
            if (!seen.add(nm.group(1))) return "";
            // E.g. <attr name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            String a = nm.group(1).startsWith("android:") ? formatAttr.matcher(r.group()).replaceAll("") : r.group();
            return Matcher.quoteReplacement(a);
          });
          // quoteReplacement because appendReplacement would read $ and \ in the rebuilt body as
          // group references.
          m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(sb);
        y = sb.toString();
      }
      // A file is written back only if a rewrite changed it, so untouched files keep their bytes.
      if (!y.equals(x)) Files.writeString(f, y, UTF_8);
      if (!f.getParent().getFileName().toString().startsWith("values")) {
        // Ids are gathered from non-values files such as layouts, both @id and @+id forms. They
        // are keyed by the res folder, the file's grandparent.
        Matcher im = idRef.matcher(y);
        while (im.find()) ids.computeIfAbsent(f.getParent().getParent(), k -> new TreeSet<>()).add(im.group(1));
      }
      // Runs after the write above, because extractInline parses the file again from disk.
      if (y.contains(AAPT_NS) && y.contains("aapt:attr")) extractInline(f);
    }
    // Each res folder with ids gets values/aapt1_ids.xml with one sorted <item type="id"> per id,
    // so every id is declared before aapt resolves references.
    for (Map.Entry<Path, Set<String>> e : ids.entrySet()) {
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (String id : e.getValue()) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
      Files.createDirectories(e.getKey().resolve("values"));
      Files.writeString(e.getKey().resolve("values").resolve("aapt1_ids.xml"), sb.append("</resources>\n").toString(), UTF_8);
    }
  }

  /** AAPT2 inline resource: {@code <aapt:attr name="android:x"><child/></aapt:attr>} becomes a file. */
  static void extractInline(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().parse(f.toFile());
    NodeList nl = doc.getElementsByTagNameNS(AAPT_NS, "attr");
    List<Element> inline = new ArrayList<>();
    for (int k = 0; k < nl.getLength(); k++) inline.add((Element) nl.item(k));
    // The list comes in document order, which puts outer elements first; reversing it handles
    // nested ones first. The outer element's copied child then already holds the @-reference, not
    // the nested aapt:attr.
    Collections.reverse(inline); // innermost first
    String dir = f.getParent().getFileName().toString();
    // The resource type is the folder name before any qualifier, e.g. drawable-v21 gives drawable.
    String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
    String base = f.getFileName().toString().replaceAll("\\.xml$", "");
    Element root = doc.getDocumentElement();
    int n = 0;
    for (Element a : inline) {
      Element child = null;
      for (Node c = a.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) { child = (Element) c; break; }
      Element parent = (Element) a.getParentNode();
      String attr = a.getAttribute("name");
      parent.removeChild(a);
      // An aapt:attr without an element child is just removed, and its attribute is not set.
      if (child == null) continue;
      // Files are named after the source file, e.g. ic_x.xml gives ic_x__aapt0.xml,
      // ic_x__aapt1.xml in the same folder.
      String name = base + "__aapt" + (n++);
      Document nd = dbf.newDocumentBuilder().newDocument();
      Element nr = (Element) nd.importNode(child, true);
      nd.appendChild(nr);
      NamedNodeMap ra = root.getAttributes();
      for (int k = 0; k < ra.getLength(); k++) {
        Node at = ra.item(k);
        // Namespace declarations of the source root, except the aapt one, are copied so that
        // prefixes such as android: stay bound in the new file; ones the child declares itself are
        // not copied again.
        if (at.getNodeName().startsWith("xmlns:") && !AAPT_NS.equals(at.getNodeValue()) && !nr.hasAttribute(at.getNodeName())) {
          nr.setAttributeNS(XMLNS_NS, at.getNodeName(), at.getNodeValue());
        }
      }
      write(nd, f.resolveSibling(name + ".xml"));
      String prefix = attr.contains(":") ? attr.substring(0, attr.indexOf(':')) : null;
      // E.g. name="android:fillColor" sets fillColor in the android namespace, found through the
      // root's prefix, to "@drawable/ic_x__aapt0"; an unprefixed name gets no namespace.
      parent.setAttributeNS(prefix == null ? null : root.lookupNamespaceURI(prefix), attr, "@" + type + "/" + name);
    }
    // The original file is written last, once every aapt:attr has been replaced by a reference.
    write(doc, f);
  }

  static void write(Document d, Path f) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    StringWriter w = new StringWriter();
    t.transform(new DOMSource(d), new StreamResult(w));
    Files.writeString(f, w.toString(), UTF_8);
  }

  static void extractJar(ZipInputStream in, Path dest) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      // Jar manifests are skipped. Other entries overwrite earlier ones with the same path, so a
      // class found in two jars ends up as the one extracted last.
      if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
      Path out = dest.resolve(e.getName()).normalize();
      // Entries whose path normalizes outside dest are skipped.
      if (!out.startsWith(dest)) continue;
      Files.createDirectories(out.getParent());
      Files.copy(in, out, REPLACE_EXISTING);
    }
  }

  static List<String> readList(Path p) throws IOException {
    List<String> l = new ArrayList<>();
    if (!Files.exists(p)) return l;
    // Entries are split on the platform path separator, ":" on Linux and ";" on Windows; a missing
    // file gives an empty list.
    for (String s : Files.readString(p, UTF_8).trim().split(Pattern.quote(File.pathSeparator))) if (!s.isBlank()) l.add(s.trim());
    return l;
  }

  static String matchOrFail(Pattern p, String s, String msg) throws IOException {
    Matcher m = p.matcher(s);
    if (!m.find()) throw new IOException(msg);
    return m.group(1);
  }

  static boolean hasFiles(Path dir) throws IOException {
    // True if any regular file exists at any depth; empty subfolders don't count.
    try (Stream<Path> w = Files.walk(dir)) { return w.anyMatch(Files::isRegularFile); }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> w = Files.walk(p)) {
      // Reverse order deletes children before their parent folders, which Files.delete needs.
      for (Path x : w.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
