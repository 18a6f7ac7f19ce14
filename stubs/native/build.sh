#!/usr/bin/env bash
# Builds the native stand-ins (stubs/native/*.c) into $1 with the JDK at $2. Every lib<name>.c becomes
# lib<name>.so; see each file's header for what it stands in for.
set -euo pipefail
out=$1
jdk=$2
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
for src in "$here"/*.c; do
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/$name.so" "$src"
done
