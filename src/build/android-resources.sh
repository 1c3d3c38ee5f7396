#!/bin/bash
# Build step (generate-sources): puts the classes of the AAR dependencies on the class paths and
# makes R and the binary resources (target/resources.ap_) with Debian's aapt.
# Argument: the build directory (target).
set -e
target="$1"
base="$(cd "$(dirname "$0")/../.." && pwd)"

unpack() { # $1: folder of .aar files, $2: class output folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" >/dev/null || [ $? = 11 ]
            fi
        done
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

resources=(-S "$base/src/main/res")
packages="com.ralvitix.augmentedreality"
for dir in "$target"/aars/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages${packages:+:}$package"
    fi
done

assets=()
if [ -d "$base/src/main/assets" ]; then
    assets=(-A "$base/src/main/assets")
fi

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"
