#!/usr/bin/env bash
# Build step run by Maven after it copies the AARs into target/aars: puts each AAR's classes on
# the class path (target/classes), makes R.java for the app and for every library package that
# reads its own R, and the resources package that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
framework=/usr/share/android-framework-res/framework-res.apk
generated=target/generated-sources/r
config=target/test-classes/com/android/tools
mkdir -p target/aar target/classes "$generated" "$config"

resources=(-S src/main/res)
packages=()
for file in target/aars/*.aar; do
    aar=target/aar/$(basename "$file" .aar)/
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$aar"res ]; then resources+=(-S "$aar"res); fi
    if [ -s "$aar"R.txt ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
    -I "$framework" -J "$generated" -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=ir.lormeto.ranghecheshm
PROPERTIES
