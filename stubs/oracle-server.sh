#!/usr/bin/env bash
# Stand-in for the Oracle server that OracleSampler reads: starts a throwaway PostgreSQL cluster on
# 127.0.0.1 and creates the view of stubs/oracle_sysstat.sql in its database postgres (user
# postgres, no password).
#   bash stubs/oracle-server.sh [port] [folder]        defaults: 55432, /tmp/agent-oracle-stand-in
# OracleSampler.cnx_string then is jdbc:postgresql://127.0.0.1:<port>/postgres.
set -euo pipefail
port=${1:-55432}
dir=$(realpath -m "${2:-/tmp/agent-oracle-stand-in}")
bin=$(dirname "$(ls /usr/lib/postgresql/*/bin/initdb | sort -V | tail -n 1)")

as=()
if [ "$(id -u)" = 0 ]; then
  as=(runuser -u postgres --)
fi
if [ -d "$dir/data" ]; then
  "${as[@]}" "$bin/pg_ctl" -D "$dir/data" -m fast stop >/dev/null 2>&1 || true
fi
rm -rf "$dir"
mkdir -p "$dir"
[ "$(id -u)" = 0 ] && chown postgres "$dir"
"${as[@]}" "$bin/initdb" -D "$dir/data" -U postgres -A trust --locale=C >/dev/null
"${as[@]}" "$bin/pg_ctl" -D "$dir/data" -l "$dir/server.log" -w \
  -o "-p $port -k $dir -c listen_addresses=127.0.0.1" start
psql -q -h 127.0.0.1 -p "$port" -U postgres -d postgres -v ON_ERROR_STOP=1 -f "$(dirname "$0")/oracle_sysstat.sql"
