#!/usr/bin/env bash
# placeholder until the native stand-in lands
exit 0
