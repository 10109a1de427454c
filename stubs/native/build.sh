#!/usr/bin/env bash
# Builds the stand-in for the native media library brmediaex (see brmediaex.c).
# Usage: bash stubs/native/build.sh <outdir>
# Makes <outdir>/lib/libbrmediaex.so (found through -Djava.library.path=<outdir>/lib) and a copy
# at <outdir>/lib/<os.arch>/libbrmediaex.so, where InviteHandler.loadLib(<dir>, ...) looks
# (<dir>/<os.arch>/, or <dir>/ itself on x86/i386).
set -euo pipefail

out=${1:?usage: build.sh <outdir>}
src=$(cd "$(dirname "$0")" && pwd)

if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
	javac=$(readlink -f "$(command -v javac)")
	JAVA_HOME=$(dirname "$(dirname "$javac")")
fi
inc="$JAVA_HOME/include"
[ -f "$inc/jni.h" ] || { echo "build.sh: jni.h not found under $inc" >&2; exit 1; }

# the arch name Java reports (amd64, aarch64, ...), which loadLib uses as a folder name
arch=$("$JAVA_HOME/bin/java" -XshowSettings:properties -version 2>&1 | sed -n 's/^ *os\.arch = //p')
if [ -z "$arch" ]; then
	case $(uname -m) in
	x86_64) arch=amd64 ;;
	i?86) arch=i386 ;;
	*) arch=$(uname -m) ;;
	esac
fi

mkdir -p "$out/lib"
${CC:-gcc} -shared -fPIC -pthread -O2 -Wall -I"$inc" -I"$inc/linux" \
	-o "$out/lib/libbrmediaex.so" "$src/brmediaex.c" -lm

case $arch in
x86 | i386) ;;
*)
	mkdir -p "$out/lib/$arch"
	cp "$out/lib/libbrmediaex.so" "$out/lib/$arch/libbrmediaex.so"
	;;
esac
echo "build.sh: $out/lib/libbrmediaex.so ($arch)"
