#!/bin/bash
# Does what Android's Gradle build would: unpacks the AARs that Maven copied into $1 and puts their
# classes into $2; for the app (target/classes) it also takes the React Native libraries' Java sources
# and makes R for every package with Debian's aapt.
set -e
shopt -s nullglob
cd "$(dirname "$0")"
for a in "$1"/*.aar; do
  unzip -qo "$a" -d "${a%.aar}"
  for j in "${a%.aar}"/classes.jar "${a%.aar}"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
done
[ "$2" = target/classes ] || exit 0
gen=target/generated-sources/android
libs=(node_modules/{,@*/}*/android/src/main)
mkdir -p $gen
for l in "${libs[@]}"; do cp -r "$l"/java/. $gen; done
args=()
for r in src/main/res "$1"/*/res "${libs[@]/%//res}"; do [ -d "$r" ] && args+=(-S "$r"); done
packages=$(cat "$1"/*/AndroidManifest.xml "${libs[@]/%//AndroidManifest.xml}" | grep -o 'package="[^"]*"' | cut -d'"' -f2 | sort -u | paste -sd:)
# refs.xml is react-native-splash-screen's placeholder for the app's launch_screen layout: Gradle's
# merger lets the app's file replace it, aapt would keep the placeholder, so it is left out.
aapt package -f -m --auto-add-overlay --ignore-assets refs.xml -J $gen -M src/main/AndroidManifest.xml "${args[@]}" \
  --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
  -F target/resources.ap_
# The project's own com.dalmerex.Manifest stands in src/main/java.
rm $gen/com/dalmerex/Manifest.java
