#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res for aapt) and runs Debian's aapt once:
# R for the app and the AARs, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res
res_args=(); pkgs=()
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    unzip -qqo "$aar" classes.jar -d $T/aar-res/$name 2>/dev/null || [ $? = 11 ]
    if [ -f $T/aar-res/$name/classes.jar ]; then unzip -qqo $T/aar-res/$name/classes.jar -d $dest -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    [ $kind = test ] && continue
    unzip -qqo "$aar" 'res/*' AndroidManifest.xml -d $T/aar-res/$name 2>/dev/null || [ $? = 11 ]
    if [ -d $T/aar-res/$name/res ] && [ -n "$(ls -A $T/aar-res/$name/res)" ]; then
      res_args+=(-S $T/aar-res/$name/res)
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-res/$name/AndroidManifest.xml | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ ${extra:+--extra-packages $extra}
rm -f $T/generated-sources/r/com/seldeto/medicalcare/Manifest.java   # the app keeps its own Manifest.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.seldeto.medicalcare
PROPS
