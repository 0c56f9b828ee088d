#!/usr/bin/env bash
# Puts the Android libraries' classes on the class path and makes R with Debian's aapt.
# Run by Maven (exec-maven-plugin, generate-sources) from the project's root.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# The app's own R packages besides the manifest's (the code imports R from these).
PACKAGES="app:app.core:app.core.main:app.shared.core:app.text.editor:app.main.editor:com.studio.app"
RES_ARGS=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt v1 reads no <id> tag: write it as an id item.
    find "$dir" -path '*/res/values*/*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PACKAGES="$PACKAGES:$pkg"
  fi
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$PACKAGES" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.velvavo.videoeditor
PROPS
