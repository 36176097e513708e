#!/bin/sh
# Starts the stand-in server and the game in MicroEmulator. Needs a display (here: xvfb-run ./run.sh).
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
java stubs/GameServer.java 19129 &
server=$!
trap 'kill $server' EXIT
sleep 2
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
    --propertiesjad Program.jad --resizableDevice 240 320 main.GameMidlet
