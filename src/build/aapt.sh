#!/bin/bash
# Unpacks the AAR dependencies onto the class path and makes the R classes and the
# resource APK that Robolectric reads. Called by the pom: aapt.sh <target dir> <R source dir>
set -e
target=$1 gen=$2 root=$(dirname "$0")/../..
rm -rf "$target/aar" "$gen"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res=() packages=oiz.labs.common
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  dir=$target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$root/src/main/AndroidManifest.xml")
android_resource_apk=$(realpath "$target/resources.ap_")
PROPS
