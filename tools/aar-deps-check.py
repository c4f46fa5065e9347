#!/usr/bin/env python3
"""Report what the POM needs after adding or changing an AAR dependency (run from the project dir;
extra arguments go to mvn, e.g. -Dmaven.repo.local=...). Prints one line per fix, nothing if none:
  UNTYPED  a POM names an AAR without <type>aar</type>: exclude it there, declare it as aar
  PIN      Maven chose a lower version than some library asks for (Gradle takes the highest)
  EMPTY    a jar on the class path holds no classes (a Kotlin-multiplatform root): take another version
Version-range clashes ("Could not resolve version conflict") are printed as mvn reports them."""
import glob, os, re, subprocess, sys, zipfile

def vkey(v):
    return [(1, int(p), '') if p.isdigit() else (0, 0, p) for p in re.split(r'[.\-]', v)]

def clean(v):
    m = re.match(r'[\[(]([^,\])]*)', v)
    return m.group(1) if m else v

args = sys.argv[1:]
repo = next((a.split('=', 1)[1] for a in args if a.startswith('-Dmaven.repo.local=')),
            os.path.expanduser('~/.m2/repository'))
out = 'target/deps-tree.txt'
r = subprocess.run(['mvn', '-B', '-q', *args, 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree',
                    '-Dverbose=true', '-DoutputFile=' + out], capture_output=True, text=True)
if r.returncode:
    print('\n'.join(l for l in r.stdout.splitlines() if 'ERROR' in l)[:4000]); sys.exit(1)

def is_aar(g, a):
    d = os.path.join(repo, *g.split('.'), a)
    return bool(glob.glob(d + '/*/*.aar')) or any('<packaging>aar</packaging>' in open(p, errors='ignore').read()
                                                   for p in glob.glob(d + '/*/*.pom'))

stack, chosen, asked, untyped = [], {}, {}, {}
for line in open(out):
    m = re.match(r'^([| +\\-]*)\(?([\w.\-]+):([\w.\-]+):(\w+):([^:\s]+):(\w+)', line)
    if not m:
        continue
    depth = len(m.group(1)) // 3
    g, a, t, v, scope = m.group(2, 3, 4, 5, 6)
    v = clean(v)
    stack = stack[:depth] + [(g, a, t, v)]
    if scope == 'test' or depth == 0:
        continue
    asked.setdefault((g, a), set()).add(v)
    if not line[len(m.group(1)):].startswith('('):
        chosen[(g, a)] = (t, v)
    if t == 'jar' and is_aar(g, a):
        untyped.setdefault(':'.join(stack[depth - 1][:2]), set()).add(g + ':' + a)
for parent, kids in sorted(untyped.items()):
    print('UNTYPED  under %s exclude %s; declare each as <type>aar</type>' % (parent, ', '.join(sorted(kids))))
for (g, a), vs in sorted(asked.items()):
    if (g, a) in chosen:
        t, v = chosen[(g, a)]
        best = max(vs, key=vkey)
        if vkey(best) > vkey(v):
            print('PIN      %s:%s:%s %s (Maven chose %s)' % (g, a, t, best, v))
for (g, a), (t, v) in sorted(chosen.items()):
    jar = os.path.join(repo, *g.split('.'), a, v, '%s-%s.jar' % (a, v))
    platform = any((g, a + s) in chosen for s in ('-jvm', '-android'))  # a KMP root that brings its classes
    if t == 'jar' and not platform and not a.endswith('-common') and os.path.isfile(jar):
        with zipfile.ZipFile(jar) as z:
            if not any(n.endswith('.class') for n in z.namelist()):
                print('EMPTY    %s:%s:%s has no classes' % (g, a, v))
