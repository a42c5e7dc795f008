#!/bin/sh
# Unpacks the support library's AARs (classes onto the class path, res as overlays) and runs
# Debian's aapt once: R for com.rendalia.ime.latin and the libraries, and the .ap_ Robolectric loads.
set -e
T=target
APP=001_unnamed/src/main
mkdir -p $T/classes $T/generated-sources/r
RES="-S $APP/res"
PKGS=""
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' || true
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then PKGS="$PKGS${PKGS:+:}$p"; fi
done
ASSETS=""
[ -d $APP/assets ] && ASSETS="-A $APP/assets"
aapt package -f -m --auto-add-overlay -M $APP/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
