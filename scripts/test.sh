#!/usr/bin/env bash
# Builds everything that is not excluded and runs all tests (the README's test command).
set -euo pipefail
cd "$(dirname "$0")/.."
command -v mvn >/dev/null || { apt-get update -q && apt-get install -y -q maven; }
bash scripts/db.sh
# the IP service's stored "localip" command runs ifconfig
command -v ifconfig >/dev/null || { apt-get update -q && apt-get install -y -q net-tools; }
bash scripts/keystores.sh
mvn -B -ntp test
