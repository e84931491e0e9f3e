#!/usr/bin/env python3
"""Stand-in for the recipe feed server, which cannot be had here: it answers the paths the app calls
for all the feed's host names on port 80 (or argv[1]), computing each answer from the request and its
own data set, recipes.json. with-feed.sh beside it points those host names at this machine."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'recipes.json'), encoding='utf-8'))
RECIPES = {r['id']: r for r in DATA['recipes']}
for r in DATA['recipes']:  # fields the data set leaves out take these values
    r.update(dict(dict(type='simple', author='', credit='', notes_title='', notes='', reviews=[]), **r))
    for g in r['ingredients'] + r['steps']:
        g.setdefault('title', '')
    for i in sum((g['items'] for g in r['ingredients']), []):
        i.setdefault('unit', '')
PHOTO_URL = 'http://www.cookbook.example/photos/%s_116.png'


def el(tag, value):
    return '<%s>%s</%s>' % (tag, escape(str(value)), tag)


def cdata(tag, value):
    return '<%s><![CDATA[%s]]></%s>' % (tag, value, tag)


def matches(r, words, kind, atts):
    text = (r['title'] + ' ' + r['introduction']).lower()
    return (kind != 'drink' or r['type'] == kind) and all(w in text for w in words) and all(a in r['atts'] for a in atts)


def rating(r):
    revs = r['reviews']
    return '%.1f' % (sum(float(v['rating']) for v in revs) / len(revs)) if revs else '0.0'


def result_list(found, total):
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<search-results>', el('number-of-recipes', total)]
    for r in found:
        out.append('<recipe>' + el('recipe-id', r['id']) + el('title', r['title']) + el('issue-description', r['description'])
                   + el('source', r['source']) + el('avg-rating', rating(r))
                   + (el('will-prepare-again', '%.2f' % (sum(float(v['rating']) >= 3 for v in r['reviews']) / len(r['reviews'])))
                      if r['reviews'] else '')
                   + el('review-count', len(r['reviews'])) + el('photo-exists', str(r['photo']).lower())
                   + el('wine-pairing-exists', 'false') + el('is-quick', str(r['total'].endswith('min')).lower())
                   + el('is-part-of-menu', 'false') + el('link', 'http://www.cookbook.example/recipes/food/views/' + r['id'])
                   + (el('photo', PHOTO_URL % r['id']) if r['photo'] else '') + '</recipe>')
    out.append('</search-results>')
    return '\n'.join(out)


def search(q):
    words = q.get('search', [''])[0].lower().split()
    found = [r for r in DATA['recipes'] if matches(r, words, q.get('type', ['simple'])[0], q.get('att', []))]
    offset = int(q.get('resultOffset', ['0'])[0])
    size = int(q.get('pageSize', ['50'])[0])
    return result_list(found[offset:offset + size], len(found))


def recipe(r):
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<recipes><recipe>', el('recipe-id', r['id']), el('title', r['title']),
           el('url', '/recipes/food/views/' + r['id']), cdata('introduction', r['introduction']), el('source', r['source']),
           el('publication-date', r['description']), el('author', r['author']), el('serving-size', 'Makes %s servings' % r['serves']),
           el('active-time', r['active']), el('total-time', r['total'])]
    for g in r['ingredients']:
        out.append('<ingredient-group>' + el('title', g['title']))
        for i in g['items']:
            out.append('<ingredient>' + cdata('description', i['description']) + el('name', i['name'])
                       + el('quantity', i['quantity']) + el('alternate-quantity', i.get('alt', '')) + el('unit', i['unit'])
                       + el('grocery-section', i['section']) + el('checked', 'false') + '</ingredient>')
        out.append('</ingredient-group>')
    for g in r['steps']:
        out.append('<preparation-group>' + el('title', g['title']) + ''.join(cdata('step', s) for s in g['steps'])
                   + '</preparation-group>')
    out += [el('preparation-notes-title', r['notes_title']), cdata('preparation-notes', r['notes']),
            el('image-credit', r['credit']), el('image-full', 'photos/%s_full.png' % r['id'] if r['photo'] else '')]
    for v in r['reviews']:
        out.append('<review>' + el('rating', v['rating']) + el('text', v['text']) + el('reviewer-info', v['by'])
                   + el('creation-date', v['date']) + '</review>')
    out.append('</recipe></recipes>')
    return '\n'.join(out)


def buttons():
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<home-buttons>']
    for b in DATA['home_buttons']:
        out.append('<home-button description="%s" icon="%s" starts="%s" ends="%s" searchType="%s">' % tuple(
            escape(b[k], {'"': '&quot;'}) for k in ('description', 'icon', 'starts', 'ends', 'searchType')))
        out += ['<attribute id="%s" name="%s"/>' % (i, escape(n)) for i, n in b['attributes']]
        out.append('</home-button>')
    out.append('</home-buttons>')
    return '\n'.join(out)


def new_recipes():
    """RSS of the newest food recipes. The widget reads the photo from the description's child
    node 22: eleven <br/> elements come first, so node 22 is the text holding the img tag."""
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<rss version="2.0"><channel><title>New Recipes</title>']
    for r in sorted((r for r in DATA['recipes'] if r['type'] == 'simple'), key=lambda r: r['id'], reverse=True)[:5]:
        desc = ''.join(escape(line) + '<br/>' for line in [r['source'], r['description']] + [' '] * 9)
        if r['photo']:
            desc += '<![CDATA[<img src="%s" border="0">]]>' % (PHOTO_URL % r['id'])
        out.append('<item>' + el('title', r['title']) + el('guid', 'http://www.cookbook.example/recipes/food/views/%s?mbid=rss' % r['id'])
                   + '<description>' + desc + '</description></item>')
    out.append('</channel></rss>')
    return '\n'.join(out)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = parse_qs(url.query, keep_blank_values=True)
        path = url.path
        body, kind = None, 'text/xml; charset=utf-8'
        if path == '/feeds/iphone/home/buttons.xml':
            body = buttons()
        elif path == '/tools/searchresults/recipes/xml':
            body = search(q)
        elif path == '/tools/api/getRecipes':
            r = RECIPES.get(q.get('recipeId', [''])[0])
            body = recipe(r) if r else None
        elif path == '/newrecipes':
            body = new_recipes()
        elif path == '/feeds/iphone/ads/rules.xml':
            body = open(os.path.join(HERE, 'rules.xml'), encoding='utf-8').read()
        elif path == '/feeds/iphone/ads/sponsor_recipes.xml':
            found = [r for r in DATA['recipes'] if r.get('sponsor')]
            body = result_list(found, len(found))
        elif path.startswith('/feeds/iphone/home/') and path[19:] in [b['icon'] for b in DATA['home_buttons']]:
            body, kind = self.image('icon.png')
        elif path.startswith('/feeds/iphone/ads/') and os.path.isfile(os.path.join(HERE, 'images', os.path.basename(path))):
            body, kind = self.image(os.path.basename(path))
        elif path.startswith('/photos/') and RECIPES.get(path[8:].split('_')[0], {}).get('photo'):
            body, kind = self.image('photo.png')
        if body is None:
            self.send_error(404)
            return
        data = body.encode('utf-8') if isinstance(body, str) else body
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        """A form post is answered as the GET with its fields added to the query."""
        form = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        self.path += ('&' if '?' in self.path else '?') + form
        self.do_GET()

    def image(self, name):
        return open(os.path.join(HERE, 'images', name), 'rb').read(), 'image/png'

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 80), Handler).serve_forever()
