#!/usr/bin/env bash
# Makes, once, the app's client certificate assets (client.p12: its key; client.bks: the server that it
# trusts) and the stand-in server's keystore (its key, and the app's certificate that it trusts).
# Run from the project root after a build, which fetches bcprov for keytool's BKS.
set -eu
app=YOUR_KEYSTORE_PASSWORD   # the password that mWebSocket.createSSl() gives
server=changeit
bcprov=$(ls ~/.m2/repository/org/bouncycastle/bcprov-jdk18on/*/bcprov-jdk18on-*.jar | sort -V | tail -n 1)
tmp=$(mktemp -d)
keytool -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 36500 -dname CN=wellanix-app \
  -storetype PKCS12 -keystore src/main/assets/client.p12 -storepass $app
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost \
  -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore stubs/appserver/server.p12 -storepass $server
keytool -exportcert -alias server -keystore stubs/appserver/server.p12 -storepass $server -file "$tmp/server.crt"
keytool -importcert -noprompt -alias server -file "$tmp/server.crt" -keystore src/main/assets/client.bks -storepass $app \
  -storetype BKS -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$bcprov"
keytool -exportcert -alias client -keystore src/main/assets/client.p12 -storepass $app -file "$tmp/client.crt"
keytool -importcert -noprompt -alias client -file "$tmp/client.crt" -storetype PKCS12 \
  -keystore stubs/appserver/server.p12 -storepass $server
rm -r "$tmp"
