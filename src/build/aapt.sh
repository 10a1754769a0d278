#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin (copy-dependencies)
# has copied every AAR to target/aar-files/<scope>/<groupId>.<artifactId>-<version>.aar.
#  0. each AAR is unzipped to target/aar/<scope>/<groupId>.<artifactId>-<version>/
#  1. classes.jar (+ libs/*.jar) of compile-scope AARs -> target/classes (javac finds them there),
#     of test-scope AARs (androidx.test:monitor, ...) -> target/test-classes.
#  2. AAR res/ copied to target/aar-res/, aapt2-only <id name=".."/> rewritten for aapt v1.
#  3. aapt (Debian, v1): R.java for the app package, com.es.es_edu.ui and every library package,
#     plus target/resources.ap_ (binary resources for Robolectric's android_resource_apk).
set -euo pipefail
BASE=$1                      # ${project.basedir}
OUT=$2                       # ${project.build.directory}
EXTRA_APP_PACKAGES=${3:-}    # colon-separated, e.g. com.es.es_edu.ui
SKIP_RES=${4:-}              # space-separated globs of AAR dir names whose res/ is not merged
                             # (com.android.support.*: attr formats clash with androidx.core)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"
rm -rf "$OUT/aar-res" "$OUT/aar"; mkdir -p "$OUT/aar-res"
for f in "$OUT"/aar-files/*/*.aar; do
  d="$OUT/aar/$(basename "$(dirname "$f")")/$(basename "$f" .aar)"
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
done

res_args=()
pkgs=()
for dir in "$OUT"/aar/*/*/; do
  dir=${dir%/}; name=$(basename "$dir"); scope=$(basename "$(dirname "$dir")")
  if [ "$scope" = test ]; then dest="$OUT/test-classes"; else dest="$OUT/classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$dest" 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ "$scope" = test ]; then continue; fi
  skip=no; for p in $SKIP_RES; do case "$name" in $p) skip=yes;; esac; done
  if [ -d "$dir/res" ] && [ $skip = no ]; then
    cp -r "$dir/res" "$OUT/aar-res/$name"
    # android:lStar (API 31, androidx.core 1.7.0+) is absent from the framework-res.apk aapt links
    # against: it becomes a local attr of the same R field name (ColorStateListItem_android_lStar,
    # read by androidx.core's ColorStateListInflaterCompat), so the app's lStar is used instead.
    find "$OUT/aar-res/$name" -path '*/values*' -name '*.xml' -exec \
      sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
    res_args+=(-S "$OUT/aar-res/$name")
  fi
  # R class for the library's own package (its classes.jar has none), if it has resources at all
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(printf '%s\n' ${EXTRA_APP_PACKAGES//:/ } "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
echo "aapt: $(( ${#res_args[@]} / 2 )) library res dirs, R for: $extra"
