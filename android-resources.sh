#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has written the
# paths of every AAR to target/aars.txt. Usage: android-resources.sh <target dir> <R package>
#  1. AAR code: each AAR's classes.jar (and libs/*.jar) is extracted into target/classes, which
#     Maven puts on the compile and test classpath.
#  2. Resources: Debian's aapt2 compiles every AAR's res/ and src/main/res, then links them
#     against the API 29 framework-res.apk into target/android/resources.ap_, writing R.java for
#     our package and for each AAR's package into target/generated-sources/r.
#  3. AIDL: Debian's aidl writes the Java of src/main/aidl/**.aidl into target/generated-sources/aidl.
#  4. Robolectric (binary resources mode) finds manifest, resource apk and R package through
#     com/android/tools/test_config.properties on the test classpath.
set -euo pipefail
target=$1
r_package=$2
manifest=$PWD/src/main/AndroidManifest.xml
work=$target/android

rm -rf "$work" "$target/generated-sources/r" "$target/generated-sources/aidl"
mkdir -p "$work/aar" "$work/compiled" "$target/classes" "$target/generated-sources/r" "$target/generated-sources/aidl"
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o"$target/generated-sources/aidl" {} \;
fi
overlays=()          # -R <compiled resources>: on a clash the last one wins, so ours go last
packages=()          # each AAR's package, which gets its own R class
IFS=: read -ra aars <<< "$(cat "$target/aars.txt")"
for file in "${aars[@]}"; do
  name=$(basename "$file" .aar)
  dir=$work/aar/$name
  unzip -qo "$file" -d "$dir" -x 'jni/*' 2>/dev/null   # all but native libraries
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$work/compiled/$name.zip"
    overlays+=(-R "$work/compiled/$name.zip")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir src/main/res -o "$work/compiled/app.zip"
overlays+=(-R "$work/compiled/app.zip")
extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx -e "$r_package" -e '' | paste -sd:)

aapt2 link --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets \
  --manifest "$manifest" \
  "${overlays[@]}" \
  --java "$target/generated-sources/r" \
  --custom-package "$r_package" \
  --extra-packages "$extra_packages" \
  -o "$work/resources.ap_"
# the manifest's own permission (JPush's) is in the source tree's Manifest.java already
rm -f "$target/generated-sources/r/${r_package//.//}/Manifest.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$work/resources.ap_
android_custom_package=$r_package
PROPS
