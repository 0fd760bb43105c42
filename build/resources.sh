#!/usr/bin/env bash
# Unpacks the Android libraries (AARs, copied by the pom into target/aar/<scope>) and links
# their resources with the app's, using Debian's aapt2 against its framework-res.apk.
# Called by the pom in generate-sources, from the project's root.
set -e
T=target
rm -rf $T/aar-x $T/res $T/generated-sources/r
mkdir -p $T/aar-x $T/res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
libs=(); pkgs=()
for scope in compile test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'; done
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$d.zip"; libs+=(-R "$d.zip")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  done
done
# The committed R.java holds the app's ids: they are pinned, style names with '.' again.
awk '/static final class/ {t=$5} /static final int/ {n=$5; if (t == "style") gsub("_", ".", n);
     print "obririx.tubondi:" t "/" n " = " substr($7, 1, length($7) - 1)}' \
  src/main/java/obririx/tubondi/R.java > $T/stable-ids.txt
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${libs[@]}" -R $T/res/app.zip --stable-ids $T/stable-ids.txt \
  --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -o $T/resources.ap_
rm $T/generated-sources/r/obririx/tubondi/R.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=obririx.tubondi\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
