#!/usr/bin/env python3
"""Writes the res/values/public.xml that gives each resource of src/main/res the id that the committed
R.java gives it, so that aapt's table and the app's R agree. Resources that R.java names and res does not
hold yet are left out (aapt refuses a public name that is not defined); ids that only layouts define (@+id) are
declared here too, as aapt reads public.xml before the layouts. Attrs keep aapt's numbers: aapt 1 puts them
first (0x7f01...), where R.java's 0x7f04... cannot go, so code reads the app's attrs by name.
Usage: public_xml.py <R.java> <res dir> <output public.xml>"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dir, out = sys.argv[1:4]
ids = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static int (\w+) = (\d+);', line)
    if m and kind not in ('styleable', 'attr'):
        ids[(kind, m.group(1))] = int(m.group(2))

present = set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
              'integer': 'integer', 'plurals': 'plurals'}
for folder in sorted(os.listdir(res_dir)):
    base = folder.split('-')[0]
    path = os.path.join(res_dir, folder)
    for name in sorted(os.listdir(path)):
        file = os.path.join(path, name)
        if base == 'values':
            if name == 'public.xml':
                continue
            for el in ET.parse(file).getroot().iter():
                kind = 'id' if el.tag == 'item' and el.get('type') == 'id' else VALUE_TAGS.get(el.tag)
                if el.tag == 'item' and el.get('type') and el.get('type') != 'id':
                    kind = el.get('type')
                if kind and el.get('name') and not el.get('name').startswith('android:'):
                    present.add((kind, el.get('name').replace('.', '_')))
        else:
            present.add((base, name.split('.')[0]))
            if name.endswith('.xml'):
                for m in re.finditer(r'@\+id/(\w+)', open(file, encoding='utf-8').read()):
                    present.add(('id', m.group(1)))

with open(out, 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if (kind, name) in present:
            if kind == 'id':
                f.write(f'    <item type="id" name="{name}" />\n')
            f.write(f'    <public type="{kind}" name="{name}" id="0x{value:08x}" />\n')
    f.write('</resources>\n')
