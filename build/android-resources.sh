#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: the support library's AARs give their
# classes.jar to the class path, and Debian's aapt compiles the app's resources with theirs into R
# and a resource APK that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
mkdir -p "$target/classes" "$target/test-aar-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name/
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case "$name" in
        androidx.*) dest=$target/test-aar-classes ;;
        *) dest=$target/classes ;;
    esac
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ "$dest" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done

apk=$target/app-resources.apk
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
    -F "$apk"

cat > "$target/test-aar-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=mickey.mouse.photo.editor.camera.app
PROPS
