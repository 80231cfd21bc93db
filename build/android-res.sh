#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin, cwd = ${basedir}).
# 1. explodes every AAR that maven-dependency-plugin copied to target/aars/{main,test}
# 2. puts each AAR's classes.jar (and libs/*.jar) on the class path:
#    main AARs -> target/classes (javac and surefire both see it), test-only AARs -> target/test-aar-classes
# 3. runs aapt: app res first, then every library res dir as an overlay, one R.java per library package
set -euo pipefail
shopt -s nullglob

T=target
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
OUT=$T/android
GEN=$T/generated-sources/aapt

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zipfile destdir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qo "$1" -d "$2"
  else
    local abs; abs=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
    (cd "$2" && jar xf "$abs")
  fi
}

rm -rf "$OUT" "$GEN" "$T/test-aar-classes"
mkdir -p "$OUT/exploded" "$GEN" "$T/classes" "$T/test-aar-classes"

res_args=()
pkgs=()
for aar in "$T"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$OUT/exploded/$name
  extract "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$T/classes"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$T/classes"; done
  # com.android.support / android.arch AARs: classes only. Their res duplicate androidx's (same names,
  # some attr formats differ -> aapt error); their R classes are still generated below from androidx's res.
  case "$name" in com.android.support.*|android.arch.*) skip_res=1 ;; *) skip_res=0 ;; esac
  if [ $skip_res = 0 ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt2-only syntax that aapt 1 rejects: <id name=".."/> and format= on android: attrs in declare-styleable
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt 1 wants the first reference to a new id to be @+id (aapt2 accepts @id before the declaration)
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  # an R class for the library's package, unless its R.txt says it uses no resources
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && { [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; }; then pkgs+=("$pkg"); fi
done

for aar in "$T"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f "$T/aars/main/$name.aar" ] && continue
  dir=$OUT/exploded-test/$name
  extract "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$T/test-aar-classes"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$T/test-aar-classes"; done
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

set -x
"$AAPT" package -f -m \
  --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$APP_RES" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -A src/main/assets \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
