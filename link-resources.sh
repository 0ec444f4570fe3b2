#!/usr/bin/env bash
# Unpacks the AAR dependencies listed by maven-dependency-plugin (target/aars.txt): their classes
# go to target/classes, their res/ folders are linked with the app's by aapt, which writes R for
# the app, for `common` and for each library package, and target/resources.apk for Robolectric.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")" && pwd)"
aars="$target/aars"
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r"
res_args=()
packages="common"
IFS=":" read -r -a files < "$target/aars.txt" || true
for aar in "${files[@]}"; do
    dir="$aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 reads today's AAR resources only after rewrites that keep their meaning.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
                's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
                 s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
                 s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g' {} +
            find "$dir/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$dir/AndroidManifest.xml")
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.apk"
