#!/usr/bin/env bash
# Unpacks the androidx AARs, links resources with Debian's aapt into R and a resource APK for
# Robolectric, and builds the native stand-ins of stubs/.
set -e
aar=$(cd "$1" && pwd) target=$(cd "$2" && pwd)
# The native game libraries can't be had: build their stand-ins from stubs/ (see README)
mkdir -p "$target/native"
gcc -shared -fPIC -I"$3/include" -I"$3/include/linux" -o "$target/native/libGame.so" stubs/game.c
gcc -shared -fPIC -I"$3/include" -I"$3/include/linux" -o "$target/native/libevvarel.so" stubs/evvarel.c
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=() pk=()
for f in "$aar"/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "$f")
  if [ -f "$d/classes.jar" ]; then (cd "$target/classes" && unzip -q -o "$d/classes.jar" '*.class'); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt (Android 10) knows no android:lStar and no <id> tag
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's#<attr name="android:lStar"/>##' -e 's#<id name=#<item type="id" name=#' {} +
    res+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $([ -d src/main/assets ] && echo -A src/main/assets) "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.solsatra.android.GloftAN2P\n' "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
