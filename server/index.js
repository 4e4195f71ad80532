// AmaCode backend: Parse Server on PostgreSQL at http://localhost:1337/parse
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // log to stdout only (start.sh keeps it outside the checkout)
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const { Client } = require('pg');
const LogPushAdapter = require('../stubs/push/log-push-adapter');

process.chdir(__dirname); // the files adapter keeps files in ./files
const port = process.env.PORT || 1337;
const databaseURI = process.env.PARSE_DATABASE_URI || 'postgres://amacode:amacode@localhost:5432/amacode';
const server = new ParseServer({
  databaseURI,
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
  schema: { definitions: require('./schema') },
});

// Add appends in order and keeps duplicates: the PostgreSQL adapter's own array_add keeps only the
// distinct stored values, in no set order, which breaks the app's parallel lists of past weeks.
const arrayAdd = `CREATE OR REPLACE FUNCTION array_add("array" jsonb, "values" jsonb) RETURNS jsonb
  LANGUAGE sql IMMUTABLE STRICT AS $function$ SELECT "array" || "values" $function$`;

server.start().then(async () => {
  const db = new Client({ connectionString: databaseURI });
  await db.connect();
  await db.query(arrayAdd); // after start, which defines the adapter's own
  await db.end();
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, () => console.log(`parse-server running on http://localhost:${port}/parse`));
});
