#!/usr/bin/env bash
# Called by Maven (generate-sources) with the build directory: puts the classes of the AARs on the
# class path, makes R through Debian's aapt from the app's res and the libraries' res, and writes the
# resource apk and test_config.properties that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
OUT=$1
GEN=$OUT/generated-sources/r
mkdir -p "$OUT/classes" "$OUT/aar-test-classes" "$GEN" "$OUT/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$OUT"/aar/*.aar "$OUT"/aar/*.apklib; do
  dir=${aar%.*}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$OUT/classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
  fi
done
# android-all's LinearLayout has a protected hasDividerBeforeChildAt that the apklib's private one clashes with
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  "$OUT"/aar/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java
for aar in "$OUT"/aar-test/*.aar; do
  unzip -p "$aar" classes.jar > "$OUT/aar-test/classes.jar"
  unzip -qo "$OUT/aar-test/classes.jar" -d "$OUT/aar-test-classes"
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.evbera | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.evbera
EOF
rm -f "$GEN/com/evbera/Manifest.java" # the sources keep their own copy
