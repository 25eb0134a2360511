#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources): unpacks the AARs onto the class path, compiles the
# resources with aapt into R classes and the resource APK that Robolectric reads, and makes the key
# stores of the backend stand-in (stubs/).
set -euo pipefail
storepass="$1"
target="$2"
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]
        fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$top/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${res_args[@]}" \
    -A "$top/src/main/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -F "$target/spotlime.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/spotlime.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.renvilia
PROPS

# Key store of the backend stand-in (SAN secure.example, www.sharelink.example) and the trust store the app's JVM is given.
if [ ! -f "$target/stub-truststore.p12" ]; then
    rm -f "$target/stub-keystore.p12" "$target/stub.cer"
    keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=secure.example" -ext "SAN=dns:secure.example,dns:localhost,dns:www.sharelink.example" \
        -storetype PKCS12 -keystore "$target/stub-keystore.p12" -storepass "$storepass" -keypass "$storepass"
    keytool -exportcert -alias stub -keystore "$target/stub-keystore.p12" -storepass "$storepass" -file "$target/stub.cer"
    keytool -importcert -noprompt -alias stub -file "$target/stub.cer" \
        -storetype PKCS12 -keystore "$target/stub-truststore.p12" -storepass "$storepass"
fi
