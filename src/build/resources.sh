#!/usr/bin/env bash
# Puts every AAR's classes on the class path and makes R with Debian's aapt.
# Run by the build (antrun, generate-sources) from the project root; $1 is framework-res.apk.
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

main=$(tr ':' '\n' < $T/aar-main.txt | grep . || true)
testonly=$(comm -13 <(echo "$main" | sort) <(tr ':' '\n' < $T/aar-test.txt | grep . | sort) || true)

# Each AAR unpacked once into target/aar/<file name>, with aapt 1's patches applied to its res.
unpack() {
  local aar=$1 dir=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir.tmp" && unzip -q -o "$aar" -d "$dir.tmp"
    if [ -d "$dir.tmp/res" ]; then
      find "$dir.tmp/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
        -e 's/<id name="([^"]*)"\s*\/>/<item name="\1" type="id"\/>/g'
    fi
    mv "$dir.tmp" "$dir"
  fi
  echo "$dir"
}

# Classes: extracted into the class folders; done again only when the AAR list changes.
extract() {
  local out=$1 list=$2 stamp=$1/.aars
  if [ "$(cat "$stamp" 2>/dev/null)" != "$list" ]; then
    rm -rf "$out" && mkdir -p "$out"  # no class of an AAR that left the list stays
    for aar in $list; do
      local dir; dir=$(unpack "$aar")
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'module-info.class' 'META-INF/versions/*' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
      done
    done
    echo "$list" > "$stamp"
  fi
}
extract $T/classes "$main"
extract $T/test-classes "$testonly"

# Resources: the app's first, then each AAR's in Maven's order; R for com.kooky and every library package.
res=(-S src/main/res)
# The in-house R packages the code imports (every R import that no library serves).
pkgs=($(grep -rhoE '^import [a-z0-9_.]+\.R;?$' src/main/java | sed -E 's/^import //; s/\.R;?$//' | sort -u))
for aar in $main; do
  dir=$(unpack "$aar")
  # The old support-compat (only Fresco's Pools) declares androidx.core's attrs in other formats: its res stays out.
  [ -d "$dir/res" ] && [[ $aar != *support-compat* ]] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" "${assets[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.apk

# A package whose string table stands in the sources (R$string.java, with fixed ids) keeps that one.
for table in $(cd src/main/java && find . -name 'R$string.java'); do
  r=$T/generated-sources/r/$(dirname "$table")/R.java
  if [ -f "$r" ]; then perl -0pi -e 's/\n    public static final class string \{.*?\n    \}//s' "$r"; fi
done
