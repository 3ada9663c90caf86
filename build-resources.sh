#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes into the class output folder and
# compiles the app's resources with theirs through Debian's aapt into R sources and a resource APK.
# Usage: build-resources.sh <aar-dir> <classes-dir> <generated-r-dir> <resources.ap_>
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*.aar; do
    dir="$aars/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" -J "$gen" -F "$apk"
