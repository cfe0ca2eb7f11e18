#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes into
# target/classes, their resources into target/aar-res. Then Debian's aapt compiles the app's
# manifest and resources with theirs into target/resources.apk and writes the R classes into
# target/build-src. Last, the settings that Robolectric reads from the test classpath.
# Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/aar-res && mkdir -p $t/aar $t/aar-res $t/test-manifest $t/classes $t/test-classes/com/android/tools
packages=() resdirs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d $t/aar/$name
  unzip -q -o $t/aar/$name/classes.jar -d $t/classes
  for lib in $t/aar/$name/libs/*.jar; do [ -e "$lib" ] && unzip -q -o "$lib" -d $t/classes; done
  pkg=$(grep -o 'package="[^"]*"' $t/aar/$name/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  if [ -d $t/aar/$name/res ] && [ -n "$(ls -A $t/aar/$name/res)" ]; then
    cp -r $t/aar/$name/res $t/aar-res/$name
    # aapt (v1) reads neither <id name=…> nor the API 31 attribute android:lStar.
    find $t/aar-res/$name -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's#<attr name="android:lStar"/>##g' {} +
    resdirs+=(-S $t/aar-res/$name)
    # coil.base.R is one of the app's own sources.
    [ "$pkg" != coil.base ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' com.zalvatro.v6 "${packages[@]}" | sort -u | paste -sd: -)
# The apk is Robolectric's: its manifest also declares the plain ComponentActivity that Compose
# tests host.
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity"/></application>#' \
  src/main/AndroidManifest.xml > $t/test-manifest/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $t/test-manifest/AndroidManifest.xml -I "$1" -S src/main/res \
  "${resdirs[@]}" --extra-packages "$extra" -J $t/build-src -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$t/test-manifest/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.zalvatro.app
PROPS
