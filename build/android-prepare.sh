#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the support-library AARs (res/ for aapt,
# classes into target/classes) and the apklibs (src/ is compiled with the app), fetches Apache Cordova 3.7.2's framework source from npm, and
# turns the manifest and res/ into R (target/generated-sources/r) and target/resources.ap_.
set -e
mkdir -p "$1" "$2" "$3"
target=$(cd "$1" && pwd); classes=$(cd "$2" && pwd); rdir=$(cd "$3" && pwd); fwres=$4
for a in "$target"/aar/*.aar; do
	d=${a%.aar}
	[ -d "$d" ] && continue
	mkdir -p "$d"; (cd "$d" && jar xf "$a")
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && (cd "$classes" && jar xf "$j")
	done
done
for a in "$target"/aar/*.apklib; do
	d=${a%.apklib}
	[ -d "$d" ] && continue
	mkdir -p "$d"; (cd "$d" && jar xf "$a")
done
# PullToRefresh 2.1.1 calls android.util.FloatMath, which API 23 removed; java.lang.Math does the same.
find "$target"/aar -path '*pulltorefresh*' -name '*.java' -exec sed -i 's/FloatMath\.\([a-z]*\)(/(float) Math.\1(/g' {} +
# The app calls three members of a modified PullToRefresh: stubs/patches adds them.
sh stubs/patches/pulltorefresh.sh "$target"/aar/com.github.chrisbanes.pulltorefresh.library-2.1.1/src
# ViewPagerIndicator's IcsLinearLayout has a private hasDividerBeforeChildAt, which android-all's
# LinearLayout declares too (hidden API): give the library's own method its own name.
sed -i 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' "$target"/aar/com.viewpagerindicator.library-*/src/com/viewpagerindicator/IcsLinearLayout.java
rm -rf "$classes/META-INF"
if [ ! -d "$target/cordova/package/framework/src" ]; then
	mkdir -p "$target/cordova"
	(cd "$target/cordova" && npm pack --silent cordova-android@3.7.2 >/dev/null && tar xzf cordova-android-3.7.2.tgz)
fi
res=''; pk=''
for d in "$target"/aar/*/; do
	[ -d "$d/res" ] && res="$res -S $d/res"
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	[ -n "$p" ] && pk="$pk:$p"
done
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --extra-packages "${pk#:}" -J "$rdir" -M src/main/AndroidManifest.xml \
	-S src/main/res $res -A src/main/assets -I "$fwres" -F "$target/resources.ap_"
