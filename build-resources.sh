#!/usr/bin/env bash
# Compiles src/main/res with aapt2 and links it against Debian's framework-res.apk into
# TARGET/resources.ap_, giving every resource the id that the given R.java holds (--stable-ids).
# Makes the backend stand-in's TLS keystore (TARGET/backend-keystore.p12) with keytool.
set -euo pipefail
target=${1:-target}
pkg=com.elvetec.burgerconnect
mkdir -p "$target"
# "public static final class style {" ... "public static final int Theme_Transparent = 0x7f070050;"
awk -v pkg="$pkg" '
  /static final class/ { type = $5 }
  /static final int/ {
    name = $5; id = $7; sub(/;.*/, "", id)
    if (type == "style") gsub(/_/, ".", name)
    print pkg ":" type "/" name " = " id
  }' src/main/java/com/elvetec/burgerconnect/R.java > "$target/stable-ids.txt"
rm -f "$target/res.zip"
aapt2 compile --dir src/main/res -o "$target/res.zip"
aapt2 link "$target/res.zip" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$target/stable-ids.txt" \
  -o "$target/resources.ap_"
if [ ! -f "$target/backend-keystore.p12" ]; then
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=reports-backend.example" -ext "SAN=dns:reports-backend.example" \
    -storetype PKCS12 -keystore "$target/backend-keystore.p12" -storepass changeit -keypass changeit >/dev/null
fi
