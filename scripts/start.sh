#!/usr/bin/env bash
# Builds the server and starts it (host.Server); extra arguments are JVM options, e.g. -Dhttp.port=9090.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
# the IP service's stored "localip" command runs ifconfig
command -v ifconfig >/dev/null || { apt-get update -q && apt-get install -y -q net-tools; }
bash scripts/keystores.sh
mvn -B -ntp -q package -DskipTests
mvn -B -ntp -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java "$@" -cp "target/classes:$(cat target/classpath.txt)" host.Server
