#!/usr/bin/env bash
# Runs a command against a throwaway PostgreSQL 15 cluster: installs Debian's postgresql package
# when its binaries are missing, makes a cluster in a temporary folder as the postgres user,
# starts it on loopback at $PGPORT (default 54329), exports PGHOST, PGPORT, PGUSER and
# PGDATABASE for the command, then stops and removes the cluster.
# Usage: scripts/with-postgres.sh COMMAND [ARG...]
set -euo pipefail

bindir=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1 || true)
if [ -z "$bindir" ] || [ ! -x "$bindir/initdb" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
    bindir=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi

export PGHOST=localhost PGPORT=${PGPORT:-54329} PGUSER=postgres PGDATABASE=postgres
data=$(mktemp -d)
if [ "$(id -u)" -eq 0 ]; then
    chown postgres "$data"
    as_pg() { runuser -u postgres -- "$@"; }
else
    as_pg() { "$@"; }
fi
cleanup() {
    as_pg "$bindir/pg_ctl" -D "$data/db" -m immediate stop >/dev/null 2>&1 || true
    rm -rf "$data"
}
trap cleanup EXIT

as_pg "$bindir/initdb" -D "$data/db" -U postgres -A trust >/dev/null
as_pg "$bindir/pg_ctl" -D "$data/db" -l "$data/log" -w \
    -o "-c listen_addresses=localhost -p $PGPORT -k $data" start >/dev/null

"$@"
