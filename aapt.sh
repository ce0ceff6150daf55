#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs
# to target/aar (main) and target/aar-test (test only). Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
ex() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi; }
# 1. unpack every AAR; its classes.jar (and libs/*.jar) go onto the class path
for pair in aar:classes aar-test:test-classes; do
  dst=$T/${pair#*:}; mkdir -p "$dst"
  for f in "$T/${pair%%:*}"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}; rm -rf "$d"; ex "$PWD/$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && ex "$PWD/$j" "$dst"; done
  done
done
# 2. aapt: app res first (wins), then every AAR's res as an overlay; R.java for the app and
#    for each AAR package whose R the library classes or our sources use
S=(); P=(app)  # app: the package every resource reference of the code imports
for d in "$T"/aar/*/; do
  d=${d%/}
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if grep -rqaF --exclude='R.class' --exclude='R$*.class' "${p//.//}/R\$" "$T/classes" || grep -rqF "$p.R" src; then P+=("$p"); fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -F "$T/resources.ap_"
# 3. tell Robolectric where the binary resources and the manifest are
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
