#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aars into what javac and Robolectric need:
# their classes unzipped onto the class path, their assets merged, and one aapt call that makes
# R for the app and every library package plus the resource file Robolectric reads.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
project=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
unpacked=$target/aar
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/assets" "$target/generated-sources/r" "$unpacked"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # Test-only AARs (Robolectric's androidx.test) go on the test class path alone.
    case $name in
        androidx.test*) out=$target/test-aar-classes ;;
        *) out=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
    done
    rm -rf "$out/META-INF"
    [ "$out" = "$target/classes" ] || continue
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$project/src/main/AndroidManifest.xml" \
    -S "$project/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
