#!/usr/bin/env bash
# Starts the ad server stand-in with its sample reply, then launches the app under Robolectric.
set -e
cd "$(dirname "$0")"
java stubs/adserver/AdServer.java 8089 stubs/adserver/reply.json stubs/adserver/files &
server=$!
trap 'kill $server' EXIT
mvn -B -q -Pstart test-compile exec:exec
