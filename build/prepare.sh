#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs (classes into target/classes, test-only AARs
# into target/test-aar-classes), links the app's res with every AAR's res through aapt (R classes and
# target/app.ap_ for Robolectric), and copies src/main/java, less the files in build/left-out.txt, to
# target/java-src, the folder that javac compiles.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar src/main/assets
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r $T/test-classes/com/android/tools

unpack() { # $1 aar file, $2 classes dir
    local name; name=$(basename "$1" .aar)
    local dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$1" -d "$dir"
        # aapt v1 rejects <id name="x"/> in values, and a format on an android: attribute
        find "$dir/res" -path '*/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' || true
        touch "$dir/.done"
    fi
    [ -f "$dir/.unpacked-$(basename "$2")" ] && return
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    touch "$dir/.unpacked-$(basename "$2")"
}
for aar in $T/aars/*/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars-all/*/*.aar; do
    [ -e "$T/aars/$(basename "$(dirname "$aar")")" ] || unpack "$aar" $T/test-aar-classes
done

# aapt: the app's res over every runtime AAR's res
res_args=(); pkgs=()
for aar in $T/aars/*/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
# other R packages the code imports from
pkgs+=($(cat build/r-packages.txt))
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -A src/main/assets -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/app.ap_
# the first commit holds its own R for these packages
for own in $(cd src/main/java && find . -name R.java | sed 's|^\./||'); do rm -f "$T/generated-sources/r/$own"; done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=jp.co.fenrovex.bsd.ad.pixmaprint
PROPS

# the sources javac compiles: src/main/java less the files left out
rm -rf $T/java-src; mkdir -p $T/java-src
(cd src/main/java && find . -name '*.java' | sed 's|^\./||' | sort) > $T/all-sources.txt
sed -E 's/[[:space:]].*//' build/left-out.txt | grep -v '^$' | sort > $T/left-out.paths || true
comm -23 $T/all-sources.txt $T/left-out.paths > $T/included.txt
tar -C src/main/java -cf - -T $T/included.txt | tar -C $T/java-src -xf -
