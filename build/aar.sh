#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars (their classes onto the class
# path: the app's into classes/, the test-only androidx ones into test-aar-classes/, which surefire adds) and links
# src/main/res with their res through Debian's aapt, writing R.java for the app, the player
# library and each AAR's own package, and the resource package Robolectric loads.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/aar" "$target/generated-sources/r"
res=()
packages=com.alvoro.playerlibrary_ijk
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  out="$target/classes"
  case "$name" in androidx.*) out="$target/test-aar-classes" ;; esac
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    touch "$dir/.done"
  fi
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    case ":$packages:" in *":$pkg:"*) ;; *) packages="$packages:$pkg" ;; esac
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/classes/resources.ap_"
