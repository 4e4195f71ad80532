#!/usr/bin/env bash
# Starts the Parse server in the background (unless it already answers) and waits until it is healthy.
set -u
cd "$(dirname "$0")"
url=http://localhost:1337/parse/health
log=${PARSE_SERVER_LOG:-/tmp/amacode-parse-server.log}
curl -sf "$url" >/dev/null || { nohup node index.js >>"$log" 2>&1 & }
for _ in $(seq 60); do
  curl -sf "$url" >/dev/null && { echo "parse-server up at http://localhost:1337/parse (log: $log)"; exit 0; }
  sleep 1
done
echo "parse-server did not answer; see $log" >&2
exit 1
