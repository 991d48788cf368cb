#!/bin/bash
# Runs at generate-sources:
# 1. copies src/main/java to target/src, less the first-commit files listed in tools/not-compiled.txt
# 2. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}, and puts each
#    AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
# 3. aapt: R.java for the app package, the SDK's package and every AAR package with resources,
#    plus target/resources.ap_
# 4. writes Robolectric's com/android/tools/test_config.properties
# usage: android-prep.sh <basedir> <builddir> <R package> <extra R packages, colon-separated>
set -euo pipefail
base=$1; build=$2; rpkg=$3; rextra=$4
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "android-prep: needs 'apt-get install aapt android-framework-res'" >&2; exit 1
fi

# 1. the sources of the build: everything under src/main/java but the listed files and folders
rm -rf "$build/src"; mkdir -p "$build/src"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$base/tools/not-compiled.txt" > "$build/not-compiled.lst"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | while read -r f; do
  skip=0
  while read -r x; do case "$f" in "$x"|"$x"/*) skip=1; break;; esac; done < "$build/not-compiled.lst"
  if [ $skip -eq 0 ]; then echo "$f"; fi
done) > "$build/compiled.lst"
(cd "$base/src/main/java" && tar -cf - -T "$build/compiled.lst") | (cd "$build/src" && tar -xf -)

# 2. AAR classes
unpack() { # $1 = aar-files subdir, $2 = class output dir
  mkdir -p "$2"
  local f d j
  for f in "$build/aar-files/$1"/*.aar; do
    if [ ! -e "$f" ]; then continue; fi
    d="$build/aar/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -qq -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then
        # exit 11 = nothing to extract
        # keep META-INF/*.kotlin_module: kotlinc needs it to see top-level functions (bundleOf, viewModelScope)
        unzip -qq -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
          'META-INF/versions/*' 'module-info.class' -d "$2" 2>/dev/null || [ $? -eq 11 ]
      fi
    done
  done
}
rm -rf "$build/aar"
unpack main "$build/classes"
unpack test "$build/test-classes"

# 3. aapt
gen=$build/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
# framework attrs newer than API 29 (Debian's framework-res.apk) that AAR resources name
aapt package -f -x -M "$base/tools/android-shim/AndroidManifest.xml" -S "$base/tools/android-shim/res" -F "$build/android-shim.apk"
# aapt (v1) does not take some aapt2-era syntax found in AAR res/values: rewrite it
#   <id name="x"/>                      -> <item type="id" name="x"/>
#   <attr format="f" name="android:x"/> -> <attr name="android:x"/>  (no re-declaring framework attrs)
#   <dimen name="x">30%</dimen>         -> <item type="dimen" name="x" format="fraction">30%</item>
find "$build/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
#   "@id/x" in layouts etc. -> "@+id/x"  (aapt (v1) rejects a reference to an id declared further down)
find "$build/aar" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
res=()
if [ -d "$base/src/main/res" ]; then res+=(-S "$base/src/main/res"); fi
pkgs=("$rextra")
for f in "$build/aar-files/main"/*.aar; do
  if [ ! -e "$f" ]; then continue; fi
  d="$build/aar/$(basename "$f" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
if [ -d "$base/src/main/assets" ]; then assets+=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$fw" -I "$build/android-shim.apk" \
  --extra-packages "$extra" \
  -J "$gen" -F "$build/resources.ap_" 2> >(grep -v '^ResourceType W' >&2)

# 4. Robolectric's view of the app
mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=$rpkg
PROPS
echo "android-prep: $(wc -l < "$build/compiled.lst") source files, $(ls "$build/aar-files/main" | wc -l) main AARs, R for ${#pkgs[@]} packages"
