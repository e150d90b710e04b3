#!/usr/bin/env bash
# Unpacks the AARs onto the class paths, makes R and the resource APK with aapt, and writes
# Robolectric's test_config.properties. Run by Maven in generate-sources, from the project folder.
set -e
cd "$(dirname "$0")/.."
t=target
IFS=: read -r -a main <<< "$(cat $t/aar/main.txt)"
IFS=: read -r -a all <<< "$(cat $t/aar/all.txt)"
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(); pkgs=()
for aar in "${all[@]}"; do
  dir=$t/aar/$(basename "$aar" .aar)
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  out=$t/test-classes
  [[ " ${main[*]} " == *" $aar "* ]] && out=$t/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/app-res.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app-res.apk
PROPS
