#!/usr/bin/env bash
# Unpacks the AARs that the pom copied, takes their classes, and makes R with Debian's aapt.
# $1: the build folder (target/). Called by the pom in generate-sources.
set -euo pipefail
out="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$out/classes" "$out/aar-test-classes" "$out/generated-sources/r"

unpack() { # $1: the .aar, $2: where its classes go
    local dir="${1%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    return 0
}

res=(-S "$base/src/main/res")
packages=(com.drarara.cmskit)
for aar in "$out"/aar/*.aar; do
    unpack "$aar" "$out/classes"
    dir="${aar%.aar}"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$out"/aar-test/*.aar; do
    unpack "$aar" "$out/aar-test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" -F "$out/app.ap_"
