#!/usr/bin/env bash
# Starts the program as a phone would: builds it, starts the API server's stand-in (stubs/server) in
# the background, then runs the phone's stand-in (stubs/phone) in Robolectric, which reads the user's
# commands from standard input, one a line, and prints the screen after each.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/phone.classpath < /dev/null >&2
setsid bash stubs/server/run.sh > target/server.log 2>&1 &
server=$!
trap 'kill -- -$server 2>/dev/null; wait $server || true' EXIT
until grep -q listening target/server.log; do
  kill -0 "$server" 2>/dev/null || { cat target/server.log >&2; exit 1; }
  sleep 0.5
done
java -cp "target/test-classes:target/classes:$(cat target/phone.classpath)" \
  -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/server/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  phone.Phone
