// Stand-in for a HarperDB server, for tests and local runs: it is NOT HarperDB itself.
// It answers part of HarperDB's operations API (a JSON body POSTed to /, Basic or Bearer
// authentication) with HarperDB's reply shapes, keeping schemas and tables in memory only.
// SQL is evaluated with alasql: one alasql database per schema, so `dev`.`dog` works as is.
// Settings: HDB_PORT (9925), HDB_USER (admin), HDB_PASSWORD (password), HDB_TOKEN_TTL
// (operation token lifetime in seconds, 86400), HDB_REFRESH_TOKEN_TTL (2592000), or the
// arguments --port, --user, --password, --token-ttl. It listens on 127.0.0.1 only.
// HTTPS: the same API on HDB_HTTPS_PORT (9926) with the test-only certificate test-cert.pem and
// its key test-key.pem (self-signed for 127.0.0.1 and localhost, committed as test data).
'use strict';
const http = require('http'), https = require('https'), fs = require('fs'), path = require('path');
const crypto = require('crypto'), alasql = require('alasql');

const arg = n => { const i = process.argv.indexOf('--' + n); return i > 1 ? process.argv[i + 1] : undefined; };
const PORT = +(arg('port') || process.env.HDB_PORT || 9925);
const HTTPS_PORT = +(process.env.HDB_HTTPS_PORT || 9926);
const USER = arg('user') || process.env.HDB_USER || 'admin';
const PASSWORD = arg('password') || process.env.HDB_PASSWORD || 'password';
const TOKEN_TTL = +(arg('token-ttl') || process.env.HDB_TOKEN_TTL || 86400);
const REFRESH_TTL = +(process.env.HDB_REFRESH_TOKEN_TTL || 30 * 86400);

class HdbError extends Error { constructor(status, message) { super(message); this.status = status; } }
const fail = (status, message) => { throw new HdbError(status, message); };
const need = (v, name) => (v === undefined || v === null || v === '' ? fail(400, `${name} is required`) : v);
const list = (v, name) => (Array.isArray(v) ? v : fail(400, `${name} must be an array`));
const nul = v => (v === undefined ? null : v);
const project = (r, ga) => (!Array.isArray(ga) || ga.includes('*') ? r : Object.fromEntries(ga.map(a => [a, nul(r[a])])));
const key = v => (typeof v === 'object' ? JSON.stringify(v) : String(v));

// ---- schemas and tables; each alasql table gets hdb = {id, hash, attrs, idx (hash key -> row)}
const schemas = new Set();
const schemaOf = s => (schemas.has(need(s, 'schema')) ? alasql.databases[s] : fail(404, `Schema '${s}' does not exist`));
function tableOf(s, t) {
  const tb = schemaOf(s).tables[need(t, 'table')];
  return tb && tb.hdb ? tb : fail(404, `Table '${s}.${t}' does not exist`);
}
const tbl = b => tableOf(b.schema ?? b.database, b.table);
const checkName = (n, what) => (/^\w+$/.test(need(n, what)) ? n : fail(400, `${what} '${n}' may only contain letters, digits and underscores`));

function describe(s, t) {
  const tb = tableOf(s, t), h = tb.hdb;
  return { schema: s, name: t, id: h.id, hash_attribute: h.hash,
    attributes: [...h.attrs].map(attribute => ({ attribute })), record_count: tb.data.length };
}
const describeSchema = s => Object.fromEntries(Object.keys(schemaOf(s).tables).map(t => [t, describe(s, t)]));

// ---- writes: mode is insert (existing hash skipped), update (missing hash skipped) or upsert
function put(tb, rec, mode) {
  const h = tb.hdb, now = Date.now();
  if (rec[h.hash] === undefined || rec[h.hash] === null || rec[h.hash] === '') {
    if (mode === 'update') fail(400, 'a valid hash attribute must be provided with update record');
    rec[h.hash] = crypto.randomUUID();
  }
  const hv = rec[h.hash], old = h.idx.get(key(hv));
  if (old ? mode === 'insert' : mode === 'update') return undefined;
  delete rec.__createdtime__;
  for (const k of Object.keys(rec)) { rec[k] = nul(rec[k]); h.attrs.add(k); }
  if (old) Object.assign(old, rec, { __updatedtime__: now });
  else { const row = { ...rec, __createdtime__: now, __updatedtime__: now }; h.idx.set(key(hv), row); tb.data.push(row); }
  return hv;
}
function write(mode, tb, records) {
  const done = [], skipped = [];
  for (const r of list(records, 'records')) {
    if (!r || typeof r !== 'object' || Array.isArray(r)) fail(400, 'records must be objects');
    const hv = put(tb, r, mode);
    hv === undefined ? skipped.push(r[tb.hdb.hash]) : done.push(hv);
  }
  const n = `${done.length} of ${records.length} records`;
  if (mode === 'insert') return { message: `inserted ${n}`, inserted_hashes: done, skipped_hashes: skipped };
  if (mode === 'update') return { message: `updated ${n}`, update_hashes: done, skipped_hashes: skipped };
  return { message: `upserted ${n}`, upserted_hashes: done };
}
function del(tb, hashes) {
  const h = tb.hdb, gone = [], skipped = [];
  for (const hv of hashes) (h.idx.delete(key(hv)) ? gone : skipped).push(hv);
  if (gone.length) tb.data = tb.data.filter(r => h.idx.get(key(r[h.hash])) === r);
  return { message: `${gone.length} of ${hashes.length} record successfully deleted`, deleted_hashes: gone, skipped_hashes: skipped };
}

// ---- SQL: SELECT runs in alasql; INSERT/UPDATE/DELETE use alasql's parser and expression
// compiler, then go through the writes above (hash checks, timestamps, attributes).
const yy = alasql.yy;
const fn = e => new Function('r,params,alasql', 'var y;return ' + e.toJS('r', ''));
const where = st => { const f = st.where ? fn(st.where) : () => true; return r => f(r, {}, alasql); };
const sqlTable = t => (t instanceof yy.Table && t.databaseid ? tableOf(t.databaseid, t.tableid)
  : fail(400, `table ${t.tableid || t} must be named as schema.table`));
// Like HarperDB's SQL, no UNION and no subqueries: the driver runs those parts itself.
function hasSubquery(node, seen = new Set(), root = true) {
  if (!node || typeof node !== 'object' || seen.has(node)) return false;
  seen.add(node);
  return (!root && node instanceof yy.Select) || Object.values(node).some(v => hasSubquery(v, seen, false));
}
function checkSelect(st) {
  if (st.into) fail(400, 'SELECT INTO is not supported');
  if (st.union || st.unionall || st.except || st.intersect) fail(400, 'UNION, EXCEPT and INTERSECT are not supported');
  if (hasSubquery(st)) fail(400, 'subqueries are not supported');
  for (const f of st.from || []) sqlTable(f);
  for (const j of st.joins || []) sqlTable(j.table);
}
function runSql(text) {
  text = need(text, 'sql').replace(/->\s*'(\w+)'/g, '->$1'); // col->'path' as alasql's col->path
  let ast;
  try { ast = alasql.parse(text); } catch (e) { fail(400, e.message); }
  if (ast.statements.length !== 1) fail(400, 'send one SQL statement per request');
  const st = ast.statements[0];
  if (st instanceof yy.Select) { checkSelect(st); return alasql(text); }
  if (st instanceof yy.Insert) {
    const tb = sqlTable(st.into), cols = (st.columns || []).map(c => c.columnid);
    if (!cols.length) fail(400, 'INSERT needs a list of columns');
    const rec = vals => Object.fromEntries(cols.map((c, i) => [c, nul(vals[i])]));
    let recs;
    if (st.values) {
      recs = st.values.map(row => {
        if (row.length !== cols.length) fail(400, 'number of values does not match number of columns');
        return rec(row.map(e => fn(e)({}, {}, alasql)));
      });
    } else { checkSelect(st.select); recs = alasql(st.select.toString()).map(r => rec(Object.values(r))); }
    return write('insert', tb, recs);
  }
  if (st instanceof yy.Update) {
    const tb = sqlTable(st.table), h = tb.hdb.hash, test = where(st);
    const sets = st.columns.map(c => (c.column.columnid === h ? fail(400, `cannot update the hash attribute '${h}'`)
      : [c.column.columnid, fn(c.expression)]));
    const recs = tb.data.filter(test).map(r => Object.fromEntries([[h, r[h]], ...sets.map(([c, f]) => [c, f(r, {}, alasql)])]));
    return write('update', tb, recs);
  }
  if (st instanceof yy.Delete) { const tb = sqlTable(st.table); return del(tb, tb.data.filter(where(st)).map(r => r[tb.hdb.hash])); }
  fail(400, 'only SELECT, INSERT, UPDATE and DELETE are supported in sql');
}

// ---- tokens: JWT-shaped, opaque to this server; a refresh replaces the operation token
const opTokens = new Map(), refreshTokens = new Map(); // token -> {exp, refresh} / {exp, op}
function token(ttl) {
  const b64 = o => Buffer.from(JSON.stringify(o)).toString('base64url'), now = Math.floor(Date.now() / 1000);
  return `${b64({ alg: 'HS256', typ: 'JWT' })}.${b64({ username: USER, iat: now, exp: now + ttl })}.${crypto.randomBytes(24).toString('base64url')}`;
}
function issue(refresh) {
  const r = refreshTokens.get(refresh), t = token(TOKEN_TTL);
  opTokens.delete(r.op);
  opTokens.set(t, { exp: Date.now() + TOKEN_TTL * 1000 });
  r.op = t;
  return t;
}
const live = t => (!t ? fail(401, 'invalid token') : t.exp < Date.now() ? fail(401, 'token expired') : t);

function authenticate(req, b) {
  if (b.operation === 'create_authentication_tokens' && b.username !== undefined) return null;
  if (b.operation === 'refresh_operation_token' && b.refresh_token) return null;
  const [scheme, cred = ''] = (req.headers.authorization || '').split(' ');
  if (/^basic$/i.test(scheme)) {
    const s = Buffer.from(cred, 'base64').toString(), i = s.indexOf(':');
    return i >= 0 && s.slice(0, i) === USER && s.slice(i + 1) === PASSWORD ? null : fail(401, 'Login failed');
  }
  if (/^bearer$/i.test(scheme)) {
    if (b.operation === 'refresh_operation_token' && refreshTokens.has(cred)) return cred;
    live(opTokens.get(cred));
    return null;
  }
  fail(401, 'Login failed');
}

// ---- operations
const ops = {
  describe_all: () => Object.fromEntries([...schemas].map(s => [s, describeSchema(s)])),
  describe_schema: b => describeSchema(b.schema ?? b.database),
  describe_table: b => describe(b.schema ?? b.database, b.table),
  create_schema: b => {
    const s = checkName(b.schema ?? b.database, 'schema');
    if (schemas.has(s) || alasql.databases[s]) fail(400, `Schema '${s}' already exists`);
    alasql(`CREATE DATABASE \`${s}\``);
    schemas.add(s);
    return { message: `schema '${s}' successfully created` };
  },
  drop_schema: b => {
    const s = b.schema ?? b.database;
    schemaOf(s);
    alasql(`DROP DATABASE \`${s}\``);
    schemas.delete(s);
    return { message: `successfully deleted schema '${s}'` };
  },
  create_table: b => {
    const s = b.schema ?? b.database, t = checkName(b.table, 'table');
    const hash = checkName(b.hash_attribute ?? b.primary_key, 'hash_attribute');
    if (schemaOf(s).tables[t]) fail(400, `Table '${t}' already exists in schema '${s}'`);
    alasql(`CREATE TABLE \`${s}\`.\`${t}\``);
    const attrs = new Set([hash, '__createdtime__', '__updatedtime__']);
    for (const a of b.attributes || []) attrs.add(a.name ?? a.attribute ?? a);
    alasql.databases[s].tables[t].hdb = { id: crypto.randomUUID(), hash, attrs, idx: new Map() };
    return { message: `table '${s}.${t}' successfully created.` };
  },
  drop_table: b => {
    const s = b.schema ?? b.database;
    tbl(b);
    alasql(`DROP TABLE \`${s}\`.\`${b.table}\``);
    return { message: `successfully deleted table '${s}.${b.table}'` };
  },
  sql: b => runSql(b.sql),
  insert: b => write('insert', tbl(b), b.records),
  update: b => write('update', tbl(b), b.records),
  upsert: b => write('upsert', tbl(b), b.records),
  delete: b => del(tbl(b), list(b.hash_values ?? b.ids, 'hash_values')),
  search_by_hash: b => {
    const tb = tbl(b);
    return list(b.hash_values ?? b.ids, 'hash_values').map(v => tb.hdb.idx.get(key(v))).filter(Boolean)
      .map(r => project(r, b.get_attributes));
  },
  search_by_value: b => {
    const tb = tbl(b), a = need(b.search_attribute, 'search_attribute'), sv = b.search_value;
    let test = v => v === sv || (v != null && sv != null && String(v) === String(sv));
    if (typeof sv === 'string' && sv.includes('*')) {
      const re = new RegExp(`^${sv.split('*').map(p => p.replace(/[.+?^${}()|[\]\\]/g, '\\$&')).join('.*')}$`, 's');
      test = v => v != null && re.test(typeof v === 'object' ? JSON.stringify(v) : String(v));
    }
    return tb.data.filter(r => test(r[a])).map(r => project(r, b.get_attributes));
  },
  create_authentication_tokens: b => {
    if (b.username !== undefined && (b.username !== USER || b.password !== PASSWORD)) fail(401, 'Login failed');
    const refresh = token(REFRESH_TTL);
    refreshTokens.set(refresh, { exp: Date.now() + REFRESH_TTL * 1000 });
    return { operation_token: issue(refresh), refresh_token: refresh };
  },
  refresh_operation_token: (b, bearer) => {
    const rt = b.refresh_token || bearer;
    live(refreshTokens.get(need(rt, 'refresh_token')));
    return { operation_token: issue(rt) };
  },
};
ops.create_database = ops.create_schema;
ops.drop_database = ops.drop_schema;
ops.describe_database = ops.describe_schema;
ops.search_by_id = ops.search_by_hash;

function serve(req, res) {
  const chunks = [];
  req.on('data', c => chunks.push(c)).on('end', () => {
    let status = 200, out;
    try {
      if (req.method !== 'POST') fail(405, 'send a POST with a JSON body');
      let b;
      try { b = JSON.parse(Buffer.concat(chunks).toString() || '{}'); } catch { fail(400, 'invalid JSON body'); }
      if (!b || typeof b !== 'object' || Array.isArray(b)) fail(400, 'the body must be a JSON object');
      const bearer = authenticate(req, b);
      if (!Object.hasOwn(ops, b.operation)) fail(400, `unknown operation '${b.operation}'`);
      out = ops[b.operation](b, bearer);
    } catch (e) { status = e.status || 400; out = { error: e.message }; }
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(out));
  });
}
http.createServer(serve).listen(PORT, '127.0.0.1', () => console.log(`HarperDB stand-in on http://127.0.0.1:${PORT}/ (user ${USER})`));
const tls = f => fs.readFileSync(path.join(__dirname, f));
https.createServer({ key: tls('test-key.pem'), cert: tls('test-cert.pem') }, serve)
  .listen(HTTPS_PORT, '127.0.0.1', () => console.log(`HarperDB stand-in on https://127.0.0.1:${HTTPS_PORT}/`));
