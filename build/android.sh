#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# puts the classes of every unpacked AAR on the class path, runs aapt over the app's res and
# every AAR's res, and writes Robolectric's test_config.properties with this clone's paths.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

for aar in "$aars"/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
done

res_args=() packages=()
while IFS= read -r dir; do
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$aars" -name AndroidManifest.xml -printf '%h\n' 2>/dev/null | sort)

extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$gen" -F "$target/resources.ap_" "${extra[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.meldemex
PROPS
