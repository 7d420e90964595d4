#!/usr/bin/env bash
# Prepares the support-library app for a plain Maven compile and a Robolectric test run.
# Called by the Maven build (exec-maven-plugin, phase generate-sources). Needs: unzip, aapt, android-framework-res.
# Inputs (environment variables, set in pom.xml):
#   AAR_FILES_DIR       .aar files of compile scope
#   TEST_AAR_FILES_DIR  .aar files of test scope
#   AARS_DIR            where each compile AAR is unzipped, one sub-folder per AAR
#   CLASSES_DIR         target/classes: compile-scope AAR classes go here
#   TEST_CLASSES_DIR    target/test-classes: test-scope AAR classes go here
#   MANIFEST            the app's AndroidManifest.xml
#   APP_RES_DIRS        ':'-separated res folders of the app (left wins)
#   EXTRA_PACKAGES      ':'-separated packages that need an R class too
#   FRAMEWORK_RES       framework-res.apk to compile against (aapt -I)
#   OUT_DIR             where resources.ap_ goes
#   R_DIR               where R.java files go
set -euo pipefail
for t in unzip aapt; do
  command -v $t >/dev/null || { echo "$t not found: apt-get install -y unzip aapt android-framework-res" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack_classes() { # $1 = unpacked AAR folder, $2 = classes folder
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'
  done
  return 0
}
mkdir -p "$AARS_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR"
shopt -s nullglob
for f in "$AAR_FILES_DIR"/*.aar; do
  d="$AARS_DIR/$(basename "$f" .aar)"
  if [ ! -f "$d/.stamp" ] || [ "$f" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; touch "$d/.stamp"
  fi
  unpack_classes "$d" "$CLASSES_DIR"
done
for f in "$TEST_AAR_FILES_DIR"/*.aar; do
  d="$(dirname "$AARS_DIR")/test-aars/$(basename "$f" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  unpack_classes "$d" "$TEST_CLASSES_DIR"
done

res_args=()
IFS=':' read -r -a app_res <<< "$APP_RES_DIRS"
for d in "${app_res[@]}"; do [ -d "$d" ] && res_args+=(-S "$d"); done
packages=()
[ -n "${EXTRA_PACKAGES:-}" ] && IFS=':' read -r -a packages <<< "$EXTRA_PACKAGES"
asset_args=()
[ -d "$(dirname "$MANIFEST")/assets" ] && asset_args+=(-A "$(dirname "$MANIFEST")/assets")
for d in "$AARS_DIR"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then asset_args+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -F "$app_pkg" | sort -u | paste -sd: -)

rm -rf "$R_DIR"; mkdir -p "$OUT_DIR" "$R_DIR"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$R_DIR" \
  ${extra:+--extra-packages "$extra"} \
  -F "$OUT_DIR/resources.ap_"
