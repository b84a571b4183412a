#!/bin/bash
# Build step (generate-sources): unpacks the AARs, has aapt make R and the resource
# package from src/main/res and the AARs' res, puts the app AARs' classes into the
# build output and writes the test config Robolectric reads the resources from.
# Arguments: the build directory (target) and Android's framework-res.apk.
set -e
T=$1
FW=$2
cd "$(dirname "$0")/.."
RES=""
for a in library materialish-progress monitor; do
	rm -rf "$T/aar/$a"
	mkdir -p "$T/aar/$a"
	unzip -qo "$T/aar/$a.aar" -d "$T/aar/$a"
	if [ -d "$T/aar/$a/res" ]; then RES="$RES -S $T/aar/$a/res"; fi
done
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for a in library materialish-progress; do
	unzip -qo "$T/aar/$a/classes.jar" -d "$T/classes" -x 'META-INF/*'
done
rsum() { find "$T/generated-sources/r" -name R.java | sort | xargs -r cat | md5sum; }
OLD=$(rsum)
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
	-M src/main/AndroidManifest.xml -S src/main/res $RES \
	--extra-packages com.cwits.cex.module:cn.pedant.SweetAlert:com.pnikosis.materialishprogress \
	-I "$FW" -F "$T/resources.ap_"
# R's ids are inlined where they are used: a new R recompiles the whole code and the tests
if [ "$OLD" != "$(rsum)" ]; then
	rm -rf "$T/maven-status/maven-compiler-plugin/compile/default-compile" "$T/maven-status/maven-compiler-plugin/testCompile"
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
CONF
