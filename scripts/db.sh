#!/usr/bin/env bash
# Starts this machine's MariaDB (the stand-in for the centre's MySQL server) if it is not running,
# with the server's clock zone 12:30 behind the device's (see the date check at login), and loads
# the schema and the demo centre's seed data.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! mysqladmin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  (mysqld_safe --default-time-zone=-07:00 --max-connections=5000 >/dev/null 2>&1 &)
  for _ in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql < src/main/db/schema.sql
mysql < src/main/db/seed.sql
