#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AAR dependencies to target/aar/main and target/aar/test.
# Arguments: the project folder, the build folder (default: target).
#  1. unpacks every AAR into target/aars/<group.artifact-version>/
#  2. puts classes.jar + libs/*.jar of main AARs into target/classes and of test-only
#     AARs (androidx.test:monitor, ...) into target/test-classes
#  3. runs aapt: R.java for the app package + --extra-packages (com.example.lib and every
#     AAR's package) into target/generated-sources/r, and the resource apk target/app.ap_
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
BASEDIR=${1:-$(cd "$(dirname "$0")/.." && pwd)}
APP_PACKAGE=${APP_PACKAGE:-com.ralvovo.gulou}
# the indoor-map library's resources live in the same res folder, under its own R
EXTRA_APP_PACKAGES=${EXTRA_APP_PACKAGES:-com.quarovia.ipsmap}
RES_DIRS=${RES_DIRS:-"src/main/res"}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

cd "$BASEDIR"
T=${2:-target}
T=${T#$PWD/}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
res_args=()
for d in $RES_DIRS; do [ -d "$d" ] && res_args+=(-S "$d"); done
packages=$EXTRA_APP_PACKAGES

unpack_aar() { # aar-file classes-dest
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  # always re-extracted (about 1 s for the 34 AARs here): stays right after a partial clean
  rm -rf "$dir"; extract "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && extract "$PWD/$dir/classes.jar" "$dest"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && extract "$PWD/$j" "$dest"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
}

shopt -s nullglob
for aar in $T/aar/main/*.aar; do unpack_aar "$PWD/$aar" "$T/classes"; done
for aar in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue   # already a main dependency
  unpack_aar "$PWD/$aar" "$T/test-classes"
done

mkdir -p src/main/assets
echo "aapt: packages $APP_PACKAGE + $packages"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$packages" \
  -J $T/generated-sources/r -F $T/app.ap_

cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd $T && pwd)/app.ap_
android_custom_package=$APP_PACKAGE
PROPS
