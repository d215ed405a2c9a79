// Stand-in for the room server (the real one commands the phones in a room; it is not rebuilt here).
// socket.io rooms relay each command to every socket in the room and count its devices; HTTP takes
// each device's WAV of a take, zips the take and serves the zips. Data lives in DATA_DIR, outside git.
const http = require('http');
const fs = require('fs');
const os = require('os');
const path = require('path');
const AdmZip = require('adm-zip');
const { Server } = require('socket.io');

const dataDir = process.env.DATA_DIR || path.join(os.tmpdir(), 'room-server-data');
fs.mkdirSync(dataDir, { recursive: true });

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const q = url.searchParams;
  if (req.method === 'POST' && url.pathname === '/upload') {
    const chunks = [];
    req.on('data', (chunk) => chunks.push(chunk));
    req.on('end', () => {
      const take = path.basename(q.get('room') + '_' + q.get('timedate'));
      const takeDir = path.join(dataDir, take);
      fs.mkdirSync(takeDir, { recursive: true });
      fs.writeFileSync(path.join(takeDir, path.basename(q.get('device') + '.wav')), Buffer.concat(chunks));
      const zip = new AdmZip();
      for (const wav of fs.readdirSync(takeDir)) zip.addLocalFile(path.join(takeDir, wav));
      const file = (q.get('calibrating') === 'true' ? 'calibration_' : '') + take + '.zip';
      zip.writeZip(path.join(dataDir, file));
      io.to(q.get('room')).emit('download_ready', { file });
      res.end('ok');
    });
  } else if (req.method === 'GET' && url.pathname === '/downloads') {
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(fs.readdirSync(dataDir).filter((name) => name.endsWith('.zip'))));
  } else if (req.method === 'GET' && url.pathname.startsWith('/downloads/')) {
    const file = path.join(dataDir, path.basename(decodeURIComponent(url.pathname.slice(11))));
    if (!file.endsWith('.zip') || !fs.existsSync(file)) {
      res.writeHead(404, { 'Content-Type': 'text/plain' });
      return res.end('Not found');
    }
    res.writeHead(200, { 'Content-Type': 'application/zip' });
    fs.createReadStream(file).pipe(res);
  } else {
    res.writeHead(404);
    res.end();
  }
});

const io = new Server(server);
const countDevices = (room) => io.to(room).emit('devices', { count: io.sockets.adapter.rooms.get(room)?.size || 0 });
io.on('connection', (socket) => {
  socket.on('join_room', ({ room }) => {
    socket.join(room);
    socket.data.room = room;
    countDevices(room);
  });
  socket.on('command', (command) => io.to(command.room).emit('command', command));
  socket.on('disconnect', () => socket.data.room && countDevices(socket.data.room));
});

server.listen(process.env.PORT || 3000, () => console.log('listening on ' + server.address().port));
