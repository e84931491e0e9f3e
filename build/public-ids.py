"""Pins R.java's ids in values/public.xml of the res/ copy that aapt packs (argv[1])."""
import glob
import re
import sys

res = sys.argv[1]
r = open('src/main/java/com/calteren/R.java').read()
strings = open(res + '/values/strings.xml').read()
out = []
for kind, body in re.findall(r'class (\w+) \{(.*?)\}', r, re.S):
    for name, value in re.findall(r'int (\w+)=(0x\w+);', body):
        if kind == 'id':
            out.append('<item type="id" name="%s"/>' % name)
        elif not (('name="%s"' % name in strings) if kind == 'string' else glob.glob('%s/%s/%s.*' % (res, kind, name))):
            continue
        out.append('<public type="%s" name="%s" id="%s"/>' % (kind, name, value))
open(res + '/values/public.xml', 'w').write('<resources>\n%s\n</resources>\n' % '\n'.join(out))
