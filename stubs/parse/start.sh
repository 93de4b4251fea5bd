#!/usr/bin/env bash
# Starts the indoor-map library's Parse server (README, "Parse server"): the real parse-server from npm
# on Debian's PostgreSQL, both on loopback, then seeds it (seed.js). Installs what is missing
# (apt-get postgresql, npm ci). Idempotent: a server that already answers is only re-seeded.
# PARSE_PORT (default 1337) must match the app's ipsmap_parse_server_url setting; PARSE_PG_PORT default 5433.
set -euo pipefail
cd "$(dirname "$0")"
PARSE_PORT="${PARSE_PORT:-1337}"
PG_PORT="${PARSE_PG_PORT:-5433}"
RUN="$PWD/.run"
mkdir -p "$RUN"
URL="http://127.0.0.1:$PARSE_PORT/parse"

up() { node -e "fetch('$URL/health').then((r) => r.json()).then((j) => process.exit(j.status === 'ok' ? 0 : 1), () => process.exit(1))"; }

if ! up; then
  if ! command -v pg_createcluster >/dev/null || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q postgresql
  fi
  PG_VER="$(ls /usr/lib/postgresql | sort -V | tail -1)"
  if ! pg_lsclusters -h | awk '{print $2}' | grep -qx ipsmap; then
    pg_createcluster "$PG_VER" ipsmap -p "$PG_PORT" -- --auth-local=peer --auth-host=scram-sha-256 >/dev/null
  fi
  PG_VER="$(pg_lsclusters -h | awk '$2=="ipsmap"{print $1}')"
  pg_ctlcluster "$PG_VER" ipsmap start >/dev/null 2>&1 || true
  for _ in $(seq 1 30); do runuser -u postgres -- pg_isready -q -h 127.0.0.1 -p "$PG_PORT" && break; sleep 1; done
  runuser -u postgres -- psql -q -p "$PG_PORT" -v ON_ERROR_STOP=1 <<'SQL'
SELECT 'CREATE ROLE parse LOGIN PASSWORD ''parse''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'parse')\gexec
SELECT 'CREATE DATABASE parse OWNER parse' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'parse')\gexec
SQL
  if [ ! -x node_modules/.bin/parse-server ]; then
    npm ci --no-audit --no-fund --loglevel=error
  fi
  nohup node_modules/.bin/parse-server config.json --port "$PARSE_PORT" --host 127.0.0.1 \
    --serverURL "$URL" --databaseURI "postgres://parse:parse@127.0.0.1:$PG_PORT/parse" \
    > "$RUN/parse-server.log" 2>&1 &
  echo $! > "$RUN/parse-server.pid"
  for _ in $(seq 1 60); do up && break; sleep 1; done
  up || { echo "parse-server did not start, see $RUN/parse-server.log" >&2; tail -20 "$RUN/parse-server.log" >&2; exit 1; }
fi
PARSE_URL="$URL" node seed.js
echo "Parse server up at $URL"
