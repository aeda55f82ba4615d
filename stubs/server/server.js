// Stand-in for the RenroLor messenger server: its REST API and Socket.IO realtime events, the push
// service's queue (what it would send to each device token) and the app update source (manifest
// and APK). Memory only; written for local runs and tests. Listens on 127.0.0.1.
// Usage: node server.js [port]   (else env PORT, else 8787; 0 picks a free port)
'use strict';

const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.argv[2] ?? process.env.PORT ?? 8787);
const CHALLENGE_TTL_SECONDS = 120;
const RING_TIMEOUT_MS = 45_000;

const users = new Map(); // userIdHash -> account
const tokens = new Map(); // access token -> userIdHash
const challenges = new Map(); // challenge -> { userIdHash, expiresAt }
// messageId -> { conversationId, senderUserIdHash, recipientHash, reactions: Map(userIdHash -> emoji) }
const messages = new Map(); // kept after delivery
const conversations = new Set(); // conversation ids that carried a message or a call
const calls = new Map(); // callId -> call in progress
const callHistory = []; // ended calls, newest first
const pushes = new Map(); // push token -> { owner: userIdHash, queue: [FCM-shaped message] }
const reports = [];
const update = {
  versionCode: Number(process.env.UPDATE_VERSION_CODE ?? 22),
  versionName: process.env.UPDATE_VERSION_NAME ?? '0.1.21',
  apk: null,
};

// Throws an error that the REST handler answers as { error: message } with this status.
const fail = (status, message) => { throw Object.assign(new Error(message), { status }); };

const isObject = (value) => value !== null && typeof value === 'object' && !Array.isArray(value);
const sha256Hex = (data) => crypto.createHash('sha256').update(data).digest('hex');
const now = () => new Date().toISOString();
const conversationIdOf = (a, b) => [a, b].sort().join(':');
const partiesOf = (conversationId) => {
  const parts = String(conversationId).split(':');
  return parts.length === 2 && parts.every((p) => /^[0-9a-f]{64}$/.test(p)) ? parts : null;
};
const peerIn = (conversationId, me) => {
  const [a, b] = partiesOf(conversationId);
  return a === me ? b : a;
};
const peersOf = (hash) => new Set([...conversations]
  .filter((id) => partiesOf(id).includes(hash))
  .map((id) => peerIn(id, hash))
  .filter((peer) => peer !== hash));

function needString(body, key, { optional = false } = {}) {
  const value = body[key];
  if (value === undefined || value === null) return optional ? null : fail(400, `${key} is required`);
  if (typeof value !== 'string') fail(400, `${key} must be a string`);
  return value;
}

function keyId(value) {
  const id = Number(value);
  if (!/^\d+$/.test(String(value)) || id > 2147483647) fail(400, 'keyId must be a non-negative integer');
  return id;
}

function publicKeyOf(b64) {
  try {
    const key = crypto.createPublicKey({ key: Buffer.from(b64, 'base64'), format: 'der', type: 'spki' });
    if (key.asymmetricKeyType === 'ec' && key.asymmetricKeyDetails.namedCurve === 'prime256v1') return key;
  } catch {
    // falls through to the 400 below
  }
  return fail(400, 'publicKey must be a Base64 X.509 EC P-256 public key');
}

const verifySignature = (key, text, signatureB64) =>
  crypto.verify('sha256', Buffer.from(text, 'utf8'), { key, dsaEncoding: 'der' }, Buffer.from(signatureB64, 'base64'));

function newPublicId() {
  const alphabet = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789';
  const taken = new Set([...users.values()].map((u) => u.publicId));
  for (;;) {
    const id = Array.from({ length: 9 }, () => alphabet[crypto.randomInt(alphabet.length)]).join('');
    if (!taken.has(id)) return id;
  }
}

const hashPassword = (password, salt) => crypto.scryptSync(password, salt, 32).toString('hex');

const meOf = ({ userIdHash, publicId, displayName, screenCaptureBlocked }) =>
  ({ userIdHash, publicId, displayName, screenCaptureBlocked });

function queuePush(userIdHash, message) {
  for (const { owner, queue } of pushes.values()) if (owner === userIdHash) queue.push(message);
}

// The update "APK": an empty zip archive whose comment names the version, so its bytes and
// sha256 change with the version offered.
function buildApk() {
  const comment = Buffer.from(`RenroLor stand-in APK ${update.versionName} (${update.versionCode})`);
  const end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0);
  end.writeUInt16LE(comment.length, 20);
  update.apk = Buffer.concat([end, comment]);
}

// ---- REST -------------------------------------------------------------------------------------

const routes = [];
function route(method, path, handler, { open = false } = {}) {
  const pattern = new RegExp(`^${path.replace(/:(\w+)/g, '(?<$1>[^/]+)')}$`);
  routes.push({ method, pattern, handler, open });
}

route('POST', '/auth/register', ({ body }) => {
  const publicKey = needString(body, 'publicKey');
  const identity = publicKeyOf(publicKey);
  const displayName = needString(body, 'displayName', { optional: true })?.trim();
  if (!Array.isArray(body.preKeys)) fail(400, 'preKeys must be a list');
  const signed = [];
  const oneTime = [];
  for (const preKey of body.preKeys) {
    if (!isObject(preKey)) fail(400, 'each preKey must be an object');
    const entry = { keyId: keyId(preKey.keyId), publicKey: needString(preKey, 'publicKey') };
    if (preKey.keyType === 'signed') {
      entry.signature = needString(preKey, 'signature', { optional: true });
      if (entry.signature !== null && !verifySignature(identity, entry.publicKey, entry.signature)) {
        fail(400, 'signed preKey signature does not verify');
      }
      signed.push(entry);
    } else if (preKey.keyType === 'one_time') {
      oneTime.push(entry);
    } else {
      fail(400, 'keyType must be "signed" or "one_time"');
    }
  }
  const userIdHash = sha256Hex(Buffer.from(publicKey, 'utf8'));
  let user = users.get(userIdHash);
  if (!user) {
    user = { userIdHash, publicKey, identity, publicId: newPublicId(), displayName: null, screenCaptureBlocked: false,
      signedPreKey: null, oneTimePreKeys: new Map(), usedOneTimeKeyIds: new Set(), panicPassword: null,
      pending: [], pendingDeletes: [], outbox: [] };
    users.set(userIdHash, user);
  }
  if (displayName) user.displayName = displayName;
  if (signed.length) user.signedPreKey = signed.at(-1);
  for (const { keyId: id, publicKey: key } of oneTime) {
    if (!user.usedOneTimeKeyIds.has(id)) user.oneTimePreKeys.set(id, key);
  }
  return { userIdHash };
}, { open: true });

route('POST', '/auth/challenge', ({ body }) => {
  const userIdHash = needString(body, 'userIdHash').toLowerCase();
  if (!users.has(userIdHash)) fail(404, 'unknown user');
  const challenge = crypto.randomBytes(32).toString('hex');
  challenges.set(challenge, { userIdHash, expiresAt: Date.now() + CHALLENGE_TTL_SECONDS * 1000 });
  return { challenge, ttlSeconds: CHALLENGE_TTL_SECONDS };
}, { open: true });

route('POST', '/auth/verify', ({ body }) => {
  const userIdHash = needString(body, 'userIdHash').toLowerCase();
  const challenge = needString(body, 'challenge');
  const signature = needString(body, 'signature');
  const issued = challenges.get(challenge);
  challenges.delete(challenge);
  const user = users.get(userIdHash);
  if (!issued || issued.userIdHash !== userIdHash || issued.expiresAt < Date.now() || !user) {
    fail(401, 'unknown or expired challenge');
  }
  if (!verifySignature(user.identity, challenge, signature)) fail(401, 'bad signature');
  const accessToken = crypto.randomBytes(32).toString('base64url');
  tokens.set(accessToken, userIdHash);
  return { accessToken, userIdHash, publicId: user.publicId };
}, { open: true });

route('GET', '/users/me', ({ user }) => meOf(user));

route('PATCH', '/users/me', ({ user, body }) => {
  const displayName = needString(body, 'displayName', { optional: true })?.trim();
  if (displayName) user.displayName = displayName;
  const blocked = body.screenCaptureBlocked;
  if (blocked !== undefined && blocked !== null) {
    if (typeof blocked !== 'boolean') fail(400, 'screenCaptureBlocked must be a boolean');
    if (blocked !== user.screenCaptureBlocked) {
      user.screenCaptureBlocked = blocked;
      for (const peer of peersOf(user.userIdHash)) {
        tell(peer, 'user:privacy', { userIdHash: user.userIdHash, screenCaptureBlocked: blocked });
      }
    }
  }
  return meOf(user);
});

route('GET', '/users/lookup/:publicId', ({ params }) => {
  const wanted = params.publicId.trim().toUpperCase();
  const found = [...users.values()].find((u) => u.publicId === wanted) ?? fail(404, 'unknown publicId');
  return meOf(found);
});

route('GET', '/users/:userIdHash/prekey-bundle', ({ params }) => {
  const owner = users.get(params.userIdHash.toLowerCase()) ?? fail(404, 'unknown user');
  const [first] = owner.oneTimePreKeys;
  let oneTimePreKey = null;
  if (first) {
    const [id, publicKey] = first;
    owner.oneTimePreKeys.delete(id);
    owner.usedOneTimeKeyIds.add(id);
    oneTimePreKey = { keyId: id, publicKey };
  }
  return { identityKey: owner.publicKey, signedPreKey: owner.signedPreKey, oneTimePreKey };
});

route('POST', '/users/push-token', ({ user, body }) => {
  const token = needString(body, 'token');
  needString(body, 'platform');
  if (!token) fail(400, 'token is empty');
  if (pushes.get(token)?.owner !== user.userIdHash) pushes.set(token, { owner: user.userIdHash, queue: [] });
  return { ok: true };
});

route('POST', '/users/panic-password', ({ user, body }) => {
  const password = needString(body, 'password');
  if (!password) fail(400, 'password is empty');
  const salt = crypto.randomBytes(16).toString('hex');
  user.panicPassword = { salt, hash: hashPassword(password, salt) };
  return { ok: true };
});

route('POST', '/users/panic-unlock', ({ user, body }) => {
  const password = needString(body, 'password');
  const stored = user.panicPassword;
  if (!stored || hashPassword(password, stored.salt) !== stored.hash) return { wiped: false };
  wipe(user.userIdHash);
  return { wiped: true };
});

route('POST', '/messages/send', ({ user, body }) => {
  const recipientHash = needString(body, 'recipientHash').toLowerCase();
  const conversationId = needString(body, 'conversationId');
  const { envelope } = body;
  if (!isObject(envelope)) fail(400, 'envelope must be an object');
  const recipient = users.get(recipientHash) ?? fail(404, 'unknown recipient');
  if (conversationId !== conversationIdOf(user.userIdHash, recipientHash)) {
    fail(400, 'conversationId must be the sorted "a:b" of sender and recipient');
  }
  const item = { id: crypto.randomUUID(), conversationId, envelope, senderUserIdHash: user.userIdHash,
    senderDisplayName: user.displayName, senderScreenCaptureBlocked: user.screenCaptureBlocked, createdAt: now() };
  messages.set(item.id, { conversationId, senderUserIdHash: user.userIdHash, recipientHash, reactions: new Map() });
  conversations.add(conversationId);
  recipient.pending.push(item);
  io.to(recipientHash).emit('message:new', item);
  if (recipientHash !== user.userIdHash) {
    queuePush(recipientHash, {
      data: { type: 'new_message', conversationId },
      notification: { title: user.displayName || 'LR CHAT', body: 'Новое сообщение' },
    });
  }
  return { messageId: item.id, conversationId };
});

route('GET', '/messages/pending', ({ user }) => user.pending);

const reactionList = (message) => [...message.reactions].map(([userIdHash, emoji]) => ({ emoji, userIdHash }));

function partyConversation(user, conversationId) {
  const parties = partiesOf(conversationId) ?? fail(400, 'conversationId must be "a:b" of two user hashes');
  if (!parties.includes(user.userIdHash)) fail(403, 'not a party of this conversation');
  return parties;
}

route('POST', '/messages/reactions', ({ user, body }) => {
  const messageId = needString(body, 'messageId');
  const emoji = needString(body, 'emoji', { optional: true }) ?? '';
  const message = messages.get(messageId) ?? fail(404, 'unknown message');
  const parties = partyConversation(user, message.conversationId);
  // One reaction per user: a new emoji replaces the old one; the same emoji again, or an empty
  // one, takes it away.
  if (!emoji.trim() || message.reactions.get(user.userIdHash) === emoji) message.reactions.delete(user.userIdHash);
  else message.reactions.set(user.userIdHash, emoji);
  const event = { messageId, conversationId: message.conversationId, reactions: reactionList(message) };
  for (const party of new Set(parties)) io.to(party).emit('message:reaction', event);
  return { ...event, emoji: message.reactions.get(user.userIdHash) ?? null };
});

route('GET', '/messages/reactions', ({ user, query }) => {
  const conversationId = query.get('conversationId') ?? fail(400, 'conversationId is required');
  partyConversation(user, conversationId);
  return [...messages]
    .filter(([, m]) => m.conversationId === conversationId && m.reactions.size)
    .map(([messageId, m]) => ({ messageId, reactions: reactionList(m) }));
});

route('POST', '/messages/delete-conversation', ({ user, body }) => {
  const conversationId = needString(body, 'conversationId');
  const scope = needString(body, 'scope');
  if (scope !== 'both' && scope !== 'me') fail(400, 'scope must be "both" or "me"');
  partyConversation(user, conversationId);
  const peer = users.get(peerIn(conversationId, user.userIdHash));
  const dropPending = (account) => {
    account.pending = account.pending.filter((item) => item.conversationId !== conversationId);
  };
  dropPending(user);
  if (scope === 'both' && peer && peer !== user) {
    dropPending(peer);
    peer.pendingDeletes.push({ conversationId, deletedByUserIdHash: user.userIdHash, createdAt: now() });
    io.to(peer.userIdHash).emit('conversation:deleted', { conversationId, deletedByUserIdHash: user.userIdHash });
  }
  return { deleted: true, conversationId };
});

route('GET', '/messages/pending-deletes', ({ user }) => user.pendingDeletes.splice(0));

route('GET', '/calls/ice-servers', () => ({
  iceServers: [{ urls: ['stun:127.0.0.1:3478'], username: null, credential: null }],
  ttlSeconds: 86400,
}));

route('GET', '/calls/history', ({ user, query }) => {
  const conversationId = query.get('conversationId') ?? fail(400, 'conversationId is required');
  partyConversation(user, conversationId);
  const limit = Math.min(Math.max(Number.parseInt(query.get('limit') ?? '50', 10) || 50, 1), 500);
  return callHistory.filter((c) => c.conversationId === conversationId).slice(0, limit);
});

route('POST', '/reports', ({ user, body }) => {
  const report = { id: crypto.randomUUID(), reporterUserIdHash: user.userIdHash,
    reportedUserIdHash: needString(body, 'reportedUserIdHash').toLowerCase(),
    conversationId: needString(body, 'conversationId', { optional: true }), reason: needString(body, 'reason'),
    details: needString(body, 'details', { optional: true }), createdAt: now() };
  reports.push(report);
  return { ok: true, id: report.id };
});

const manifest = (req) => ({
  versionCode: update.versionCode,
  versionName: update.versionName,
  apkUrl: `http://${req.headers.host}/downloads/app.apk`,
  sha256: sha256Hex(update.apk),
});

route('GET', '/downloads/version.json', ({ req }) => manifest(req), { open: true });

route('GET', '/downloads/app.apk', ({ res }) => {
  res.writeHead(200, { 'Content-Type': 'application/vnd.android.package-archive', 'Content-Length': update.apk.length });
  res.end(update.apk);
}, { open: true });

// Helpers for tests, under "/_": the push service's per-token queue, stored reports, the version
// offered.
route('GET', '/_push/:token', ({ params }) => pushes.get(params.token)?.queue.splice(0) ?? [], { open: true });

route('GET', '/_test/reports', () => reports, { open: true });

route('POST', '/_test/update', ({ req, body }) => {
  if (!Number.isInteger(body.versionCode) || body.versionCode < 1) fail(400, 'versionCode must be a positive integer');
  update.versionName = needString(body, 'versionName');
  update.versionCode = body.versionCode;
  buildApk();
  return manifest(req);
}, { open: true });

async function readJson(req) {
  const chunks = [];
  for await (const chunk of req) chunks.push(chunk);
  const text = Buffer.concat(chunks).toString('utf8').trim();
  let body = {};
  try {
    if (text) body = JSON.parse(text);
  } catch {
    fail(400, 'body is not JSON');
  }
  return isObject(body) ? body : fail(400, 'body must be a JSON object');
}

function sendJson(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

const tokenOwner = (value) => tokens.get(String(value ?? '').replace(/^Bearer\s+/i, '').trim());

async function handle(req, res) {
  try {
    const url = new URL(req.url, 'http://localhost');
    let params = null;
    const found = routes.find((r) => r.method === req.method && (params = url.pathname.match(r.pattern)));
    if (!found) fail(404, 'not found');
    const user = found.open ? null : users.get(tokenOwner(req.headers.authorization)) ?? fail(401, 'unauthorized');
    const body = req.method === 'GET' ? {} : await readJson(req);
    const decoded = Object.entries(params.groups ?? {}).map(([key, value]) => [key, decodeURIComponent(value)]);
    const context = { req, res, user, body, params: Object.fromEntries(decoded), query: url.searchParams };
    const result = await found.handler(context);
    if (!res.headersSent) sendJson(res, 200, result);
  } catch (error) {
    const status = error.status ?? (error instanceof URIError ? 400 : 500);
    if (status === 500) console.error(error);
    if (!res.headersSent) sendJson(res, status, { error: status === 500 ? 'internal error' : error.message });
  }
}

// ---- realtime ---------------------------------------------------------------------------------

const server = http.createServer(handle);
const io = new Server(server, { allowEIO3: true });

const online = (hash) => (io.sockets.adapter.rooms.get(hash)?.size ?? 0) > 0;

// Emits now when the user is connected, else keeps the event for the user's next connection.
function tell(hash, event, payload) {
  if (online(hash)) io.to(hash).emit(event, payload);
  else users.get(hash)?.outbox.push([event, payload]);
}

function wipe(hash) {
  for (const peer of peersOf(hash)) {
    const account = users.get(peer);
    if (account) account.pending = account.pending.filter((item) => item.senderUserIdHash !== hash);
    tell(peer, 'user:wiped', { wipedByUserIdHash: hash });
  }
  users.delete(hash);
  for (const [token, owner] of tokens) if (owner === hash) tokens.delete(token);
  for (const [challenge, issued] of challenges) if (issued.userIdHash === hash) challenges.delete(challenge);
  for (const [token, { owner }] of pushes) if (owner === hash) pushes.delete(token);
  for (const id of conversations) if (partiesOf(id).includes(hash)) conversations.delete(id);
  for (const [id, message] of messages) if (partiesOf(message.conversationId).includes(hash)) messages.delete(id);
  io.in(hash).disconnectSockets(true);
}

const busy = (hash) => [...calls.values()].some((c) => c.callerHash === hash || c.calleeHash === hash);
const otherParty = (call, hash) => (call.callerHash === hash ? call.calleeHash : call.callerHash);

// Ends a call. State: "ended" once answered; before that "cancelled" when the caller leaves,
// "rejected" when the callee declines or hangs up, "missed" on ring timeout or when the callee's
// last socket drops.
function endCall(call, byHash, reason) {
  clearTimeout(call.ringTimer);
  calls.delete(call.callId);
  const endedAt = new Date();
  let state = 'missed';
  if (call.answeredAt) state = 'ended';
  else if (byHash === call.callerHash) state = 'cancelled';
  else if (byHash === call.calleeHash && reason !== 'disconnected') state = 'rejected';
  const event = {
    callId: call.callId, conversationId: call.conversationId, callerHash: call.callerHash, calleeHash: call.calleeHash,
    state, endReason: reason || (state === 'ended' ? 'hangup' : state),
    durationSeconds: call.answeredAt ? Math.round((endedAt - call.answeredAt) / 1000) : null,
  };
  const { callId: id, ...fields } = event;
  callHistory.unshift({ id, ...fields, startedAt: call.startedAt.toISOString(),
    answeredAt: call.answeredAt?.toISOString() ?? null, endedAt: endedAt.toISOString() });
  io.to(call.callerHash).emit('call:ended', event);
  io.to(call.calleeHash).emit('call:ended', event);
}

// Socket payloads arrive as objects; a client that sends JSON text is read the same way.
function asObject(payload) {
  try {
    const value = typeof payload === 'string' ? JSON.parse(payload) : payload;
    return isObject(value) ? value : {};
  } catch {
    return {};
  }
}

io.use((socket, next) => {
  const { auth, query } = socket.handshake;
  const hash = tokenOwner(auth?.token ?? query?.token);
  if (!users.has(hash)) return next(new Error('unauthorized'));
  socket.data.userIdHash = hash;
  return next();
});

io.on('connection', (socket) => {
  const me = socket.data.userIdHash;
  socket.join(me);
  for (const [event, payload] of users.get(me).outbox.splice(0)) socket.emit(event, payload);

  const on = (event, handler) => socket.on(event, (payload, ack) => {
    const reply = handler(asObject(payload));
    if (typeof ack === 'function') ack(reply ?? {});
  });
  const partyCall = (callId) => {
    const call = calls.get(callId);
    return call && (call.callerHash === me || call.calleeHash === me) ? call : null;
  };

  on('message:delivered', ({ messageId }) => {
    const message = messages.get(messageId);
    const recipient = users.get(me);
    if (!message || !recipient || message.recipientHash !== me) return;
    recipient.pending = recipient.pending.filter((item) => item.id !== messageId);
    tell(message.senderUserIdHash, 'message:status', { messageId, status: 'delivered' });
  });

  on('call:invite', ({ calleeHash, conversationId, dhPublic }) => {
    const callee = users.get(String(calleeHash ?? '').toLowerCase());
    if (!callee || callee.userIdHash === me) return { error: 'unavailable' };
    if (conversationId !== conversationIdOf(me, callee.userIdHash)) return { error: 'bad_conversation' };
    if (busy(me)) return { error: 'busy' };
    if (busy(callee.userIdHash)) {
      socket.emit('call:busy', { conversationId, calleeHash: callee.userIdHash });
      return { error: 'busy' };
    }
    const reachable = online(callee.userIdHash) || [...pushes.values()].some((p) => p.owner === callee.userIdHash);
    if (!reachable) return { error: 'unavailable' };
    const call = { callId: crypto.randomUUID(), conversationId, callerHash: me, calleeHash: callee.userIdHash,
      callerDhPublic: typeof dhPublic === 'string' ? dhPublic : null, startedAt: new Date(), answeredAt: null };
    call.ringTimer = setTimeout(() => endCall(call, null, 'timeout'), RING_TIMEOUT_MS);
    calls.set(call.callId, call);
    conversations.add(conversationId);
    const incoming = { callId: call.callId, conversationId, callerHash: me,
      callerDisplayName: users.get(me).displayName, dhPublic: call.callerDhPublic };
    io.to(callee.userIdHash).emit('call:incoming', incoming);
    const data = { type: 'incoming_call', ...incoming };
    for (const key of Object.keys(data)) if (data[key] === null) delete data[key];
    queuePush(callee.userIdHash, { data });
    return { callId: call.callId };
  });

  on('call:accept', ({ callId, dhPublic }) => {
    const call = partyCall(callId);
    if (!call || call.calleeHash !== me) return { error: 'unknown_call' };
    if (call.answeredAt) return { error: 'already_answered' };
    clearTimeout(call.ringTimer);
    call.answeredAt = new Date();
    const calleeDhPublic = typeof dhPublic === 'string' ? dhPublic : null;
    io.to(call.callerHash).emit('call:accepted', { callId, dhPublic: calleeDhPublic });
    return { dhPublic: call.callerDhPublic ?? '' };
  });

  on('call:reject', ({ callId }) => {
    const call = partyCall(callId);
    if (call && call.calleeHash === me && !call.answeredAt) endCall(call, me, 'rejected');
  });

  on('call:hangup', ({ callId, reason }) => {
    const call = partyCall(callId);
    if (call) endCall(call, me, typeof reason === 'string' && reason ? reason : null);
  });

  on('call:signal', ({ callId, type, payload }) => {
    const call = partyCall(callId);
    if (call) io.to(otherParty(call, me)).emit('call:signal', { callId, signalType: type, payload });
  });

  socket.on('disconnect', () => {
    if (online(me)) return;
    for (const call of [...calls.values()]) {
      if (call.callerHash === me || call.calleeHash === me) endCall(call, me, 'disconnected');
    }
  });
});

buildApk();
server.listen(PORT, '127.0.0.1', () => {
  console.log(`listening on 127.0.0.1:${server.address().port}`);
});
