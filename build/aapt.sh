#!/bin/sh
# Joins the AARs into the build: each one under target/aars is unpacked into target/aar/NAME,
# its classes go to target/classes, and aapt compiles the app's resources with theirs into
# target/generated-sources/r (R classes) and target/resources.ap_ (read by Robolectric).
set -e
target=$1
frameworkRes=$2
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	if [ ! -d "$target/aar/$name" ]; then
		mkdir -p "$target/aar/$name"
		(cd "$target/aar/$name" && jar xf "$aar")
		for jarFile in "$target/aar/$name"/classes.jar "$target/aar/$name"/libs/*.jar; do
			[ -f "$jarFile" ] && (cd "$target/classes" && jar xf "$jarFile")
		done
		rm -rf "$target/classes/META-INF"
		values="$target/aar/$name/res/values/values.xml"
		[ -f "$values" ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$values"
	fi
done
resArgs=""
packages="com.wefiuilibs:com.bratenor.libs"
for dir in "$target"/aar/*/; do
	if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
		resArgs="$resArgs -S $dir/res"
		packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
	fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -J "$target/generated-sources/r" \
	-M src/main/AndroidManifest.xml -S src/main/res $resArgs --extra-packages "$packages" \
	-I "$frameworkRes" -F "$target/resources.ap_"
