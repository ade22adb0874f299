#!/bin/bash
# Called by Maven before compiling: installs the npm packages when missing, puts the AARs' classes
# on the class path, links the app's, Capacitor's and the AARs' resources with aapt (R and
# resources.ap_), gathers the assets and points Robolectric at them.
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci
target=target
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S "$cap/res")
packages=com.getcapacitor.android
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    [ -d "$aar/res" ] || continue
    # aapt 10 only knows <item type="id"> in values files.
    grep -rl '<id name=' "$aar/res" | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
done
mkdir -p "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
cp -r src/main/assets/. "$cap/assets/native-bridge.js" "$target/assets/"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/$target/assets
android_custom_package=com.elrovo.autotraining
PROPS
