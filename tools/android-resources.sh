#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks each AAR that Maven copied to <build dir>/aar, puts its
# classes beside the app's, links all res/ with Debian's aapt into <build dir>/resources.ap_ (R.java for
# the app and every AAR package), jetifies Glide 3 (tools/Jetify.java), writes
# io.quatevia.login.BuildConfig and Robolectric's test_config.
set -e
framework=$1; debug=$2; t=$3
g=$t/generated-sources/r
mkdir -p $g/io/quatevia/login $t/classes $t/test-classes/com/android/tools
res=''; pkgs=io.quatevia.login
for a in $t/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d
  (cd $d && jar xf ../$(basename $a) classes.jar AndroidManifest.xml res)
  (cd $t/classes && jar xf $d/classes.jar && rm -rf META-INF)
  if [ -d $d/res ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m -J $g -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  --auto-add-overlay --extra-packages $pkgs -I $framework -F $t/resources.ap_
java -cp "$t/jetify/*" tools/Jetify.java $t/jetify/glide-3.7.0.jar $t/classes
printf 'package io.quatevia.login;\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = %s;\n}\n' \
  $debug > $g/io/quatevia/login/BuildConfig.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=quatevia.lowcost\n' \
  $PWD/src/main/AndroidManifest.xml $t/resources.ap_ > $t/test-classes/com/android/tools/test_config.properties
