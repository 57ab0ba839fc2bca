#!/usr/bin/env bash
# The resources step (run by Maven at generate-sources; argument: the splash library's src/main).
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes), compiles
# src/main/res with the libraries' resources through Debian's aapt into target/resources.ap_,
# makes the libraries' R classes and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD t=$PWD/target splash=$1
rm -rf "$t/res" "$t/generated-sources/r"
mkdir -p "$t/res/splash/res" "$t/classes" "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"
# the splash library's refs.xml is left out: its alias hides the app's launch_screen layout
cp -r "$splash/res/." "$t/res/splash/res/" && rm "$t/res/splash/res/values/refs.xml"
libs=(-S "$t/res/splash/res") pkgs=()
for aar in "$t"/aar/*.aar; do
  d=$t/res/$(basename "$aar" .aar)
  unzip -qqo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$d" || true
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d "$t/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    # Debian's aapt knows no <id> element and no android:lStar (API 31; its framework is 29)
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    libs+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${libs[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package org.devio.rn.splashscreen --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.quavano.app
EOF
