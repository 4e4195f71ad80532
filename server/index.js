// AmaCode backend: Parse Server on PostgreSQL at http://localhost:1337/parse
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // log to stdout only (start.sh keeps it outside the checkout)
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const LogPushAdapter = require('../stubs/push/log-push-adapter');

process.chdir(__dirname); // the files adapter keeps files in ./files
const port = process.env.PORT || 1337;
const server = new ParseServer({
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://amacode:amacode@localhost:5432/amacode',
  appId: process.env.PARSE_APP_ID || 'amacode',
  clientKey: process.env.PARSE_CLIENT_KEY || 'amacode-client-key',
  masterKey: process.env.PARSE_MASTER_KEY || 'amacode-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  serverURL: `http://localhost:${port}/parse`,
  cloud: path.join(__dirname, 'cloud/main.js'),
  filesAdapter: new FSFilesAdapter(),
  push: { adapter: new LogPushAdapter() },
  allowClientClassCreation: true,
  enforcePrivateUsers: false, // the app shows other users' names (friends, winners, ranks)
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, () => console.log(`parse-server running on http://localhost:${port}/parse`));
});
