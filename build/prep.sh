# Unpacks the aars (classes into target/classes, res/ to aapt) and makes R and the resource apk with Debian's aapt.
set -e
mkdir -p target/classes target/gen target/test-classes
S=""; P=""
for f in target/aar/*.aar; do
  n=$(basename $f .aar); d=target/aar/$n; mkdir -p $d; (cd $d && unzip -qo ../$n.aar)
  [ -f $d/classes.jar ] && (cd target/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  [ -d $d/res ] && S="$S -S $d/res"
  pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$pk" ] && P="$P:$pk"
done
aapt package -f -m --auto-add-overlay -J target/gen -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages cn.mellerex.common.library:www.recycleviewdemo.cn.waiqinrecycleviewlibrary$P \
  -F target/resources.ap_
