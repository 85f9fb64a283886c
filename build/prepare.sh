#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root: puts the unpacked AARs' classes on the
# class path, makes every R class and the resource APK with Debian's aapt, and makes the TLS and
# hosts files that point the app's API hosts at the stand-in server (stubs/server).
set -euo pipefail
# Arguments: the build folder (target) and the loopback address of the stand-in (127.0.0.1).
cd "$(dirname "$0")/.."
T=${1:-target} IP=${2:-127.0.0.1}
mkdir -p $T/classes $T/generated-sources/r $T/stub

res_args=() packages="ru.ixbeza.lib:ru.ixbeza.module_loggr:ru.ixbeza.module_scanqr"
for file in $T/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -F $T/resources.ap_

S=$T/stub
if [ ! -f $S/server.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore $S/server.p12 -storepass changeit -dname CN=api.vendor.example \
    -ext SAN=dns:api.vendor.example,dns:api.sample-vendor.example,dns:api.appservice.example
  keytool -exportcert -alias stub -keystore $S/server.p12 -storepass changeit -file $S/server.cer
  keytool -importcert -noprompt -alias stub -file $S/server.cer -storetype PKCS12 \
    -keystore $S/truststore.p12 -storepass changeit
fi
echo "$IP api.vendor.example api.sample-vendor.example api.appservice.example" > $S/hosts
