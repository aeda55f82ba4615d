#!/usr/bin/env bash
# The start: runs the stand-in server and launches the app under Robolectric as Android launches it
# (src/test/java/ru/renrolor/app/AppStart.kt); writes the screen to build/start/screen.png and prints
# the texts on it, then stops.
set -euo pipefail
cd "$(dirname "$0")/.."
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] || {
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
npm ci --prefix stubs/server --no-audit --no-fund --loglevel=error
PORT=${RENROLOR_SERVER_PORT:-8787}
mkdir -p build
node stubs/server/server.js "$PORT" > build/server.log 2>&1 &
SERVER_PID=$!
trap 'kill $SERVER_PID 2>/dev/null || true' EXIT
for _ in $(seq 1 50); do grep -q listening build/server.log && break; sleep 0.2; done
bash tools/prepare-android.sh > /dev/null
mvn -B -Dstyle.color=never -Dserver.url="http://127.0.0.1:$PORT/" -Dtest=AppStart \
  -Dsurefire.failIfNoSpecifiedTests=false ${MAVEN_ARGS:-} test \
  | sed -n '/^screen: /,/^\[/p' | grep -v '^\['
