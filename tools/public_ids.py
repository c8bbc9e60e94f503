#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml so that aapt gives each resource
that res/ defines the id that scan/bcr/ch/R.java holds.
Usage: public_ids.py R.java res_dir out_dir"""
import os, re, sys

r_java, res, out = sys.argv[1:4]
ids, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+) = (\d+);", line)
    if m and kind != "R":
        ids[(kind, m.group(1))] = int(m.group(2))

defined = {k for k in ids if k[0] == "id"}
real = {}
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    for f in os.listdir(os.path.join(res, folder)):
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
            continue
        text = open(os.path.join(res, folder, f), encoding="utf-8").read()
        for tag, name in re.findall(r"<(string|color|dimen|style|string-array|integer-array|array)\s+name=\"([^\"]+)\"", text):
            real[name.replace(".", "_")] = name
            defined.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), name.replace(".", "_")))

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name in sorted(k for k in ids if k[0] == "id"):
        f.write('  <item type="id" name="%s"/>\n' % name)
    f.write("</resources>\n")
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if (kind, name) in defined:
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, real.get(name, name), value))
    f.write("</resources>\n")
