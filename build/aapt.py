#!/usr/bin/env python3
"""Links the app's resources with the AARs' with Debian's aapt.

Usage: aapt.py <src/main> <dir of expanded AARs> <target dir> <R.java output dir>
Writes R.java for com.calmevex.stu (final ids) and for each library package that has resources,
and <target>/resources.ap_ (binary manifest, resources, assets) that Robolectric loads.
The AARs' res are copied to <target>/libres and mended for aapt 1 (see fix())."""
import os, re, shutil, subprocess, sys

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def fix(path):
    s = open(path, encoding='utf-8').read()
    o = s
    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and line.strip().endswith('/>'):
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    s = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, s, flags=re.S)
    if s != o:
        open(path, 'w', encoding='utf-8').write(s)


def main(main_dir, aar_dir, target, gen):
    libres = os.path.join(target, 'libres')
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aar_dir)):
        res = os.path.join(aar_dir, name, 'res')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        copy = os.path.join(libres, name, 'res')
        if not os.path.isdir(copy):
            shutil.copytree(res, copy)
            for root, _, files in os.walk(copy):
                if os.path.basename(root).startswith('values'):
                    for f in files:
                        if f.endswith('.xml'):
                            fix(os.path.join(root, f))
        res_dirs.append(copy)
        manifest = open(os.path.join(aar_dir, name, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(main_dir, 'AndroidManifest.xml'),
           '-I', FRAMEWORK, '-S', os.path.join(main_dir, 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(main_dir, 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
    sys.exit(subprocess.call(cmd))


if __name__ == '__main__':
    main(*sys.argv[1:5])
