#!/usr/bin/env bash
# Builds the app's Android resources with Debian's aapt: the app's res/ and assets over every unpacked AAR's
# res/, linked against the framework-res.apk of the android-framework-res package. Writes
#   target/generated-sources/r/**/R.java   R of the app, and of each library package with the entries it names
#   target/resources.ap_                    the resource package
#   target/generated-test-resources/com/android/tools/test_config.properties   what Robolectric loads
# Usage: aapt.sh <project dir> <target dir>
set -euo pipefail
base=$(cd "$1" && pwd)
target=$(cd "$2" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.sydania.news

res_args=(-S "$base/src/main/res")
libraries=()
for aar in "$target"/aars/*/; do
    [ -f "$aar/AndroidManifest.xml" ] || continue
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
    fi
    # A library needs its own R when it names resources (its R.txt is not empty).
    [ -s "$aar/R.txt" ] && libraries+=("$aar")
done

assets_args=()
[ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_args[@]}" "${assets_args[@]}" \
    --output-text-symbols "$target" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
python3 "$base/tools/library_r.py" "$target/R.txt" "$target/generated-sources/r" "${libraries[@]}"

config="$target/generated-test-resources/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
