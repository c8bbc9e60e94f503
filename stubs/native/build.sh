#!/bin/sh
# Builds the native stand-ins into $1 with the JDK at $2.
set -e
mkdir -p "$1"
dir=$(dirname "$0")
gcc -shared -fPIC -O2 -I"$2/include" -I"$2/include/linux" -o "$1/libocrengine.so" "$dir/ocrengine.c" -ltesseract -lleptonica -lgomp
gcc -shared -fPIC -O2 -I"$2/include" -I"$2/include/linux" -o "$1/libHcSyncml_1_0_3.so" "$dir/hcsyncml.c"
