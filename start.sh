#!/bin/bash
# Starts the app under Robolectric and prints what the screen shows (README).
# usage: bash start.sh [activity class name] [key=value,key:int=1,key:bool=true]
cd "$(dirname "$0")"
mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dscreen="${1:-}" -Dextras="${2:-}" 2>&1 | grep -v "^\[INFO\]\|^$"
