#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aar, puts their classes on the class path and makes R and target/resources.ap_ with aapt.
set -e
cd target
mkdir -p classes test-classes generated-sources/r
res= packages=
for jar in aar/*/*/*.aar; do
  dir=${jar%.aar} into=classes
  case $jar in aar/test/*) into=test-classes ;; esac
  unzip -qo "$jar" -d "$dir"
  for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ ! -f "$classes" ] || unzip -qo "$classes" -d $into -x 'META-INF/*'
  done
  if [ -n "$(ls "$dir"/res 2>/dev/null)" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_
