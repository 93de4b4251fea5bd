#!/usr/bin/env bash
# Installs what a new machine lacks (Debian's aapt and framework-res.apk; PostgreSQL and parse-server through
# stubs/parse/start.sh, which starts it), then builds and runs all tests.
# The stand-in servers are started by the tests themselves (src/test/.../StandIns).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q aapt android-framework-res unzip
fi
# the indoor map's Parse server (PostgreSQL + npm parse-server; installs them when missing), seeded
bash stubs/parse/start.sh
mvn -B clean test "$@"
