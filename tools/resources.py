#!/usr/bin/env python3
"""Resource step of the build (run by maven-antrun-plugin in generate-sources).

Each AAR that Maven copied to target/aar-files is unpacked to target/aars/<name>; the classes of its
classes.jar and libs/*.jar go to target/classes, which javac, kotlinc and the tests all see.
Debian's aapt, linked against Debian's framework-res.apk, compiles the app's res/ together with
the res/ of every unpacked AAR (target/aars). It writes R.java for the app package and, through
--extra-packages, for the AARs' packages and the other R packages that the code imports, and the
resource APK that Robolectric reads; then the test_config.properties that points Robolectric at it.
AAR resources are copied first with two rewrites this aapt needs: <id name="x"/> becomes
<item type="id" name="x"/>, an attribute named twice in one declare-styleable is kept once, a framework attribute keeps
the framework's format, and
attributes newer than that framework (android:lStar) are dropped. The old support library's res/
is left out: androidx core defines the same attributes.
"""
import io, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.dirname(target)
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# R packages that the project's own code imports, besides the app's.
PROJECT_PACKAGES = [
    "com.fennofen.dt.esimsdk", "com.fennofen.barcodescanner", "com.fennofen.geolocator",
    "com.fennofen.mobile.poc.jumiomodule", "com.quamera.nofsdk", "com.evdenor.manager",
    "com.ixrerex.auth", "com.ixrerex.bam", "com.ixrerex.jallelor", "com.ixrerex.nv",
    "com.ixrerex.zoom", "com.jalvolia.zoom.sdk",
]
NEWER_ATTRS = ["lStar"]

def unpack_aars():
    files = os.path.join(target, "aar-files")
    classes = os.path.join(target, "classes")
    for name in sorted(os.listdir(files)):
        out = os.path.join(target, "aars", name[:-4])
        if os.path.isdir(out):
            continue
        with zipfile.ZipFile(os.path.join(files, name)) as aar:
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        # Kotlin finds top-level functions (e.g. core-ktx's SharedPreferences.edit) through
                        # META-INF/*.kotlin_module, so those are kept; the rest of META-INF is not.
                        jar.extractall(classes, [e for e in jar.namelist() if not e.startswith("META-INF/") or e.endswith(".kotlin_module")])
                elif entry.startswith("res/") or entry == "AndroidManifest.xml":
                    aar.extract(entry, out)
        os.makedirs(out, exist_ok=True)

def single_attrs(match):
    seen = set()
    def once(attr):
        name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
        if name in seen:
            return ""
        seen.add(name)
        return attr.group(0)
    return re.sub(r'<attr\s[^>]*/>', once, match.group(0))

def aar_resources():
    aars = os.path.join(target, "aars")
    out = os.path.join(target, "aar-res")
    shutil.rmtree(out, ignore_errors=True)
    dirs, packages = [], []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        manifest = os.path.join(aars, name, "AndroidManifest.xml")
        if not os.path.isfile(manifest):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if package:
            packages.append(package.group(1))
        res = os.path.join(aars, name, "res")
        if name.startswith("support-") or not os.path.isdir(res) or not os.listdir(res):
            continue
        copy = os.path.join(out, name)
        shutil.copytree(res, copy)
        for folder, _, files in os.walk(copy):
            for f in files:
                if not f.endswith(".xml"):
                    continue
                path = os.path.join(folder, f)
                text = open(path, encoding="utf-8").read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', fixed)
                fixed = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', single_attrs, fixed, flags=re.S)
                for attr in NEWER_ATTRS:
                    fixed = re.sub(r'<item name="android:%s">[^<]*</item>' % attr, "", fixed)
                    fixed = re.sub(r'\s+android:%s="[^"]*"' % attr, "", fixed)
                    fixed = re.sub(r'<attr name="android:%s"\s*/>' % attr, "", fixed)
                if fixed != text:
                    open(path, "w", encoding="utf-8").write(fixed)
        dirs.append(copy)
    return dirs, packages

def main():
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    unpack_aars()
    dirs, packages = aar_resources()
    extra = [p for p in dict.fromkeys(PROJECT_PACKAGES + packages) if p != "com.fennofen.hiaccount"]
    apk = os.path.join(target, "resources.ap_")
    manifest = os.path.join(base, "src/main/AndroidManifest.xml")
    assets = os.path.join(base, "src/main/assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", gen, "-F", apk,
           "-S", os.path.join(base, "src/main/res")]
    for d in dirs:
        cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=com.fennofen.hiaccount\n")

main()
