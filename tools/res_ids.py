#!/usr/bin/env python3
"""Build step before aapt: keeps every resource at the number the checked-in R.java gives it.

Writes OUT/values/public.xml for the resources that src/main/res defines and OUT/values/ids.xml
declaring every R.id name (aapt pins only ids declared in values), then the properties file that
points Robolectric at the resources that aapt builds.
Usage: res_ids.py R.java RES_DIR OUT_DIR TEST_CONFIG APK MANIFEST ASSETS
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dir, out_dir, test_config, apk, manifest, assets = sys.argv[1:8]

numbers = {}
kind = None
for line in open(r_java, encoding="utf-8"):
	m = re.match(r"\s*public static final class (\w+)", line)
	if m:
		kind = m.group(1)
	m = re.match(r"\s*public static final int (\w+)\s*=\s*(\d+);", line)
	if m and kind != "styleable":
		numbers[(kind, m.group(1))] = int(m.group(2))

defined = set()
for folder in os.listdir(res_dir):
	kind = folder.split("-")[0]
	for name in os.listdir(os.path.join(res_dir, folder)):
		if kind != "values":
			defined.add((kind, name.split(".")[0]))
			continue
		for item in ET.parse(os.path.join(res_dir, folder, name)).getroot():
			tag = item.get("type") if item.tag == "item" else item.tag
			tag = {"string-array": "array", "integer-array": "array", "declare-styleable": None}.get(tag, tag)
			if tag:
				defined.add((tag, item.get("name")))
			for child in item.iter("attr"):
				defined.add(("attr", child.get("name")))

os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as out:
	out.write("<resources>\n")
	for (kind, name), number in sorted(numbers.items(), key=lambda e: e[1]):
		if kind == "id" or (kind, name) in defined:
			out.write('\t<public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, number))
	out.write("</resources>\n")
with open(os.path.join(out_dir, "values", "ids.xml"), "w", encoding="utf-8") as out:
	out.write("<resources>\n")
	for kind, name in sorted(numbers):
		if kind == "id":
			out.write('\t<item type="id" name="%s" />\n' % name)
	out.write("</resources>\n")

os.makedirs(os.path.dirname(test_config), exist_ok=True)
with open(test_config, "w", encoding="utf-8") as out:
	out.write("android_resource_apk=%s\n" % apk)
	out.write("android_merged_manifest=%s\n" % manifest)
	out.write("android_merged_assets=%s\n" % assets)
	out.write("android_custom_package=com.braretix.mobile.assistant\n")
