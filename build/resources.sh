#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes, links the app's and the libraries' resources with Debian's aapt into
# target/resources.apk, compiles the libraries' R classes and writes Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-x"

# 1. Unpack each AAR once: classes.jar and libs/*.jar into target/classes.
packages=()
res_dirs=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    # Debian's aapt rejects the <id name="x"/> shorthand.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# 2. Link the resources when they changed since the last run.
manifest="$base/src/main/AndroidManifest.xml"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
inputs=("$manifest" "$base/src/main/res")
[ -d "$base/src/main/assets" ] && inputs+=("$base/src/main/assets")
stamp=$( (ls "$target"/aar; find "${inputs[@]}" -type f -exec md5sum {} + | sort) | md5sum | cut -d' ' -f1)
if [ "$(cat "$target/resources.stamp" 2>/dev/null)" != "$stamp" ]; then
  gen="$target/generated-sources/r"
  rm -rf "$gen" && mkdir -p "$gen"
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
    -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$target/resources.apk"
  # The given src/main/java/com/fenbetia/explore/R.java is the app's R.
  rm -f "$gen/com/fenbetia/explore/R.java"
  mkdir -p "$target/r-classes"
  find "$gen" -name R.java > "$target/r-sources.txt"
  javac -nowarn -encoding UTF-8 -d "$target/r-classes" @"$target/r-sources.txt"
  echo "$stamp" > "$target/resources.stamp"
fi
cp -r "$target/r-classes/." "$target/classes/"

# 3. Robolectric reads the manifest, the resource apk and the package from here.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.apk
android_custom_package=com.fenbetia.explore
EOF
