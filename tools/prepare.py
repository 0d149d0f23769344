#!/usr/bin/env python3
"""Runs before Maven (see README.md): puts the AAR dependencies where Maven and Robolectric can use them.

1. Installs the Maven extension in tools/aar-ext (type `aar` resolves to a `.jar`) into the local repository.
2. Reads the dependency graph (`mvn dependency:tree`, POMs only), fetches every AAR in it and stores its
   classes.jar beside it as <a>-<v>.jar (an empty jar where the AAR has none).
3. Packages src/main/res and the AARs' res/ with Debian's aapt against framework-res.apk into
   .build/resources.apk for Robolectric, and compiles the libraries' R classes (which classes.jar lacks)
   into the local repository as com.miratra.build:library-r:1; the app's own R stays the checked-in
   src/main/java/com/miratra/mdm/R.java.
"""
import io, os, re, shutil, subprocess, sys, xml.etree.ElementTree as ET, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.join(ROOT, '.build')
REPO = None  # the local Maven repository, set by main()
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# AAR resources that Debian's aapt (API 29 framework) can't compile: newer framework attributes
SKIPPED_RES = re.compile(r'-v3[1-9]$|-v[4-9][0-9]$')
NEWER_ATTRS = re.compile(rb'\s*<attr name="android:(lStar)"\s*/>')
# Manifest attributes the same aapt can't compile: foreground service types newer than API 29
NEWER_MANIFEST_ATTRS = re.compile(r'\s*android:foregroundServiceType="[^"]*"')


def mvn(*args, cwd=ROOT):
    subprocess.run(['mvn', '-B', '-q', *args], cwd=cwd, check=True)


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    mode = 'wb' if isinstance(data, bytes) else 'w'
    with open(path, mode) as f:
        f.write(data)


def install(path, data):
    """Writes a file into the local repository, where Maven then takes it as installed there."""
    write(path, data)
    for stale in (path + '.lastUpdated', os.path.join(os.path.dirname(path), '_remote.repositories')):
        if os.path.exists(stale):
            os.remove(stale)


def pom(g, a, v, packaging='jar', deps=''):
    return (f'<project><modelVersion>4.0.0</modelVersion><groupId>{g}</groupId><artifactId>{a}</artifactId>'
            f'<version>{v}</version><packaging>{packaging}</packaging>{deps}</project>\n')


def build_extension():
    base = os.path.join(REPO, 'com/miratra/build/aar-as-jar/1/aar-as-jar-1')
    os.makedirs(os.path.dirname(base), exist_ok=True)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.write(os.path.join(ROOT, 'tools/aar-ext/META-INF/plexus/components.xml'), 'META-INF/plexus/components.xml')
    install(base + '.jar', buf.getvalue())
    install(base + '.pom', pom('com.miratra.build', 'aar-as-jar', '1'))
    install(os.path.join(REPO, 'com/miratra/build/library-r/1/library-r-1.pom'), pom('com.miratra.build', 'library-r', '1'))


def local_repo():
    out = subprocess.run(['mvn', '-B', '-q', 'help:evaluate', '-Dexpression=settings.localRepository', '-DforceStdout'],
                         cwd=BUILD, check=True, capture_output=True, text=True).stdout
    return re.sub(r'\x1b\[[0-9;]*m', '', out).strip().splitlines()[-1]



def graph():
    tree = os.path.join(BUILD, 'tree.txt')
    mvn('dependency:tree', '-DoutputFile=' + tree)
    found = set()
    for line in open(tree):
        m = re.search(r'([\w.\-]+):([\w.\-]+):(\w+):(?:[\w.\-]+:)?([\w.\-]+):(compile|runtime|provided|test|system)', line)
        if m:
            found.add((m.group(1), m.group(2), m.group(4)))
    return found


def packaging(m2, g, a, v):
    path = os.path.join(m2, g.replace('.', '/'), a, v, f'{a}-{v}.pom')
    m = re.search(r'<packaging>\s*(\w+)\s*</packaging>', open(path).read()) if os.path.exists(path) else None
    return m.group(1) if m else 'jar'


def fetch_aars(aars):
    fetch = os.path.join(BUILD, 'fetch')
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   '<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                   '</exclusion></exclusions></dependency>' for g, a, v in sorted(aars))
    write(os.path.join(fetch, 'pom.xml'), pom('fetch', 'aars', '1', 'pom', f'<dependencies>{deps}</dependencies>'))
    mvn('dependency:resolve', cwd=fetch)
    return {(g, a, v): os.path.join(REPO, g.replace('.', '/'), a, v, f'{a}-{v}.aar') for g, a, v in aars}


def unpack(aar, g, a, v):
    """Stores classes.jar in the repo; returns (package, res dir or None)."""
    jar = os.path.join(REPO, g.replace('.', '/'), a, v, f'{a}-{v}.jar')
    res_dir = os.path.join(BUILD, 'aar-res', f'{g}_{a}')
    shutil.rmtree(res_dir, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        empty = io.BytesIO()
        zipfile.ZipFile(empty, 'w').close()
        install(jar, z.read('classes.jar') if 'classes.jar' in names else empty.getvalue())
        package = ET.fromstring(z.read('AndroidManifest.xml')).get('package')
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        for n in res:
            if not SKIPPED_RES.search(n.split('/')[1]):
                data = z.read(n)
                if n.endswith('.xml'):  # aapt2's <id/> tag, in aapt's form
                    data = NEWER_ATTRS.sub(b'', re.sub(rb'<id name=', b'<item type="id" name=', data))
                write(os.path.join(res_dir, n), data)
    return package, (os.path.join(res_dir, 'res') if os.path.isdir(os.path.join(res_dir, 'res')) else None)


def package_resources(libraries):
    """libraries: {package: [res dirs]}"""
    gen = os.path.join(BUILD, 'r-gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(BUILD, 'AndroidManifest.xml')
    with open(os.path.join(ROOT, 'src/main/AndroidManifest.xml')) as source, open(manifest, 'w') as copy:
        copy.write(NEWER_MANIFEST_ATTRS.sub('', source.read()))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-I', FRAMEWORK, '-F', os.path.join(BUILD, 'resources.apk'), '-J', gen]
    app_res = os.path.join(ROOT, 'src/main/res')
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for dirs in libraries.values():
        for d in dirs:
            cmd += ['-S', d]
    if libraries:
        cmd += ['--extra-packages', ':'.join(sorted(libraries))]
    subprocess.run(cmd, check=True)
    sources = [os.path.join(gen, *package.split('.'), 'R.java') for package in libraries]
    classes = os.path.join(BUILD, 'r-classes')
    shutil.rmtree(classes, ignore_errors=True)
    subprocess.run(['javac', '-nowarn', '--release', '17', '-d', classes, *sources], check=True)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        for folder, _, files in os.walk(classes):
            for name in files:
                z.write(os.path.join(folder, name), os.path.relpath(os.path.join(folder, name), classes))
    install(os.path.join(REPO, 'com/miratra/build/library-r/1/library-r-1.jar'), buf.getvalue())


def main():
    global REPO
    os.makedirs(BUILD, exist_ok=True)
    REPO = local_repo()
    build_extension()
    aars = {gav for gav in graph() if packaging(REPO, *gav) == 'aar'}
    libraries = {}
    for (g, a, v), aar in sorted(fetch_aars(aars).items()):
        package, res = unpack(aar, g, a, v)
        libraries.setdefault(package, [])
        if res:
            libraries[package].append(res)
    package_resources(libraries)
    print(f'prepare: {len(aars)} AARs, {len(libraries)} R packages', file=sys.stderr)


if __name__ == '__main__':
    main()
