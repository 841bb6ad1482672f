#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar-main and target/aar-test, puts their classes into
# target/classes and target/test-classes, makes R.java and target/resources.ap_ with aapt, and tells
# Robolectric where the manifest and the resource apk are.
set -e
cd "$(dirname "$0")"
base=$(pwd)
res=""
packages=""
for scope in main test; do
  out=$base/target/classes
  [ $scope = test ] && out=$base/target/test-classes
  mkdir -p "$out"
  for aar in target/aar-$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$base/target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$base/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$out" && jar xf "$jar")
    done
    if [ $scope = main ] && [ -d "$dir/res" ]; then
      res="$res -S $dir/res"
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
  done
done
rm -rf target/classes/META-INF target/test-classes/META-INF
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ -0 ''
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$base/target/resources.ap_" \
  > target/test-classes/com/android/tools/test_config.properties
