#!/usr/bin/env bash
# Makes the TLS key stores the agent listener loads from its working directory (default: the
# repo root), with the constants PMSSLSocketFactory names: pqserver.key (JKS, the server's key,
# key password "<keystore-password>") and pqagent.cert (JKS, the agents' certificates it trusts).
# For agents (and tests) it also leaves pqagent.key (an agent's key) and pqserver.cert (the
# server's certificate). Existing files are kept.
set -euo pipefail
dir=${1:-$(cd "$(dirname "$0")/.." && pwd)}
cd "$dir"
[ -f pqserver.key ] && [ -f pqagent.cert ] && exit 0
rm -f pqserver.key pqagent.cert pqagent.key pqserver.cert server.crt agent.crt
keypass='<keystore-password>'
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -storetype JKS -keystore pqserver.key -storepass changeit -keypass "$keypass"
keytool -genkeypair -noprompt -alias agent -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -storetype JKS -keystore pqagent.key -storepass changeit -keypass "$keypass"
keytool -exportcert -alias server -keystore pqserver.key -storepass changeit -file server.crt
keytool -exportcert -alias agent -keystore pqagent.key -storepass changeit -file agent.crt
keytool -importcert -noprompt -alias agent -file agent.crt -storetype JKS -keystore pqagent.cert -storepass changeit
keytool -importcert -noprompt -alias server -file server.crt -storetype JKS -keystore pqserver.cert -storepass changeit
rm -f server.crt agent.crt
