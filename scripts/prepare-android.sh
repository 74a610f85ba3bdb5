#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Maven puts no AAR on a class path, so this
# unpacks every AAR's classes.jar and libs/*.jar into aar/main (compile scope) and aar/test
# (test-only AARs), then makes the resources apk and every R class with one aapt call.
# Arguments: the build folder, whose aar/ holds main.txt and test.txt (written by
# dependency:build-classpath), and the framework-res.apk to link against.
set -euo pipefail
target=$1
framework=$2
aar_dir=$target/aar
base=$(cd "$(dirname "$0")/.." && pwd)

command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install -y android-framework-res" >&2; exit 1; }

# The build-classpath files have no trailing newline: the read loop keeps the last entry anyway.
entries() { tr ':' '\n' < "$1" | while IFS= read -r line || [ -n "$line" ]; do [ -n "$line" ] && echo "$line"; done; }

res_args=()
packages=()
unpack() {
    local aar=$1 dest=$2 with_res=$3 work
    work=$(mktemp -d)
    unzip -qo "$aar" -d "$work"
    for jar in "$work/classes.jar" "$work"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$dest"
    done
    if [ "$with_res" = yes ] && [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
        local name res
        name=$(basename "$aar" .aar)
        res=$aar_dir/res/$name
        rm -rf "$res"
        mkdir -p "$(dirname "$res")"
        cp -r "$work/res" "$res"
        res_args+=(-S "$res")
        if [ -s "$work/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)")
        fi
    fi
    rm -rf "$work"
}

rm -rf "$aar_dir/main" "$aar_dir/test" "$aar_dir/res"
mkdir -p "$aar_dir/main" "$aar_dir/test"
main_list=$(entries "$aar_dir/main.txt")
while IFS= read -r aar; do
    [ -n "$aar" ] && unpack "$aar" "$aar_dir/main" yes
done <<< "$main_list"
while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    grep -qxF "$aar" <<< "$main_list" || unpack "$aar" "$aar_dir/test" no
done <<< "$(entries "$aar_dir/test.txt")"

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$gen" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
