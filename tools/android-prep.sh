#!/usr/bin/env bash
# Unpacks the AARs Maven copied, jetifies the pre-AndroidX ones, puts their classes on the class path
# (target/classes, test-only ones in target/test-classes) and compiles the app's and the AARs' resources with aapt.
# Usage: android-prep.sh BASEDIR TARGET FRAMEWORK_APK
set -euo pipefail
base=$1; target=$2; framework=$3
aars=$target/aars; taars=$target/test-aars
mkdir -p "$aars" "$taars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar-file dest-root
  local f=$1 root=$2 name; name=$(basename "$f" .aar)
  if [ ! -f "$root/$name/.done" ]; then
    rm -rf "$root/$name"; mkdir -p "$root/$name"; unzip -q -o "$f" -d "$root/$name"
    if [ -d "$root/$name/res" ]; then
      { grep -rl '<id name=' "$root/$name/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    fi
    local jar
    for jar in "$root/$name/classes.jar" "$root/$name"/libs/*.jar; do
      if [ -f "$jar" ] && [ "$(unzip -p "$jar" | grep -ac 'androidx/' || true)" -eq 0 ] \
         && [ "$(unzip -p "$jar" | grep -ac 'android/support/' || true)" -gt 0 ]; then
        mv "$jar" "$jar.orig"
        java -cp "$JETIFIER_CP" "$base/tools/Jetify.java" "$jar.orig" "$jar"
      fi
    done
    touch "$root/$name/.done"
  fi
}

declare -A main_names=()
for f in "$target"/aar-files/main/*.aar; do unpack "$f" "$aars"; main_names[$(basename "$f" .aar)]=1; done
for f in "$target"/aar-files/test/*.aar; do
  n=$(basename "$f" .aar)
  if [ -z "${main_names[$n]:-}" ]; then unpack "$f" "$taars"; fi
done
# prune unpacked dirs whose AAR is gone
for d in "$aars"/*/; do n=$(basename "$d"); if [ -z "${main_names[$n]:-}" ]; then rm -rf "$d"; fi; done

stamp=$target/.classes-unpacked
if [ ! -f "$stamp" ]; then
  for d in "$aars"/*/; do
    for jar in "$d"classes.jar "$d"libs/*.jar; do if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'; fi; done
  done
  for d in "$taars"/*/; do
    if [ -d "$d" ]; then
      for jar in "$d"classes.jar "$d"libs/*.jar; do if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/test-classes" -x 'META-INF/MANIFEST.MF'; fi; done
    fi
  done
  touch "$stamp"
fi

# aapt: the app's res first, then every AAR's res; one R per package
resargs=(); pkgs=(com.eldevik.framework)
for d in "$aars"/*/; do
  if [ -d "$d/res" ]; then resargs+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx 'com.dralezo.flobber' | sort -u | paste -sd: -)
appres=(); if [ -d "$base/src/main/res" ]; then appres=(-S "$base/src/main/res"); fi
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
manifest=$base/src/main/AndroidManifest.xml
if [ ! -f "$manifest" ]; then mkdir -p "$target/fallback"; manifest=$target/fallback/AndroidManifest.xml; echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.dralezo.flobber"/>' > "$manifest"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${appres[@]}" "${resargs[@]}" -I "$framework" \
  --extra-packages "$extra" -J "$target/generated-sources/r" --output-text-symbols "$target" -F "$target/resources.ap_"
