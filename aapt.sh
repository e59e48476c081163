#!/usr/bin/env bash
# Puts the classes of each AAR on the class path (main ones into target/classes, test ones into
# target/test-classes), then makes R and the resources apk with Debian's aapt, and tells
# Robolectric where they are. Run by Maven in generate-sources.
set -euo pipefail
T=target
mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt
res=(-S src/main/res)
pkgs=()
for scope in main test; do
  classes=$T/classes; [ $scope = test ] && classes=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    dir=$T/aar/x/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $classes; done
    if [ $scope = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt \
  --extra-packages "$extra" -F $T/masterplayer.ap_
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s\nandroid_custom_package=com.jalraria.masterplayer\n' \
  $T/masterplayer.ap_ > $T/test-classes/com/android/tools/test_config.properties
