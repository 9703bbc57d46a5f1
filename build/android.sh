#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts Maven has no plugin for here: puts the
# classes of every AAR that Maven copied to target/aars into target/classes, makes R for the app and for
# each library with Debian's aapt, packs the resources and assets into target/resources.ap_, and
# writes the config that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
T=$ROOT/target
rm -rf "$T/aar" "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/aar-res/ids/values" "$T/robolectric-config/com/android/tools"

res_args=()
packages=()
for file in "$T"/aars/*.aar; do
    name=$(basename "$file" .aar)
    aar=$T/aar/$name/
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
    [ -n "$package" ] && packages+=("$package")
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        cp -r "$aar"res "$T/aar-res/$name"
        # aapt 1 reads neither <id name=""/> nor format= on android: attributes of a styleable.
        find "$T/aar-res/$name" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
        res_args+=(-S "$T/aar-res/$name")
    fi
done

# The libraries' layouts name ids before any values file defines them.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$T/aar-res" | sed -E 's#@\+?id/##' | sort -u \
        | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$T/aar-res/ids/values/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'com.gallavo.relandicebotcg' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -S "$T/aar-res/ids" \
    -A src/main/assets \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"

cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.gallavo.relandicebotcg
EOF
