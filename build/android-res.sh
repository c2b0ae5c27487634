#!/usr/bin/env bash
# Turns the Android libraries (AARs) into classes and resources, and runs aapt to make R and the resources apk.
# Called by Maven in generate-sources with the build directory; skips its work when nothing changed.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/android" "$T/classes" "$T/test-classes"

stamp=$( (ls -l "$T/aars/main" "$T/aars/test"; cat "$0";
          (find "$B/src/main/res" "$B/src/main/assets" "$B/src/main/AndroidManifest.xml" "$B/stubs/betoold" -type f 2>/dev/null || true) | sort | xargs sha1sum) | sha1sum)
if [ -f "$T/android/stamp" ] && [ "$(cat "$T/android/stamp")" = "$stamp" ] && [ -f "$T/android/resources.ap_" ]; then
  exit 0
fi

# javac inlines R constants: the app's classes are compiled again when R changes
for d in "$B"/src/main/java/* "$B"/stubs/*; do [ -d "$d" ] && rm -rf "$T/classes/$(basename "$d")"; done

rm -rf "$T/aar" "$T/generated-sources/r-all" "$T/generated-sources/r-app"
mkdir -p "$T/aar" "$T/aar-ids/values"
unpack() { # aar, classes dir
  local name dir
  name=$(basename "$1" .aar); dir="$T/aar/$name"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' >/dev/null || [ $? = 11 ]; fi
  done
  return 0
}
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# AAR resources are written for aapt2: rewrite what aapt v1 can't read
res_dirs=(); packages=()
for dir in $(ls -d "$T"/aar/material-* "$T"/aar/appcompat-[0-9]* 2>/dev/null) $(ls -d "$T"/aar/* | grep -v -e '/material-' -e '/appcompat-[0-9]'); do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
  res_dirs+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+' "$T"/aar/*/res | sed 's#"@id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/aar-ids/values/aar_ids.xml"

mkdir -p "$T/generated-sources/r-all" "$T/generated-sources/r-app/mao/filebrowses"
# assets: the app's own, and the root daemon stand-in as <abi>/betoold, where RootShell looks for it
rm -rf "$T/android-assets"; mkdir -p "$T/android-assets"
if [ -d "$B/src/main/assets" ]; then cp -r "$B/src/main/assets/." "$T/android-assets/"; fi
for abi in arm64-v8a armeabi-v7a x86 x86_64; do
  mkdir -p "$T/android-assets/$abi" && cp "$B/stubs/betoold/betoold" "$T/android-assets/$abi/betoold"
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$B/src/main/res" -S "$T/aar-ids" "${res_dirs[@]}" -A "$T/android-assets" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r-all" -F "$T/android/resources.ap_"
mv "$T/generated-sources/r-all/mao/filebrowses/R.java" "$T/generated-sources/r-app/mao/filebrowses/R.java"
find "$T/generated-sources/r-all" -name R.java > "$T/android/r-files"
javac -nowarn -encoding UTF-8 --release 11 -d "$T/classes" @"$T/android/r-files"
echo "$stamp" > "$T/android/stamp"
