#!/usr/bin/env bash
# Installs what is missing (Debian, as root), starts PostgreSQL, creates role and database amacode, installs server/.
set -eu
cd "$(dirname "$0")"
pkgs="aapt android-framework-res unzip postgresql maven openjdk-17-jdk-headless"
dpkg -s $pkgs >/dev/null 2>&1 || { apt-get update && apt-get install -y $pkgs; }
read -r ver name _ < <(pg_lsclusters -h | head -n 1)
pg_ctlcluster "$ver" "$name" status >/dev/null || pg_ctlcluster "$ver" "$name" start
runuser -u postgres -- psql -qtA -v ON_ERROR_STOP=1 -v db=amacode <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'db', :'db') WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'db') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db', :'db') WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db') \gexec
SQL
[ node_modules/.package-lock.json -nt package-lock.json ] || npm ci --no-audit --no-fund
