#!/usr/bin/env bash
# Unpacks the AndroidX/Material/Volley/Glide archives that Maven copied to target/aar, puts their
# classes on the class path (target/classes), zips the offline forms bundle into
# target/assets/input.zip and links src/main/res with the libraries' resources into the R classes
# (target/generated-sources/r) and the resource table Robolectric loads (target/app.ap_).
# Usage: scripts/android-build.sh <framework-res.apk>
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf "$T/flat" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/classes" "$T/flat" "$T/generated-sources/r" "$T/assets"

overlays=()
packages=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' || true
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
        overlays+=(-R "$T/flat/$name.zip")
    fi
    # androidx.cardview.R is part of the sources, with fixed ids (see the stable ids below).
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
        packages+=("$pkg")
    fi
done

# The ids of the checked-in androidx/cardview/R.java stay as they are.
awk '/static final class /{type=$5} /public static final int [a-zA-Z_]+ = [0-9]+;/{
        gsub(";",""); name=$5; if (type=="style") gsub("_",".",name); printf "com.lanmedex.komserv:%s/%s = 0x%08x\n", type, name, $7 }' \
    src/main/java/androidx/cardview/R.java | grep -v ':styleable/' > "$T/stable-ids.txt"

(cd src/main/assets-src && jar cfM "../../../$T/assets/input.zip" input)

aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay --warn-manifest-validation \
    "${overlays[@]}" -R "$T/flat/app.zip" \
    --custom-package com.lanmedex.sdp --extra-packages "$extra" \
    --stable-ids "$T/stable-ids.txt" -A "$T/assets" \
    --java "$T/generated-sources/r" -o "$T/app.ap_"
