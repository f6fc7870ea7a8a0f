#!/usr/bin/env bash
# Unpacks each AAR that maven-dependency-plugin copied to target/aar, puts its classes into
# target/classes, and runs aapt once over the app's resources and the AARs' ones: R.java goes to
# target/generated-sources/r, the resource APK to target/wallpapers.ap_.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/classes $out/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $out/aar/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && mkdir -p "$dir"
	(cd "$dir" && jar xf "$OLDPWD/$aar")
	[ -f "$dir/classes.jar" ] && (cd $out/classes && jar xf "$OLDPWD/$dir/classes.jar")
	for lib in "$dir"/libs/*.jar; do
		[ -f "$lib" ] && (cd $out/classes && jar xf "$OLDPWD/$lib")
	done
	if [ -d "$dir/res" ]; then
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
rm -rf $out/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
	-M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $out/generated-sources/r -F $out/wallpapers.ap_
