#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, and runs aapt:
# R for the app and for every AAR package, and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
project=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/unpacked"
res=() packages=()
for aar in "$target"/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/unpacked/$name
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  if [ -f "$target/aar/$name.aar" ]; then
    out=$target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  else
    out=$target/test-classes
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_merged_resources=$project/src/main/res
android_merged_assets=$project/src/main/assets
android_resource_apk=$target/app.ap_
android_custom_package=com.obmetra.clock.digital.alarm.clock.stop.watch
PROPS
