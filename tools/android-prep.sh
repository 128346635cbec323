#!/bin/sh
# Called by exec-maven-plugin in generate-sources:  android-prep.sh <basedir> <build-dir>
#  1. unzips every .aar that maven-dependency-plugin copied and puts its classes.jar into
#     target/classes (Maven never puts an .aar on a class path); Robolectric's own test AARs
#     go to target/test-aars/<name>.jar (surefire additionalClasspathElements);
#  2. runs aapt over src/main/res and every AAR's res/: R.java for the app and each AAR
#     package, and target/resources.ap_ that Robolectric loads.
set -eu
BASE=$1
OUT=$2
FW=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT/aars" "$OUT/test-aars"
mkdir -p "$OUT/aars" "$OUT/test-aars" "$OUT/classes" "$OUT/generated-sources/r"

for f in "$OUT"/test-aar-files/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    mkdir -p "$OUT/test-aars/$n"
    (cd "$OUT/test-aars/$n" && jar xf "$f" classes.jar)
    mv "$OUT/test-aars/$n/classes.jar" "$OUT/test-aars/$n.jar"
    rmdir "$OUT/test-aars/$n"
done

RES_ARGS="-S $BASE/src/main/res"
PKGS=""
for f in "$OUT"/aar-files/*.aar; do
    [ -f "$f" ] || continue
    d="$OUT/aars/$(basename "$f" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    if [ -f "$d/classes.jar" ]; then
        (cd "$OUT/classes" && jar xf "$d/classes.jar")
    fi
    for j in "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$OUT/classes" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ]; then
        RES_ARGS="$RES_ARGS -S $d/res"
    fi
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ]; then PKGS="$PKGS:$pkg"; fi
done
rm -rf "$OUT/classes/META-INF"

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -I "$FW" \
    $RES_ARGS \
    --extra-packages "${PKGS#:}" \
    -J "$OUT/generated-sources/r" \
    -F "$OUT/resources.ap_"
