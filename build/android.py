#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for.

Called by pom.xml at generate-sources with the build directory and Debian's framework-res.apk:
 1. unpacks the AAR dependencies (lists written by dependency:build-classpath) and puts their
    classes.jar and libs/*.jar onto the class paths (target/classes, test-only ones into
    target/test-classes);
 2. rewrites the AARs' res/ where Debian's aapt (v1) rejects aapt2-era syntax;
 3. links src/main/res with the AARs' res/ into net.prilevel.app.R and resources.ap_, and writes
    one R class per AAR package from that AAR's R.txt names with the app's ids;
 4. generates the kotlinx.android.synthetic accessors from the app's layouts;
 5. copies src/main/java, minus the files named in build/excluded-sources.txt, to target/app-src;
 6. writes Robolectric's test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ROOT = os.getcwd()
T = os.path.abspath(sys.argv[1])
FRAMEWORK = sys.argv[2]
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src/main/res')
APP_ASSETS = os.path.join(ROOT, 'src/main/assets')
PACKAGE = 'net.prilevel.app'


def read_list(path):
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p] if text else []


def unpack_aars():
    main = read_list(os.path.join(T, 'aars.txt'))
    test = [a for a in read_list(os.path.join(T, 'test-aars.txt')) if a not in main]
    unpacked = []
    for aars, classes in ((main, 'classes'), (test, 'test-classes')):
        # Emptied on each build, so no class of a file that has left the build stays behind.
        out_classes = os.path.join(T, classes)
        shutil.rmtree(out_classes, ignore_errors=True)
        os.makedirs(out_classes)
        for aar in aars:
            name = os.path.basename(aar)[:-4]
            d = os.path.join(T, 'aar', name)
            stamp = os.path.join(d, '.unpacked')
            if not os.path.exists(stamp):
                shutil.rmtree(d, ignore_errors=True)
                with zipfile.ZipFile(aar) as z:
                    z.extractall(d)
                if os.path.isdir(os.path.join(d, 'res')):
                    fix_res(os.path.join(d, 'res'))
                open(stamp, 'w').close()
            jars = [os.path.join(d, 'classes.jar')]
            libs = os.path.join(d, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            # META-INF/*.kotlin_module lets kotlinc find Kotlin top-level functions.
                            if not member.endswith('/') and (not member.startswith('META-INF/') or member.endswith('.kotlin_module')):
                                z.extract(member, out_classes)
            if classes == 'classes':
                unpacked.append(d)
    return unpacked


def fix_res(res):
    """Rewrites aapt2-era syntax that aapt v1 rejects."""
    for sub in list(os.listdir(res)):
        m = re.search(r'-v(\d+)$', sub)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, sub))
    macros = {}
    values_files = []
    for sub in os.listdir(res):
        if sub.startswith('values'):
            for f in os.listdir(os.path.join(res, sub)):
                if f.endswith('.xml'):
                    p = os.path.join(res, sub, f)
                    values_files.append(p)
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
                        macros[m.group(1)] = m.group(2)
    for p in values_files:
        s = open(p, encoding='utf-8').read()
        o = s
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
        s = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', s)
        s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', s)
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
        if s != o:
            open(p, 'w', encoding='utf-8').write(s)
    for sub in os.listdir(res):
        if sub.startswith('values'):
            continue
        for f in os.listdir(os.path.join(res, sub)):
            if f.endswith('.xml'):
                p = os.path.join(res, sub, f)
                s = open(p, encoding='utf-8').read()
                o = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
                if o != s:
                    open(p, 'w', encoding='utf-8').write(o)


def all_ids(res_dirs):
    ids = set()
    for res in res_dirs:
        for dirpath, _, files in os.walk(res):
            for f in files:
                if f.endswith('.xml'):
                    s = open(os.path.join(dirpath, f), encoding='utf-8', errors='replace').read()
                    ids.update(re.findall(r'@\+?id/([A-Za-z0-9_]+)', s))
    return ids


# AARs whose res/ is not linked: Places' res/ uses font resources that aapt v1 cannot read, and
# the app uses only its client classes, not its widgets.
UNLINKED_RES = ('places-',)


def link(aar_dirs):
    aar_dirs = [d for d in aar_dirs if not os.path.basename(d).startswith(UNLINKED_RES)]
    res_dirs = [APP_RES] + [os.path.join(d, 'res') for d in aar_dirs if os.path.isdir(os.path.join(d, 'res'))]
    extra = os.path.join(T, 'android', 'extra-res')
    os.makedirs(os.path.join(extra, 'values'), exist_ok=True)
    with open(os.path.join(extra, 'values', 'ids.xml'), 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(all_ids(res_dirs)):
            out.write('  <item type="id" name="%s"/>\n' % i)
        out.write('</resources>\n')
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST]
    for r in res_dirs + [extra]:
        cmd += ['-S', r]
    if os.path.isdir(APP_ASSETS):
        cmd += ['-A', APP_ASSETS]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', os.path.join(T, 'android'),
            '-F', os.path.join(T, 'android', 'resources.ap_')]
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    errors = [l for l in r.stdout.splitlines() if 'warning' not in l.lower()]
    if r.returncode != 0:
        print('\n'.join(errors[:200]))
        sys.exit('aapt failed')
    app_symbols = parse_symbols(os.path.join(T, 'android', 'R.txt'))
    by_package = {}
    for d in aar_dirs:
        rtxt = os.path.join(d, 'R.txt')
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        pkg = ET.parse(os.path.join(d, 'AndroidManifest.xml')).getroot().get('package')
        names = by_package.setdefault(pkg, set())
        for line in open(rtxt):
            parts = line.split()
            if len(parts) >= 3:
                names.add((parts[1], parts[2]))
    for pkg, names in by_package.items():
        write_r(gen, pkg, names, app_symbols)


def parse_symbols(path):
    symbols = {}
    for line in open(path):
        m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)', line.strip())
        if m:
            symbols[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return symbols


def write_r(gen, pkg, names, app_symbols):
    types = {}
    for t, n in sorted(names):
        if (t, n) in app_symbols:
            types.setdefault(t, []).append((n,) + app_symbols[(t, n)])
    d = os.path.join(gen, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as out:
        out.write('/* Generated by build/android.py from the AAR\'s R.txt with the app\'s ids. */\n')
        out.write('package %s;\n\npublic final class R {\n' % pkg)
        for t, fields in sorted(types.items()):
            out.write('  public static final class %s {\n' % t)
            for n, kind, value in fields:
                if kind == 'int[]':
                    out.write('    public static int[] %s = %s;\n' % (n, value))
                else:
                    out.write('    public static int %s = %s;\n' % (n, value))
            out.write('  }\n')
        out.write('}\n')


SPECIAL_VIEWS = {'View': 'android.view.View', 'ViewStub': 'android.view.ViewStub',
                 'SurfaceView': 'android.view.SurfaceView', 'TextureView': 'android.view.TextureView',
                 'WebView': 'android.webkit.WebView', 'include': 'android.view.View',
                 'merge': None, 'fragment': None, 'requestFocus': None}


def view_class(el):
    tag = el.tag
    if tag == 'view':
        tag = el.get('class')
    if tag in SPECIAL_VIEWS:
        return SPECIAL_VIEWS[tag]
    return tag if '.' in tag else 'android.widget.' + tag


def synthetic():
    out_root = os.path.join(T, 'generated-sources', 'synthetic')
    shutil.rmtree(out_root, ignore_errors=True)
    layout_dir = os.path.join(APP_RES, 'layout')
    app_src = os.path.join(T, 'app-src')
    src = os.path.join(ROOT, 'src/main/java')
    imported = set()
    for dirpath, _, files in os.walk(app_src):
        for f in files:
            s = open(os.path.join(dirpath, f), encoding='utf-8').read()
            imported.update(re.findall(r'kotlinx\.android\.synthetic\.main\.(\w+)', s))

    def compiled(cls):
        # A view class of this app's own sources that is left out of the build is typed as a plain View.
        base = os.path.join(*cls.split('.'))
        in_src = any(os.path.exists(os.path.join(src, base + e)) for e in ('.kt', '.java'))
        in_build = any(os.path.exists(os.path.join(app_src, base + e)) for e in ('.kt', '.java'))
        return cls if in_build or not in_src else 'android.view.View'

    receivers = [('android.app.Activity', 'this'), ('android.app.Dialog', 'this'),
                 ('androidx.fragment.app.Fragment', 'this'),
                 ('kotlinx.android.extensions.LayoutContainer', 'this')]
    for f in sorted(os.listdir(layout_dir)):
        if not f.endswith('.xml'):
            continue
        layout = f[:-4]
        if layout not in imported:
            continue
        views = {}
        for el in ET.parse(os.path.join(layout_dir, f)).getroot().iter():
            vid = el.get(ANDROID_NS + 'id')
            if vid and vid.startswith('@+id/'):
                cls = view_class(el)
                if cls:
                    views.setdefault(vid[5:], compiled(cls))
        for sub, recv in ((layout, receivers), (layout + '.view', [('android.view.View', 'this')])):
            d = os.path.join(out_root, 'kotlinx', 'android', 'synthetic', 'main', *sub.split('.'))
            os.makedirs(d, exist_ok=True)
            with open(os.path.join(d, 'Synthetic.kt'), 'w') as out:
                out.write('@file:JvmName("%s")\n' % ('Synthetic_' + sub.replace('.', '_')))
                out.write('package kotlinx.android.synthetic.main.%s\n\n' % sub)
                out.write('import kotlinx.android.synthetic.SyntheticFind\n\n')
                for name, cls in sorted(views.items()):
                    for r, _ in recv:
                        out.write('val %s.%s get() = SyntheticFind.find<%s>(this, %s.R.id.%s)\n'
                                  % (r, name, cls, PACKAGE, name))
    d = os.path.join(out_root, 'kotlinx', 'android', 'synthetic')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'SyntheticFind.java'), 'w') as out:
        out.write('''package kotlinx.android.synthetic;

/** Finds the views behind the generated kotlinx.android.synthetic properties. */
public final class SyntheticFind {
  @SuppressWarnings("unchecked")
  public static <T extends android.view.View> T find(Object owner, int id) {
    android.view.View root;
    if (owner instanceof android.app.Activity) {
      return (T) ((android.app.Activity) owner).findViewById(id);
    } else if (owner instanceof android.app.Dialog) {
      return (T) ((android.app.Dialog) owner).findViewById(id);
    } else if (owner instanceof androidx.fragment.app.Fragment) {
      root = ((androidx.fragment.app.Fragment) owner).getView();
    } else if (owner instanceof kotlinx.android.extensions.LayoutContainer) {
      root = ((kotlinx.android.extensions.LayoutContainer) owner).getContainerView();
    } else {
      root = (android.view.View) owner;
    }
    return root == null ? null : (T) root.findViewById(id);
  }
}
''')


def copy_sources():
    src = os.path.join(ROOT, 'src/main/java')
    out = os.path.join(T, 'app-src')
    excluded = set()
    # EXCLUDED_SOURCES may name another copy of the list, to try a change to it before making it.
    for line in open(os.environ.get('EXCLUDED_SOURCES', os.path.join(ROOT, 'build/excluded-sources.txt'))):
        line = line.split('#', 1)[0].strip()
        if line:
            excluded.add(line)
    missing = [e for e in excluded if not os.path.exists(os.path.join(src, e))]
    if missing:
        sys.exit('build/excluded-sources.txt names files that do not exist: %s' % missing)
    shutil.rmtree(out, ignore_errors=True)
    for dirpath, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(dirpath, f), src)
            if rel not in excluded:
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), os.path.join(out, rel))


def test_config():
    d = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\n' % MANIFEST)
        out.write('android_resource_apk=%s\n' % os.path.join(T, 'android', 'resources.ap_'))
        out.write('android_custom_package=%s\n' % PACKAGE)


if __name__ == '__main__':
    aar_dirs = unpack_aars()
    link(aar_dirs)
    copy_sources()
    synthetic()
    test_config()
