#!/usr/bin/env bash
# Points the hosts that the app names at this machine, for the backend stand-in (stubs/): a hosts
# file, the stand-in's TLS key for those hosts, and a trust store holding its certificate. The
# surefire argLine hands them to the test JVM.
set -euo pipefail
cd "$(dirname "$0")/../target"
mkdir -p stand-in && cd stand-in
hosts="v6.streaming.example v9.streaming.example trailers.example api.example api.themoviedb.org"
echo "127.0.0.1 localhost $hosts" > hosts
if [ ! -f truststore.p12 ]; then
  san=$(printf 'dns:%s,' $hosts localhost)
  keytool -genkeypair -keystore keystore.p12 -storetype PKCS12 -storepass changeit -alias backend \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=v6.streaming.example -ext "SAN=${san%,}" 2>/dev/null
  keytool -exportcert -keystore keystore.p12 -storepass changeit -alias backend -file backend.crt 2>/dev/null
  keytool -importcert -noprompt -keystore truststore.p12 -storetype PKCS12 -storepass changeit \
    -alias backend -file backend.crt 2>/dev/null
fi
