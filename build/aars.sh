#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the classpath, res/ for aapt) and generates R with Debian's aapt.
set -euo pipefail
base=$1; t=$base/target
rm -rf "$t/aar-x"; mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(); pkgs=()
unpack() { # $1 aar, $2 classes dir, $3 "res" to give its resources to aapt
  local n; n=$(basename "$1" .aar); local d=$t/aar-x/$n
  mkdir -p "$d"; (cd "$d" && unzip -qo "$1")
  [ -f "$d/classes.jar" ] && (cd "$2" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && unzip -qo "$j" -x 'META-INF/*'); done
  if [ "${3:-}" = res ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $(ls "$t"/aar/*.aar | sort); do unpack "$a" "$t/classes" res; done
for a in $(ls "$t"/aar-test/*.aar 2>/dev/null | sort); do unpack "$a" "$t/test-classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
# AMap's MapView reads the assets that its jar carries
rm -rf "$t/amap-assets"; mkdir -p "$t/amap-assets"
for j in "$t"/amap/*.jar; do (cd "$t/amap-assets" && unzip -qo "$j" 'assets/*' || true); done
assets=(-A "$base/src/main/assets")
[ -d "$t/amap-assets/assets" ] && assets+=(-A "$t/amap-assets/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  "${assets[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/tytx.ap_"
