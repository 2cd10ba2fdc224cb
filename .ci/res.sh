#!/bin/sh
# Unpacks each AAR's classes and resources into the build directory ($1), then links all resources with
# aapt into one table and writes R for the app's package and for every R package that the code imports.
set -e
B=$1
R_PACKAGES=com.garnebex.djcoretrade:com.garnebex.djcoreapp:com.garnebex.djmodeordermatch:com.garnebex.djcoreview.view\
:com.garnebex.djappbase:com.garnebex.djmodealert:com.garnebex.djmodetrade:com.garnebex.dalnoro:com.garnebex.djmodebilling2\
:com.garnebex.djmodequote:com.garnebex.djmodetrade2:com.garnebex.djtamodule:com.garnebex.djmodesearch:com.garnebex.res\
:com.garnebex.djcore:com.garnebex.djmodesymbolhtml:com.garnebex.djmodesymbol:com.garnebex.djmodelauncher\
:com.garnebex.djmodestockstrategy:com.chartwidget.res:com.velrilio.capitalcertlib:com.garnebex.djmodetick:com.chart.res
S=''; P=''
cd $B/aar
for f in *.aar; do
  n=${f%.aar}; rm -rf $n; mkdir -p $n; unzip -o -q $f -d $n
  [ -f $n/classes.jar ] && (cd ../classes && unzip -o -q ../aar/$n/classes.jar -x 'META-INF/*' 2>/dev/null || true)
  # play-services-base/-basement resources repeat names that aapt v1 refuses; only their classes are used.
  case $n in play-services-base*) continue;; esac
  if [ -d $n/res ]; then
    find $n/res -name "*.xml" -path "*values*" -exec sed -i -E "s#<id name=\"([^\"]*)\"/>#<item type=\"id\" name=\"\1\"/>#g" {} +
    S="$S -S $B/aar/$n/res"
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml | head -1)"
done
cd - >/dev/null
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $B/generated-sources/r -F $B/resources.ap_ \
  --extra-packages ${P#:}:$R_PACKAGES
