#!/usr/bin/env bash
# Build step the Android Gradle plugin would do: unpacks the AARs onto the class paths, compiles
# the library R classes with Debian's aapt and hands the manifest and resources to Robolectric.
# Usage: tools/android.sh main|test  (run by Maven from the project root)
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
unpack() {  # $1 = folder of .aar files, $2 = classes output
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    d="${aar%.aar}"; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
if [ "$1" = main ]; then
  # One exclude list: files of the first commit that stay out of the build (see README).
  rm -rf $T/main-src; mkdir -p $T/main-src; cp -r src/main/java/. $T/main-src/
  for f in ${EXCLUDES:-}; do find $T/main-src -name "$f" -delete; done
  unpack $T/aar/main $T/classes
  res=(); pkgs=()
  for d in $T/aar/main/*/; do
    v="$d/res/values/values.xml"
    if [ -f "$v" ]; then
      sed -i -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' "$v"
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); if [ -n "$p" ]; then pkgs+=("$p"); fi
  done
  if [ -d src/main/res ]; then res=(-S src/main/res "${res[@]}"); fi
  rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r $T/test-manifest
  # Robolectric reads the activities from the manifest inside resources.ap_, so that one already
  # adds the host activity that createComposeRule starts (the .ap_ is only for the tests).
  sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity"/></application>#' \
    src/main/AndroidManifest.xml > $T/test-manifest/AndroidManifest.xml
  aapt package -f -m --auto-add-overlay -M $T/test-manifest/AndroidManifest.xml -I $FW "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
  javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
else
  unpack $T/aar/test $T/test-classes
  mkdir -p $T/test-classes/com/android/tools
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/$T/test-manifest/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
    > $T/test-classes/com/android/tools/test_config.properties
fi
