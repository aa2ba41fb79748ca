#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files into target/aar/NAME, and its classes into target/classes,
# then compiles src/main/res with the res/ of each AAR through Debian's aapt:
# R.java for the app, for the packages named in $2 and for each AAR's own package, and the resource APK
# that Robolectric reads (target/resources.ap_). Usage: build/resources.sh FRAMEWORK_RES_APK PACKAGES
set -euo pipefail
framework=$1
packages=$2
out=target
mkdir -p "$out/aar-classes" "$out/aar"
for aar in "$out"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    if [ ! -f "$out/aar-classes/.$name" ]; then
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d "$out/aar-classes" -x 'META-INF/*' 2>/dev/null || true
                # kotlinc finds an AAR's top-level functions (koin's get, androidContext, viewModel) through its module file.
                unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$out/aar-classes" 2>/dev/null || true
            fi
        done
        touch "$out/aar-classes/.$name"
    fi
done
# target/classes starts from the AARs' classes alone, so that no class of an earlier compile outlives its source.
rm -rf "$out/classes"
cp -r "$out/aar-classes" "$out/classes"
rm -rf "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar-res" "$out/generated-sources/r"
overlays=()
for dir in "$out"/aar/*/; do
    name=$(basename "$dir")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$out/aar-res/$name"
        overlays+=(-S "$out/aar-res/$name")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages="$packages:$package"; fi
done
# Debian's framework is older than the v31+ folders.
find "$out/aar-res" -maxdepth 2 -type d -regex '.*-v3[1-9].*' -exec rm -rf {} +
# This aapt reads neither a framework attribute redeclared with a format, a percentage dimen, <id name="x"/> in values nor attributes newer than its framework (android:lStar).
find "$out/aar-res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e '/<attr name="android:lStar"/d' -e '/<item name="android:lStar"/d' {} +
find "$out/aar-res" -name '*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g' {} +
# nor an @id/x in a layout before the view that declares it.
find "$out/aar-res" -name '*.xml' -path '*/layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" "${assets[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# One full R, the app's; every other package gets an R whose nested classes extend the app's, so that its
# fields resolve to the same ids at compile and at run time.
app_r="$out/generated-sources/r/com/ixvoza/mCare/R.java"
sed -i -E 's/^(\s*public )(static )?final class /\1\2class /' "$app_r"
# The android:lStar entry was dropped above; core's colour-state-list inflater reads its index, which its lStar twin stands for.
sed -i -E 's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$app_r"
# This aapt has no navigation type: the graphs live in res/xml, and R.navigation names each of them by its xml id.
graphs=$(grep -l '<navigation' src/main/res/xml/*.xml 2>/dev/null | xargs -r -n 1 basename | sed 's/\.xml$//')
if [ -n "$graphs" ]; then
    sed -i '$ d' "$app_r"
    {
        echo "    public static class navigation {"
        for graph in $graphs; do echo "        public static final int $graph = xml.$graph;"; done
        echo "    }"
        echo "}"
    } >> "$app_r"
fi
types=$(sed -n -E 's/^\s*public static class ([a-z_]+) \{/\1/p' "$app_r")
for package in ${packages//:/ }; do
    dir="$out/generated-sources/r/${package//.//}"
    mkdir -p "$dir"
    {
        echo "package $package;"
        echo "public final class R {"
        for type in $types; do echo "    public static final class $type extends com.ixvoza.mCare.R.$type {}"; done
        echo "}"
    } > "$dir/R.java"
done
