#!/bin/bash
# What Maven can't do for Android: puts the AARs' classes on the class path, then packs the
# manifest, res (ours and the AARs') and assets into the resource apk and writes R.java (aapt).
set -e
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes test-classes generated-sources/r
res=()
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    case $d in aar/monitor-*) out=test-classes ;; *) out=classes ;; esac
    unzip -q -o "$d/classes.jar" -d $out
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
# androidx.core's R is committed in src/main/java, so it gets no generated one here.
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages androidx.appcompat:androidx.coordinatorlayout -F resources.apk -J generated-sources/r
