#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path and runs Debian's aapt
# over the app's and the AARs' resources, giving R.java for every package and target/resources.ap_.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/aar/x" "$target/generated-sources/aapt" "$target/assets" "$target/tmp"

unpack() { # aar, class output folder
    local aar=$1 out=$2 dir="$target/aar/x/$(basename "$1" .aar)"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g'
            find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
        fi
        touch "$dir/.done"
    fi
}

resargs=() packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$target/aar/x/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resargs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

cp "$root/src/main/AndroidManifest.xml" "$target/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${resargs[@]}" -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_" --output-text-symbols "$target"
