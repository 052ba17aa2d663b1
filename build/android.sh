#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the packaged resources with Debian's aapt
# (no Android Gradle plugin here). Run by the pom in generate-sources, from the project's root.
set -euo pipefail
T=${1:-target}
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-res $T/assets $T/generated-sources/r
unpack() { # $1: folder of AAR folders, $2: where their classes go
  for d in "$1"/*/; do
    [ -f "$d/.unpacked" ] && continue
    unzip -qo "$d"/*.aar -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
    done
    touch "$d/.unpacked"
  done
}
unpack $T/aars $T/classes
[ -d $T/test-aars ] && unpack $T/test-aars $T/test-classes
RES=(); [ -d src/main/res ] && RES=(-S src/main/res)
for d in $T/aars/*/; do
  n=$(basename "$d")
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  if [ ! -d $T/aar-res/$n ]; then
    cp -r "$d/res" $T/aar-res/$n
    # aapt 1 rejects <id name=".."/> in values and format= on android: attrs in declare-styleable.
    find $T/aar-res/$n -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
  fi
  RES+=(-S $T/aar-res/$n)
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" -A $T/assets \
  -J $T/generated-sources/r -F $T/pelvilor.ap_
sed -i 's/public static final class/public static class/' $T/generated-sources/r/com/pelvilor/R.java
# Each library's R: its classes extend the app's, so library code's R fields resolve to the merged ids.
for d in $T/aars/*/; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != com.pelvilor ] || continue
  f=$T/generated-sources/r/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $(awk '{print $2}' "$d/R.txt" | sort -u); do
      echo "  public static final class $t extends com.pelvilor.R.$t {}"
    done; echo "}"; } > "$f"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/pelvilor.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.pelvilor
P
