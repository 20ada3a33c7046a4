#!/usr/bin/env bash
# Starts the app here, under Robolectric as its Android host: builds the app with its remote config
# URL on the loopback stand-in site, then runs AppStartTest, which serves stubs/site on that port,
# launches the app (the Application of the manifest, then SplashActivity), follows it to
# MainActivity, writes target/screens/*.png and prints what the home feed lists.
# Usage: bash stubs/start.sh [app-config | app-config-update | app-config-maintenance]
set -euo pipefail
cd "$(dirname "$0")/.."
config=${1:-app-config}
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
mvn -q -B test -Dtest=AppStartTest -Dsite.port="$port" \
  -Dremote.config.url="http://127.0.0.1:$port/api/$config.json"
