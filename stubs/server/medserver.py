#!/usr/bin/env python3
"""Stand-in for the medicine cabinet app's own server (Utils.BASE_URL in the app).

The app reaches it through the Java system property "medcabinet.base_url"
(e.g. http://127.0.0.1:PORT/). Python 3 standard library only.

Usage: python3 stubs/server/medserver.py [PORT]
Binds 127.0.0.1 (PORT 0 or absent: a free port), prints "PORT <n>" as its first line,
then serves until killed. Data comes from data.json next to this file; comments,
collections, purchase records and feedback are kept in memory.

data.json: drugs (prices in hundredths, score in stars), stores (E6 coordinates, score
in tenths, stock rows [drug id, price, sale price or 0, recommended 0/1]), the online
chains "jingwei" and "jinxiang" (items [dsmId, drug id, price, "r" recommended or
"p" promotion]), news articles (age in minutes before the server start) and seed comments.

Paths (GET query or POST form; answers are JSON with "status" 0 on success):
search, drug, storeSearch, store, onlineStore, storeAround, comments, addComment,
massComments, expoList, expoDetail, pharmacy, collectDrug, collections,
deleteCollection, collectPurchase, purchases, purchase, deletePurchase, feedback.
"""
import json
import math
import os
import sys
import threading
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8') as f:
    D = json.load(f)
START = datetime.now()
DRUGS = {d['id']: d for d in D['drugs']}
STORES = {s['id']: s for s in D['stores']}
CHAINS = D['chains']
ITEMS = {it[0]: (name, it) for name, c in CHAINS.items() for it in c['items']}
for a in D['articles']:
    a['at'] = START - timedelta(minutes=a['age'])
LOCK = threading.Lock()
COMMENTS = [dict(cId=i + 1, cType=c['type'], cSourceId=c['src'], cMobId=c['mob'], cScore=c['score'],
                 cTitle='', cDetail=c['text'], at=START - timedelta(minutes=c['age']))
            for i, c in enumerate(D['comments'])]
COLLECT, PURCHASES, FEEDBACK = [], [], []
NEXT = {'cId': len(COMMENTS) + 1, 'clId': 1, 'chId': 1}
ROUTES = {}


def route(name):
    def wrap(f):
        ROUTES[name] = f
        return f
    return wrap


def new_id(kind):
    NEXT[kind] += 1
    return NEXT[kind] - 1


def num(q, key, default=0):
    v = q.get(key, '')
    return int(v) if v.strip('-').isdigit() else default


def ids(q):
    return [int(x) for x in q.get('drugIds', '').split(',') if x.strip().isdigit()]


def stamp(t):
    return t.strftime('%Y-%m-%d %H:%M:%S')


def ago(t):
    m = int((datetime.now() - t).total_seconds() // 60)
    if m < 60:
        return '%d分钟前' % max(m, 1)
    if m < 24 * 60:
        return '%d小时前' % (m // 60)
    if m < 7 * 24 * 60:
        return '%d天前' % (m // (24 * 60))
    return t.strftime('%Y-%m-%d')


def page(items, q, rn=15):
    pn, rn = max(num(q, 'pn', 1), 1), max(num(q, 'rn', rn), 1)
    return items[(pn - 1) * rn:pn * rn]


def sells_online(mid):
    return [name for name, c in CHAINS.items() if any(it[1] == mid for it in c['items'])]


def drug_json(d):
    same = [o for o in D['drugs'] if o['name'] == d['name']]
    rank = 1 + sum(1 for o in same if (o['score'], -o['id']) > (d['score'], -d['id']))
    return {'mId': d['id'], 'mName': d['name'], 'mManufacturer': d['maker'], 'mPrice': d['price'],
            'mIndications': d['ind'], 'mContraindications': d['tabu'], 'barcode': d['barcode'],
            'imgUrl': None, 'mIsInsurance': d['ins'], 'dsIsInsurance': d['ins'], 'mIsEthical': d['rx'],
            'mCommentScore': d['score'], 'Ranking': rank, 'cansellonline': 1 if sells_online(d['id']) else 0}


def store_json(s):
    c = CHAINS[s['chain']]
    return {'dsId': s['id'], 'dsName': s['name'], 'dsMainStoreName': s['chain'], 'dsMainStoreNameC': c['name'],
            'imgUrl': None, 'dsAddress': s['addr'], 'dsTelephone': s['tel'], 'dsDetail': s['detail'],
            'dsLatitude': s['lat'], 'dsLongitude': s['lgt'], 'dsIsInsurance': s['ins'],
            'dsIsAllDay': s['allDay'], 'dsCommentScore': s['score']}


def stock_json(s, row):
    mid, price, sale, rec = row
    d = drug_json(DRUGS[mid])
    d.update(mPrice=price, dsId=s['id'], dsmIsSale=1 if sale else 0, dsmSalePrice=sale, dsmsIsRecommended=rec)
    return d


def find(q, drugs):
    """(type, drugs): 1 for name matches by comment score, 0 for an indication (one per name)."""
    text, name, code = q.get('q', '').strip(), q.get('drugname', '').strip(), q.get('barcode', '').strip()
    best = sorted(drugs, key=lambda d: (-d['score'], d['id']))
    if code:
        return 1, [d for d in best if d['barcode'] == code]
    if not text:
        return 1, []
    if name:
        return 1, [d for d in best if d['name'] == name and (text in d['ind'] or text in d['name'])]
    hits = [d for d in best if text in d['name'] or d['barcode'] == text]
    if hits:
        return 1, hits
    names = {}
    for d in best:
        if text in d['ind']:
            names.setdefault(d['name'], d)
    return 0, list(names.values())


def found(typ, items, q, render):
    return {'status': 0 if items else 1, 'type': typ, 'tn': len(items), 'drugList': [render(d) for d in page(items, q)]}


@route('search')
def search(q):
    typ, hits = find(q, D['drugs'])
    return found(typ, hits, q, drug_json)


@route('drug')
def drug(q):
    if 'barcode' in q:
        hits = [d for d in D['drugs'] if d['barcode'] == q['barcode'].strip()]
    else:
        hits = [DRUGS[num(q, 'mId')]] if num(q, 'mId') in DRUGS else []
    return dict(drug_json(hits[0]), status=0) if hits else {'status': 1}


@route('storeSearch')
def store_search(q):
    s = STORES.get(num(q, 'dsId'))
    if not s:
        return {'status': 1}
    rows = {r[0]: r for r in s['stock']}
    typ, hits = find(q, [DRUGS[m] for m in rows])
    return found(typ, hits, q, lambda d: stock_json(s, rows[d['id']]))


@route('store')
def store(q):
    s = STORES.get(num(q, 'dsId'))
    if not s:
        return {'status': 1}
    rec = [DRUGS[r[0]]['name'] for r in s['stock'] if r[3]]
    return dict(store_json(s), status=0, store_sale_drug_name='、'.join(rec), store_sale_num=len(rec))


@route('onlineStore')
def online_store(q):
    wanted, out = ids(q), []
    for name, c in CHAINS.items():
        items = [it for it in c['items'] if it[1] in wanted]
        if items:
            out.append({'dsMainStoreName': name, 'dsMainStoreNameC': c['name'], 'sellUrl': c['url'],
                        'drugList': [{'mId': it[1], 'mName': DRUGS[it[1]]['name'], 'mPrice': it[2],
                                      'sellUrl': c['itemUrl'] % it[0]} for it in items]})
    return {'status': 0, 'sellDrugStoreList': out}


def metres(lat1, lgt1, lat2, lgt2):
    p1, p2 = math.radians(lat1 / 1e6), math.radians(lat2 / 1e6)
    h = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lgt2 / 1e6 - lgt1 / 1e6) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


@route('storeAround')
def store_around(q):
    lat, lgt, area, wanted = num(q, 'lat'), num(q, 'lgt'), num(q, 'area', 5000), ids(q)
    near = sorted((metres(lat, lgt, s['lat'], s['lgt']), s['id']) for s in D['stores'])
    near = [(m, STORES[i]) for m, i in near if m <= area]
    out = []
    for m, s in page(near, q, 200):
        j = dict(store_json(s), distance=int(m))
        sold = [stock_json(s, r) for r in s['stock'] if r[0] in wanted]
        if sold:
            j['drugStoreSellMedicine'] = sold
        out.append(j)
    return {'status': 0, 'tn': len(near), 'sellMedicineList': out}


def target(c):
    table = {1: DRUGS, 2: STORES}.get(c['cType'], {})
    return table[c['cSourceId']]['name'] if c['cSourceId'] in table else c['cTitle']


def comment_json(c):
    j = {k: v for k, v in c.items() if k != 'at'}
    j['addTime'] = stamp(c['at'])
    if c['cType'] in (1, 2):
        j['mName' if c['cType'] == 1 else 'dsName'] = target(c)
    return j


def comment_list(items, q, **extra):
    items = sorted(items, key=lambda c: c['at'], reverse=True)
    return dict(extra, status=0, tn=len(items), commentArr=[comment_json(c) for c in page(items, q)])


@route('comments')
def comments(q):
    mine = [c for c in COMMENTS if c['cType'] == num(q, 'cType') and c['cSourceId'] == num(q, 'cSourceId')]
    rate = round(sum(c['cScore'] for c in mine) / len(mine) / 10.0, 1) if mine else 0
    return comment_list(mine, q, comment_rate=rate)


@route('addComment')
def add_comment(q):
    if not q.get('cDetail', '').strip():
        return {'status': 1}
    COMMENTS.append(dict(cId=new_id('cId'), cType=num(q, 'cType'), cSourceId=num(q, 'cSourceId'),
                         cMobId=q.get('cMobId', ''), cScore=min(max(num(q, 'cScore'), 0), 50),
                         cTitle=q.get('cTitle', ''), cDetail=q['cDetail'], at=datetime.now()))
    return {'status': 0}


@route('massComments')
def mass_comments(q):
    text = q.get('q', '').strip()
    hits = [c for c in COMMENTS if text in c['cDetail'] or text in target(c)]
    return comment_list(hits, q)


@route('expoList')
def expo_list(q):
    pn, rn = max(num(q, 'pn'), 0), max(num(q, 'rn', 5), 1)
    arts = sorted(D['articles'], key=lambda a: a['at'], reverse=True)[pn * rn:(pn + 1) * rn]
    return {'status': 0, 'data': {'articles': [{'topicId': a['id'], 'title': a['title'], 'summary': a['text'][0],
                                                'time': ago(a['at'])} for a in arts]}}


@route('expoDetail')
def expo_detail(q):
    arts = [a for a in D['articles'] if a['id'] == q.get('topicId')]
    if not arts:
        return {'status': 1}
    a = arts[0]
    return {'status': 0, 'data': {'articles': [{'topicId': a['id'], 'title': a['title'], 'time': ago(a['at']),
                                                'source': a['source'], 'summary': a['text']}]}}


def chain_drug(name, it, mob):
    d = drug_json(DRUGS[it[1]])
    cl = [c['clId'] for c in COLLECT if c['mobId'] == mob and c['dsmId'] == it[0]]
    d.update(dsmId=it[0], mPrice=it[2], dsMainStoreName=name, sellUrl=CHAINS[name]['itemUrl'] % it[0], isStore=bool(cl))
    if cl:
        d['clId'] = cl[0]
    return d


@route('pharmacy')
def pharmacy(q):
    pn, mob = num(q, 'pn'), q.get('mobId', '')
    if pn not in (1, 2):
        return {'status': 1}
    name = ['jingwei', 'jinxiang'][pn - 1]
    c = CHAINS[name]
    pick = lambda tag: [chain_drug(name, it, mob) for it in c['items'] if it[3] == tag]
    return {'status': 0, 'pn': pn, 'dsMainStoreName': name, 'dsMainStoreNameC': c['name'], 'sellUrl': c['url'],
            'dsSpecialService': c['service'], 'dsMainPhone': c['phone'],
            'recomendMedicine': pick('r'), 'saleMedicine': pick('p')}


@route('collectDrug')
def collect_drug(q):
    dsm, mob = num(q, 'dsmId'), q.get('mobId', '')
    if dsm not in ITEMS:
        return {'status': 1}
    old = [c for c in COLLECT if c['mobId'] == mob and c['dsmId'] == dsm]
    if not old:
        old = [dict(clId=new_id('clId'), mobId=mob, dsmId=dsm)]
        COLLECT.append(old[0])
    return {'status': 0, 'clId': old[0]['clId']}


@route('collections')
def collections(q):
    groups = {}
    for c in COLLECT:
        if c['mobId'] == q.get('mobId', ''):
            name, it = ITEMS[c['dsmId']]
            g = groups.setdefault(name, {'dsMainStoreName': name, 'dsMainStoreNameC': CHAINS[name]['name'],
                                         'drugStoreMedicineArr': []})
            g['drugStoreMedicineArr'].append(chain_drug(name, it, c['mobId']))
    return {'status': 0, 'collect': list(groups.values())}


@route('deleteCollection')
def delete_collection(q):
    old = [c for c in COLLECT if c['clId'] == num(q, 'clId')]
    for c in old:
        COLLECT.remove(c)
    return {'status': 0 if old else 1}


@route('collectPurchase')
def collect_purchase(q):
    if num(q, 'dsId') not in STORES or not ids(q):
        return {'status': 1}
    p = dict(chId=new_id('chId'), mobId=q.get('mobId', ''), dsId=num(q, 'dsId'), ids=ids(q), at=datetime.now(),
             startLat=num(q, 'startLat'), startLgt=num(q, 'startLgt'), endLat=num(q, 'endLat'), endLgt=num(q, 'endLgt'))
    PURCHASES.append(p)
    return {'status': 0, 'chId': p['chId']}


@route('purchases')
def purchases(q):
    mine = sorted((p for p in PURCHASES if p['mobId'] == q.get('mobId', '')), key=lambda p: p['chId'], reverse=True)
    if not mine:
        return {'status': 100, 'tn': 0, 'buyDrugList': []}
    rows = [{'chId': p['chId'], 'time': stamp(p['at']), 'dsName': STORES[p['dsId']]['name'],
             'drugList': '、'.join(DRUGS[i]['name'] for i in p['ids'] if i in DRUGS)} for p in page(mine, q)]
    return {'status': 0, 'tn': len(mine), 'buyDrugList': rows}


def purchase_drug(s, mid):
    rows = [r for r in s['stock'] if r[0] == mid]
    d = stock_json(s, rows[0]) if rows else drug_json(DRUGS[mid])
    if d.get('dsmIsSale'):
        d['mPrice'] = d['dsmSalePrice']
    return d


@route('purchase')
def purchase(q):
    ps = [p for p in PURCHASES if p['chId'] == num(q, 'chid')]
    if not ps:
        return {'status': 1}
    p, s = ps[0], STORES[ps[0]['dsId']]
    j = dict(store_json(s), status=0, chId=p['chId'], time=stamp(p['at']),
             drugList=[purchase_drug(s, i) for i in p['ids'] if i in DRUGS])
    j.update({k: p[k] for k in ('startLat', 'startLgt', 'endLat', 'endLgt')})
    return j


@route('deletePurchase')
def delete_purchase(q):
    ps = [p for p in PURCHASES if p['chId'] == num(q, 'chid')]
    for p in ps:
        PURCHASES.remove(p)
    return {'status': 0 if ps else 1}


@route('feedback')
def feedback(q):
    FEEDBACK.append({'aDetail': q.get('aDetail', ''), 'mobId': q.get('mobId', ''), 'time': stamp(datetime.now())})
    return {'status': 0}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer('')

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8'))

    def answer(self, body):
        url = urlparse(self.path)
        f = ROUTES.get(url.path.strip('/'))
        if not f:
            self.send_error(404)
            return
        q = {k: v[0] for k, v in parse_qs(url.query + '&' + body).items()}
        with LOCK:
            data = json.dumps(f(q), ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    server.daemon_threads = True
    print('PORT %d' % server.server_address[1], flush=True)
    server.serve_forever()
