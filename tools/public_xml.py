#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml from R.java, so that aapt gives each
resource that res/ defines the id that R.java holds. Run from the project root after adding
resources."""
import os, re, collections

R = 'src/main/java/com/symeza/symeza/cn_wuhuchuzuche/R.java'
RES = 'src/main/res'
ids = collections.OrderedDict()
cur = None
for line in open(R, encoding='utf-8'):
    m = re.search(r'class (\w+)', line)
    if m and m.group(1) != 'R':
        cur = m.group(1)
    m = re.search(r'int\s+(\w+)\s*=\s*(\w+)', line)
    if m:
        ids.setdefault(cur, {})[m.group(1)] = int(m.group(2), 0)

defined = collections.defaultdict(set)
for d in os.listdir(RES):
    t = d.split('-')[0]
    for f in os.listdir(os.path.join(RES, d)):
        if t != 'values':
            defined[t].add(f.split('.')[0])
        elif f not in ('public.xml', 'ids.xml'):
            text = open(os.path.join(RES, d, f), encoding='utf-8').read()
            for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|item)\s[^>]*?name="([\w.]+)"', text):
                if tag == 'item':
                    m = re.search(r'<item\s[^>]*?name="%s"[^>]*type="(\w+)"|<item\s[^>]*type="(\w+)"[^>]*name="%s"' % (name, name), text)
                    if m:
                        defined[m.group(1) or m.group(2)].add(name)
                    continue
                defined['array' if tag.endswith('array') else tag].add(name.replace('.', '_'))
defined['id'] = set(ids.get('id', {}))

with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get('id', {})):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t in sorted(ids):
        for name, value in sorted(ids[t].items(), key=lambda kv: kv[1]):
            if name in defined[t]:
                out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, name, value))
    out.write('</resources>\n')
