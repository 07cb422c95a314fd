#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on
# the class paths, runs Debian's aapt over the app's and the libraries' resources (R classes and
# the resources apk) and tells Robolectric where that apk and the manifest are.
set -e
T=target
rm -rf $T/aar/x && mkdir -p $T/aar/x $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=""; PKGS=""
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-aar-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # exit 11: the jar has no META-INF to leave out
      unzip -qqo "$jar" -d $out -x "META-INF/*" >/dev/null 2>&1 || [ $? -eq 11 ]
    done
    [ $scope = test ] && continue
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then
      PKGS="$PKGS${PKGS:+:}$pkg"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES -A src/main/assets \
  -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.talrivio.connect
P
