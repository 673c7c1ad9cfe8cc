#!/usr/bin/env python3
"""Resolve the full dependency closure of Android (AAR/KMP) libraries the way Gradle
would (Gradle module metadata first, POM as fallback, highest version wins,
dependency constraints honoured) and print a flat Maven <dependencies> block
(each entry with type aar/jar and a * exclusion, so Maven resolves nothing itself).
Metadata files are fetched with Maven (dependency:resolve on a throw-away pom).
usage: tools/aar-closure.py g:a:v [g:a:v ...] [=g:a:v (force a version)] > deps.xml   (dev-time tool, not run by the build)
"""
import json, os, re, subprocess, sys, tempfile
M2 = os.environ.get('M2_REPO', os.path.expanduser('~/.m2/repository'))
SKIP = {('org.jetbrains.kotlin', 'kotlin-stdlib-common')}

def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', v)]

def clean(v):
    m = re.match(r'^[\[(]([^,\])]*)', v or '')
    return (m.group(1) if m else v or '').strip()

def path(g, a, v, ext):
    return os.path.join(M2, *g.split('.'), a, v, f'{a}-{v}.{ext}')

TRIED = set()
PARENT = {}
def fetch(gavs):
    gavs = [x for x in gavs if x not in TRIED and not os.path.exists(path(*x, 'module'))]
    TRIED.update(gavs)
    if not gavs: return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>module</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                   f'</exclusion></exclusions></dependency>' for g, a, v in gavs)
    d = tempfile.mkdtemp()
    open(os.path.join(d, 'pom.xml'), 'w').write(
        '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>'
        f'<version>1</version><dependencies>{deps}</dependencies></project>')
    subprocess.run(['mvn', '-B', '-q', '-f', os.path.join(d, 'pom.xml'), 'dependency:resolve'],
                   stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)

def pick_variant(variants):
    def ok(vr):
        at = vr.get('attributes', {})
        return at.get('org.gradle.usage') in ('java-runtime', 'kotlin-runtime') and \
            at.get('org.gradle.category', 'library') == 'library' and \
            at.get('org.gradle.docstype') is None and \
            at.get('com.android.build.api.attributes.BuildTypeAttr') != 'debug'
    cands = [vr for vr in variants if ok(vr)]
    for plat in ('androidJvm', 'jvm', None):
        for vr in cands:
            if vr.get('attributes', {}).get('org.jetbrains.kotlin.platform.type') == plat:
                return vr
    return cands[0] if cands else None

def describe(g, a, v):
    """-> (ext or None, [(g,a,v)] deps, [(g,a,v)] constraints, redirect or None)"""
    mf = path(g, a, v, 'module')
    if os.path.exists(mf):
        j = json.load(open(mf))
        vr = pick_variant(j.get('variants', []))
        if vr is None: return None, [], [], None
        if 'available-at' in vr:
            at = vr['available-at']
            return None, [], [], (at['group'], at['module'], at['version'])
        files = [f['url'] for f in vr.get('files', [])]
        ext = 'aar' if any(f.endswith('.aar') for f in files) else ('jar' if files else None)
        deps, cons = [], []
        for d in vr.get('dependencies', []):
            if d.get('attributes', {}).get('org.gradle.category') in ('platform', 'enforced-platform'): continue
            ver = d.get('version', {}); ver = ver.get('strictly') or ver.get('requires') or ver.get('prefers')
            if ver: deps.append((d['group'], d['module'], clean(ver)))
        for d in vr.get('dependencyConstraints', []):
            ver = d.get('version', {}); ver = ver.get('strictly') or ver.get('requires')
            if ver: cons.append((d['group'], d['module'], clean(ver)))
        return ext, deps, cons, None
    pf = path(g, a, v, 'pom')
    if not os.path.exists(pf): return None, [], [], None
    t = open(pf).read()
    t = re.sub(r'<!--.*?-->', '', t, flags=re.S)
    t = re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', t, flags=re.S)
    t = re.sub(r'<(build|profiles|reporting)>.*?</\1>', '', t, flags=re.S)   # plugin deps are not the project's
    pk = re.search(r'<packaging>\s*(.*?)\s*</packaging>', t)
    pk = pk.group(1) if pk else 'jar'
    ext = {'aar': 'aar', 'jar': 'jar', 'bundle': 'jar'}.get(pk)
    props = dict(re.findall(r'<(project\.version|[\w.\-]+)>([^<]*)</\1>',
                            (re.search(r'<properties>(.*?)</properties>', t, re.S) or [None, ''])[1]))
    props['project.version'] = v
    deps = []
    for d in re.findall(r'<dependency>(.*?)</dependency>', t, re.S):
        f = lambda k: (re.search(r'<%s>\s*(.*?)\s*</%s>' % (k, k), d) or [None, ''])[1]
        if f('scope') in ('test', 'provided', 'system', 'import') or f('optional') == 'true': continue
        ver = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), f('version'))
        if ver and '$' not in ver: deps.append((f('groupId'), f('artifactId'), clean(ver)))
    return ext, deps, [], None

def main(args):
    pins = {tuple(r[1:].split(':')[:2]): r[1:].split(':')[2] for r in args if r.startswith('=')}
    roots = [tuple(r.split(':')) for r in args if not r.startswith('=')]
    want = {}                 # (g,a) -> max requested version
    for g, a, v in roots: want[(g, a)] = v
    while True:
        seen, cons, result, todo = set(), {}, {}, [(g, a) for g, a, _ in roots]
        changed = False
        while todo:
            fetch([(g, a, want[(g, a)]) for g, a in todo])
            nxt = []
            for g, a in todo:
                if (g, a) in seen: continue
                seen.add((g, a)); v = want[(g, a)]
                ext, deps, cs, redir = describe(g, a, v)
                if redir: deps = [redir]
                elif ext: result[(g, a)] = (v, ext)
                else: print(f'<!-- no artifact for {g}:{a}:{v} -->', file=sys.stderr)
                for dg, da, dv in cs:
                    if vkey(dv) > vkey(cons.get((dg, da), '0')): cons[(dg, da)] = dv
                for dg, da, dv in deps:
                    if (dg, da) in SKIP: continue
                    if (dg, da) in pins: dv = pins[(dg, da)]
                    old = want.get((dg, da))
                    if old is None or vkey(dv) > vkey(old):
                        want[(dg, da)] = dv; changed = changed or (dg, da) in seen
                    if (dg, da) not in seen: nxt.append((dg, da)); PARENT.setdefault((dg, da), f'{g}:{a}:{v}')
            todo = list(dict.fromkeys(nxt))
        for ga, cv in cons.items():     # constraints raise versions of modules in the graph
            if ga in pins: continue
            if ga in seen and vkey(cv) > vkey(want[ga]): want[ga] = cv; changed = True
        if not changed: break
    if os.environ.get('WHY'):
        for ga, p in sorted(PARENT.items()): print(f'{ga[0]}:{ga[1]} <- {p}', file=sys.stderr)
    for (g, a), (v, ext) in sorted(result.items()):
        t = '<type>aar</type>' if ext == 'aar' else ''
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}'
              f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')

main(sys.argv[1:])
