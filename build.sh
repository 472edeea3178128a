#!/usr/bin/env bash
# The app's build: fetches the support AARs, unzips their classes and resources, links the
# resources with aapt (R.java and target/resources.ap_), then runs Maven.
#   ./build.sh test   build and run the tests
#   ./build.sh run [CLASS [-Dhost.taps=...]]  build, then start the app under Robolectric
#                           (stubs/host/java AppHost), or another host-side main class, e.g. an
#                           SDK example
set -euo pipefail
cd "$(dirname "$0")"
AAR=target/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt and android-framework-res are needed: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$AAR/appcompat-v7.jar" ]; then
  mvn -B -q -Paars dependency:copy-dependencies
  for aar in "$AAR"/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$AAR/$name"; mkdir -p "$AAR/$name"
    unzip -q -o "$aar" 'classes.jar' 'res/*' -d "$AAR/$name" 2>/dev/null || true
    mv "$AAR/$name/classes.jar" "$AAR/$name.jar"
  done
fi
res_args=()
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
for dir in "$AAR"/*/res; do res_args+=(-S "$dir"); done
rm -rf target/generated-sources/r; mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.transition:com.ralrolor.mobihelp \
  -I "$FRAMEWORK" -J target/generated-sources/r -F target/resources.ap_
case "${1:-test}" in
  test) mvn -B test "${@:2}" ;;
  run) mvn -B -q test-compile && mvn -B -q exec:exec ${2:+-Dhost.main=$2} "${@:3}" ;;
  *) echo "usage: ./build.sh [test|run]" >&2; exit 2 ;;
esac
