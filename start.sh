#!/usr/bin/env bash
# Starts the app in its host, Robolectric: serves the settings stand-in (stubs/config-server) on
# localhost:8000, creates App, opens MainActivity, prints the home screen's texts and writes
# target/screens/home.png.
set -u
cd "$(dirname "$0")"
python3 -m http.server 8000 --bind 127.0.0.1 -d stubs/config-server >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=HomeScreenStart -Dsurefire.failIfNoSpecifiedTests=false
