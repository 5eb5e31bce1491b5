#!/usr/bin/env bash
# Build step (called by pom.xml): puts the AARs' classes on the class path, makes R and
# target/resources.ap_ with aapt, and tells Robolectric where they are. $1: framework-res.apk.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES="-S src/main/res"; PKGS=""
for a in $T/aar/*/*.aar; do
  scope=$(basename "$(dirname "$a")"); d=$T/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
  done
  [ "$scope" = test ] && continue
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS${PKGS:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I "$1" \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
