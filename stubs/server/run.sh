#!/bin/sh
# Starts the API server's stand-in (Server.java) in the foreground on 127.0.0.1:443 and writes target/server/truststore.p12 (password changeit).
set -e
cd "$(dirname "$0")/../.."
GSON=$(ls ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar)
mkdir -p target/server
javac -d target/server -cp "$GSON" stubs/server/Server.java
exec java -cp "target/server:$GSON" Server stubs/server target/server/truststore.p12
