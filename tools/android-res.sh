#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res and assets to aapt), then makes
# R for the app and for every library package with resources, and the resource APK that
# Robolectric reads (target/resources.ap_). Called by Maven in generate-sources; $1 = framework-res.apk.
set -euo pipefail
t=target; mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/aapt
main=$(tr ':' '\n' < $t/aar-main.txt); all=$(tr ':' '\n' < $t/aar-test.txt)
args=(); pkgs=()
for aar in $all; do
  d=$t/aars/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  out=$t/test-classes; grep -qxF "$aar" <<< "$main" && out=$t/classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -d "$d/assets" ] && args+=(-A "$d/assets")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# aapt v1 reads none of the newer syntax: the same meaning, older spelling.
find $t/aars -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
find $t/aars -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
[ -d src/main/assets ] && args=(-A src/main/assets "${args[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$1" -J $t/generated-sources/aapt --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
