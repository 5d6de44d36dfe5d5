#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars and compiles the resources with Debian's aapt:
# R sources for the app and every library package, and the resource apk Robolectric loads.
# Usage: resources.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1
target=$2
framework=$3

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Test-only AARs (androidx.test, which Robolectric needs) go to the test class path.
    case "$(basename "$aar")" in
        androidx.test.*) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads no <id name=".."/>, which newer lifecycle and savedstate AARs declare.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
