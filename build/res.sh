# Unpacks the AARs (classes into the class folders, resources for aapt) and makes every R the code
# imports from src/main/res with one aapt run against Debian's framework-res.apk (API 29).
set -e
T=$(realpath -m "${1:-target}"); mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES_DIRS=""; PACKAGES=""
for a in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename $a .aar); d=$T/aar/$n
  case $a in $T/test-aars/*) out=$T/test-classes;; *) out=$T/classes;; esac
  if [ ! -d $d ]; then
    mkdir -p $d; unzip -qo $a classes.jar "libs/*.jar" "res/*" AndroidManifest.xml -d $d 2>/dev/null || true
    [ -d $d/res ] && find $d/res -name "*.xml" -path "*values*" -exec sed -i -E -e "s#<id name=\"([^\"]*)\"[^>]*/>#<item type=\"id\" name=\"\\1\"/>#g" -e "s#<attr format=\"[^\"]*\" name=\"(android:[^\"]*)\"/>#<attr name=\"\\1\"/>#g" {} +
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -x "META-INF/*" -d $out 2>/dev/null; done
  fi
  # Kotlin finds the top-level functions of an AAR (core-ktx) through its META-INF/*.kotlin_module
  [ -f $d/classes.jar ] && [ ! -f $d/.kmod ] && { unzip -qo $d/classes.jar "META-INF/*.kotlin_module" -d $out 2>/dev/null || true; touch $d/.kmod; }
  case $a in $T/aars/*) if [ -d $d/res ]; then RES_DIRS="$RES_DIRS -S $d/res"; PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi;; esac
done
PACKAGES="$PACKAGES:com.bralador.mobile.api:com.bralador.mobile.tdachart:com.bralador.mobile.tdacommon:com.bralador.xplat.core:com.bralador.components:com.drabenex.android.stockcharts:lorbelio.io.screenshare.androidsdk"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_DIRS -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${PACKAGES#:} -F $T/classes/resources.ap_
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/classes/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
