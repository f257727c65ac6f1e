#!/usr/bin/env bash
# Converts MIB files to XML (MibToXmlConvertor): writes <file>.xml next to each MIB file given;
# a file that does not load is reported and the others still convert.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
(cd "$root" && mvn -B -ntp -q compile && mvn -B -ntp -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt)
exec java -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" \
    com.adventnet.protocol.snmp.mibtoxmlconvertor.MibToXmlConvertor "$@"
