#!/usr/bin/env bash
# Unpacks the .aar dependencies (their classes go into target/classes, androidx.test:monitor's into
# target/test-classes), then makes R (com.t2s.ProppaPizza.R, com.t2s.main.R and each library's R) and the
# resource package that Robolectric loads, with Debian's aapt.
# Args: <folder of .aar files> <generated sources> <resources.ap_> <classes> <test classes>
set -euo pipefail
aars=$1 gen=$2 apk=$3 classes=$4 testClasses=$5
cd "$(dirname "$0")/.."
res=() pkgs=com.t2s.main
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  out=$classes
  case $(basename "$d") in monitor|espresso-idling-resource) out=$testClasses;; esac
  mkdir -p "$out"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ "$out" = "$testClasses" ] && continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$apk" --extra-packages "$pkgs"
