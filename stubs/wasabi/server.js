// Stand-in for Wasabi (S3-style object storage), for tests and local runs: it is NOT Wasabi.
// It keeps objects in memory by bucket/key and answers what WasabiStorageTransfer and its base
// send: PUT (stores the body; with x-amz-copy-source: /bucket/key it copies that object), GET,
// DELETE, and MOVE, Wasabi's rename: Destination is the new key in the same bucket, an existing one
// is replaced only with Overwrite: true, and X-Wasabi-Prefix: true renames every key under the
// prefix. Errors are S3's XML <Error><Code>..</Code><Message>..</Message></Error>.
// Settings: WASABI_PORT (9930). It listens on 127.0.0.1 only; no authentication.
'use strict';
const http = require('http');

const PORT = +(process.env.WASABI_PORT || 9930);
const objects = new Map(); // "bucket/key" -> Buffer

function error(res, status, code, message) {
  res.writeHead(status, { 'Content-Type': 'application/xml' });
  res.end(`<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>${code}</Code><Message>${message}</Message></Error>`);
}

function move(req, res, path) {
  const dest = (req.headers.destination || '').replace(/^\/+/, ''), bucket = path.slice(0, path.indexOf('/') + 1);
  if (!dest) return error(res, 400, 'InvalidRequest', 'A MOVE needs a Destination header');
  const moves = req.headers['x-wasabi-prefix'] === 'true'
    ? [...objects.keys()].filter(k => k.startsWith(path)).map(k => [k, bucket + dest + k.slice(path.length)])
    : objects.has(path) ? [[path, bucket + dest]] : [];
  if (!moves.length) return error(res, 404, 'NoSuchKey', `The specified key does not exist: ${path}`);
  if (req.headers.overwrite !== 'true' && moves.some(([, to]) => objects.has(to))) {
    return error(res, 412, 'PreconditionFailed', 'The destination key exists and Overwrite is not true');
  }
  for (const [from, to] of moves) {
    const data = objects.get(from);
    objects.delete(from);
    objects.set(to, data);
  }
  res.writeHead(200);
  res.end();
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c)).on('end', () => {
    const path = decodeURIComponent(new URL(req.url, 'http://127.0.0.1').pathname).replace(/^\/+/, '');
    if (!/^[^/]+\/./.test(path)) return error(res, 400, 'InvalidRequest', 'The path must be /bucket/key');
    if (req.method === 'MOVE') return move(req, res, path);
    if (req.method === 'PUT') {
      const source = req.headers['x-amz-copy-source'];
      const from = source && decodeURIComponent(source).replace(/^\/+/, '');
      if (source && !objects.has(from)) return error(res, 404, 'NoSuchKey', `The specified key does not exist: ${from}`);
      objects.set(path, source ? objects.get(from) : Buffer.concat(chunks));
      res.writeHead(200, source ? { 'Content-Type': 'application/xml' } : {});
      return res.end(source ? '<CopyObjectResult></CopyObjectResult>' : '');
    }
    if (req.method !== 'GET' && req.method !== 'DELETE') return error(res, 405, 'MethodNotAllowed', `${req.method} is not allowed`);
    if (!objects.has(path)) return error(res, 404, 'NoSuchKey', `The specified key does not exist: ${path}`);
    if (req.method === 'DELETE') {
      objects.delete(path);
      res.writeHead(204);
      return res.end();
    }
    res.writeHead(200, { 'Content-Type': 'application/octet-stream' });
    res.end(objects.get(path));
  });
}).listen(PORT, '127.0.0.1', () => console.log(`Wasabi stand-in on http://127.0.0.1:${PORT}/`));
