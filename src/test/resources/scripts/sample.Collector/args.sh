#!/bin/sh
echo "plain: $*"
